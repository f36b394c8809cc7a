// Stand-in for the host's net.minecraft.world.item.crafting.PlacementInfo, written from the mod's calls.
package net.minecraft.world.item.crafting;

/** How a recipe's ingredients are laid into a grid by the recipe book. */
public final class PlacementInfo {
    /** Recipes the recipe book can't place. */
    public static final PlacementInfo NOT_PLACEABLE = new PlacementInfo();

    private PlacementInfo() {
    }
}
