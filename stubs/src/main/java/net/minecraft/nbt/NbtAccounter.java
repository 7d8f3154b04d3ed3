// Stand-in for Minecraft's NbtAccounter: only the member BrilaLio calls. The one quota asked for is the unlimited
// one, so reads are not counted here.
package net.minecraft.nbt;

public final class NbtAccounter {
    private static final NbtAccounter UNLIMITED = new NbtAccounter();

    private NbtAccounter() {}

    public static NbtAccounter unlimitedHeap() { return UNLIMITED; }
}
