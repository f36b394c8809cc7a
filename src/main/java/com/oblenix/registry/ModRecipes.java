/*
 * Registers the workbench recipe type and its serializer under the same name through
 * Platform.register, keeping each as a RegEntry. Both registrations run when the class loads,
 * which calling init forces.
 */
package com.oblenix.registry;

import com.oblenix.crafting.WorkbenchRecipe;
import com.oblenix.platform.Platform;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;

/** Custom recipe types and serializers. */
public final class ModRecipes {

    /** The workbench recipe type. */
    public static final RegEntry<RecipeType<WorkbenchRecipe>> WORKBENCH_TYPE = Platform.register(
            Registries.RECIPE_TYPE,
            "workbench",
            () -> new RecipeType<>() {
                @Override
                public String toString() {
                    // The anonymous RecipeType overrides only toString, so it prints this
                    // namespaced label instead of the default object identity string.
                    return "oblenix:workbench";
                }
            });

    public static final RegEntry<RecipeSerializer<WorkbenchRecipe>> WORKBENCH_SERIALIZER = Platform.register(
            Registries.RECIPE_SERIALIZER,
            "workbench",
            WorkbenchRecipe::serializer);

    /** Triggers static initialisation. */
    public static void init() {}

    private ModRecipes() {}
}
