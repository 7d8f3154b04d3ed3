// Stand-in for brigadier's LongArgumentType, with its range errors.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class LongArgumentType implements ArgumentType<Long> {
    private final long min, max;

    private LongArgumentType(long min, long max) { this.min = min; this.max = max; }

    /**
     * Brigadier's no-argument longArg() is absent here; longArg(min) caps at Long.MAX_VALUE as
     * brigadier's does.
     */
    public static LongArgumentType longArg(long min) { return longArg(min, Long.MAX_VALUE); }
    public static LongArgumentType longArg(long min, long max) { return new LongArgumentType(min, max); }
    public static long getLong(CommandContext<?> c, String name) { return c.getArgument(name, Long.class); }

    @Override public Long parse(StringReader r) throws CommandSyntaxException {
        int start = r.getCursor();
        long v = r.readLong();
        if (v < min) { r.setCursor(start); throw new SimpleCommandExceptionType(() -> "Long must not be less than " + min + ", found " + v).createWithContext(r); }
        if (v > max) { r.setCursor(start); throw new SimpleCommandExceptionType(() -> "Long must not be more than " + max + ", found " + v).createWithContext(r); }
        return v;
    }
}
