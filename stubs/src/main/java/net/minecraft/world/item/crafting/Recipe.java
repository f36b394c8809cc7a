// Stand-in for the host's net.minecraft.world.item.crafting.Recipe, written from the mod's calls.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A recipe of some recipe type, read from data through its serializer. */
public interface Recipe<T extends RecipeInput> {
    boolean matches(T input, Level level);

    ItemStack assemble(T input);

    default String group() {
        return "";
    }

    default boolean showNotification() {
        return true;
    }

    /** Special recipes are not shown in the recipe book. */
    default boolean isSpecial() {
        return false;
    }

    PlacementInfo placementInfo();

    RecipeBookCategory recipeBookCategory();

    RecipeSerializer<? extends Recipe<T>> getSerializer();

    RecipeType<? extends Recipe<T>> getType();
}
