// Stand-in for the host's net.minecraft.world.item.crafting.RecipeBookCategories, written from the mod's calls.
package net.minecraft.world.item.crafting;

/** The recipe book tabs the mod names. */
public final class RecipeBookCategories {
    public static final RecipeBookCategory CRAFTING_MISC = new RecipeBookCategory("crafting_misc");

    private RecipeBookCategories() {
    }
}
