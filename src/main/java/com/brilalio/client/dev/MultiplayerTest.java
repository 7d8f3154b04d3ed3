/*
 * Drives a scripted two-client LAN test from the client tick, choosing the host or guest script by
 * the `brilalio.mptest` system property and doing nothing when it is empty or unrecognised. Each
 * script is a state machine stepped once per tick through the shared `stage` and `ticks` counters.
 * The host builds and publishes a world, waits for a second player, throws the moon near them and
 * later runs `/cataclysm undo`, timing these steps from a server-side impact listener. The guest
 * connects, reacts to payload counts recorded by `ClientPacketBridge`, performs its own throw, and
 * takes named screenshots. Each side calls `mc.stop()` when it finishes or times out.
 */
package com.brilalio.client.dev;

import com.brilalio.BrilaLio;
import com.brilalio.celestial.CelestialBody;
import com.brilalio.client.ClientPacketBridge;
import com.brilalio.client.cutscene.CutsceneDirector;
import com.brilalio.client.gui.BlastWarningScreen;
import com.brilalio.destruction.api.CataclysmEvents;
import com.brilalio.item.CelestialGauntletItem;
import com.brilalio.network.Payloads;
import com.brilalio.server.StrikeManager;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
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
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Scripted two-client LAN test, active only when the JVM is started with {@code -Dcelestialhand.mptest=host|guest}.
 * <ul>
 *   <li><b>host</b> creates a world, publishes it to LAN, throws the moon near the guest and later
 *       runs {@code /cataclysm undo}</li>
 *   <li><b>guest</b> joins over LAN, watches the host's strike, throws Mars itself (answering the
 *       first-blast warning) and captures screenshots along the way</li>
 * </ul>
 * Both sides stop the game when done or on timeout.
 */
@EventBusSubscriber(modid = "brilalio", value = Dist.CLIENT)
public final class MultiplayerTest {
    private static final String ROLE = System.getProperty("brilalio.mptest", "");
    /**
     * The host publishes on this port and the guest connects to localhost on it, so both roles
     * must be run with this same value.
     */
    private static final int PORT = 25599;

    /**
     * One counter serves both roles, since only one role runs per JVM: host stages 0 to 4 and
     * guest stages 0 to 2, where the last value is a finished state that does nothing.
     */
    private static int stage;
    private static int ticks;
    private static int retry;

    /**
     * Names already captured, so each screenshot is written at most once even when its condition
     * stays true for many ticks.
     */
    private static final Set<String> SHOTS = new HashSet<>();

    /** Server-side strike bookkeeping (hosted game: these run on the integrated server). */
    private static final AtomicInteger IMPACTS = new AtomicInteger();
    /**
     * Holds the host client's `ticks` value at the latest counted impact, so stage 3 can measure
     * delays from it on the same clock.
     */
    private static long lastImpactTick;
    private static boolean serverHooked;

    /**
     * Guest tick at which the first packet of each kind was seen; -1 means not yet. Later checks
     * test `> 0`, which works because `ticks` is already 1 by the first guest tick.
     */
    private static int impactSeenAt = -1;
    private static int incomingSeenAt = -1;
    /**
     * Guest throw progress: 1 aiming, 2 waiting for the warning screen, 3 confirmed, 4 thrown and
     * watching the cinematic.
     */
    private static int throwStage;
    private static int throwTick;
    private static boolean sawOwnCutscene;
    private static int ownCutsceneEnd = -1;
    private static Vec3 posBeforeImpact;
    private static float healthBeforeImpact;

    private MultiplayerTest() {
    }

    private static void log(String fmt, Object... args) {
        BrilaLio.LOGGER.info("[mptest:" + ROLE + "] " + fmt, args);
    }

    /**
     * Clears toasts first so they are not in the image, then saves `mptest_<role>_<name>.png`
     * under the game directory; the result callback is ignored.
     */
    private static void shot(Minecraft mc, String name) {
        if (!SHOTS.add(name)) return;
        mc.getToasts().clear();
        Screenshot.grab(mc.gameDirectory, "mptest_" + ROLE + "_" + name + ".png", mc.getMainRenderTarget(), m -> {
        });
        log("screenshot {}", name);
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        // Runs after every client tick, so each role script advances by one step per tick.
        if (ROLE.equals("host")) host(Minecraft.getInstance());
        else if (ROLE.equals("guest")) guest(Minecraft.getInstance());
    }

    private static void host(Minecraft mc) {
        switch (stage) {
            case 0 -> {
                // Setting stage 1 before creating the world stops the next tick from starting a
                // second world while the title screen is still shown.
                if (mc.screen instanceof TitleScreen) {
                    stage = 1;
                    // Creative single-player world with commands allowed; the fixed seed 77001,
                    // with structures and bonus chest off, gives repeatable terrain between runs.
                    LevelSettings settings = new LevelSettings("mp_test", GameType.CREATIVE, false,
                            Difficulty.NORMAL, true, new GameRules(), WorldDataConfiguration.DEFAULT);
                    mc.createWorldOpenFlows().createFreshLevel("celestial_mptest_" + System.currentTimeMillis(),
                            settings, new WorldOptions(77001L, false, false), WorldPresets::createNormalWorldDimensions,
                            mc.screen);
                }
            }
            case 1 -> {
                IntegratedServer server = mc.getSingleplayerServer();
                // World creation takes several ticks, so this stage waits until both the player
                // and the integrated server exist.
                if (mc.player == null || server == null) return;
                stage = 2;
                hookServer();
                // Commands run on the server thread through `execute`, with output suppressed, so
                // they do not mix into the chat or screenshots.
                server.execute(() -> {
                    CommandSourceStack src = server.createCommandSourceStack().withSuppressedOutput();
                    for (String c : new String[]{"time set noon", "gamerule doDaylightCycle false", "weather clear 100000",
                            "gamerule announceAdvancements false", "gamerule keepInventory true"}) {
                        server.getCommands().performPrefixedCommand(src, c);
                    }
                });
                // The LAN game is opened in survival with cheats on, so the guest joins in
                // survival even though the world was made in creative.
                boolean ok = server.publishServer(GameType.SURVIVAL, true, PORT);
                log("LAN published on port {}: {}", PORT, ok);
            }
            case 2 -> {
                IntegratedServer server = mc.getSingleplayerServer();
                if (server == null) return;
                if (server.getPlayerCount() >= 2) {
                    log("second player joined: {}", server.getPlayerList().getPlayers().stream()
                            .map(p -> p.getName().getString()).toList());
                    stage = 3;
                    ticks = 0;
                } else if (++ticks > 24 * 20 * 10) {
                    log("FAIL: nobody joined within 4 minutes");
                    mc.stop();
                }
            }
            case 3 -> {
                ticks++;
                IntegratedServer server = mc.getSingleplayerServer();
                if (server == null) return;
                // The `==` checks fire once each: tick 60 gives the gauntlet, and tick 100, two
                // seconds later, throws.
                if (ticks == 60) server.execute(() -> {
                    CommandSourceStack src = server.createCommandSourceStack().withSuppressedOutput();
                    server.getCommands().performPrefixedCommand(src, "give @a brilalio:celestial_gauntlet");
                });
                if (ticks == 100) server.execute(() -> {
                    // Players are looked up by the fixed names the two dev clients use; if either
                    // is missing, the throw is skipped and only the failure is logged.
                    ServerPlayer host = server.getPlayerList().getPlayerByName("Dev");
                    ServerPlayer guest = server.getPlayerList().getPlayerByName("Dev2");
                    if (host == null || guest == null) {
                        log("FAIL: players missing for host throw");
                        return;
                    }
                    ServerLevel level = host.serverLevel();
                    // Targets 120 blocks east of the guest; the chunk is loaded first (block
                    // coordinate >> 4 gives chunk coordinate) so the heightmap reports real
                    // terrain height at that column.
                    int tx = (int) guest.getX() + 120;
                    int tz = (int) guest.getZ();
                    level.getChunk(tx >> 4, tz >> 4);
                    int ty = level.getHeight(Heightmap.Types.MOTION_BLOCKING, tx, tz);
                    log("host throws moon at {} {} {} (guest at {})", tx, ty, tz, guest.blockPosition());
                    StrikeManager.begin(host, new Vec3(tx + 0.5, ty, tz + 0.5), CelestialBody.MOON, 0.3f);
                });
                // Fires 100 ticks (5 s) after whichever impact was last, so it logs after the
                // host's strike and again after the guest's.
                if (IMPACTS.get() >= 1 && ticks - lastImpactTick == 100) server.execute(() -> {
                    ServerPlayer guest = server.getPlayerList().getPlayerByName("Dev2");
                    if (guest != null) log("guest 5 s after impact #{}: health={} pos={} alive={}",
                            IMPACTS.get(), guest.getHealth(), guest.blockPosition(), guest.isAlive());
                });
                // Runs 300 ticks (15 s) after the second impact; the command goes straight through
                // the dispatcher so a syntax error is caught and logged.
                if (IMPACTS.get() >= 2 && ticks - lastImpactTick == 300) server.execute(() -> {
                    CommandSourceStack src = server.createCommandSourceStack();
                    try {
                        int r = server.getCommands().getDispatcher().execute("cataclysm undo", src);
                        log("host ran /cataclysm undo -> {}", r);
                    } catch (CommandSyntaxException ex) {
                        log("FAIL: undo command: {}", ex.getMessage());
                    }
                });
                // Taken at most once, during the 200 to 260 tick window after the latest impact
                // and only while no cutscene is playing.
                if (IMPACTS.get() >= 2 && !CutsceneDirector.active() && ticks - lastImpactTick > 200
                        && ticks - lastImpactTick < 260) shot(mc, "during_guest_strike");
                // Normal finish: 900 ticks (45 s) after the second impact, leaving time for the
                // undo at 300 to take effect.
                if (IMPACTS.get() >= 2 && ticks - lastImpactTick > 900) {
                    log("received payloads: {}", ClientPacketBridge.RECEIVED);
                    log("done (players online: {})", server.getPlayerCount());
                    stage = 4;
                    mc.stop();
                }
                // 20 * 60 * 5 = 6000 ticks, a five-minute limit counted from the second player
                // joining.
                if (ticks > 20 * 60 * 5) {
                    log("FAIL: timed out (impacts={}) payloads={}", IMPACTS.get(), ClientPacketBridge.RECEIVED);
                    stage = 4;
                    mc.stop();
                }
            }
            default -> {
            }
        }
    }

    /**
     * The flag keeps the listener from being added more than once. The listener counts only
     * destruction with blast class 1 or higher, and stamps `lastImpactTick` with the host client's
     * current tick count.
     */
    private static void hookServer() {
        if (serverHooked) return;
        serverHooked = true;
        NeoForge.EVENT_BUS.addListener((CataclysmEvents.Post e) -> {
            if (e.getDestruction().blastClass() < 1) return;
            IMPACTS.incrementAndGet();
            lastImpactTick = ticks;
            log("server impact #{}: {}", IMPACTS.get(), e.getDestruction());
        });
    }

    private static void guest(Minecraft mc) {
        if (stage == 0) {
            // Connects at once from the title screen. Otherwise, while some screen is open with no
            // level, `retry` counts up and every 200th such tick (about 10 s) retries, which
            // covers a host that is not yet published.
            if (mc.screen instanceof TitleScreen || (mc.screen != null && mc.level == null && ++retry % 200 == 0)) {
                if (mc.screen instanceof TitleScreen || retry % 200 == 0) {
                    log("connecting to localhost:{} (attempt)", PORT);
                    ConnectScreen.startConnecting(new TitleScreen(), mc, ServerAddress.parseString("localhost:" + PORT),
                            new ServerData("mptest", "localhost:" + PORT, ServerData.Type.LAN), false, null);
                }
            }
            // Joining ends stage 0 whether it came from the first attempt or a retry, and resets
            // `ticks` so guest timings count from the join.
            if (mc.player != null && mc.level != null) {
                stage = 1;
                ticks = 0;
                log("joined the host's world as {} ({})", mc.player.getName().getString(),
                        mc.gameMode == null ? "?" : mc.gameMode.getPlayerMode());
            }
            return;
        }
        if (stage != 1 || mc.player == null) return;
        ticks++;

        // Respawns at once so the scripted timings continue after the shockwave or a fall.
        if (mc.screen instanceof DeathScreen) {
            log("guest died (shockwave/fall) - respawning");
            mc.player.respawn();
            mc.setScreen(null);
        }

        int incoming = ClientPacketBridge.RECEIVED.getOrDefault("incoming", 0);
        int impacts = ClientPacketBridge.RECEIVED.getOrDefault("impact", 0);
        // Position and health are saved when the first incoming packet arrives, before the host's
        // impact, so the aftermath log can show the shockwave's effect.
        if (incoming >= 1 && incomingSeenAt < 0) {
            incomingSeenAt = ticks;
            posBeforeImpact = mc.player.position();
            healthBeforeImpact = mc.player.getHealth();
        }
        if (incomingSeenAt > 0 && ticks == incomingSeenAt + 30) shot(mc, "inbound_warning");

        if (impacts >= 1 && impactSeenAt < 0) impactSeenAt = ticks;
        if (impactSeenAt > 0 && ticks == impactSeenAt + 20) shot(mc, "host_impact");
        // 120 ticks after impact, the guest logs the distance it was moved and its health before
        // and after.
        if (impactSeenAt > 0 && ticks == impactSeenAt + 120) {
            shot(mc, "host_aftermath");
            log("guest moved {} blocks and health {} -> {} from the host's shockwave",
                    String.format("%.1f", mc.player.position().distanceTo(posBeforeImpact)),
                    healthBeforeImpact, mc.player.getHealth());
        }

        // 240 ticks (12 s) after the host's impact: the guest selects Mars at 0.2, turns to yaw
        // 180 and pitch 30, selects the gauntlet slot, and holds sneak; the item is used 10 ticks
        // later.
        if (impactSeenAt > 0 && ticks == impactSeenAt + 240) {
            PacketDistributor.sendToServer(new Payloads.SelectBody("mars", 0.2f));
            mc.player.setYRot(180f);
            mc.player.setXRot(30f);
            mc.player.getInventory().selected = findGauntlet(mc);
            mc.options.keyShift.setDown(true);
            throwStage = 1;
            throwTick = ticks;
            log("guest selected Mars @20% and aims");
        }
        if (throwStage == 1 && ticks == throwTick + 10) {
            mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
            throwStage = 2;
            log("guest used the gauntlet (expect the first-blast warning)");
        }
        // In vanilla, opening a screen releases held keys, so sneak is pressed again after the
        // warning closes, before the second use 10 ticks later.
        if (throwStage == 2 && mc.screen instanceof BlastWarningScreen) {
            shot(mc, "first_blast_warning");
            // answer the warning with a packet instead of clicking the screen
            PacketDistributor.sendToServer(new Payloads.ConfirmWarning(true));
            mc.setScreen(null);
            mc.options.keyShift.setDown(true);
            throwStage = 3;
            throwTick = ticks;
            log("guest confirmed the warning");
        }
        if (throwStage == 3 && ticks == throwTick + 10) {
            mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
            throwStage = 4;
            log("guest threw");
        }

        // Each cinematic screenshot is taken once, the first tick the cutscene clock passes its
        // threshold. The end is recorded on the first tick with no cutscene after one was seen.
        if (throwStage >= 4 && throwStage < 9) {
            CutsceneDirector.Cutscene c = CutsceneDirector.current();
            if (c != null) {
                if (!sawOwnCutscene) {
                    sawOwnCutscene = true;
                    mc.options.keyShift.setDown(false);
                    log("guest cinematic started");
                }
                if (c.clock > 5.9) shot(mc, "own_cinematic_hand");
                if (c.clock > 12.5) shot(mc, "own_cinematic_ground");
                if (c.clock > 14.5) shot(mc, "own_cinematic_impact");
            } else if (sawOwnCutscene && ownCutsceneEnd < 0) {
                ownCutsceneEnd = ticks;
                log("guest cinematic ended");
            }
        }
        // 40 ticks after the cinematic ends, the guest looks down at 40 degrees to capture the
        // crater.
        if (ownCutsceneEnd > 0 && ticks == ownCutsceneEnd + 40) {
            mc.player.setXRot(40f);
            shot(mc, "own_crater");
        }
        // 500 ticks (25 s) after its own cinematic ends, the guest captures the world again, by
        // which time the host's undo has normally run.
        if (ownCutsceneEnd > 0 && ticks == ownCutsceneEnd + 500) {
            shot(mc, "after_host_undo");
            log("received payloads: {}", ClientPacketBridge.RECEIVED);
            log("done");
            stage = 2;
            mc.stop();
        }
        // 5600 ticks, about 280 s after joining, is the guest's limit; the `stage == 1` test keeps
        // it from firing after a normal finish.
        if (ticks > 5600 && stage == 1) {
            log("FAIL: guest timed out, payloads={}", ClientPacketBridge.RECEIVED);
            stage = 2;
            mc.stop();
        }
    }

    /**
     * Returns the first hotbar slot from 0 to 8 that holds a gauntlet; if none does, it keeps the
     * current selection so the assignment changes nothing.
     */
    private static int findGauntlet(Minecraft mc) {
        for (int i = 0; i < 9; i++) {
            if (mc.player.getInventory().getItem(i).getItem() instanceof CelestialGauntletItem) return i;
        }
        return mc.player.getInventory().selected;
    }
}
