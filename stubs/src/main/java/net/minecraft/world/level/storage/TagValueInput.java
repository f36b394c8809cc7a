// Stand-in for the host's net.minecraft.world.level.storage.TagValueInput, written from the mod's calls.
package net.minecraft.world.level.storage;

import java.util.Optional;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.RegistryOps;
import net.minecraft.util.ProblemReporter;

/** A ValueInput reading a CompoundTag; data that fails to decode is reported and read as absent. */
public final class TagValueInput implements ValueInput {
    private final ProblemReporter reporter;
    private final HolderLookup.Provider lookup;
    private final CompoundTag tag;

    private TagValueInput(ProblemReporter reporter, HolderLookup.Provider lookup, CompoundTag tag) {
        this.reporter = reporter;
        this.lookup = lookup;
        this.tag = tag;
    }

    public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider lookup, CompoundTag tag) {
        return new TagValueInput(reporter, lookup, tag);
    }

    @Override
    public <T> Optional<T> read(MapCodec<T> codec) {
        Optional<T> out = codec.codec().parse(RegistryOps.create(NbtOps.INSTANCE, lookup), tag).result();
        if (out.isEmpty()) reporter.report("Failed to read " + tag);
        return out;
    }

    @Override
    public ValueInput childOrEmpty(String key) {
        return new TagValueInput(reporter, lookup, tag.getCompoundOrEmpty(key));
    }

    @Override
    public Optional<String> getString(String key) {
        return tag.getString(key);
    }

    @Override
    public float getFloatOr(String key, float fallback) {
        return tag.getFloatOr(key, fallback);
    }

    @Override
    public double getDoubleOr(String key, double fallback) {
        return tag.getDoubleOr(key, fallback);
    }
}
