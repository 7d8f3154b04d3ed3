// Stand-in for Minecraft's primitive NBT tags (byte..double, string, the three arrays) in one class.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

public final class ValueTag implements Tag {
    final byte id;
    final Object value; // Number, String, byte[], int[] or long[]

    public ValueTag(byte id, Object value) { this.id = id; this.value = value; }

    @Override public byte getId() { return id; }

    @Override public Tag copy() {
        return new ValueTag(id, value instanceof byte[] b ? b.clone() : value instanceof int[] i ? i.clone() : value instanceof long[] l ? l.clone() : value);
    }

    @Override public void write(DataOutput out) throws IOException {
        switch (id) {
            case TAG_BYTE -> out.writeByte(((Number) value).byteValue());
            case TAG_SHORT -> out.writeShort(((Number) value).shortValue());
            case TAG_INT -> out.writeInt(((Number) value).intValue());
            case TAG_LONG -> out.writeLong(((Number) value).longValue());
            case TAG_FLOAT -> out.writeFloat(((Number) value).floatValue());
            case TAG_DOUBLE -> out.writeDouble(((Number) value).doubleValue());
            case TAG_STRING -> out.writeUTF((String) value);
            case TAG_BYTE_ARRAY -> { byte[] a = (byte[]) value; out.writeInt(a.length); out.write(a); }
            case TAG_INT_ARRAY -> { int[] a = (int[]) value; out.writeInt(a.length); for (int v : a) out.writeInt(v); }
            case TAG_LONG_ARRAY -> { long[] a = (long[]) value; out.writeInt(a.length); for (long v : a) out.writeLong(v); }
            default -> throw new IOException("Bad tag id " + id);
        }
    }

    /**
     * Numbers come back without their b, s, l, f or d suffix and arrays as "[1, 2]", where
     * Minecraft's SNBT text keeps the suffixes and writes arrays as "[I;1,2]".
     */
    @Override public String getAsString() {
        return value instanceof byte[] b ? Arrays.toString(b) : value instanceof int[] i ? Arrays.toString(i) : value instanceof long[] l ? Arrays.toString(l) : String.valueOf(value);
    }
    @Override public String toString() { return getAsString(); }
    @Override public boolean equals(Object o) { return o instanceof ValueTag t && t.id == id && Objects.deepEquals(t.value, value); }
    @Override public int hashCode() { return Objects.hash(id, value instanceof Number || value instanceof String ? value : 0); }
}
