// Stand-in for Minecraft's MinecraftServer: the levels of one world folder, the player list, commands and
// game time. The launcher drives it: tickServer() once per tick, saveAll()/stopServer() at the end.
// execute() queues a task for the next tick.
package net.minecraft.server;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public class MinecraftServer implements Executor {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    /**
     * Tasks queued from the server thread also wait for the next tick; Minecraft's execute runs
     * them at once on that thread.
     */
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final long[] tickTimes = new long[100];
    private long seed, gameTime, dayTime;
    private BlockPos spawnPos = new BlockPos(0, 64, 0);
    private int tickCount;
    private boolean running = true;

    /** A server over a world folder, a new world getting a random seed. */
    public MinecraftServer(Path worldDir) { this(worldDir, new java.util.Random().nextLong()); }

    /** A server over a world folder: level.dat (seed, time, spawn) is read back when present. */
    public MinecraftServer(Path worldDir, long seed) {
        this.worldDir = worldDir.toAbsolutePath().normalize();
        this.seed = seed;
        readLevelData();
        // Only the three vanilla dimensions are created; Minecraft also adds datapack dimensions.
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END))
            levels.put(key, new ServerLevel(this, key, dimensionFolder(key)));
    }

    /** Where a dimension keeps its files, as the game lays them out: the overworld in the world folder. */
    public Path dimensionFolder(ResourceKey<Level> key) {
        if (key == Level.OVERWORLD) return worldDir;
        if (key == Level.NETHER) return worldDir.resolve("DIM-1");
        if (key == Level.END) return worldDir.resolve("DIM1");
        return worldDir.resolve("dimensions").resolve(key.location().getNamespace()).resolve(key.location().getPath());
    }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList getPlayerList() { return playerList; }
    public int getPlayerCount() { return playerList.getPlayerCount(); }
    public Commands getCommands() { return commands; }
    public ServerAdvancementManager getAdvancements() { return advancements; }
    public RegistryAccess registryAccess() { return RegistryAccess.BUILTIN; }
    public CommandSourceStack createCommandSourceStack() { return CommandSourceStack.console(this, overworld(), Vec3.atBottomCenterOf(spawnPos)); }
    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.getId()).normalize(); }
    public long getSeed() { return seed; }
    public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }
    public BlockPos getSpawnPos() { return spawnPos; }
    public int getTickCount() { return tickCount; }
    public boolean isRunning() { return running; }
    /** Opening to LAN needs a network the stand-in does not have. */
    public boolean publishServer(GameType gameMode, boolean cheats, int port) { return false; }

    public long getAverageTickTimeNanos() {
        int n = Math.min(tickCount, tickTimes.length);
        if (n == 0) return 0;
        long sum = 0;
        for (int i = 0; i < n; i++) sum += tickTimes[i];
        return sum / n;
    }

    /** Queues a task for the next tick (any thread). */
    @Override public void execute(Runnable task) { tasks.add(task); }

    /** One server tick: game time, the queued tasks, the levels (chunks by view, entities), ServerTickEvent.Post, PlayerTickEvent.Post per player. */
    public void tickServer() {
        long start = System.nanoTime();
        tickCount++;
        gameTime++;
        // Day time always advances here; Minecraft advances it only while the doDaylightCycle game
        // rule is on.
        dayTime++;
        for (int n = tasks.size(); n > 0; n--) {
            Runnable r = tasks.poll();
            if (r == null) break;
            r.run();
        }
        for (ServerLevel level : levels.values()) level.tick();
        // Only the Post tick events are posted; NeoForge also fires ServerTickEvent.Pre and
        // PlayerTickEvent.Pre.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        for (ServerPlayer p : new ArrayList<>(playerList.getPlayers())) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(p));
        tickTimes[tickCount % tickTimes.length] = System.nanoTime() - start;
    }

    /** Writes every level's saved data and level.dat. */
    public void saveAll() {
        for (ServerLevel level : levels.values()) level.save();
        writeLevelData();
    }

    /** Stops: ServerStoppingEvent, then everything is saved. */
    public void stopServer() {
        if (!running) return;
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        saveAll();
        running = false;
    }

    private void readLevelData() {
        Path file = getWorldPath(LevelResource.LEVEL_DATA_FILE);
        if (!Files.exists(file)) return;
        try {
            CompoundTag data = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getCompound("Data");
            seed = data.getLong("RandomSeed");
            gameTime = data.getLong("Time");
            dayTime = data.getLong("DayTime");
            spawnPos = new BlockPos(data.getInt("SpawnX"), data.getInt("SpawnY"), data.getInt("SpawnZ"));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read " + file, e);
        }
    }

    private void writeLevelData() {
        CompoundTag data = new CompoundTag();
        data.putLong("RandomSeed", seed);
        data.putLong("Time", gameTime);
        data.putLong("DayTime", dayTime);
        data.putInt("SpawnX", spawnPos.getX()); data.putInt("SpawnY", spawnPos.getY()); data.putInt("SpawnZ", spawnPos.getZ());
        CompoundTag root = new CompoundTag();
        root.put("Data", data);
        try {
            Files.createDirectories(worldDir);
            NbtIo.writeCompressed(root, getWorldPath(LevelResource.LEVEL_DATA_FILE));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not write level.dat", e);
        }
    }
}
