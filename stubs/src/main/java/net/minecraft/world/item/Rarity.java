// Stand-in for the host's net.minecraft.world.item.Rarity, written from the mod's calls.
package net.minecraft.world.item;

public enum Rarity {
    COMMON,
    UNCOMMON,
    RARE,
    EPIC
}
