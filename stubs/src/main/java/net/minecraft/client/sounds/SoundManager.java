// Stand-in for the host's net.minecraft.client.sounds.SoundManager, written from the mod's calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

/**
 * Plays sound instances. There is no audio: a playing sound is one the manager holds, and every
 * started sound is recorded for whoever listens.
 */
public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();
    private final List<SoundInstance> started = new ArrayList<>();

    public void play(SoundInstance sound) {
        started.add(sound);
        if (!playing.contains(sound)) {
            playing.add(sound);
        }
    }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }

    /** Advances one tick: tickable sounds update; a sound ends once stopped, or after one tick unless it loops. */
    public void tick() {
        playing.removeIf(sound -> {
            if (sound instanceof AbstractTickableSoundInstance tickable && !tickable.isStopped()) {
                tickable.tick();
            }
            return sound instanceof AbstractTickableSoundInstance tickable && tickable.isStopped() || !sound.isLooping();
        });
    }

    /** The sounds started since the last call. */
    public List<SoundInstance> takeStarted() {
        List<SoundInstance> result = new ArrayList<>(started);
        started.clear();
        return result;
    }
}
