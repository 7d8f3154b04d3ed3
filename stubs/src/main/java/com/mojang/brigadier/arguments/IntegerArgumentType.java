// Stand-in for brigadier's IntegerArgumentType, with its range errors.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int min, max;

    private IntegerArgumentType(int min, int max) { this.min = min; this.max = max; }

    /**
     * Only the two-bound factory exists here; brigadier also offers integer() and integer(min).
     */
    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }
    public static int getInteger(CommandContext<?> c, String name) { return c.getArgument(name, Integer.class); }

    @Override public Integer parse(StringReader r) throws CommandSyntaxException {
        int start = r.getCursor();
        int v = r.readInt();
        if (v < min) { r.setCursor(start); throw new SimpleCommandExceptionType(() -> "Integer must not be less than " + min + ", found " + v).createWithContext(r); }
        if (v > max) { r.setCursor(start); throw new SimpleCommandExceptionType(() -> "Integer must not be more than " + max + ", found " + v).createWithContext(r); }
        return v;
    }
}
