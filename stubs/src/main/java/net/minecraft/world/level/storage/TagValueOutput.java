// Stand-in for the host's net.minecraft.world.level.storage.TagValueOutput, written from the mod's calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.RegistryOps;
import net.minecraft.util.ProblemReporter;

/** A ValueOutput writing into a CompoundTag; data that fails to encode is reported and left out. */
public final class TagValueOutput implements ValueOutput {
    private final ProblemReporter reporter;
    private final HolderLookup.Provider lookup;
    private final CompoundTag tag;

    private TagValueOutput(ProblemReporter reporter, HolderLookup.Provider lookup, CompoundTag tag) {
        this.reporter = reporter;
        this.lookup = lookup;
        this.tag = tag;
    }

    public static TagValueOutput createWithContext(ProblemReporter reporter, HolderLookup.Provider lookup) {
        return new TagValueOutput(reporter, lookup, new CompoundTag());
    }

    /** The tag written so far (live, not a copy). */
    public CompoundTag buildResult() {
        return tag;
    }

    @Override
    public <T> void store(MapCodec<T> codec, T value) {
        codec.codec().encodeStart(RegistryOps.create(NbtOps.INSTANCE, lookup), value).result().ifPresentOrElse(
                encoded -> tag.merge((CompoundTag) encoded), () -> reporter.report("Failed to store " + value));
    }

    @Override
    public ValueOutput child(String key) {
        CompoundTag child = new CompoundTag();
        tag.put(key, child);
        return new TagValueOutput(reporter, lookup, child);
    }

    @Override
    public void putString(String key, String value) {
        tag.putString(key, value);
    }

    @Override
    public void putFloat(String key, float value) {
        tag.putFloat(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        tag.putDouble(key, value);
    }
}
