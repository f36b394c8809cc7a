/*
 * Pairs an item-or-tag source with a required count and the Ingredient built from that source.
 * Datapack entries decode through FLAT_MAP_CODEC into of(), which derives the ingredient. The
 * network form sends only the ingredient and the count, and fromNetwork rebuilds a source from
 * them on receipt. test goes by the source alone. displayItems uses the ingredient only for item
 * sources and falls back to the source otherwise.
 */
package com.oblenix.crafting;

import com.oblenix.Compat;
import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.tags.TagKey;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;

/** 一个原材料（或标签中的任意一项）乘以所需数量。 */
public record CountedIngredient(
    Ingredient ingredient,
    /** 所需数量。 */
    int count,
    /**
     * 本素材的原始配方源。
     * 左值为物品本身（精确匹配），右值为标签。{@link #ingredient()} 包含对应解析结果供运行时使用。
     */
    Either<Holder<Item>, TagKey<Item>> source
) {
    /**
     * Exactly one of the keys item or tag is read, and its getter re-splits the source so encoding
     * writes the same key back. count is optional, defaults to 1 and must be positive, so {"tag":
     * t} decodes with count 1.
     */
    public static final MapCodec<CountedIngredient> FLAT_MAP_CODEC = RecordCodecBuilder.mapCodec(instance ->
        instance.group(
                Codec.mapEither(
                        BuiltInRegistries.ITEM.holderByNameCodec().fieldOf("item"),
                        TagKey.codec(Registries.ITEM).fieldOf("tag")
                    ).forGetter(CountedIngredient::source),
                ExtraCodecs.POSITIVE_INT.optionalFieldOf("count", 1).forGetter(CountedIngredient::count)
            )
            .apply(instance, CountedIngredient::of)
    );

    public static final Codec<CountedIngredient> FLAT_CODEC = FLAT_MAP_CODEC.codec();

    /**
     * Only the ingredient contents and a var-int count travel on the wire. The source is not sent
     * and is rebuilt by fromNetwork.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CountedIngredient> STREAM_CODEC =
        StreamCodec.composite(
            Ingredient.CONTENTS_STREAM_CODEC, CountedIngredient::ingredient,
            ByteBufCodecs.VAR_INT, CountedIngredient::count,
            CountedIngredient::fromNetwork
        );

    /** 按配方源判定物品栈：物品精确匹配，标签按成员匹配。 */
    public boolean test(ItemStack stack) {
        // Matching goes by source, not by ingredient.
        return source.map(item -> stack.is(item.value()), tag -> stack.is(tag));
    }

    /** 展示给用户的物品栈（标签展开为其全部元素）。 */
    public ItemStack[] displayItems() {
        // A tag source's ingredient may be the empty named set that of() builds, so it is skipped
        // and the tag is resolved through the registry.
        ItemStack[] fromIngredient =
            source.right().isPresent() ? new ItemStack[0]
                : Compat.ingredientItems(ingredient).map(ItemStack::new).toArray(ItemStack[]::new);
        // An item source whose ingredient lists items returns them here. An empty result, or any
        // tag source, falls through to the source-based lookup below.
        if (fromIngredient.length > 0) {
            return fromIngredient;
        }
        // 通过注册表解析标签，以免解析结果的 Ingredient 变成空缺而导致该行为空。
        return source.map(
            item -> new ItemStack[] { new ItemStack(item.value()) },
            tag -> BuiltInRegistries.ITEM.get(tag)
                .map(set -> set.stream().map(holder -> new ItemStack(holder.value())).toArray(ItemStack[]::new))
                .orElse(new ItemStack[0])
        );
    }

    /**
     * A tag becomes an Ingredient over an empty set that only names the tag. The ingredient
     * therefore resolves no items for it, and test and displayItems look the tag up themselves.
     */
    public static CountedIngredient of(Either<Holder<Item>, TagKey<Item>> source, int count) {
        return new CountedIngredient(
            source.map(
                item -> Ingredient.of(item.value()),
                tag -> Ingredient.of(HolderSet.emptyNamed(BuiltInRegistries.ITEM, tag))
            ),
            count,
            source
        );
    }

    /**
     * The network form carries only the ingredient. A tag's set names its tag, which becomes the
     * source again; otherwise the source becomes the first listed item, or air if none is listed.
     */
    private static CountedIngredient fromNetwork(Ingredient ingredient, int count) {
        // A set that unwraps to a key is a named tag set, which is what of() builds for tags. This
        // lets a tag source come back as the same tag after the trip.
        if (ingredient.values().unwrapKey().isPresent()) {
            return new CountedIngredient(ingredient, count, Either.right(ingredient.values().unwrapKey().get()));
        }
        List<Holder<Item>> items = Compat.ingredientItems(ingredient).toList();
        // An ingredient listing no items falls back to air so the source is never null. For
        // example, Ingredient.of(iron) sent over the wire comes back with iron as an item source.
        Holder<Item> first = items.isEmpty() ? BuiltInRegistries.ITEM.wrapAsHolder(Items.AIR) : items.get(0);
        return new CountedIngredient(ingredient, count, Either.left(first));
    }
}
