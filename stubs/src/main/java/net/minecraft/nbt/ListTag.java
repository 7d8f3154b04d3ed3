// Stand-in for Minecraft's ListTag: only the members BrilaLio (and the stand-in) call.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    final List<Tag> list = new ArrayList<>();
    byte type = TAG_END;

    @Override public byte getId() { return TAG_LIST; }
    public byte getElementType() { return type; }
    @Override public ListTag copy() { ListTag l = new ListTag(); l.type = type; for (Tag t : list) l.list.add(t.copy()); return l; }
    @Override public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? TAG_END : type); out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }
    @Override public String getAsString() { return list.toString(); }

    private void check(Tag t) {
        if (t.getId() == TAG_END) throw new UnsupportedOperationException("Can't add an end tag to a list");
        if (!list.isEmpty() && type != t.getId()) throw new UnsupportedOperationException("Trying to add tag of type " + t.getId() + " to list of " + type);
        type = t.getId();
    }
    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int i, Tag t) { check(t); return list.set(i, t); }
    @Override public void add(int i, Tag t) { check(t); list.add(i, t); }
    /**
     * Emptying the list keeps its old element type, where Minecraft resets it to end (0), so
     * getElementType still reports the old type.
     */
    @Override public Tag remove(int i) { return list.remove(i); }

    public CompoundTag getCompound(int i) { return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
}
