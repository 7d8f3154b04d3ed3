// Stand-in for Minecraft's SoundSource: the sound categories BrilaLio names.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER, BLOCKS, PLAYERS
}
