package com.brilalio.client.cutscene;

import net.minecraft.world.phys.Vec3;

/**
 * The camera override of a running cutscene. {@link CutsceneDirector} writes it each frame;
 * the camera mixin and the client events apply it while {@link #active} is set.
 */
public final class CinematicCamera {

    /**
     * While false the camera hooks leave the view alone, whatever the other fields hold.
     */
    public static boolean active;
    public static Vec3 position = Vec3.ZERO;
    public static float yaw, pitch, roll;   // degrees, the game's convention
    public static double fov;

    private CinematicCamera() {}

    /**
     * Replaces all five values at once; it does not change active.
     */
    public static void set(Vec3 pos, float yaw, float pitch, float roll, double fov) {
        CinematicCamera.position = pos;
        CinematicCamera.yaw = yaw;
        CinematicCamera.pitch = pitch;
        CinematicCamera.roll = roll;
        CinematicCamera.fov = fov;
    }

    /**
     * {yaw, pitch} in degrees that look from {@code from} to {@code to}: yaw 0 faces +Z and
     * 90 faces -X, positive pitch looks down. Coincident points give {0, 0}.
     */
    public static float[] lookAngles(Vec3 from, Vec3 to) {
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        double flat = Math.sqrt(dx * dx + dz * dz);
        // Only the exact same point is special-cased: straight up or down (flat 0, dy nonzero)
        // still gives pitch -90 or 90 below.
        if (flat == 0.0 && dy == 0.0) return new float[] {0.0F, 0.0F};
        // Example: dx -5, dz 0 gives yaw atan2(5, 0) = 90; dy -5 with flat 5 gives pitch -(-45) =
        // 45.
        return new float[] {
                (float) Math.toDegrees(Math.atan2(-dx, dz)),
                (float) -Math.toDegrees(Math.atan2(dy, flat))};
    }
}
