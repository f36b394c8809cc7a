// Stand-in for the host's net.minecraft.world.level.storage.ValueOutput, written from the mod's calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.MapCodec;

/** Data being saved: typed writes by key; writing a key again replaces it. */
public interface ValueOutput {
    /** Writes the value's fields beside the keys already written (a same-named key is replaced). */
    <T> void store(MapCodec<T> codec, T value);

    /** A new child compound under {@code key}. */
    ValueOutput child(String key);

    void putString(String key, String value);

    void putFloat(String key, float value);

    void putDouble(String key, double value);
}
