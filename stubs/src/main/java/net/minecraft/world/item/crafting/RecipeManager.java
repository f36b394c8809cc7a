// Stand-in for the host's net.minecraft.world.item.crafting.RecipeManager, written from the mod's calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** The server's loaded recipes, by key. */
public class RecipeManager {
    private final Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> recipes = new LinkedHashMap<>();

    public Collection<RecipeHolder<?>> getRecipes() {
        return Collections.unmodifiableCollection(recipes.values());
    }

    /** Replaces every recipe with the loaded ones (a data reload). */
    public void replaceRecipes(Collection<RecipeHolder<?>> loaded) {
        recipes.clear();
        for (RecipeHolder<?> holder : loaded) recipes.put(holder.id(), holder);
    }

    /** Reads a recipe file: its "type" names a registered serializer, whose codec reads the file. */
    public static DataResult<RecipeHolder<?>> decode(Identifier id, JsonElement json) {
        if (!json.isJsonObject() || !json.getAsJsonObject().has("type")) {
            return DataResult.error(() -> "Recipe " + id + " has no type");
        }
        Identifier type = Identifier.parse(json.getAsJsonObject().get("type").getAsString());
        RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.getValue(type);
        if (serializer == null) return DataResult.error(() -> "Unknown recipe type " + type + " in " + id);
        ResourceKey<Recipe<?>> key = ResourceKey.create(Registries.RECIPE, id);
        return serializer.codec().codec().parse(JsonOps.INSTANCE, json).map(recipe -> new RecipeHolder<>(key, recipe));
    }
}
