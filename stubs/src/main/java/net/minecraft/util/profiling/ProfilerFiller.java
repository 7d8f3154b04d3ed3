// Stand-in for Minecraft's ProfilerFiller: the mod only receives one; EMPTY is the one the stand-in passes.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() {};
}
