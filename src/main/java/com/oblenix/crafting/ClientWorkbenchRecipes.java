/*
 * Keeps the client's copy of workbench recipes for each station. set replaces a station's list as
 * a whole, and get reads it. Both are synchronized on the class, so no reader sees the map halfway
 * through an update.
 */
package com.oblenix.crafting;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.crafting.RecipeHolder;

/** 客户端缓存的工作台配方表，按工作站分类存储。 */
public final class ClientWorkbenchRecipes {
    private static final Map<WorkbenchType, List<RecipeHolder<WorkbenchRecipe>>> RECIPES =
        new EnumMap<>(WorkbenchType.class);

    private ClientWorkbenchRecipes() {}

    public static synchronized void set(WorkbenchType station,
                                        List<RecipeHolder<WorkbenchRecipe>> recipes) {
        RECIPES.put(station, List.copyOf(recipes));
    }

    public static synchronized List<RecipeHolder<WorkbenchRecipe>> get(WorkbenchType station) {
        // A station that was never set yields an empty immutable list, never null.
        return RECIPES.getOrDefault(station, List.of());
    }
}
