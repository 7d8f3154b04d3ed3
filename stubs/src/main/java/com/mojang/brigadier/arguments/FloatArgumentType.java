// Stand-in for brigadier's FloatArgumentType, with its range errors.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class FloatArgumentType implements ArgumentType<Float> {
    private final float min, max;

    private FloatArgumentType(float min, float max) { this.min = min; this.max = max; }

    /**
     * Only the two-bound factory exists here; brigadier also offers floatArg() and floatArg(min).
     */
    public static FloatArgumentType floatArg(float min, float max) { return new FloatArgumentType(min, max); }
    public static float getFloat(CommandContext<?> c, String name) { return c.getArgument(name, Float.class); }

    @Override public Float parse(StringReader r) throws CommandSyntaxException {
        int start = r.getCursor();
        float v = r.readFloat();
        if (v < min) { r.setCursor(start); throw new SimpleCommandExceptionType(() -> "Float must not be less than " + min + ", found " + v).createWithContext(r); }
        if (v > max) { r.setCursor(start); throw new SimpleCommandExceptionType(() -> "Float must not be more than " + max + ", found " + v).createWithContext(r); }
        return v;
    }
}
