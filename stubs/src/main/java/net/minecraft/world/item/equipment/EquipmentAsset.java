// Stand-in for the host's net.minecraft.world.item.equipment.EquipmentAsset, written from the mod's calls.
package net.minecraft.world.item.equipment;

/** The worn look of equipment; only its keys are used (textures are found from the key's id). */
public interface EquipmentAsset {
}
