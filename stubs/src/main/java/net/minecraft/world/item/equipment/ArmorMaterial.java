// Stand-in for the host's net.minecraft.world.item.equipment.ArmorMaterial, written from the mod's calls.
package net.minecraft.world.item.equipment;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/** What an armor set is made of: durability, defense per piece, sounds, repair items and worn look. */
public record ArmorMaterial(
        int durability,
        Map<ArmorType, Integer> defense,
        int enchantmentValue,
        Holder<SoundEvent> equipSound,
        float toughness,
        float knockbackResistance,
        TagKey<Item> repairIngredient,
        ResourceKey<EquipmentAsset> assetId) {
}
