/*
 * Receives decoded payloads on the client and routes each one to the matching effect store, HUD,
 * cutscene director or screen. Every entry point first bumps a per-channel counter in RECEIVED,
 * then hands off the payload. The counter map is a ConcurrentHashMap, so it can be read from
 * elsewhere while packets arrive.
 */
package com.brilalio.client;

import com.brilalio.celestial.CelestialBody;
import com.brilalio.client.cutscene.CutsceneDirector;
import com.brilalio.client.gui.BlastWarningScreen;
import com.brilalio.client.hud.StrikeHud;
import com.brilalio.client.particle.DebrisSpawner;
import com.brilalio.client.render.fx.BlackHoleRenderer;
import com.brilalio.client.render.fx.BlockDamageOverlay;
import com.brilalio.client.render.fx.ImpactEffectManager;
import com.brilalio.client.render.fx.IncomingStrikes;
import com.brilalio.client.render.fx.SkyEffects;
import com.brilalio.client.render.fx.TargetingCircles;
import com.brilalio.network.Payloads;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/** Client-side handlers for received packets. */
public final class ClientPacketBridge {
    /** Per-channel counts of received packets. */
    public static final Map<String, Integer> RECEIVED =
            new ConcurrentHashMap<>();
    /**
     * merge inserts 1 for a new key and otherwise adds 1, so the third targeting packet leaves
     * "targeting" at 3; on a ConcurrentHashMap each merge is atomic.
     */
    private static void count(String k) { RECEIVED.merge(k, 1, Integer::sum); }

    private ClientPacketBridge() {}

    /**
     * The packet is counted before dispatch, so it is recorded even if the handler that follows
     * throws.
     */
    public static void targeting(Payloads.Targeting p) { count("targeting"); TargetingCircles.add(p); }
    public static void startCutscene(Payloads.StartCutscene p) { count("start_cutscene"); CutsceneDirector.start(p); }
    public static void incomingStrike(Payloads.IncomingStrike p) {
        count("incoming");
        IncomingStrikes.add(p);
        // Only players other than the shooter get the incoming-strike warning on the HUD.
        LocalPlayer player = Minecraft.getInstance().player;
        // The shooter is matched by comparing the local player's UUID string with the payload's
        // shooter string. With no local player, the check yields false and the HUD warning is
        // shown.
        boolean shooter = player != null && player.getUUID().toString().equals(p.shooter());
        if (!shooter) StrikeHud.onIncoming(p);
    }
    public static void impact(Payloads.Impact p) { count("impact"); ImpactEffectManager.add(p); }
    public static void skyState(Payloads.SkyState p) { count("sky_state"); SkyEffects.apply(p); }
    public static void debris(Payloads.DebrisBurst p) { count("debris"); DebrisSpawner.spawn(p); }
    public static void blockDamage(Payloads.BlockDamage p) { count("block_damage"); BlockDamageOverlay.handle(p); }
    public static void blackHole(Payloads.BlackHole p) { count("black_hole"); BlackHoleRenderer.handle(p); }
    public static void showWarning(Payloads.ShowWarning p) {
        count("show_warning");
        // Opening the warning screen replaces any screen currently open; the body is resolved from
        // the payload's id.
        Minecraft.getInstance().setScreen(new BlastWarningScreen(CelestialBody.byId(p.bodyId())));
    }
    /**
     * Only the strike id is passed on, leaving it to the director to decide whether that strike's
     * cutscene is the one to end.
     */
    public static void endCutscene(Payloads.EndCutscene p) { count("end_cutscene"); CutsceneDirector.endFromServer(p.strikeId()); }
}
