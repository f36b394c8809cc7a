// Stand-in for the host's net.minecraft.world.level.storage.ValueInput, written from the mod's calls.
package net.minecraft.world.level.storage;

import java.util.Optional;

import com.mojang.serialization.MapCodec;

/** Saved data being read: typed lookups by key, with defaults for absent keys. */
public interface ValueInput {
    /** Decodes the whole of this input (all its keys) with a map codec. */
    <T> Optional<T> read(MapCodec<T> codec);

    /** The child compound under {@code key}, or an empty input. */
    ValueInput childOrEmpty(String key);

    Optional<String> getString(String key);

    float getFloatOr(String key, float fallback);

    double getDoubleOr(String key, double fallback);
}
