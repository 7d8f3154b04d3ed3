/*
 * Runs an unattended scripted session, switched on only when the brilalio.autocapture system
 * property is non-blank, using a static stage machine that onTick advances once per client tick.
 * From the title screen it creates a fresh creative world, prepares it with server commands, steps
 * through GUI screens, and then starts a strike on the integrated server. onTick only sets
 * pendingShot, and onFrame takes the screenshot after a frame has been drawn. While the strike
 * plays it logs average server tick time, then takes timed follow-up shots and stops the game.
 */
package com.brilalio.client.dev;

import com.brilalio.BrilaLio;
import com.brilalio.celestial.CelestialBody;
import com.brilalio.client.cutscene.CutsceneDirector;
import com.brilalio.client.gui.CelestialSelectorScreen;
import com.brilalio.destruction.core.DestructionJobQueue;
import com.brilalio.server.StrikeManager;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;

/**
 * DEV TOOL. Drives an autonomous strike run and logs server MSPT every 20
 * ticks: open the throw GUI, aim, throw, then follow the cutscene and the
 * aftermath. Takes screenshots at fixed cutscene times and ticks so the
 * visuals can be reviewed without anyone watching.
 *
 * Triggered by -Dcelestialhand.autocapture=<bodyId>[:<yield>] (default yield 0.3).
 */
@EventBusSubscriber(modid = "brilalio", value = Dist.CLIENT)
public final class AutoCapture {
    private AutoCapture() {
    }

    /**
     * Read once when the class loads; the value is bodyId or bodyId:yield, and throwNow splits it.
     */
    private static final String PROP = System.getProperty("brilalio.autocapture", "");

    private static boolean enabled() {
        return !PROP.isBlank();
    }

    /**
     * Stages only move forward: IDLE to CREATING when the title screen is seen, to WAITING once
     * player, level and server exist, to THROWN at waiting tick 180, to AFTER when a seen cutscene
     * ends, and to DONE in onFrame.
     */
    private enum Stage {
        IDLE, CREATING, WAITING, THROWN, AFTER, DONE
    }

    private static Stage stage = Stage.IDLE;
    /**
     * ticks counts WAITING ticks, shot indexes the next SHOTS entry, afterTicks counts AFTER
     * ticks, tickLog counts logTick calls for throttling, and worstMspt is the run's maximum and
     * is never reset.
     */
    private static int ticks;
    private static int shot;
    private static int afterTicks;
    private static boolean sawCutscene;
    private static long tickLog;
    private static double worstMspt;
    /** Screenshot to take on the next rendered frame. */
    private static String pendingShot;

    /** Burst times to capture, cutscene-relative seconds. */
    private static final float[] SHOTS = {
        1.0f, 4.7f, 5.6f, 5.9f, 6.3f, 7.0f, 7.8f, 8.2f, 9.6f, 12.4f, 12.7f, 12.9f, 13.25f, 13.7f, 15.0f, 16.6f
    };

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        if (!enabled()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();

        switch (stage) {
            case IDLE -> {
                // The stage changes before createFreshLevel so a later tick cannot start a second
                // world.
                if (mc.screen instanceof TitleScreen) {
                    stage = Stage.CREATING;
                    LevelSettings settings = new LevelSettings(
                            "celestial_autocapture", GameType.CREATIVE, false, Difficulty.PEACEFUL, true,
                            new GameRules(), WorldDataConfiguration.DEFAULT);
                    // The timestamp gives each run its own save name, and the fixed seed keeps the
                    // terrain the same between runs.
                    mc.createWorldOpenFlows().createFreshLevel(
                            "celestial_autocapture_" + System.currentTimeMillis(),
                            settings,
                            new WorldOptions(20261018L, false, false),
                            WorldPresets::createNormalWorldDimensions,
                            mc.screen);
                }
            }
            case CREATING -> {
                // All three must exist before commands can be sent; until then the stage stays
                // CREATING and this check repeats every tick.
                if (mc.player != null && mc.level != null && mc.getSingleplayerServer() != null) {
                    stage = Stage.WAITING;
                    ticks = 0;
                    IntegratedServer server = mc.getSingleplayerServer();
                    // Runs on the server thread, and suppressed output keeps the setup commands
                    // out of chat.
                    server.execute(() -> {
                        CommandSourceStack src = server.createCommandSourceStack().withSuppressedOutput();
                        server.getCommands().performPrefixedCommand(src, "time set noon");
                        server.getCommands().performPrefixedCommand(src, "gamerule doDaylightCycle false");
                        server.getCommands().performPrefixedCommand(src, "weather clear 100000");
                        server.getCommands().performPrefixedCommand(src, "gamerule announceAdvancements false");
                        server.getCommands().performPrefixedCommand(src, "give @a brilalio:celestial_gauntlet");
                        for (String item : new String[] {
                            "meteorite", "meteoric_iron", "celestial_fragment", "star_core", "neutron_crystal",
                            "glowing_obsidian", "molten_rock", "impact_glass"
                        }) {
                            server.getCommands().performPrefixedCommand(src,
                                    "give @a brilalio:" + item + " 16");
                        }
                    });
                }
            }
            case WAITING -> {
                // Tick schedule: 60 opens the selector, 100 shoots it, 110 closes it, 115 aims,
                // 140 shoots, 146 releases sneak, 150 opens the inventory, 160 shoots it, 166
                // closes it, and 180 throws. Each screen is open for several ticks before its
                // shot.
                ticks++;
                if (ticks == 60 && mc.player != null) {
                    // Selects hotbar slot 0 before opening the selector for the main hand.
                    mc.player.getInventory().selected = 0;
                    mc.setScreen(new CelestialSelectorScreen(InteractionHand.MAIN_HAND));
                }
                if (ticks == 100) {
                    pendingShot = "autocapture_gui_selector";
                }
                if (ticks == 110) {
                    mc.setScreen(null);
                }
                // Aim: sneak and look down before the aim screenshot.
                if (ticks == 115 && mc.player != null) {
                    mc.player.setXRot(28.0f);
                    // The sneak key stays held until tick 146.
                    mc.options.keyShift.setDown(true);
                }
                if (ticks == 140) {
                    pendingShot = "autocapture_gui_aim";
                }
                if (ticks == 146) {
                    mc.options.keyShift.setDown(false);
                }
                // Open the inventory for its screenshot.
                if (ticks == 150 && mc.player != null) {
                    mc.setScreen(new InventoryScreen(mc.player));
                }
                if (ticks == 160) {
                    pendingShot = "autocapture_gui_inventory";
                }
                if (ticks == 166) {
                    mc.setScreen(null);
                }
                if (ticks == 180) {
                    throwNow(mc);
                }
            }
            case THROWN -> {
                logTick(mc);
                if (CutsceneDirector.active()) {
                    // Without this flag, any tick before the cutscene goes active would read it as
                    // inactive and jump straight to AFTER.
                    sawCutscene = true;
                }
                if (sawCutscene && !CutsceneDirector.active()) {
                    stage = Stage.AFTER;
                    afterTicks = 0;
                }
            }
            case AFTER -> {
                // onFrame reads afterTicks to time its shots and to decide when to finish.
                afterTicks++;
                logTick(mc);
            }
            case DONE -> {
            }
        }
    }

    /**
     * Converts the average tick time from nanoseconds to milliseconds, so 45,000,000 ns becomes
     * 45.0. The worst value is updated on every call, but a line with the queued destruction jobs
     * is logged only on every 20th call.
     */
    private static void logTick(Minecraft mc) {
        IntegratedServer server = mc.getSingleplayerServer();
        if (server == null) {
            return;
        }
        double mspt = server.getAverageTickTimeNanos() / 1_000_000.0;
        worstMspt = Math.max(worstMspt, mspt);
        if (++tickLog % 20 == 0) {
            BrilaLio.LOGGER.info("[autocapture] mspt={} (worst {}) jobs={}",
                    String.format("%.1f", mspt),
                    String.format("%.1f", worstMspt),
                    DestructionJobQueue.queuedJobs());
        }
    }

    /**
     * Yield comes from the part after the colon, so "X:0.5" gives 0.5 and a bare "X" gives 0.3. A
     * non-numeric yield makes Float.parseFloat throw.
     */
    private static void throwNow(Minecraft mc) {
        IntegratedServer server = mc.getSingleplayerServer();
        String[] parts = PROP.split(":");
        CelestialBody body = CelestialBody.byId(parts[0]);
        float yield = parts.length > 1 ? Float.parseFloat(parts[1]) : 0.3f;
        server.execute(() -> {
            // Takes the first player in the list, which in this single-player world is the local
            // one.
            ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
            // Fixed aim straight ahead along +Z, not wherever the
            // mouse pointed after the GUI sequence.
            sp.setYRot(0f);
            sp.setXRot(10f);
            ServerLevel level = sp.serverLevel();
            // The target lies 110 blocks along +Z from the player; the int casts truncate toward
            // zero.
            int tx = (int) sp.getX();
            int tz = (int) sp.getZ() + 110;
            // Loads the target chunk so the heightmap reports the real surface; >> 4 maps a block
            // to its chunk, for example z 130 to chunk 8.
            level.getChunk(tx >> 4, tz >> 4);
            int ty = level.getHeight(
                    Heightmap.Types.MOTION_BLOCKING, tx, tz);
            // Centred on the block at the top of the motion-blocking heightmap.
            StrikeManager.begin(sp, new Vec3(tx + 0.5, ty, tz + 0.5), body, yield);
        });
        // Set on the client thread at once, possibly before the queued server task has run.
        stage = Stage.THROWN;
        BrilaLio.LOGGER.info("[autocapture] threw {} at yield {}", body.id(), yield);
    }

    /**
     * Screenshots are taken here, after a frame is rendered, so they capture what is actually on
     * screen.
     */
    @SubscribeEvent
    public static void onFrame(RenderFrameEvent.Post event) {
        if (!enabled()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (pendingShot != null) {
            grab(mc, pendingShot);
            pendingShot = null;
        }
        if (stage == Stage.THROWN) {
            CutsceneDirector.Cutscene c = CutsceneDirector.current();
            // Takes at most one SHOTS entry per frame; if the clock skips past several, they
            // follow on later frames and each is named with the real clock, for example shot 3 at
            // 5.93 becomes autocapture_03_t05.93.
            if (c != null && shot < SHOTS.length && c.clock >= SHOTS[shot]) {
                grab(mc, String.format("autocapture_%02d_t%05.2f", shot, c.clock));
                shot++;
            }
        } else if (stage == Stage.AFTER) {
            // Periodic shots every 60 ticks after tick 200.
            if (afterTicks > 200 && afterTicks % 60 == 0) {
                grab(mc, String.format("autocapture_after_t%04d", afterTicks));
            }
            // Fixed post-cutscene shots; the view tilts down before the crater shot.
            if (afterTicks == 30) {
                grab(mc, "autocapture_after_1");
            }
            if (afterTicks == 160) {
                grab(mc, "autocapture_after_2");
            }
            // Tilts the view 55 degrees down well before the crater shot at 200.
            if (afterTicks == 162 && mc.player != null) {
                mc.player.setXRot(55f);
            }
            if (afterTicks == 200) {
                grab(mc, "autocapture_after_crater");
            }
            // The limit is read on every frame and defaults to 210, so with the default the run
            // ends once afterTicks reaches 211.
            if (afterTicks > Integer.getInteger("brilalio.autocapture.after", 210)) {
                stage = Stage.DONE;
                BrilaLio.LOGGER.info("[autocapture] done");
                // Shut the game down once the run is finished.
                mc.stop();
            }
        }
    }

    /**
     * Names already captured this run; repeated frames within the same tick then produce only one
     * file.
     */
    private static final Set<String> TAKEN = new HashSet<>();

    private static void grab(Minecraft mc, String name) {
        if (!TAKEN.add(name)) {
            return; // one screenshot per name
        }
        // Clear toasts so they don't cover the screenshot.
        mc.getToasts().clear();
        // Saves under the game directory, and the callback discards the result message.
        Screenshot.grab(mc.gameDirectory, name + ".png", mc.getMainRenderTarget(), msg -> {
        });
        BrilaLio.LOGGER.info("[autocapture] {}", name);
    }
}
