// Stand-in for the host's net.minecraft.client.resources.sounds.SimpleSoundInstance, written from the mod's calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A sound played once with fixed settings. */
public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, RandomSource random,
                               double x, double y, double z) {
        super(sound, source, random);
        this.volume = volume;
        this.pitch = pitch;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** An interface sound: heard at the listener, at the same volume everywhere. */
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        SimpleSoundInstance instance = new SimpleSoundInstance(sound, SoundSource.UI, volume, pitch,
                SoundInstance.createUnseededRandom(), 0, 0, 0);
        instance.relative = true;
        instance.attenuation = Attenuation.NONE;
        return instance;
    }
}
