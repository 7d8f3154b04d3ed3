// Stand-in for Minecraft's NbtIo: only the members BrilaLio (and the stand-in) call; the binary NBT format, gzip-compressed.
package net.minecraft.nbt;

import java.io.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {}

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        try (OutputStream os = Files.newOutputStream(file)) { writeCompressed(tag, os); }
    }
    public static void writeCompressed(CompoundTag tag, OutputStream os) throws IOException {
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(os)));
        write(tag, out);
        out.flush(); out.close();
    }
    public static CompoundTag readCompressed(Path file, NbtAccounter acc) throws IOException {
        try (InputStream is = Files.newInputStream(file)) { return readCompressed(is, acc); }
    }
    public static CompoundTag readCompressed(InputStream is, NbtAccounter acc) throws IOException {
        // Leaves the caller's stream open, where Minecraft closes it after reading.
        return read(new DataInputStream(new BufferedInputStream(new GZIPInputStream(is))), acc);
    }

    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND); out.writeUTF(""); tag.write(out);
    }
    /**
     * acc is ignored, so reads are limited only by the fixed depth check in readTag.
     */
    public static CompoundTag read(DataInput in, NbtAccounter acc) throws IOException {
        if (in.readByte() != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        return (CompoundTag) readTag(Tag.TAG_COMPOUND, in, 0);
    }

    private static Tag readTag(byte id, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        switch (id) {
            case Tag.TAG_BYTE: return new ValueTag(id, in.readByte());
            case Tag.TAG_SHORT: return new ValueTag(id, in.readShort());
            case Tag.TAG_INT: return new ValueTag(id, in.readInt());
            case Tag.TAG_LONG: return new ValueTag(id, in.readLong());
            case Tag.TAG_FLOAT: return new ValueTag(id, in.readFloat());
            case Tag.TAG_DOUBLE: return new ValueTag(id, in.readDouble());
            case Tag.TAG_STRING: return new ValueTag(id, in.readUTF());
            case Tag.TAG_BYTE_ARRAY: { int n = in.readInt(); byte[] a = new byte[n]; in.readFully(a); return new ValueTag(id, a); }
            case Tag.TAG_INT_ARRAY: { int n = in.readInt(); int[] a = new int[n]; for (int i = 0; i < n; i++) a[i] = in.readInt(); return new ValueTag(id, a); }
            case Tag.TAG_LONG_ARRAY: { int n = in.readInt(); long[] a = new long[n]; for (int i = 0; i < n; i++) a[i] = in.readLong(); return new ValueTag(id, a); }
            case Tag.TAG_LIST: {
                byte type = in.readByte(); int n = in.readInt();
                ListTag l = new ListTag();
                for (int i = 0; i < n; i++) l.add(readTag(type, in, depth + 1));
                return l;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                for (byte t; (t = in.readByte()) != Tag.TAG_END; ) { String k = in.readUTF(); c.tags.put(k, readTag(t, in, depth + 1)); }
                return c;
            }
            default: throw new IOException("Bad tag id " + id);
        }
    }
}
