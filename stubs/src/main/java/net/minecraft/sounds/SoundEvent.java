// Stand-in for the host's net.minecraft.sounds.SoundEvent, written from the mod's calls.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/** A sound by id, heard farther the louder it plays. */
public record SoundEvent(Identifier location) {
    public static SoundEvent createVariableRangeEvent(Identifier location) {
        return new SoundEvent(location);
    }
}
