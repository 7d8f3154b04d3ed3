// Stand-in for Minecraft's FormattedCharSequence: a line of text ready to draw; only what the stand-in needs.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    String getString();

    static FormattedCharSequence forward(String text) { return () -> text; }
}
