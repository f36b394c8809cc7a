// Stand-in for the host's net.minecraft.world.item.equipment.EquipmentAssets, written from the mod's calls.
package net.minecraft.world.item.equipment;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Keys of equipment assets. */
public interface EquipmentAssets {
    /** The key space equipment asset keys are made in. */
    ResourceKey<? extends Registry<EquipmentAsset>> ROOT_ID =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("equipment_asset"));
}
