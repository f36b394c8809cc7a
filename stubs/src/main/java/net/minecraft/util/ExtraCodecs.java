// Stand-in for the host's net.minecraft.util.ExtraCodecs, written from the mod's calls.
package net.minecraft.util;

import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public final class ExtraCodecs {
    /** An int greater than zero. */
    public static final Codec<Integer> POSITIVE_INT = Codec.INT.validate(value -> value > 0
            ? DataResult.success(value) : DataResult.error(() -> "Value must be positive: " + value));

    private ExtraCodecs() {
    }

    /** The list codec, refusing empty lists. */
    public static <T> Codec<List<T>> nonEmptyList(Codec<List<T>> codec) {
        return codec.validate(list -> list.isEmpty() ? DataResult.error(() -> "List must have contents")
                : DataResult.success(list));
    }
}
