// Stand-in for Minecraft's Camera: position and rotation with the game's look-vector convention (JOML).
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private static final float DEG = (float) (Math.PI / 180.0);
    private Vec3 position = Vec3.ZERO;
    private float xRot, yRot, roll;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f up = new Vector3f(0, 1, 0), left = new Vector3f(1, 0, 0);
    /** Shadowed by the mod's CameraMixin (no mixin runtime runs here). */
    private boolean detached;

    /** Puts the camera at the entity's eyes, looking where it looks (partial tick interpolated). */
    public void setup(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        // This stub ignores thirdPersonReverse and never pulls a detached camera back, unlike
        // Minecraft, which moves it behind the entity.
        this.detached = detached;
        setRotation(entity.getViewYRot(partialTick), entity.getViewXRot(partialTick), 0F);
        setPosition(entity.getEyePosition(partialTick));
    }

    protected void setRotation(float yRot, float xRot, float roll) {
        this.yRot = yRot; this.xRot = xRot; this.roll = roll;
        rotation.rotationYXZ((float) Math.PI - yRot * DEG, -xRot * DEG, -roll * DEG);
        up.set(0, 1, 0).rotate(rotation);
        left.set(-1, 0, 0).rotate(rotation);
    }

    protected void setPosition(Vec3 position) { this.position = position; }

    public Vec3 getPosition() { return position; }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    public float getRoll() { return roll; }
    public Quaternionf rotation() { return rotation; }
    public Vector3f getUpVector() { return up; }
    public Vector3f getLeftVector() { return left; }
}
