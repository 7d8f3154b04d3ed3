// Stand-in for Minecraft's ColorRGBA: only the members BrilaLio calls.
package net.minecraft.util;

public record ColorRGBA(int rgba) {}
