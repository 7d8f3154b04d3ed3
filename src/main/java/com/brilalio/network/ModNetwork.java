/*
 * Registers each custom payload under one protocol version. Three client-to-server payloads go to
 * ServerPacketHandler with the sending player, and ten server-to-client payloads go to
 * ClientPacketBridge. register must be called from a RegisterPayloadHandlersEvent listener,
 * because that event supplies the registrar.
 */
package com.brilalio.network;

import com.brilalio.client.ClientPacketBridge;
import com.brilalio.server.ServerPacketHandler;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Registers every custom payload and routes it to the correct side. */
public final class ModNetwork {

    /** Network protocol version. */
    public static final String VERSION = "1";

    /**
     * Every payload type must be registered here before it can be sent or received by either side.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        // The registrar ties each registration to VERSION, so a change in any payload format
        // should come with a new version string.
        PayloadRegistrar r = event.registrar(VERSION);

        // --- Client -> Server -------------------------------------------------
        r.playToServer(Payloads.SelectBody.TYPE, Payloads.SelectBody.CODEC,
                (payload, ctx) -> ServerPacketHandler.selectBody((ServerPlayer) ctx.player(), payload));
        // The server handler gets the sending ServerPlayer, so a skip applies only to that
        // player's cutscene.
        r.playToServer(Payloads.SkipCutscene.TYPE, Payloads.SkipCutscene.CODEC,
                (payload, ctx) -> ServerPacketHandler.skipCutscene((ServerPlayer) ctx.player(), payload));
        // This is the client's answer to ShowWarning, which the gauntlet sends instead of firing
        // the first destructive blast.
        r.playToServer(Payloads.ConfirmWarning.TYPE, Payloads.ConfirmWarning.CODEC,
                (payload, ctx) -> ServerPacketHandler.confirmWarning((ServerPlayer) ctx.player(), payload));

        // --- Server -> Client -------------------------------------------------
        r.playToClient(Payloads.Targeting.TYPE, Payloads.Targeting.CODEC,
                (payload, ctx) -> ClientPacketBridge.targeting(payload));
        r.playToClient(Payloads.StartCutscene.TYPE, Payloads.StartCutscene.CODEC,
                (payload, ctx) -> ClientPacketBridge.startCutscene(payload));
        r.playToClient(Payloads.IncomingStrike.TYPE, Payloads.IncomingStrike.CODEC,
                (payload, ctx) -> ClientPacketBridge.incomingStrike(payload));
        r.playToClient(Payloads.Impact.TYPE, Payloads.Impact.CODEC,
                (payload, ctx) -> ClientPacketBridge.impact(payload));
        r.playToClient(Payloads.SkyState.TYPE, Payloads.SkyState.CODEC,
                (payload, ctx) -> ClientPacketBridge.skyState(payload));
        r.playToClient(Payloads.DebrisBurst.TYPE, Payloads.DebrisBurst.CODEC,
                (payload, ctx) -> ClientPacketBridge.debris(payload));
        r.playToClient(Payloads.BlockDamage.TYPE, Payloads.BlockDamage.CODEC,
                (payload, ctx) -> ClientPacketBridge.blockDamage(payload));
        r.playToClient(Payloads.BlackHole.TYPE, Payloads.BlackHole.CODEC,
                (payload, ctx) -> ClientPacketBridge.blackHole(payload));
        // The gauntlet's fire method sends this, and the player's reply comes back as
        // ConfirmWarning.
        r.playToClient(Payloads.ShowWarning.TYPE, Payloads.ShowWarning.CODEC,
                (payload, ctx) -> ClientPacketBridge.showWarning(payload));
        r.playToClient(Payloads.EndCutscene.TYPE, Payloads.EndCutscene.CODEC,
                (payload, ctx) -> ClientPacketBridge.endCutscene(payload));
    }

    /**
     * The class only holds a static method, so it is never instantiated.
     */
    private ModNetwork() {
    }
}
