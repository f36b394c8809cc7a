// Stand-in for the host's net.minecraft.world.item.crafting.RecipeBookCategory, written from the mod's calls.
package net.minecraft.world.item.crafting;

/** A recipe book tab. */
public final class RecipeBookCategory {
    private final String name;

    public RecipeBookCategory(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
