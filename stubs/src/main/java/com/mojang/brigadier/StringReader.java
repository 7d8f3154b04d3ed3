// Stand-in for brigadier's StringReader: the cursor over a command line, with brigadier's reader errors.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.function.Function;

/**
 * Holds only part of brigadier's StringReader: there is no skipWhitespace, quoted-string, boolean
 * or expect reading, so callers must step over spaces themselves.
 */
public class StringReader {
    private static SimpleCommandExceptionType err(String m) { return new SimpleCommandExceptionType(() -> m); }
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }
    public StringReader(StringReader other) { this.string = other.string; this.cursor = other.cursor; }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int c) { cursor = c; }
    public String getRemaining() { return string.substring(cursor); }
    public boolean canRead(int n) { return cursor + n <= string.length(); }
    public boolean canRead() { return canRead(1); }
    public char peek() { return string.charAt(cursor); }
    public void skip() { cursor++; }

    public static boolean isAllowedNumber(char c) { return c >= '0' && c <= '9' || c == '.' || c == '-'; }
    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    /** Reads a number token and parses it; the error messages name the type as brigadier does. */
    private <T> T readNumber(String type, Function<String, T> parse) throws CommandSyntaxException {
        int start = cursor; while (canRead() && isAllowedNumber(peek())) skip();
        String n = string.substring(start, cursor);
        if (n.isEmpty()) throw err("Expected " + type).createWithContext(this);
        try { return parse.apply(n); } catch (NumberFormatException e) { cursor = start; throw err("Invalid " + type + " '" + n + "'").createWithContext(this); }
    }

    public int readInt() throws CommandSyntaxException { return readNumber("integer", Integer::parseInt); }
    public long readLong() throws CommandSyntaxException { return readNumber("long", Long::parseLong); }
    public double readDouble() throws CommandSyntaxException { return readNumber("double", Double::parseDouble); }
    public float readFloat() throws CommandSyntaxException { return readNumber("float", Float::parseFloat); }
    public String readUnquotedString() {
        int start = cursor; while (canRead() && isAllowedInUnquotedString(peek())) skip();
        return string.substring(start, cursor);
    }
}
