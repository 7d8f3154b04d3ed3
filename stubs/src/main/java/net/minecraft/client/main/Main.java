// Stand-in for the game's launcher (Minecraft's client main with NeoForge's loading): it loads the mod as
// NeoForge does, runs the integrated server and the client in one thread, and plays from typed lines.
package net.minecraft.client.main;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.gametest.framework.GameTestRunner;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.loading.ModLoader;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.joml.Matrix4f;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

/**
 * The constructor wires the client's hooks, sound routing and mod registrations onto one
 * Minecraft; openWorld then builds the integrated server, reloads data and joins a single player;
 * tick runs server work, client tick and one frame in turn; exec maps each typed word to input or
 * a command. Unlike the game's client entry point, which opens a window and takes no console
 * input, play here is driven through exec and tick, from standard input or from code.
 */
public final class Main {
    private static final Map<String, Integer> KEYS = Map.of("esc", 256, "enter", 257, "f1", 290, "left", 263, "right", 262);
    private static boolean modLoaded;

    public final Path gameDir;
    /** Every line printed, for whoever drives the launcher from code. */
    public final StringBuilder log = new StringBuilder();
    public Consumer<String> out = System.out::println;
    public final Minecraft mc;
    public IntegratedServer server;
    public ServerPlayer player;
    public boolean paced;
    private final CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();
    private List<Class<?>> modClasses;
    private int soundsSeen;

    public static void main(String[] args) throws IOException {
        Main m = new Main(args);
        m.paced = true;
        if (List.of(args).contains("--gametest")) System.exit(m.runGameTests() == 0 ? 0 : 1);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (m.mc.isRunning() && (line = in.readLine()) != null) m.exec(line.trim());
        // No more input: the game keeps running until it is stopped, as a window stays open until closed.
        while (m.mc.isRunning()) m.tick(1);
        m.quit();
        System.exit(0);
    }

    /** Loads the mod, shows the title screen and, with --quickPlaySingleplayer, opens that world. */
    public Main(String... args) {
        String world = arg(args, "--quickPlaySingleplayer", null);
        gameDir = Path.of(arg(args, "--gameDir", "run")).toAbsolutePath().normalize();
        FMLPaths.setGameDir(gameDir);
        Player.messageSink = (p, msg, bar) -> print((bar ? "[action bar] " : "[chat] ") + msg.getString());
        CommandSourceStack.OUTPUT = (src, msg, failure) -> {
            if (src.getPlayer() != null) src.getPlayer().displayClientMessage(failure ? Component.literal("! " + msg.getString()) : msg, false);
            else print("[Server] " + (failure ? "! " : "") + msg.getString());
        };
        NetworkRegistry.setClientReceiveListener(p -> print("[payload] " + p.type().id()));
        NetworkRegistry.setServerReceiveListener(p -> print("[to server] " + p.type().id()));
        if (!modLoaded) {
            modClasses = ModLoader.loadMod("com.brilalio", Dist.CLIENT);
            modLoaded = true;
        } else {
            modClasses = ModLoader.scanClasses("com.brilalio");
            ModLoader.loadConfigs(Dist.CLIENT);
        }
        mc = new Minecraft(gameDir.toFile());
        mc.resourceManager = new MultiPackResourceManager(PackType.CLIENT_RESOURCES, null);
        mc.screenListener = (old, next) -> print("[screen] " + (next == null ? "closed " + old.getClass().getSimpleName() : "opened " + next.getClass().getSimpleName()));
        // A world created from the title screen: the player joins in the game mode of its settings.
        mc.worldCreator = (id, settings, options) -> { openWorld(id); player.setGameMode(settings.gameType()); };
        // Sounds played on the server reach the client as the game's sound packets do: within 16 blocks times the volume, not to the player left out.
        ServerLevel.SOUND_LISTENERS.clear();
        ServerLevel.SOUND_LISTENERS.add((lvl, except, x, y, z, sound, source, volume, pitch) -> {
            if (player != null && player != except && player.level() == lvl && player.distanceToSqr(x, y, z) < Math.pow(16 * Math.max(1, volume), 2))
                mc.getSoundManager().play(new SimpleSoundInstance(sound, source, volume, pitch, x, y, z));
        });
        // A sound played to one player alone reaches that player's client.
        Player.notifySoundSink = (p, sound, source, volume, pitch) -> {
            if (p == player) mc.getSoundManager().play(new SimpleSoundInstance(sound, source, volume, pitch, p.getX(), p.getY(), p.getZ()));
        };
        try {
            ModLoader.fireRegisterShaders(mc.resourceManager);
        } catch (Exception e) {
            throw new IllegalStateException("Shader registration failed", e);
        }
        for (PreparableReloadListener l : ModLoader.CLIENT_RELOAD_LISTENERS) l.reload(mc.resourceManager);
        ModLoader.PARTICLE_PROVIDERS.forEach((type, reg) -> mc.particleEngine.registerSpriteSet(type, reg::create));
        ModLoader.GUI_LAYERS.values().forEach(layer -> mc.hudLayers.add(layer::render));
        ModLoader.fireRegisterClientCommands(clientCommands);
        print("Loaded brilalio: " + BuiltInRegistries.ITEM.keySet().stream().filter(k -> k.getNamespace().equals("brilalio")).count() + " items, "
                + BuiltInRegistries.BLOCK.keySet().stream().filter(k -> k.getNamespace().equals("brilalio")).count() + " blocks, "
                + NetworkRegistry.TO_SERVER.size() + "+" + NetworkRegistry.TO_CLIENT.size() + " payload types");
        mc.setScreen(null);
        if (world != null) openWorld(world);
    }

    private static String arg(String[] args, String name, String def) {
        for (int i = 0; i + 1 < args.length; i++) if (args[i].equals(name)) return args[i + 1];
        return def;
    }

    public void print(String line) {
        log.append(line).append('\n');
        out.accept(line);
    }

    /** Starts the integrated server on saves/<name> and joins it as Dev (operator, survival) at spawn. */
    public void openWorld(String name) {
        server = new IntegratedServer(gameDir.resolve("saves").resolve(name));
        ServerLifecycleHooks.setCurrentServer(server);
        ModLoader.fireRegisterCommands(server.getCommands().getDispatcher());
        MultiPackResourceManager data = new MultiPackResourceManager(PackType.SERVER_DATA, server.getWorldPath(LevelResource.DATAPACK_DIR));
        DamageTypes.load(data);
        server.getAdvancements().onResourceManagerReload(data);
        for (PreparableReloadListener l : ModLoader.gatherServerReloadListeners()) l.reload(data);
        player = new ServerPlayer(server, server.overworld(), "Dev");
        BlockPos spawn = server.getSpawnPos();
        player.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0, 0);
        player.setPermissionLevel(4);
        NetworkRegistry.setClientPlayer(player);
        server.getPlayerList().placeNewPlayer(player);
        mc.joinWorld(server, player);
        mc.gameMode.serverUse = hand -> server.execute(() -> MultiPlayerGameMode.use(player.serverLevel(), player, hand));
        print("Opened world " + name + " as Dev at " + spawn.getX() + ", " + spawn.getY() + ", " + spawn.getZ());
    }

    /** n game ticks, each followed by one rendered frame; at 20 a second when paced. */
    public void tick(int n) {
        for (int i = 0; i < n && mc.isRunning(); i++) {
            long start = System.nanoTime();
            if (server != null && !mc.isPaused()) {
                NetworkRegistry.runServerQueue();
                server.tickServer();
                stepOn();
            }
            NetworkRegistry.runClientQueue();
            mc.tick();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            frame();
            List<SimpleSoundInstance> played = mc.getSoundManager().played;
            for (; soundsSeen < played.size(); soundsSeen++) print("[sound] " + played.get(soundsSeen).sound.getLocation());
            if (paced) {
                long wait = 50 - (System.nanoTime() - start) / 1_000_000;
                if (wait > 0) try { Thread.sleep(wait); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            }
        }
    }

    /** A player standing on a block gets its stepOn, as the game's movement does. */
    private void stepOn() {
        if (player == null || !player.onGround()) return;
        BlockPos pos = player.getOnPos();
        BlockState state = player.level().getBlockState(pos);
        state.getBlock().stepOn(player.level(), pos, state, player);
    }

    /** One frame through the plain renderer. */
    public GuiGraphics frame() {
        DeltaTracker dt = DeltaTracker.of(1f);
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre(dt));
        if (mc.level != null) {
            mc.setupCamera(1f);
            var camera = mc.gameRenderer.getMainCamera();
            Matrix4f view = mc.gameRenderer.getViewRotationMatrix(), proj = mc.gameRenderer.getProjectionMatrix(
                    NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(camera, 1f, 70)).getFOV());
            // Fog as the game's FogRenderer sets it each frame: colour, then the far plane (changed only when RenderFog is cancelled).
            var fogColor = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(camera, 1f, 0.75f, 0.85f, 1f));
            float far = mc.options.getEffectiveRenderDistance() * 16f;
            var renderFog = NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(camera, 1f, far * 0.9f, far));
            fog[0] = fogColor.getRed(); fog[1] = fogColor.getGreen(); fog[2] = fogColor.getBlue();
            fog[3] = renderFog.isCanceled() ? renderFog.getFarPlaneDistance() : far;
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_SKY, view, proj, dt, camera));
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_LEVEL, view, proj, dt, camera));
            mc.particleEngine.render(camera, 1f);
        }
        GuiGraphics g = mc.renderGui(1f, true);
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post(dt));
        return g;
    }

    /** The fog of the last frame: red, green, blue and the far plane distance. */
    public final float[] fog = new float[4];

    /** Runs every game test of the mod on an empty arena; returns the failures. */
    public int runGameTests() {
        if (server == null) openWorld("gametest");
        return GameTestRunner.runAll(server, modClasses, () -> tick(1), this::print);
    }

    /** One typed line. */
    public void exec(String line) {
        if (line.isEmpty()) return;
        try {
            String[] w = line.split("\\s+");
            switch (w[0]) {
                case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
                case "server" -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line.substring(7).trim());
                case "use" -> mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
                case "break" -> breakBlock(new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3])));
                case "sneak" -> { // the shift state reaches the server in order with the uses around it, as the game's packets do
                    mc.options.keyShift.setDown(w[1].equals("on"));
                    if (player != null) server.execute(() -> player.setShiftKeyDown(w[1].equals("on")));
                }
                case "look" -> { mc.player.setYRot(Float.parseFloat(w[1])); mc.player.setXRot(Float.parseFloat(w[2])); }
                case "slot" -> mc.player.getInventory().selected = Integer.parseInt(w[1]);
                case "key" -> mc.keyPress(KEYS.getOrDefault(w[1].toLowerCase(), w[1].length() == 1 ? (int) Character.toUpperCase(w[1].charAt(0)) : -1));
                case "click" -> mc.mousePress(Double.parseDouble(w[1]), Double.parseDouble(w[2]), 0);
                case "drag" -> mc.mouseDrag(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
                case "release" -> mc.mouseRelease(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
                case "scroll" -> mc.mouseScroll(Double.parseDouble(w[1]));
                case "screen" -> {
                    print("[screen] " + (mc.screen == null ? "none" : mc.screen.getClass().getSimpleName()));
                    for (String s : frame().text) print("  " + s);
                }
                case "block" -> print(mc.level.getBlockState(new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]))).toString());
                case "count" -> count(w);
                case "quit" -> quit();
                default -> {
                    if (!line.startsWith("/")) { print("Unknown line: " + line); return; }
                    String cmd = line.substring(1);
                    CommandSourceStack src = CommandSourceStack.forPlayer(player);
                    if (clientCommands.getRoot().getChild(cmd.split(" ")[0]) != null) Commands.performCommand(clientCommands, src, cmd);
                    else server.getCommands().performPrefixedCommand(src, cmd);
                }
            }
        } catch (RuntimeException e) {
            print("Error in '" + line + "': " + e);
        }
    }

    private void breakBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        // The BreakSpeed events start from 1/hardness here: hardness 2 gives 0.5, and hardness 0
        // or negative gives 0. The game instead fires BreakSpeed with the player's dig speed,
        // which comes from the held tool, and divides by hardness only afterwards.
        float hardness = state.getDestroySpeed(level, pos), base = hardness <= 0 ? 0 : 1f / hardness;
        // The client times the break, as the game does: the speed printed is the client's; the
        // server then checks the break with its own.
        PlayerEvent.BreakSpeed speed = new PlayerEvent.BreakSpeed(mc.player, state, base, pos);
        NeoForge.EVENT_BUS.post(speed);
        print("Break speed " + speed.getNewSpeed() + " for " + state);
        NeoForge.EVENT_BUS.post(new PlayerEvent.BreakSpeed(player, state, base, pos));
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level, pos, state, player);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return;
        // Here the block is gone at once and drops nothing. In the game, a survival player's break
        // takes ticks of mining, and the server's break also runs the block's destroy and drop
        // steps.
        level.removeBlock(pos, false);
    }

    private void count(String[] w) {
        int[] c = new int[6];
        for (int i = 0; i < 6; i++) c[i] = Integer.parseInt(w[i + 1]);
        Map<String, Integer> counts = new TreeMap<>();
        for (int x = c[0]; x <= c[3]; x++)
            for (int y = c[1]; y <= c[4]; y++)
                for (int z = c[2]; z <= c[5]; z++)
                    counts.merge(BuiltInRegistries.BLOCK.getKey(mc.level.getBlockState(new BlockPos(x, y, z)).getBlock()).toString(), 1, Integer::sum);
        counts.forEach((id, n) -> print(id + " " + n));
    }

    /** Stops the server (saving) and the game. */
    public void quit() {
        // Leaving the world: the client logs out first, as NeoForge fires it when the game closes a world.
        if (mc.player != null) NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.player));
        if (server != null && server.isRunning()) {
            server.stopServer();
            ServerLifecycleHooks.setCurrentServer(null);
            NetworkRegistry.clearQueues();
            print("Saved and stopped");
        }
        mc.stop();
    }
}
