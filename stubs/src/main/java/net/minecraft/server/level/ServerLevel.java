// Stand-in for Minecraft's ServerLevel: a server dimension with its chunk storage (ServerChunkCache), saved
// data, players and entities; only the members BrilaLio calls plus what the server needs to run it.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.storage.DimensionDataStorage;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServerLevel extends Level {
    /** A sound played on the server, for whoever hears it (the client side / launcher register here). */
    public interface SoundListener {
        void play(ServerLevel level, Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch);
    }
    public static final List<SoundListener> SOUND_LISTENERS = new CopyOnWriteArrayList<>();

    /** Stand-in for Minecraft's PoiManager (the type BrilaLio reaches through getPoiManager): no points of interest are kept. */
    public static class PoiManager {
        /**
         * This is empty here. In Minecraft it brings the section's points of interest in line with
         * its blocks.
         */
        public void checkConsistencyWithBlocks(SectionPos pos, LevelChunkSection section) {}
    }

    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;
    private final PoiManager poiManager = new PoiManager();
    private final Path folder;

    /** folder: where this dimension keeps its files (its saved data goes to folder/data). */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path folder) {
        super(dimension, false);
        this.server = server;
        this.folder = folder;
        this.chunkSource = new ServerChunkCache(this);
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"), registryAccess());
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public long getGameTime() { return server.getGameTime(); }
    public long getDayTime() { return server.getDayTime(); }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    @Override public ThreadedLevelLightEngine getLightEngine() { return chunkSource.getLightEngine(); }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public PoiManager getPoiManager() { return poiManager; }
    public Path getFolder() { return folder; }
    public long getSeed() { return server.getSeed(); }
    public BlockPos getSharedSpawnPos() { return server.getSpawnPos(); }

    @Override public LevelChunk getChunk(int cx, int cz) { return chunkSource.getChunk(cx, cz); }
    @Override public boolean hasChunk(int cx, int cz) { return chunkSource.hasChunk(cx, cz); }
    /** Keeps a chunk loaded (true) or lets it unload out of view (false). */
    public boolean setChunkForced(int cx, int cz, boolean forced) { chunkSource.chunkMap.setForced(cx, cz, forced); return true; }

    @Override public List<ServerPlayer> players() { return live(ServerPlayer.class); }
    /** Puts a (logged in) player into this level. */
    public void addNewPlayer(ServerPlayer player) { addFreshEntity(player); }

    @Override public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // The sound goes only to SOUND_LISTENERS. Minecraft sends a sound packet to nearby
        // players, except the one given.
        for (SoundListener l : SOUND_LISTENERS) l.play(this, except, x, y, z, sound, source, volume, pitch);
    }

    /** One tick: chunk loading by the players' view, then the entities. */
    public void tick() {
        chunkSource.tick();
        tickEntities();
    }

    /** Writes the saved data and the changed chunks of this level. */
    public void save() { dataStorage.save(); chunkSource.chunkMap.saveChunks(); }

    @Override public String toString() { return "ServerLevel[" + dimension().location() + "]"; }
}
