// Stand-in for the host's net.minecraft.world.item.crafting.RecipeType, written from the mod's calls.
package net.minecraft.world.item.crafting;

/** A kind of recipe; registered instances are compared by identity. */
public interface RecipeType<T extends Recipe<?>> {
}
