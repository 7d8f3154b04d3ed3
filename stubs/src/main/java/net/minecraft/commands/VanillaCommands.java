// Stand-in for the game's own commands a player needs here: /give, /tp, /summon, /setblock, /fill, /execute in <dim> run.
// Targets are @s, @p, @a or a player name; ids are namespaced ids (a /setblock block may carry {NBT} for its block entity);
// positions absolute or ~relative.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.List;

final class VanillaCommands {
    private VanillaCommands() {}
    private static final SimpleCommandExceptionType NO_PLAYER = new SimpleCommandExceptionType(() -> "No player was found");
    private static final ArgumentType<String> REST = r -> { String s = r.getRemaining(); r.setCursor(r.getString().length()); return s; };
    private static final ArgumentType<String> TOKEN = r -> { int s = r.getCursor(); while (r.canRead() && r.peek() != ' ') r.skip(); return r.getString().substring(s, r.getCursor()); };

    static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.literal("give").requires(s -> s.hasPermission(2))
                .then(Commands.argument("targets", TOKEN).then(Commands.argument("item", TOKEN)
                        .executes(c -> give(c, 1))
                        .then(Commands.argument("count", IntegerArgumentType.integer(1, Integer.MAX_VALUE)).executes(c -> give(c, IntegerArgumentType.getInteger(c, "count")))))));
        d.register(Commands.literal("tp").requires(s -> s.hasPermission(2))
                .then(Commands.argument("location", Vec3Argument.vec3()).executes(c -> tp(c, List.of(c.getSource().getPlayerOrException()), Vec3Argument.getVec3(c, "location"))))
                .then(Commands.argument("targets", TOKEN).then(Commands.argument("location", Vec3Argument.vec3())
                        .executes(c -> tp(c, targets(c), Vec3Argument.getVec3(c, "location"))))));
        // Only 'in <dimension> run <command>' is known here, while the game's execute has many
        // more subcommands and modifiers.
        d.register(Commands.literal("execute").requires(s -> s.hasPermission(2)).then(Commands.literal("in").then(Commands.argument("dimension", TOKEN)
                .then(Commands.literal("run").then(Commands.argument("command", REST).executes(c -> {
                    ServerLevel level = c.getSource().getServer().getLevel(net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION, id(c, "dimension", "dimension")));
                    if (level == null) throw new SimpleCommandExceptionType(() -> "Unknown dimension").create();
                    return d.execute(c.getArgument("command", String.class), c.getSource().withLevel(level));
                }))))));
        d.register(Commands.literal("summon").requires(s -> s.hasPermission(2))
                .then(Commands.argument("entity", TOKEN).executes(c -> summon(c, c.getSource().getPosition()))
                        .then(Commands.argument("pos", Vec3Argument.vec3()).executes(c -> summon(c, Vec3Argument.getVec3(c, "pos"))))));
        d.register(Commands.literal("setblock").requires(s -> s.hasPermission(2))
                .then(Commands.argument("pos", Vec3Argument.vec3(false)).then(Commands.argument("block", TOKEN).executes(c -> {
                    BlockPos p = BlockPos.containing(Vec3Argument.getVec3(c, "pos"));
                    // Always places and reports success, whereas the game fails when the block
                    // already has that state and also offers destroy and keep modes.
                    c.getSource().getLevel().setBlock(p, state(c), 3);
                    String arg = c.getArgument("block", String.class);
                    // block{...}: the block entity loads that NBT, as the game's block argument does
                    var be = arg.contains("{") ? c.getSource().getLevel().getBlockEntity(p) : null;
                    if (be != null) be.loadWithComponents(TagParser.parseTag(arg.substring(arg.indexOf('{'))), null);
                    c.getSource().sendSuccess(() -> Component.literal("Changed the block at " + p.getX() + ", " + p.getY() + ", " + p.getZ()), true);
                    return 1;
                }))));
        d.register(Commands.literal("fill").requires(s -> s.hasPermission(2))
                .then(Commands.argument("from", Vec3Argument.vec3(false)).then(Commands.argument("to", Vec3Argument.vec3(false))
                        .then(Commands.argument("block", TOKEN).executes(VanillaCommands::fill)))));
    }

    private static List<ServerPlayer> targets(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        String t = c.getArgument("targets", String.class);
        CommandSourceStack src = c.getSource();
        List<ServerPlayer> all = src.getServer().getPlayerList().getPlayers();
        List<ServerPlayer> out = new ArrayList<>();
        // Only @s, @a, @p and exact player names are accepted here; the game also takes @e, @r,
        // selector arguments and UUIDs.
        switch (t) {
            case "@s" -> out.add(src.getPlayerOrException());
            case "@a" -> out.addAll(all);
            // @p takes the source's own player, else the first player in the list, whereas the
            // game picks the player nearest the source's position.
            case "@p" -> { if (src.getPlayer() != null) out.add(src.getPlayer()); else if (!all.isEmpty()) out.add(all.get(0)); }
            default -> { ServerPlayer p = src.getServer().getPlayerList().getPlayerByName(t); if (p != null) out.add(p); }
        }
        if (out.isEmpty()) throw NO_PLAYER.create();
        return out;
    }

    private static ResourceLocation id(CommandContext<CommandSourceStack> c, String arg, String what) throws CommandSyntaxException {
        String s = c.getArgument(arg, String.class);
        ResourceLocation id = ResourceLocation.tryParse(s);
        if (id == null) throw new SimpleCommandExceptionType(() -> "Unknown " + what + " '" + s + "'").create();
        return id;
    }

    private static int give(CommandContext<CommandSourceStack> c, int count) throws CommandSyntaxException {
        ResourceLocation id = id(c, "item", "item");
        Item item = BuiltInRegistries.ITEM.get(id);
        if (item == null) throw new SimpleCommandExceptionType(() -> "Unknown item '" + id + "'").create();
        List<ServerPlayer> players = targets(c);
        // Adds one stack holding the whole count to each player, whereas the game splits the count
        // into stacks of at most the item's maximum size, caps the total at 100 stacks and drops
        // whatever does not fit.
        for (ServerPlayer p : players) p.getInventory().add(new ItemStack(item, count));
        Component name = new ItemStack(item, count).getHoverName();
        c.getSource().sendSuccess(() -> Component.literal("Gave " + count + " [" + name.getString() + "] to "
                + (players.size() == 1 ? players.get(0).getName().getString() : players.size() + " players")), true);
        return players.size();
    }

    private static int tp(CommandContext<CommandSourceStack> c, List<ServerPlayer> players, Vec3 to) {
        for (ServerPlayer p : players) p.teleportTo(c.getSource().getLevel(), to.x, to.y, to.z, p.getYRot(), p.getXRot());
        c.getSource().sendSuccess(() -> Component.literal(String.format(java.util.Locale.ROOT, "Teleported %s to %f, %f, %f",
                players.size() == 1 ? players.get(0).getName().getString() : players.size() + " entities", to.x, to.y, to.z)), true);
        return players.size();
    }

    private static int summon(CommandContext<CommandSourceStack> c, Vec3 at) throws CommandSyntaxException {
        ResourceLocation id = id(c, "entity", "entity");
        EntityType<?> type = EntityType.byString(id.toString()).orElse(null);
        Entity e = type == null ? null : type.create(c.getSource().getLevel());
        if (e == null) throw new SimpleCommandExceptionType(() -> "Unable to summon entity").create();
        // The game can also read entity NBT given with the command and prepares a new mob for
        // spawning; neither happens here.
        e.moveTo(at.x, at.y, at.z, 0, 0);
        c.getSource().getLevel().addFreshEntity(e);
        c.getSource().sendSuccess(() -> Component.literal("Summoned new " + e.getName().getString()), true);
        return 1;
    }

    private static BlockState state(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        String s = c.getArgument("block", String.class).replaceAll("\\{.*$", "");
        int b = s.indexOf('[');
        ResourceLocation id = ResourceLocation.tryParse(b < 0 ? s : s.substring(0, b));
        Block block = id == null ? null : BuiltInRegistries.BLOCK.get(id);
        if (block == null) throw new SimpleCommandExceptionType(() -> "Unknown block type '" + s + "'").create();
        return BlockState.parse(s);
    }

    private static int fill(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        BlockPos a = BlockPos.containing(Vec3Argument.getVec3(c, "from")), b = BlockPos.containing(Vec3Argument.getVec3(c, "to"));
        int x0 = Math.min(a.getX(), b.getX()), y0 = Math.min(a.getY(), b.getY()), z0 = Math.min(a.getZ(), b.getZ());
        int x1 = Math.max(a.getX(), b.getX()), y1 = Math.max(a.getY(), b.getY()), z1 = Math.max(a.getZ(), b.getZ());
        long volume = (long) (x1 - x0 + 1) * (y1 - y0 + 1) * (z1 - z0 + 1);
        if (volume > 32768) throw new SimpleCommandExceptionType(() -> "Too many blocks in the specified area (maximum 32768, specified " + volume + ")").create();
        BlockState state = state(c);
        ServerLevel level = c.getSource().getLevel();
        int n = 0;
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++)
            if (level.setBlock(new BlockPos(x, y, z), state, 3)) n++;
        int filled = n;
        if (filled == 0) throw new SimpleCommandExceptionType(() -> "No blocks were filled").create();
        c.getSource().sendSuccess(() -> Component.literal("Successfully filled " + filled + " block(s)"), true);
        return filled;
    }
}
