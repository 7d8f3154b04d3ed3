package com.brilalio.item;

import com.brilalio.celestial.CelestialBody;
import com.brilalio.config.CelestialConfig;
import com.brilalio.destruction.core.PendingDamageData;
import com.brilalio.network.Payloads;
import com.brilalio.registry.ModDataComponents;
import com.brilalio.server.StrikeManager;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.LongSupplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Celestial Gauntlet.
 * <p>
 * Input model:
 *   Right-click            -> open the target-designation screen (client)
 *   Shift + Right-click    -> fire the selected celestial body's strike (server)
 * <p>
 * The item does no camera work and runs no animation: it stores a selection,
 * raycasts a target, and hands off to {@link StrikeManager}.
 */
public class CelestialGauntletItem extends Item {

    /**
     * Client-side accessor for the current game time, used for the cooldown bar.
     * Defaults to a zero supplier.
     */
    public static LongSupplier clientGameTime = () -> 0L;

    /**
     * Client-side hook to open the target-designation screen; no-op by default.
     */
    public static Consumer<InteractionHand> openSelector = hand -> {
    };

    public CelestialGauntletItem(Properties properties) {
        super(properties);
    }

    // --- Selection ------------------------------------------------------

    /**
     * Returns the currently selected celestial body (defaults to the Moon).
     */
    public static CelestialBody selected(ItemStack stack) {
        // A stack with no stored selection reads as the Moon's id.
        return CelestialBody.byId(stack.getOrDefault(ModDataComponents.SELECTED_BODY.get(), CelestialBody.MOON.id()));
    }

    // --- Input ----------------------------------------------------------

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        if (!player.isShiftKeyDown()) {
            // Plain right-click only opens the designation screen.
            if (level.isClientSide) {
                openSelector.accept(hand);
            }
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }

        // Shift + right-click is the firing command (server only).
        if (level.isClientSide) {
            // The client reports success without doing anything so the hand animation plays, while
            // the server does the real validation.
            return InteractionResultHolder.success(stack);
        }
        ServerPlayer sp = (ServerPlayer) player;
        if (!fire(sp, stack)) {
            return InteractionResultHolder.fail(stack);
        }
        return InteractionResultHolder.consume(stack);
    }

    /**
     * Validates and kicks off a strike. Returns {@code true} if the strike began.
     */
    private boolean fire(ServerPlayer player, ItemStack stack) {
        if (CelestialConfig.OP_ONLY.get() && !player.hasPermissions(2)) {
            player.displayClientMessage(Component.translatable("message.brilalio.op_only")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        // An active strike blocks firing even when no cooldown is configured, so one player can
        // never have two strikes running from this item.
        if (player.getCooldowns().isOnCooldown(this) || StrikeManager.hasActiveStrike(player)) {
            player.displayClientMessage(Component.translatable("message.brilalio.cooldown")
                    .withStyle(ChatFormatting.GRAY), true);
            return false;
        }

        CelestialBody body = selected(stack);
        PendingDamageData pending = PendingDamageData.get(player.serverLevel());

        // First-ever destructive blast: require confirmation.
        boolean destructive = CelestialConfig.BLOCK_DESTRUCTION.get() && !CelestialConfig.CINEMATIC_ONLY.get();
        // Returns false without starting a strike or a cooldown. The flag is read from level data
        // and never set here, so the warning repeats on every shift-click until something else
        // records the confirmation.
        if (destructive && CelestialConfig.WARN_BEFORE_FIRST_BLAST.get() && !pending.firstBlastWarned()) {
            PacketDistributor.sendToPlayer(player, new Payloads.ShowWarning(body.id()));
            return false; // wait for the player's confirmation
        }

        // Raycast to find the ground point, bounded by config and live view distance.
        int range = effectiveRange(player);
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(range));
        HitResult hit = player.level().clip(
                new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.ANY, player));
        // A miss still fires at the far end of the ray, so aiming at the sky strikes the point
        // exactly range blocks away.
        Vec3 target = hit.getType() == HitResult.Type.MISS ? end : hit.getLocation();

        StrikeManager.begin(player, target, body, yieldOf(stack));

        // Seconds to ticks at 20 per second: 30 s becomes 600 ticks. A zero or negative config
        // disables both the vanilla cooldown and the stored timestamp.
        int cooldown = CelestialConfig.COOLDOWN_SECONDS.get() * 20;
        if (cooldown > 0) {
            player.getCooldowns().addCooldown(this, cooldown);
            // The absolute end tick is stored on the stack so the client can draw the bar from its
            // own game time without extra packets.
            stack.set(ModDataComponents.COOLDOWN_UNTIL.get(), player.level().getGameTime() + cooldown);
        }
        return true;
    }

    /**
     * Effective targeting range, optionally clamped to the player's view distance.
     */
    public static int effectiveRange(ServerPlayer player) {
        int range = CelestialConfig.RAYCAST_RANGE.get();
        if (CelestialConfig.LIMIT_RANGE_TO_VIEW.get()) {
            int chunks = Math.min(player.requestedViewDistance(), player.server.getPlayerList().getViewDistance());
            // Clamp example: server view distance 10 and client 12 give 10 chunks, so the range is
            // capped at 10 * 16 - 24 = 136 blocks. It is never capped below 48, even at tiny view
            // distances, unless the configured range is already smaller.
            range = Math.min(range, Math.max(48, chunks * 16 - 24));
        }
        return range;
    }

    /** Yield multiplier read from the stack, clamped to a safe band. */
    public static float yieldOf(ItemStack stack) {
        // Anything outside the band is pulled back into it, so a stored 0 or negative yield still
        // fires at 5% and a stored 3.0 at 100%.
        return Math.max(0.05f, Math.min(1.0f, stack.getOrDefault(ModDataComponents.YIELD.get(), 1.0f)));
    }

    // --- Cooldown (stored timestamp -> vanilla durability bar) ----------

    private static long remaining(ItemStack stack) {
        long until = stack.getOrDefault(ModDataComponents.COOLDOWN_UNTIL.get(), 0L);
        // The result goes negative once the timestamp has passed. With the default zero supplier,
        // any stored timestamp reads as still pending.
        return until - clientGameTime.getAsLong();
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return remaining(stack) > 0;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // Uses the current config rather than the cooldown length at firing time, so a config
        // change mid-cooldown makes the bar jump. The max(1, ...) guards against division by zero
        // when the cooldown is 0.
        long total = Math.max(1, CelestialConfig.COOLDOWN_SECONDS.get() * 20L);
        // The bar fills as time passes: 600 ticks total with 150 left gives frac 0.75 and width
        // round(13 * 0.75) = 10 out of vanilla's 13.
        float frac = 1.0f - Mth.clamp((float) remaining(stack) / (float) total, 0.0f, 1.0f);
        return Math.round(13.0f * frac);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        // Hue moves from 0.75 at an empty bar to 0.85 at a full one.
        return Mth.hsvToRgb(0.75f + 0.1f * (getBarWidth(stack) / 13.0f), 0.8f, 1.0f);
    }

    /** Enchanted-looking gauntlet from the start. */
    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        CelestialBody body = selected(stack);
        tooltip.add(Component.translatable("tooltip.brilalio.selected",
                body.displayName().copy().withStyle(ChatFormatting.AQUA)).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.brilalio.blast_class",
                Component.literal(body.blastClassNumeral()).withStyle(classColor(body.blastClass)))
                .withStyle(ChatFormatting.GRAY));
        float y = yieldOf(stack);
        tooltip.add(Component.translatable("tooltip.brilalio.crater",
                Math.round(body.craterRadius() * y), Math.round(body.shockwaveRadius() * y))
                .withStyle(ChatFormatting.DARK_GRAY));
        // The threshold absorbs float error so the yield line only shows when it is visibly below
        // full.
        if (y < 0.999f) {
            tooltip.add(Component.translatable("tooltip.brilalio.yield", Math.round(y * 100.0f))
                    .withStyle(ChatFormatting.GOLD));
        }
        tooltip.add(Component.translatable("tooltip.brilalio.use").withStyle(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.translatable("tooltip.brilalio.fire").withStyle(ChatFormatting.DARK_RED));
    }

    public static ChatFormatting classColor(int blastClass) {
        // Checks run from the highest class down, so each band is its lower bound up to the next
        // one: 9 and above dark red, 3 to 4 yellow, below 3 green.
        if (blastClass >= 9)
            return ChatFormatting.DARK_RED;
        if (blastClass >= 7)
            return ChatFormatting.RED;
        if (blastClass >= 5)
            return ChatFormatting.GOLD;
        if (blastClass >= 3)
            return ChatFormatting.YELLOW;
        return ChatFormatting.GREEN;
    }
}
