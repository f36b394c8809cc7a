package com.oblenix.registry;

import com.oblenix.ObleNixMod;

import java.util.EnumMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Util;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAssets;

/**
 * The pilot-gear armor materials: low defense, no toughness or knockback
 * resistance, leather equip sound and leather repair.
 */
public final class ModArmorMaterials {

    /** Builds one gear material repaired with leather, using the equipment asset {@code id}. */
    private static ArmorMaterial gear(String id) {
        return new ArmorMaterial(
                18, // Durability factor
                Util.make(new EnumMap<>(ArmorType.class), map -> {
                    // Defense points per slot. A full four-piece player set gives 1 + 3 + 3 + 1 =
                    // 8. BODY is a separate slot and is not part of that sum.
                    map.put(ArmorType.BOOTS, 1);
                    map.put(ArmorType.LEGGINGS, 3);
                    map.put(ArmorType.CHESTPLATE, 3);
                    map.put(ArmorType.HELMET, 1);
                    map.put(ArmorType.BODY, 3);
                }),
                12, // Enchantability
                SoundEvents.ARMOR_EQUIP_LEATHER,
                0.0F, // Toughness
                0.0F, // Knockback resistance
                ItemTags.REPAIRS_LEATHER_ARMOR,
                ResourceKey.create(EquipmentAssets.ROOT_ID, ObleNixMod.id(id)));
    }

    /**
     * All four materials have identical stats. Only the asset id differs, and it selects which
     * equipment asset the worn piece uses.
     */
    public static final ArmorMaterial ANTI_G_SUIT = gear("anti_g_suit");
    public static final ArmorMaterial JHMCS_HELMET = gear("jhmcs_helmet");
    public static final ArmorMaterial SURVIVAL_SUIT = gear("survival_suit");
    public static final ArmorMaterial PRESSURE_SUIT = gear("pressure_suit");

    /** Forces class loading so the static materials are created. */
    public static void init() {}

    private ModArmorMaterials() {}
}
