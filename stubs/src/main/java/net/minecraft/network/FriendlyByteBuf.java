// Stand-in for Minecraft's FriendlyByteBuf: a real netty ByteBuf (a duplicate view with its own indices
// over the given buffer) plus the var-int, string and array members BrilaLio calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;

import java.nio.charset.StandardCharsets;

public class FriendlyByteBuf extends DuplicatedByteBuf {
    /**
     * Reading or writing here leaves the source buffer's indices where they were, whereas
     * Minecraft's FriendlyByteBuf forwards each call to the source and moves its indices.
     */
    public FriendlyByteBuf(ByteBuf source) { super(source); }

    public FriendlyByteBuf writeVarInt(int v) {
        while ((v & ~0x7F) != 0) { writeByte(v & 0x7F | 0x80); v >>>= 7; }
        writeByte(v); return this;
    }
    public int readVarInt() {
        int v = 0, n = 0; byte b;
        do { b = readByte(); v |= (b & 0x7F) << n++ * 7; if (n > 5) throw new IllegalArgumentException("VarInt too big"); } while ((b & 0x80) != 0);
        return v;
    }
    public FriendlyByteBuf writeVarLong(long v) {
        while ((v & ~0x7FL) != 0) { writeByte((int) (v & 0x7F) | 0x80); v >>>= 7; }
        writeByte((int) v); return this;
    }
    public long readVarLong() {
        long v = 0; int n = 0; byte b;
        do { b = readByte(); v |= (long) (b & 0x7F) << n++ * 7; if (n > 10) throw new IllegalArgumentException("VarLong too big"); } while ((b & 0x80) != 0);
        return v;
    }

    public FriendlyByteBuf writeUtf(String s) { return writeUtf(s, 32767); }
    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        // Only the character count is checked and a failure is IllegalArgumentException; Minecraft
        // also bounds the encoded byte length and throws netty's EncoderException.
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(b.length); writeBytes(b); return this;
    }
    public String readUtf() { return readUtf(32767); }
    public String readUtf(int maxLength) {
        int n = readVarInt();
        // These failures are IllegalArgumentException here, where Minecraft's reader throws
        // netty's DecoderException.
        if (n > maxLength * 3) throw new IllegalArgumentException("The received encoded string buffer length is longer than maximum allowed (" + n + " > " + maxLength * 3 + ")");
        if (n < 0) throw new IllegalArgumentException("The received encoded string buffer length is less than zero! Weird string!");
        if (n > readableBytes()) throw new IllegalArgumentException("Not enough bytes in buffer, expected " + n + ", but got " + readableBytes());
        String s = toString(readerIndex(), n, StandardCharsets.UTF_8);
        skipBytes(n);
        if (s.length() > maxLength) throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    public FriendlyByteBuf writeByteArray(byte[] a) { writeVarInt(a.length); writeBytes(a); return this; }
    public byte[] readByteArray() { return readByteArray(readableBytes()); }
    public byte[] readByteArray(int max) {
        int n = checkCount(readVarInt(), max); byte[] a = new byte[n]; readBytes(a); return a;
    }
    public FriendlyByteBuf writeVarIntArray(int[] a) { writeVarInt(a.length); for (int v : a) writeVarInt(v); return this; }
    public int[] readVarIntArray() {
        int n = checkCount(readVarInt(), readableBytes()); int[] a = new int[n];
        for (int i = 0; i < n; i++) a[i] = readVarInt();
        return a;
    }
    public FriendlyByteBuf writeLongArray(long[] a) { writeVarInt(a.length); for (long v : a) writeLong(v); return this; }
    public long[] readLongArray() {
        int n = checkCount(readVarInt(), readableBytes() / 8); long[] a = new long[n];
        for (int i = 0; i < n; i++) a[i] = readLong();
        return a;
    }

    private static int checkCount(int n, int max) {
        if (n < 0 || n > max) throw new IllegalArgumentException("Array length " + n + " is out of range (max " + max + ")");
        return n;
    }
}
