// Stand-in for Minecraft's CompoundTag: only the members BrilaLio (and the stand-in) call.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override public byte getId() { return TAG_COMPOUND; }
    @Override public CompoundTag copy() { CompoundTag c = new CompoundTag(); tags.forEach((k, v) -> c.tags.put(k, v.copy())); return c; }
    @Override public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) { out.writeByte(e.getValue().getId()); out.writeUTF(e.getKey()); e.getValue().write(out); }
        out.writeByte(TAG_END);
    }
    /**
     * Gives Map.toString text, with = between key and value, not the SNBT text that Minecraft's
     * getAsString returns.
     */
    @Override public String getAsString() { return tags.toString(); }
    @Override public String toString() { return getAsString(); }
    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }

    public Tag put(String key, Tag tag) { return tags.put(key, tag); }
    private void put(String key, byte id, Object v) { tags.put(key, new ValueTag(id, v)); }
    public void putByte(String k, byte v) { put(k, TAG_BYTE, v); }
    public void putInt(String k, int v) { put(k, TAG_INT, v); }
    public void putLong(String k, long v) { put(k, TAG_LONG, v); }
    public void putFloat(String k, float v) { put(k, TAG_FLOAT, v); }
    public void putDouble(String k, double v) { put(k, TAG_DOUBLE, v); }
    public void putBoolean(String k, boolean v) { put(k, TAG_BYTE, (byte) (v ? 1 : 0)); }
    public void putString(String k, String v) { put(k, TAG_STRING, v); }
    public void putIntArray(String k, int[] v) { put(k, TAG_INT_ARRAY, v); }
    public void putLongArray(String k, long[] v) { put(k, TAG_LONG_ARRAY, v); }
    public void putUUID(String k, UUID u) { putIntArray(k, new int[]{(int) (u.getMostSignificantBits() >> 32), (int) u.getMostSignificantBits(), (int) (u.getLeastSignificantBits() >> 32), (int) u.getLeastSignificantBits()}); }

    public Tag get(String key) { return tags.get(key); }
    public boolean contains(String key) { return tags.containsKey(key); }
    public Set<String> getAllKeys() { return tags.keySet(); }
    public void remove(String key) { tags.remove(key); }

    private Number num(String k) { return tags.get(k) instanceof ValueTag v && v.value instanceof Number n ? n : 0; }
    private Object val(String k, byte id) { return tags.get(k) instanceof ValueTag v && v.id == id ? v.value : null; }
    public byte getByte(String k) { return num(k).byteValue(); }
    public int getInt(String k) { return num(k).intValue(); }
    public long getLong(String k) { return num(k).longValue(); }
    public float getFloat(String k) { return num(k).floatValue(); }
    public double getDouble(String k) { return num(k).doubleValue(); }
    public boolean getBoolean(String k) { return getByte(k) != 0; }
    public String getString(String k) { Object v = val(k, TAG_STRING); return v == null ? "" : (String) v; }
    public int[] getIntArray(String k) { Object v = val(k, TAG_INT_ARRAY); return v == null ? new int[0] : (int[]) v; }
    public long[] getLongArray(String k) { Object v = val(k, TAG_LONG_ARRAY); return v == null ? new long[0] : (long[]) v; }
    /**
     * A shorter or missing array throws ArrayIndexOutOfBoundsException, and a longer one is read
     * from its first four ints, where Minecraft rejects any int array whose length is not four.
     */
    public UUID getUUID(String k) { int[] a = getIntArray(k); return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL); }
    public boolean hasUUID(String k) { return getIntArray(k).length == 4; }
    public CompoundTag getCompound(String k) { return tags.get(k) instanceof CompoundTag c ? c : new CompoundTag(); }
    public ListTag getList(String k, int type) {
        return tags.get(k) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type) ? l : new ListTag();
    }
}
