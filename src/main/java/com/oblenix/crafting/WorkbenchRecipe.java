/*
 * Defines a workstation recipe as a station, a list of counted ingredients and a result template,
 * registered with the vanilla recipe system for loading, syncing and lookup. The vanilla crafting
 * hooks are stubbed out: matches is false, placement is NOT_PLACEABLE and isSpecial is true.
 * WorkbenchCrafting does all of the checking and consuming. CODEC reads datapack JSON,
 * STREAM_CODEC carries the same three fields to clients, and serializer() pairs the two.
 */
package com.oblenix.crafting;

import com.oblenix.registry.ModRecipes;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategories;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * 工作站专属配方，不使用 RecipeInput。
 *
 * <p>{@link #matches} 恒返回 false，因此原版的 {@code getRecipeFor} 永远不会选中它，
 * 也就不会自动为玩家合成。工作站用户界面直接查询配方并校验素材。
 */
public record WorkbenchRecipe(
    WorkbenchType station,
    List<CountedIngredient> ingredients,
    ItemStackTemplate resultTemplate
) implements Recipe<RecipeInput> {
    /**
     * Builds the template from a stack, for callers that hold an ItemStack rather than a template.
     */
    public WorkbenchRecipe(WorkbenchType station, List<CountedIngredient> ingredients, ItemStack result) {
        this(station, ingredients, ItemStackTemplate.fromNonEmptyStack(result));
    }

    /** 不变量：{@link #resultTemplate} 中储存的仅为非空物品栈。 */
    public ItemStack result() {
        // Every read of the result goes through the template, and the record stores no result
        // stack.
        return resultTemplate.create();
    }

    @Override
    public boolean matches(RecipeInput input, Level level) {
        return false;
    }

    @Override
    public ItemStack assemble(RecipeInput input) {
        // The input is ignored, so the output depends only on the template.
        return result().copy();
    }

    @Override
    public String group() {
        return "";
    }

    @Override
    public boolean showNotification() {
        return false;
    }

    @Override
    public PlacementInfo placementInfo() {
        // 无配方书模式或自动放置器支持；手动合成用户界面直接读取 ingredients()。
        return PlacementInfo.NOT_PLACEABLE;
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
        // Required by the interface. The workstation screen lists recipes through recipesFor, not
        // by category.
        return RecipeBookCategories.CRAFTING_MISC;
    }

    @Override
    public boolean isSpecial() {
        return true;
    }

    @Override
    public RecipeSerializer<WorkbenchRecipe> getSerializer() {
        return ModRecipes.WORKBENCH_SERIALIZER.get();
    }

    @Override
    public RecipeType<WorkbenchRecipe> getType() {
        return ModRecipes.WORKBENCH_TYPE.get();
    }

    /**
     * Reads the JSON fields station, ingredients and result into the canonical constructor. The
     * ingredients list must be non-empty, so a recipe without ingredients fails to load.
     */
    public static final MapCodec<WorkbenchRecipe> CODEC = RecordCodecBuilder.mapCodec(instance ->
        instance.group(
                WorkbenchType.CODEC.fieldOf("station").forGetter(WorkbenchRecipe::station),
                ExtraCodecs.nonEmptyList(CountedIngredient.FLAT_CODEC.listOf())
                    .fieldOf("ingredients").forGetter(WorkbenchRecipe::ingredients),
                ItemStackTemplate.CODEC.fieldOf("result").forGetter(WorkbenchRecipe::resultTemplate)
            )
            .apply(instance, WorkbenchRecipe::new)
    );

    /**
     * The field order station, ingredients, result must match on both ends. This list codec does
     * not repeat the non-empty check from CODEC.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WorkbenchRecipe> STREAM_CODEC =
        StreamCodec.composite(
            WorkbenchType.STREAM_CODEC, WorkbenchRecipe::station,
            CountedIngredient.STREAM_CODEC.apply(ByteBufCodecs.list()), WorkbenchRecipe::ingredients,
            ItemStackTemplate.STREAM_CODEC, WorkbenchRecipe::resultTemplate,
            WorkbenchRecipe::new
        );

    /**
     * Builds a new serializer on each call from the data and network codecs.
     */
    public static RecipeSerializer<WorkbenchRecipe> serializer() {
        return new RecipeSerializer<>(CODEC, STREAM_CODEC);
    }
}
