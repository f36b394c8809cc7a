/*
 * Lists the workstation kinds, each with a serialized id and an ARGB accent color, and derives
 * titles, sounds and codecs from them. Datapack files name a station by id, while the network
 * sends its ordinal. Reordering the constants therefore changes the wire form but not the JSON.
 */
package com.oblenix.crafting;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.StringRepresentable;

/**
 * 工作站类别。数据包中的每个 {@link WorkbenchRecipe} 归属其中之一。
 */
public enum WorkbenchType implements StringRepresentable {
    AIRCRAFT_ASSEMBLY("aircraft_assembly", 0xFF4C7FB0),
    ARMAMENT("armament", 0xFF7D8C3C),
    FUEL_REFINERY("fuel_refinery", 0xFFD0782A);

    /**
     * Matches JSON strings against getSerializedName.
     */
    public static final Codec<WorkbenchType> CODEC = StringRepresentable.fromEnum(WorkbenchType::values);
    /**
     * Encodes the ordinal on the wire, and decoding goes through byOrdinal.
     */
    public static final StreamCodec<ByteBuf, WorkbenchType> STREAM_CODEC =
        ByteBufCodecs.idMapper(WorkbenchType::byOrdinal, Enum::ordinal);

    private final String id;
    /** 配方用户界面使用的 ARGB 强调色。 */
    public final int accentColor;

    WorkbenchType(String id, int accentColor) {
        this.id = id;
        this.accentColor = accentColor;
    }

    @Override
    public String getSerializedName() {
        return id;
    }

    public Component title() {
        // Key from id, e.g. "container.oblenix.armament".
        return Component.translatable("container.oblenix." + id);
    }

    /** 合成成功时播放的音效。 */
    public SoundEvent craftSound() {
        return switch (this) {
            case AIRCRAFT_ASSEMBLY -> SoundEvents.SMITHING_TABLE_USE;
            // This sound constant is a holder, so value() unwraps it, while the other two are used
            // as they are.
            case ARMAMENT -> SoundEvents.ARMOR_EQUIP_IRON.value();
            case FUEL_REFINERY -> SoundEvents.BREWING_STAND_BREW;
        };
    }

    public static WorkbenchType byOrdinal(int ordinal) {
        WorkbenchType[] values = values();
        // floorMod wraps any int into range. With 3 constants, 4 gives 1 (ARMAMENT) and -1 gives 2
        // (FUEL_REFINERY).
        return values[Math.floorMod(ordinal, values.length)];
    }
}
