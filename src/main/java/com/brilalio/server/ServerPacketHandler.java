package com.brilalio.server;

import com.brilalio.celestial.CelestialBody;
import com.brilalio.destruction.core.PendingDamageData;
import com.brilalio.item.CelestialGauntletItem;
import com.brilalio.network.Payloads;
import com.brilalio.registry.ModDataComponents;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * Server-side payload handling.
 */
public final class ServerPacketHandler {

    private ServerPacketHandler() {}

    /** Body/yield choice from the client. The client is untrusted: the body
     *  id is validated, the yield clamped to 0.05–1, and the gauntlet is
     *  looked up in the player's hands. */
    public static void selectBody(ServerPlayer player, Payloads.SelectBody payload) {
        CelestialBody body = CelestialBody.byId(payload.bodyId());
        // byId falls back rather than failing, so an unmatched id is dropped here instead of
        // silently picking a default body.
        if (!body.id().equals(payload.bodyId())) {
            return; // not a known body — ignore, don't default
        }
        // A yield that is not a number passes both min and max below, so it is dropped as well.
        if (Float.isNaN(payload.yield())) return;
        // Only the first hand holding a gauntlet is updated; the main hand comes first in
        // InteractionHand order.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (stack.getItem() instanceof CelestialGauntletItem) {
                stack.set(ModDataComponents.SELECTED_BODY.get(), body.id());
                stack.set(ModDataComponents.YIELD.get(),
                        Math.max(0.05F, Math.min(1.0F, payload.yield())));
                return;
            }
        }
    }

    /** A mid-cutscene skip request from the client. */
    public static void skipCutscene(ServerPlayer player, Payloads.SkipCutscene payload) {
        StrikeManager.skip(player, payload.strikeId(), payload.impactNow());
    }

    /** First-blast warning answered; only acceptance is recorded. */
    public static void confirmWarning(ServerPlayer player, Payloads.ConfirmWarning payload) {
        // A declined warning changes nothing, so the warning will be shown again.
        if (!payload.accepted()) {
            return;
        }
        PendingDamageData.get(player.serverLevel()).setFirstBlastWarned();
        player.displayClientMessage(Component.translatable(
                "message.brilalio.warning_accepted").withStyle(ChatFormatting.GOLD), false);
    }
}
