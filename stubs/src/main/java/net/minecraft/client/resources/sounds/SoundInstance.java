// Stand-in for the host's net.minecraft.client.resources.sounds.SoundInstance, written from the mod's calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** One playing of a sound: what, how loud, how high and where. */
public interface SoundInstance {
    static RandomSource createUnseededRandom() {
        return RandomSource.create();
    }

    SoundEvent getSound();

    SoundSource getSource();

    float getVolume();

    float getPitch();

    double getX();

    double getY();

    double getZ();

    boolean isLooping();

    /** Whether the position is relative to the listener rather than in the world. */
    boolean isRelative();

    Attenuation getAttenuation();

    default boolean canStartSilent() {
        return false;
    }

    /** How the volume falls off with distance. */
    enum Attenuation {
        NONE,
        LINEAR
    }
}
