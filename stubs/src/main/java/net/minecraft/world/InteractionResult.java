// Stand-in for Minecraft's InteractionResult: only the members BrilaLio (and the stand-in host) calls.
package net.minecraft.world;

public enum InteractionResult { SUCCESS, CONSUME, PASS, FAIL }
