// Stand-in for Minecraft's Particle: real motion (gravity, friction, block collision through the level), age and removal.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.Random;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;

public abstract class Particle {
    protected final ClientLevel level;
    protected final Random random = new Random();
    public double xo, yo, zo, x, y, z, xd, yd, zd;
    protected boolean onGround, hasPhysics = true, removed;
    protected int age, lifetime;
    protected float gravity, friction = 0.98F, alpha = 1F, roll, oRoll;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
        xo = x; yo = y; zo = z;
        lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
    }

    public Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        this.xd = xd; this.yd = yd; this.zd = zd;
    }

    public void tick() {
        xo = x; yo = y; zo = z;
        if (age++ >= lifetime) { remove(); return; }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        xd *= friction; yd *= friction; zd *= friction;
        if (onGround) { xd *= 0.7; zd *= 0.7; }
    }

    /** Moves axis by axis; with physics, a step into a non-air block is stopped (a stop going down lands). */
    public void move(double dx, double dy, double dz) {
        if (!hasPhysics) { setPos(x + dx, y + dy, z + dz); return; }
        double ody = dy;
        if (dy != 0 && blocked(x, y + dy, z)) { yd = 0; dy = 0; }
        if (dx != 0 && blocked(x + dx, y + dy, z)) { xd = 0; dx = 0; }
        if (dz != 0 && blocked(x + dx, y + dy, z + dz)) { zd = 0; dz = 0; }
        setPos(x + dx, y + dy, z + dz);
        onGround = ody < 0 && dy == 0;
    }

    private boolean blocked(double px, double py, double pz) {
        // A point test against any non-air block; the game collides the particle's box with block
        // shapes.
        return !level.getBlockState(BlockPos.containing(px, py, pz)).isAir();
    }

    public void render(VertexConsumer buffer, Camera camera, float partialTick) {}
    public abstract ParticleRenderType getRenderType();

    public void remove() { removed = true; }
    public boolean isAlive() { return !removed; }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    /** Size and colour only affect drawing, which is plain. */
    public void setSize(float width, float height) {}
    public void setColor(float r, float g, float b) {}
    /** Full brightness: the light engine is plain. */
    public int getLightColor(float partialTick) { return 0xF000F0; }
}
