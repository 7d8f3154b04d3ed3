// Stand-in for Minecraft's HolderLookup: only the members BrilaLio calls.
package net.minecraft.core;

public interface HolderLookup<T> {
    interface Provider {}
}
