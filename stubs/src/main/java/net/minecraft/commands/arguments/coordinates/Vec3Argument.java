// Stand-in for Minecraft's Vec3Argument: three coordinates, absolute or relative (~); whole x and z are
// centred on the block, as in the game.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public class Vec3Argument implements ArgumentType<Vec3Argument.Coordinates> {
    private static final SimpleCommandExceptionType INCOMPLETE = new SimpleCommandExceptionType(() -> "Incomplete (expected 3 coordinates)");
    private static final SimpleCommandExceptionType MISSING = new SimpleCommandExceptionType(() -> "Expected a coordinate");
    private static final SimpleCommandExceptionType LOCAL = new SimpleCommandExceptionType(() -> "Local coordinates (^) are not supported here");
    private final boolean centerCorrect;

    private Vec3Argument(boolean centerCorrect) { this.centerCorrect = centerCorrect; }

    public static Vec3Argument vec3() { return new Vec3Argument(true); }
    public static Vec3Argument vec3(boolean centerCorrect) { return new Vec3Argument(centerCorrect); }
    public static Vec3 getVec3(CommandContext<CommandSourceStack> c, String name) { return c.getArgument(name, Coordinates.class).getPosition(c.getSource()); }

    /** Parsed coordinates; relative ones are added to the source's position. */
    public record Coordinates(double x, double y, double z, boolean rx, boolean ry, boolean rz) {
        public Vec3 getPosition(CommandSourceStack source) {
            Vec3 p = source.getPosition();
            return new Vec3(rx ? p.x + x : x, ry ? p.y + y : y, rz ? p.z + z : z);
        }
    }

    @Override public Coordinates parse(StringReader r) throws CommandSyntaxException {
        int start = r.getCursor();
        double[] v = new double[3];
        boolean[] rel = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!r.canRead() || r.peek() != ' ') { r.setCursor(start); throw INCOMPLETE.createWithContext(r); }
                r.skip();
            }
            if (!r.canRead()) throw MISSING.createWithContext(r);
            // The game accepts local ^ coordinates, taken relative to where the source faces; here
            // they are rejected.
            if (r.peek() == '^') throw LOCAL.createWithContext(r);
            if (r.peek() == '~') {
                rel[i] = true; r.skip();
                v[i] = r.canRead() && r.peek() != ' ' ? r.readDouble() : 0.0;
            } else {
                int s = r.getCursor();
                v[i] = r.readDouble();
                if (centerCorrect && i != 1 && !r.getString().substring(s, r.getCursor()).contains(".")) v[i] += 0.5;
            }
        }
        return new Coordinates(v[0], v[1], v[2], rel[0], rel[1], rel[2]);
    }
}
