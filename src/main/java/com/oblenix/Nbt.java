package com.oblenix;

import com.mojang.serialization.MapCodec;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * Save-data helpers: the mod keeps its saved state in a plain {@link CompoundTag} whose keys
 * sit flat at the root of the entity's or block entity's save data, and reads it back with
 * defaults for absent keys.
 */
public final class Nbt {

    /** The whole root of the save data as one compound, key for key. */
    private static final MapCodec<CompoundTag> FLAT = MapCodec.assumeMapUnsafe(CompoundTag.CODEC);

    private Nbt() {}

    /** Every key of the save data; empty when there is none. */
    public static CompoundTag read(ValueInput input) {
        return input.read(FLAT).orElseGet(CompoundTag::new);
    }

    /** Adds the tag's keys to the save data, beside what was already written there. */
    public static void write(ValueOutput output, CompoundTag tag) {
        output.store(FLAT, tag);
    }

    public static int getInt(CompoundTag tag, String key) {
        return tag.getIntOr(key, 0);
    }

    public static float getFloat(CompoundTag tag, String key) {
        return tag.getFloatOr(key, 0.0F);
    }

    public static double getDouble(CompoundTag tag, String key) {
        return tag.getDoubleOr(key, 0.0);
    }

    public static boolean getBoolean(CompoundTag tag, String key) {
        return tag.getBooleanOr(key, false);
    }

    public static String getString(CompoundTag tag, String key) {
        return tag.getStringOr(key, "");
    }

    /** The child compound, or a new empty one when absent. */
    public static CompoundTag getCompound(CompoundTag tag, String key) {
        return tag.getCompoundOrEmpty(key);
    }

    /** Written as its text form; null when absent or unreadable. */
    public static @Nullable UUID getUUID(CompoundTag tag, String key) {
        if (!tag.contains(key)) return null;
        try {
            return UUID.fromString(getString(tag, key));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static void putUUID(CompoundTag tag, String key, UUID id) {
        tag.putString(key, id.toString());
    }

    /** Written as a child compound with X, Y and Z; null when absent. */
    public static @Nullable BlockPos getBlockPos(CompoundTag tag, String key) {
        if (!tag.contains(key)) return null;
        CompoundTag pos = getCompound(tag, key);
        return new BlockPos(getInt(pos, "X"), getInt(pos, "Y"), getInt(pos, "Z"));
    }

    public static void putBlockPos(CompoundTag tag, String key, BlockPos pos) {
        CompoundTag child = new CompoundTag();
        child.putInt("X", pos.getX());
        child.putInt("Y", pos.getY());
        child.putInt("Z", pos.getZ());
        tag.put(key, child);
    }
}
