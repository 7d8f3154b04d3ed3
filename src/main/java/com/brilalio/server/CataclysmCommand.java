/*
 * Registers the /cataclysm command tree with Brigadier when NeoForge fires its command
 * registration event, and routes each subcommand to a static handler. Strike resolves a body and a
 * target point (given, or traced from the player's view) and hands both to StrikeManager. Status,
 * cancel, history, undo, clearsky and resetwarning read or change the state held by StrikeManager,
 * DestructionJobQueue, UndoStore, PendingDamageData and SkyStateData for the source's level or
 * server. Each handler's return value is the count of things it reported or affected, with 0
 * meaning nothing was done.
 */
package com.brilalio.server;

import com.brilalio.celestial.CelestialBody;
import com.brilalio.destruction.core.DestructionJobQueue;
import com.brilalio.destruction.core.PendingDamageData;
import com.brilalio.destruction.core.UndoStore;
import com.brilalio.destruction.effects.SkyStateData;
import com.brilalio.item.CelestialGauntletItem;
import com.brilalio.registry.ModSounds;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jetbrains.annotations.Nullable;

/**
 * {@code /cataclysm ...} — strikes, plus control: status, cancel,
 * undo, clear the sky. Requires permission level 2.
 */
@EventBusSubscriber(modid = "brilalio")
public final class CataclysmCommand {

    /**
     * Thrown by strike when the typed id does not match any body's id exactly.
     */
    private static final SimpleCommandExceptionType UNKNOWN_BODY =
            new SimpleCommandExceptionType(Component.translatable("command.brilalio.unknown_body"));
    /**
     * Thrown by strike when no position is given and the source is not a player, so there is no
     * view to trace.
     */
    private static final SimpleCommandExceptionType NO_TARGET =
            new SimpleCommandExceptionType(Component.translatable("command.brilalio.no_target"));

    private CataclysmCommand() {}

    @SubscribeEvent
    public static void onRegister(RegisterCommandsEvent event) {
        // Registration is split out so register can also be called directly with any dispatcher.
        register(event.getDispatcher());
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The strike branch has three forms: body alone traces from the player's view at full
        // yield, body plus pos strikes there at full yield, and body plus pos plus yield uses the
        // given fraction, which Brigadier limits to 0.05–1. Undo without an id passes -1, which
        // can never collide with a real id because the id argument starts at 1.
        dispatcher.register(Commands.literal("cataclysm")
                .requires(s -> s.hasPermission(2))

                .then(Commands.literal("strike")
                        .then(Commands.argument("body", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                        Arrays.stream(CelestialBody.values()).map(CelestialBody::id), b))
                                .executes(c -> strike(c, null, 1.0F))
                                .then(Commands.argument("pos", Vec3Argument.vec3())
                                        .executes(c -> strike(c, Vec3Argument.getVec3(c, "pos"), 1.0F))
                                        .then(Commands.argument("yield", FloatArgumentType.floatArg(0.05F, 1.0F))
                                                .executes(c -> strike(c, Vec3Argument.getVec3(c, "pos"),
                                                        FloatArgumentType.getFloat(c, "yield")))))))

                .then(Commands.literal("bodies").executes(CataclysmCommand::bodies))
                .then(Commands.literal("status").executes(CataclysmCommand::status))
                .then(Commands.literal("cancel").executes(CataclysmCommand::cancel))
                .then(Commands.literal("history").executes(CataclysmCommand::history))
                .then(Commands.literal("undo")
                        .executes(c -> undo(c, -1L))
                        .then(Commands.argument("id", LongArgumentType.longArg(1))
                                .executes(c -> undo(c, LongArgumentType.getLong(c, "id")))))
                .then(Commands.literal("clearsky").executes(CataclysmCommand::clearSky))
                .then(Commands.literal("resetwarning").executes(c -> {
                    // Clears the first-blast warning flag for the source's level so the warning is
                    // shown again.
                    PendingDamageData.get(c.getSource().getLevel()).resetFirstBlastWarning();
                    c.getSource().sendSuccess(() ->
                            Component.translatable("command.brilalio.warning_reset"), true);
                    return 1;
                }))
        );
    }

    // ---- strike ----

    private static int strike(CommandContext<CommandSourceStack> c,
                              @Nullable Vec3 pos, float yield) throws CommandSyntaxException {
        String id = StringArgumentType.getString(c, "body");
        CelestialBody body = CelestialBody.byId(id);
        // byId returns a body even for an unknown id, so the id is compared back to the input to
        // reject names that byId does not know.
        if (!body.id().equals(id)) throw UNKNOWN_BODY.create();

        CommandSourceStack src = c.getSource();
        ServerLevel level = src.getLevel();
        ServerPlayer player = src.getPlayer();

        if (pos == null) {
            // No position given: aim along the player's look, up to the gauntlet's range.
            if (player == null) throw NO_TARGET.create();
            // The trace starts at the eye and runs along the look vector for the gauntlet's
            // effective range, so a range of 64 aims up to 64 blocks away.
            Vec3 eye = player.getEyePosition();
            Vec3 end = eye.add(player.getLookAngle()
                    .scale(CelestialGauntletItem.effectiveRange(player)));
            // OUTLINE with Fluid.ANY lets the trace stop on block outlines and on water or lava
            // surfaces.
            HitResult hit = level.clip(new ClipContext(eye, end,
                    ClipContext.Block.OUTLINE, ClipContext.Fluid.ANY, player));
            // On a miss the strike lands at the far end of the trace, in the air if nothing lies
            // in that range.
            pos = hit.getType() == HitResult.Type.MISS ? end : hit.getLocation();
        }

        // A console or command block source has no player, so the strike gets a null owner UUID.
        StrikeManager.schedule(level, pos, body, yield,
                player == null ? null : player.getUUID(), false);
        // pos may be reassigned above, so it is not effectively final; this copy lets the message
        // lambda capture it.
        Vec3 p = pos;
        // Yield is shown as a rounded percent, so 0.35 prints as 35, and the casts truncate
        // coordinates toward zero, so -3.7 prints as -3.
        src.sendSuccess(() -> Component.translatable("command.brilalio.strike",
                body.displayName(), Math.round(yield * 100),
                (int) p.x, (int) p.y, (int) p.z).withStyle(ChatFormatting.GOLD), true);
        return 1;
    }

    // ---- bodies / status / cancel ----

    private static int bodies(CommandContext<CommandSourceStack> c) {
        // One line per body, padded into fixed-width columns and colored by its blast class.
        for (CelestialBody b : CelestialBody.values()) {
            c.getSource().sendSuccess(() -> Component.literal(String.format(
                            "%-16s %-5s crater %5d  shockwave %6d",
                            b.id(), b.blastClassNumeral(), b.craterRadius(), b.shockwaveRadius()))
                    .withStyle(CelestialGauntletItem.classColor(b.blastClass)), false);
        }
        // The result is the number of bodies listed.
        return CelestialBody.values().length;
    }

    private static int status(CommandContext<CommandSourceStack> c) {
        ServerLevel level = c.getSource().getLevel();
        // The pending count is read here rather than inside the message lambda, so the value sent
        // is the one taken when the command ran.
        int pending = PendingDamageData.get(level).events().size();
        c.getSource().sendSuccess(() -> Component.translatable("command.brilalio.status",
                StrikeManager.active().size(),
                DestructionJobQueue.activeEvents(),
                DestructionJobQueue.queuedJobs(),
                pending,
                UndoStore.restoring() ? "yes" : "no"), false);
        return 1;
    }

    private static int cancel(CommandContext<CommandSourceStack> c) {
        ServerLevel level = c.getSource().getLevel();
        // Scheduled strikes are cancelled first, then running destruction events, both limited to
        // this level.
        int strikes = StrikeManager.cancelAll(level);
        int events = DestructionJobQueue.cancelAll(level);
        c.getSource().sendSuccess(() -> Component.translatable("command.brilalio.cancelled",
                strikes, events).withStyle(ChatFormatting.YELLOW), true);
        // The result is the total cancelled, so 0 when nothing was running.
        return strikes + events;
    }

    // ---- history / undo ----

    private static int history(CommandContext<CommandSourceStack> c) {
        List<UndoStore.Group> list = UndoStore.history(c.getSource().getServer());
        // An empty history returns 0 so command blocks and conditions see the command as having
        // done nothing.
        if (list.isEmpty()) {
            c.getSource().sendSuccess(
                    () -> Component.translatable("command.brilalio.history_empty"), false);
            return 0;
        }
        // Each group is shown with its id (the value undo takes), label, dimension and chunk
        // count, marked when partial.
        for (UndoStore.Group g : list) {
            c.getSource().sendSuccess(() -> Component.literal(
                    "#" + g.id + "  " + g.label + "  (" + g.dim.location()
                            + ", " + g.chunks + " chunks"
                            + (g.partial ? ", partial" : "") + ")")
                    .withStyle(ChatFormatting.AQUA), false);
        }
        return list.size();
    }

    private static int undo(CommandContext<CommandSourceStack> c, long id) {
        CommandSourceStack src = c.getSource();
        // Without an id the latest group in the source's current dimension is used; with an id the
        // group is searched across the whole server, whatever its dimension.
        UndoStore.Group g = id < 0
                ? UndoStore.latest(src.getServer(), src.getLevel().dimension())
                : UndoStore.find(src.getServer(), id);
        if (g == null) {
            src.sendFailure(Component.translatable("command.brilalio.undo_none"));
            return 0;
        }
        // The label and partial flag are copied into locals so the messages, including the
        // completion callback handed to UndoStore, use the values read before the undo began.
        String label = g.label;
        boolean partial = g.partial;
        // n is the count UndoStore reports for the undo it starts; a negative value means it
        // started nothing.
        int n = UndoStore.undo(src.getServer(), g.id,
                () -> src.sendSuccess(() -> Component.translatable(
                        "command.brilalio.undo_done", label).withStyle(ChatFormatting.GREEN), true));
        if (n < 0) {
            src.sendFailure(Component.translatable("command.brilalio.undo_none"));
            return 0;
        }
        src.sendSuccess(() -> Component.translatable("command.brilalio.undo_started",
                label, n).withStyle(ChatFormatting.GREEN), true);
        // A partial group gets an extra warning after the start message.
        if (partial) src.sendSuccess(() -> Component.translatable(
                "command.brilalio.undo_partial").withStyle(ChatFormatting.YELLOW), false);

        // The rewind sound and the "rewind" advancement only apply when a player ran the command.
        ServerPlayer p = src.getPlayer();
        if (p != null) {
            p.serverLevel().playSound(null, p.getX(), p.getY(), p.getZ(),
                    ModSounds.UNDO_REWIND.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
            ModAdvancements.award(p, "rewind");
        }
        // Returning n makes the command's result the count UndoStore reported.
        return n;
    }

    // ---- clearsky ----

    private static int clearSky(CommandContext<CommandSourceStack> c) {
        // The sky state is cleared for the source's level only, not for other dimensions.
        SkyStateData.get(c.getSource().getLevel()).clear(c.getSource().getLevel());
        c.getSource().sendSuccess(() -> Component.translatable("command.brilalio.sky_cleared"), true);
        return 1;
    }
}
