// Stand-in for Minecraft's Camera: position and rotation with the game's look-vector convention (JOML).
package net.minecraft.client;

import java.util.function.Consumer;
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
    private final Vector3f forwards = new Vector3f(0, 0, 1), up = new Vector3f(0, 1, 0), left = new Vector3f(1, 0, 0);
    private boolean detached, initialized;
    private Entity entity;
    private BlockGetter level;
    /** Run at the end of setup, where the mod's CameraMixin injects (no mixin runtime here: the host sets it). */
    public static Consumer<Camera> setupTail;

    /** Puts the camera at the entity's eyes, looking where it looks (partial tick interpolated). */
    public void setup(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        this.level = level;
        this.entity = entity;
        this.detached = detached;
        this.initialized = true;
        setRotation(entity.getViewYRot(partialTick), entity.getViewXRot(partialTick), 0F);
        setPosition(entity.getEyePosition(partialTick));
        if (setupTail != null) setupTail.accept(this);
    }

    /** What CameraMixin does: a detached camera at a given position and orientation. */
    public void override(Vec3 position, float yRot, float xRot, float roll) {
        detached = true;
        setRotation(yRot, xRot, roll);
        setPosition(position);
    }

    protected void setRotation(float yRot, float xRot) { setRotation(yRot, xRot, 0F); }

    protected void setRotation(float yRot, float xRot, float roll) {
        this.yRot = yRot; this.xRot = xRot; this.roll = roll;
        rotation.rotationYXZ((float) Math.PI - yRot * DEG, -xRot * DEG, -roll * DEG);
        forwards.set(0, 0, -1).rotate(rotation);
        up.set(0, 1, 0).rotate(rotation);
        left.set(-1, 0, 0).rotate(rotation);
    }

    protected void setPosition(Vec3 position) { this.position = position; }

    public Vec3 getPosition() { return position; }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    public float getRoll() { return roll; }
    public Quaternionf rotation() { return rotation; }
    public Vector3f getLookVector() { return forwards; }
    public Vector3f getUpVector() { return up; }
    public Vector3f getLeftVector() { return left; }
    public boolean isDetached() { return detached; }
    public boolean isInitialized() { return initialized; }
    public Entity getEntity() { return entity; }
    public BlockGetter getLevel() { return level; }
}
