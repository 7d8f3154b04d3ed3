// Stand-in for Minecraft's Packet: only what BrilaLio's packets need.
package net.minecraft.network.protocol;

public interface Packet<T> {}
