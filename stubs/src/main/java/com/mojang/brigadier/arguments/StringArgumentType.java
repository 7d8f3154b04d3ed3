// Stand-in for brigadier's StringArgumentType: only word(), which is all BrilaLio uses.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

/**
 * Only word() exists here, with no string() or greedyString() as in brigadier.
 */
public class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {}

    public static StringArgumentType word() { return new StringArgumentType(); }
    public static String getString(CommandContext<?> c, String name) { return c.getArgument(name, String.class); }

    @Override public String parse(StringReader r) { return r.readUnquotedString(); }
}
