// Stand-in for Minecraft's ClientLevel: the client's view of a dimension; chunk (so block, height, clip)
// and time reads go to the server's ServerLevel of the same dimension; particles and local sounds go to the client.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

public class ClientLevel extends Level {
    private final ServerLevel serverLevel;

    public ClientLevel(ServerLevel serverLevel) {
        super(serverLevel.dimension(), true);
        this.serverLevel = serverLevel;
    }

    public ServerLevel serverLevel() { return serverLevel; }

    /**
     * The server's own chunk, not a client copy as in the game.
     */
    public LevelChunk getChunk(int chunkX, int chunkZ) { return serverLevel.getChunk(chunkX, chunkZ); }
    public boolean hasChunk(int chunkX, int chunkZ) { return serverLevel.hasChunk(chunkX, chunkZ); }
    public long getGameTime() { return serverLevel.getGameTime(); }
    public long getDayTime() { return serverLevel.getDayTime(); }

    public void addParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        Minecraft.getInstance().particleEngine.createParticle(options, x, y, z, xd, yd, zd);
    }

    /**
     * distanceDelay is ignored, unlike in the game.
     */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
            boolean distanceDelay) {
        Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(sound, source, volume, pitch, x, y, z));
    }
}
