// Stand-in for Minecraft's SimpleSoundInstance: a sound to play (event, source, volume, pitch, position).
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class SimpleSoundInstance {
    public final SoundEvent sound;
    public final SoundSource source;
    public final float volume, pitch;
    public final double x, y, z;
    public final boolean relative;

    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, double x, double y, double z) {
        this(sound, source, volume, pitch, x, y, z, false);
    }

    private SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, double x, double y, double z,
            boolean relative) {
        this.sound = sound; this.source = source; this.volume = volume; this.pitch = pitch;
        this.x = x; this.y = y; this.z = z; this.relative = relative;
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound, SoundSource.MASTER, volume, pitch, 0, 0, 0, true);
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) { return forUI(sound, pitch, 0.25F); }

    @Override
    public String toString() {
        return sound.getLocation() + (relative ? " (ui)" : " at " + Math.round(x) + " " + Math.round(y) + " " + Math.round(z))
                + " volume " + volume + " pitch " + pitch;
    }
}
