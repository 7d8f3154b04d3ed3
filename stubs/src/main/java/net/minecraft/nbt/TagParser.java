// Stand-in for Minecraft's TagParser (SNBT text to tags), for the stand-in's /setblock block{...}: compounds,
// lists, quoted and plain strings, numbers with the b/s/l/f/d suffixes.
package net.minecraft.nbt;

public final class TagParser {
    private final String s;
    private int i;

    private TagParser(String s) { this.s = s; }

    /**
     * Malformed text throws IllegalArgumentException here, or StringIndexOutOfBoundsException when
     * it ends inside a compound or list, where Minecraft's parser throws CommandSyntaxException.
     */
    public static CompoundTag parseTag(String text) {
        TagParser p = new TagParser(text);
        if (!(p.value() instanceof CompoundTag c) || p.i != text.length()) throw new IllegalArgumentException("Invalid NBT: " + text);
        return c;
    }

    private void expect(char c) {
        if (i >= s.length() || s.charAt(i) != c) throw new IllegalArgumentException("Expected '" + c + "' at " + i + " in " + s);
        i++;
    }

    private Tag value() {
        char c = s.charAt(i);
        if (c == '{') {
            CompoundTag t = new CompoundTag();
            i++;
            while (s.charAt(i) != '}') {
                String key = word();
                expect(':');
                t.put(key, value());
                if (s.charAt(i) == ',') i++;
            }
            i++;
            return t;
        }
        // Typed arrays such as [I;1,2] are not recognized and become an ordinary list, unlike
        // Minecraft's SNBT, which builds byte, int and long array tags.
        if (c == '[') {
            ListTag l = new ListTag();
            i++;
            while (s.charAt(i) != ']') {
                l.add(value());
                if (s.charAt(i) == ',') i++;
            }
            i++;
            return l;
        }
        boolean quoted = c == '"' || c == '\'';
        String w = word();
        if (quoted) return new ValueTag(Tag.TAG_STRING, w);
        try {
            char last = Character.toLowerCase(w.charAt(w.length() - 1));
            String n = w.substring(0, w.length() - 1);
            return switch (last) {
                case 'b' -> new ValueTag(Tag.TAG_BYTE, Byte.parseByte(n));
                case 's' -> new ValueTag(Tag.TAG_SHORT, Short.parseShort(n));
                case 'l' -> new ValueTag(Tag.TAG_LONG, Long.parseLong(n));
                case 'f' -> new ValueTag(Tag.TAG_FLOAT, Float.parseFloat(n));
                case 'd' -> new ValueTag(Tag.TAG_DOUBLE, Double.parseDouble(n));
                default -> w.contains(".") ? new ValueTag(Tag.TAG_DOUBLE, Double.parseDouble(w)) : new ValueTag(Tag.TAG_INT, Integer.parseInt(w));
            };
        } catch (NumberFormatException e) {
            return w.equals("true") || w.equals("false") ? new ValueTag(Tag.TAG_BYTE, (byte) (w.equals("true") ? 1 : 0)) : new ValueTag(Tag.TAG_STRING, w);
        }
    }

    private String word() {
        char q = s.charAt(i);
        // Quoted text takes no backslash escapes here, while Minecraft's parser reads \" and \\
        // inside quotes.
        if (q == '"' || q == '\'') {
            int end = s.indexOf(q, i + 1);
            String w = s.substring(i + 1, end);
            i = end + 1;
            return w;
        }
        int start = i;
        while (i < s.length() && ",:{}[]".indexOf(s.charAt(i)) < 0) i++;
        return s.substring(start, i).trim();
    }
}
