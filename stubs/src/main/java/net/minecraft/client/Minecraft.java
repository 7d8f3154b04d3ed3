// Stand-in for Minecraft's Minecraft: the client (player, level, options, screen, renderer, particles, sounds),
// with the internal entry points the launcher drives: joinWorld, tick, setupCamera, renderGui and the mouse/key routing.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.function.BiConsumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    /**
     * Always false in this stub; Minecraft sets it from the platform it runs on.
     */
    public static final boolean ON_OSX = false;
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public final ParticleEngine particleEngine = new ParticleEngine();
    /** HUD layers drawn in order by renderGui (the host adds the registered GUI layers). */
    public final List<BiConsumer<GuiGraphics, DeltaTracker>> hudLayers = new ArrayList<>();
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    /** Set by the host: the client resource manager (assets on the classpath). */
    public ResourceManager resourceManager;
    /** Set by the host: creates, starts and joins a fresh world (WorldOpenFlows.createFreshLevel). */
    public WorldOpenFlows.Creator worldCreator;
    /** Called with (old, new) each time the screen changes. */
    public BiConsumer<Screen, Screen> screenListener;

    /**
     * The size and GUI scale are fixed here; Minecraft takes them from the real window and
     * options.
     */
    private final Window window = new Window(1920, 1080, 2.0);
    private final RenderTarget mainRenderTarget = new TextureTarget(1920, 1080, true, ON_OSX);
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final ToastComponent toasts = new ToastComponent();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private IntegratedServer singleplayerServer;
    private boolean running = true;
    private double mouseX, mouseY;
    private int pressedButton = -1;

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() {
        // Unlike Minecraft, whose getInstance only returns the client already built, this stub
        // builds one over the "run" folder.
        if (instance == null) new Minecraft(new File("run"));
        return instance;
    }

    public Window getWindow() { return window; }
    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }
    public SoundManager getSoundManager() { return soundManager; }
    public TextureManager getTextureManager() { return textureManager; }
    public ResourceManager getResourceManager() { return resourceManager; }
    public ToastComponent getToasts() { return toasts; }
    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }
    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }
    public EntityModelSet getEntityModels() { return entityModels; }
    public IntegratedServer getSingleplayerServer() { return singleplayerServer; }
    public WorldOpenFlows createWorldOpenFlows() { return new WorldOpenFlows(this); }
    public boolean isRunning() { return running; }
    public void stop() { running = false; }
    public boolean isPaused() { return singleplayerServer != null && screen != null && screen.isPauseScreen(); }
    /** Queued to run at the start of the next client tick. */
    public void execute(Runnable task) { tasks.add(task); }

    public void setScreen(Screen next) {
        if (next == null && level == null) next = new TitleScreen();
        else if (next == null && player != null && player.isDeadOrDying()) next = new DeathScreen();
        Screen old = screen;
        if (old != null) old.removed();
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        if (screenListener != null && old != next) screenListener.accept(old, next);
    }

    /** Enters the server's world as the given player: a ClientLevel over its level and a LocalPlayer over it. */
    public void joinWorld(IntegratedServer server, ServerPlayer serverPlayer) {
        singleplayerServer = server;
        level = new ClientLevel(serverPlayer.serverLevel());
        player = new LocalPlayer(this, level, serverPlayer);
        gameMode = new MultiPlayerGameMode(this);
        setScreen(null);
    }

    /** The client tick's own work (the host fires ClientTickEvent.Post after it). */
    public void tick() {
        // This stub always queues; Minecraft runs a task at once when called on its own thread.
        // Tasks queued during this loop wait a tick.
        for (int n = tasks.size(); n > 0; n--) tasks.poll().run();
        if (player != null) {
            ServerPlayer sp = player.serverPlayer();
            if (sp.serverLevel() != level.serverLevel()) {
                level = new ClientLevel(sp.serverLevel());
                player.setLevel(level);
                particleEngine.setLevel(level);
            }
            player.syncFromServer();
            if (player.isDeadOrDying() && !(screen instanceof DeathScreen)) setScreen(new DeathScreen());
        }
        if (screen != null) screen.tick();
        if (level != null && !isPaused()) particleEngine.tick();
    }

    /** Camera set up for a frame at the player's eyes, then ViewportEvent.ComputeCameraAngles (shake) as the game's renderLevel does. */
    public void setupCamera(float partialTick) {
        if (player == null) return;
        Camera cam = gameRenderer.getMainCamera();
        cam.setup(level, player, false, false, partialTick);
        var e = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ViewportEvent.ComputeCameraAngles(
                cam, partialTick, cam.getYRot(), cam.getXRot(), cam.getRoll()));
        if (e.getYaw() != cam.getYRot() || e.getPitch() != cam.getXRot() || e.getRoll() != cam.getRoll()) cam.setRotation(e.getYaw(), e.getPitch(), e.getRoll());
    }

    /** Draws the HUD layers (unless hidden) and then the open screen; the returned graphics hold the text drawn. */
    public GuiGraphics renderGui(float partialTick, boolean hud) {
        GuiGraphics g = new GuiGraphics(this);
        if (hud && player != null && !options.hideGui) {
            DeltaTracker dt = DeltaTracker.of(partialTick);
            for (var l : hudLayers) l.accept(g, dt);
        }
        if (screen != null) screen.render(g, (int) mouseX, (int) mouseY, partialTick);
        return g;
    }

    // ---- input routing (GUI coordinates) ----
    public void mousePress(double x, double y, int button) {
        mouseX = x; mouseY = y; pressedButton = button;
        if (screen != null) screen.mouseClicked(x, y, button);
    }

    public void mouseDrag(double x, double y) {
        double dx = x - mouseX, dy = y - mouseY;
        mouseX = x; mouseY = y;
        if (screen != null && pressedButton >= 0) screen.mouseDragged(x, y, pressedButton, dx, dy);
    }

    public void mouseRelease(double x, double y) {
        mouseX = x; mouseY = y;
        int b = pressedButton < 0 ? 0 : pressedButton;
        pressedButton = -1;
        if (screen != null) screen.mouseReleased(x, y, b);
    }

    public void mouseScroll(double amount) { if (screen != null) screen.mouseScrolled(mouseX, mouseY, 0, amount); }

    /** A key press (GLFW key code): to the open screen, else a click of the key mappings bound to it. */
    public void keyPress(int keyCode) {
        // Scan code and modifiers are always 0 here.
        if (screen != null) screen.keyPressed(keyCode, 0, 0);
        else KeyMapping.click(keyCode);
    }
}
