// Stand-in for brigadier's StringReader: the cursor over a command line, with brigadier's reader errors.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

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
    public char read() { return string.charAt(cursor++); }
    public void skip() { cursor++; }

    public static boolean isAllowedNumber(char c) { return c >= '0' && c <= '9' || c == '.' || c == '-'; }
    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private String readNumber() { int start = cursor; while (canRead() && isAllowedNumber(peek())) skip(); return string.substring(start, cursor); }

    public int readInt() throws CommandSyntaxException {
        int start = cursor; String n = readNumber();
        if (n.isEmpty()) throw err("Expected integer").createWithContext(this);
        try { return Integer.parseInt(n); } catch (NumberFormatException e) { cursor = start; throw err("Invalid integer '" + n + "'").createWithContext(this); }
    }
    public long readLong() throws CommandSyntaxException {
        int start = cursor; String n = readNumber();
        if (n.isEmpty()) throw err("Expected long").createWithContext(this);
        try { return Long.parseLong(n); } catch (NumberFormatException e) { cursor = start; throw err("Invalid long '" + n + "'").createWithContext(this); }
    }
    public double readDouble() throws CommandSyntaxException {
        int start = cursor; String n = readNumber();
        if (n.isEmpty()) throw err("Expected double").createWithContext(this);
        try { return Double.parseDouble(n); } catch (NumberFormatException e) { cursor = start; throw err("Invalid double '" + n + "'").createWithContext(this); }
    }
    public float readFloat() throws CommandSyntaxException {
        int start = cursor; String n = readNumber();
        if (n.isEmpty()) throw err("Expected float").createWithContext(this);
        try { return Float.parseFloat(n); } catch (NumberFormatException e) { cursor = start; throw err("Invalid float '" + n + "'").createWithContext(this); }
    }
    public String readUnquotedString() {
        int start = cursor; while (canRead() && isAllowedInUnquotedString(peek())) skip();
        return string.substring(start, cursor);
    }
}
