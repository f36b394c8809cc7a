/*
 * Carries one workbench station's recipe list from server to client in a compact form. On the
 * server, of flattens each RecipeHolder into an Entry of strings and counts. STREAM_CODEC writes
 * and reads those entries in a fixed field order. On the client, handle turns each Entry back into
 * a RecipeHolder and replaces that station's list in ClientWorkbenchRecipes. Within an Entry the
 * ingredient and count lists are parallel, so index i of each describes the same ingredient.
 */
package com.oblenix.network;

import com.oblenix.ObleNixMod;
import com.oblenix.crafting.ClientWorkbenchRecipes;
import com.oblenix.crafting.CountedIngredient;
import com.oblenix.crafting.WorkbenchRecipe;
import com.oblenix.crafting.WorkbenchType;
import com.mojang.datafixers.util.Either;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.ItemLike;

/**
 * Server syncs a workbench's {@link WorkbenchRecipe}s to the client. Each recipe goes over the
 * wire as an {@link Entry}: ingredient ids (tags prefixed with {@code #}), their counts and the
 * result item and count.
 */
public record WorkbenchRecipesPacket(WorkbenchType station, List<Entry> recipes)
        implements CustomPacketPayload {

    /** Wire form of one recipe. */
    public record Entry(Identifier id, List<String> ingredients, List<Integer> counts,
                        Identifier result, int resultCount) {
    }

    /**
     * ModNetwork.CLIENTBOUND pairs this type with STREAM_CODEC and handle.
     */
    public static final Type<WorkbenchRecipesPacket> TYPE =
            new Type<>(ObleNixMod.id("workbench_recipes"));

    /**
     * Writer and reader must agree field for field: station ordinal, recipe count, then per recipe
     * its id, ingredient count, each ingredient string followed by its count, result id and result
     * count. For example, one recipe with two ingredients writes ordinal, 1, id, 2, s0, c0, s1,
     * c1, result, resultCount.
     */
    public static final StreamCodec<FriendlyByteBuf, WorkbenchRecipesPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> {
                        // The station travels as its enum ordinal, so both sides must share the
                        // same WorkbenchType constant order. Reordering the enum changes which
                        // station an ordinal names.
                        buf.writeVarInt(packet.station.ordinal());
                        buf.writeVarInt(packet.recipes.size());
                        for (Entry r : packet.recipes) {
                            buf.writeIdentifier(r.id);
                            buf.writeVarInt(r.ingredients.size());
                            // The loop is bounded by the ingredient list, so counts must hold at
                            // least as many elements, as of guarantees by filling both lists
                            // together.
                            for (int i = 0; i < r.ingredients.size(); i++) {
                                buf.writeUtf(r.ingredients.get(i));
                                buf.writeVarInt(r.counts.get(i));
                            }
                            buf.writeIdentifier(r.result);
                            buf.writeVarInt(r.resultCount);
                        }
                    },
                    buf -> {
                        WorkbenchType station = WorkbenchType.byOrdinal(buf.readVarInt());
                        int n = buf.readVarInt();
                        // The list is pre-sized from the count just read from the buffer.
                        List<Entry> recipes = new ArrayList<>(n);
                        for (int r = 0; r < n; r++) {
                            Identifier id = buf.readIdentifier();
                            int k = buf.readVarInt();
                            List<String> ingredients = new ArrayList<>(k);
                            List<Integer> counts = new ArrayList<>(k);
                            for (int i = 0; i < k; i++) {
                                ingredients.add(buf.readUtf());
                                counts.add(buf.readVarInt());
                            }
                            // Java evaluates arguments left to right, so the result id is read
                            // before the result count, matching the order they were written.
                            recipes.add(new Entry(id, ingredients, counts,
                                    buf.readIdentifier(), buf.readVarInt()));
                        }
                        return new WorkbenchRecipesPacket(station, recipes);
                    });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Captures just the wire-relevant fields of the server recipe list. */
    public static WorkbenchRecipesPacket of(WorkbenchType station,
                                            List<RecipeHolder<WorkbenchRecipe>> recipes) {
        // Only the fields an Entry holds are kept. Of the result stack, just the item id and the
        // count reach the client.
        List<Entry> entries = new ArrayList<>();
        for (RecipeHolder<WorkbenchRecipe> holder : recipes) {
            List<String> ingredients = new ArrayList<>();
            List<Integer> counts = new ArrayList<>();
            for (CountedIngredient ing : holder.value().ingredients()) {
                // Item ingredients become their registry id, tag ingredients become "#" plus the
                // tag location, for example "#minecraft:planks". handle relies on that prefix to
                // tell the two apart.
                ingredients.add(ing.source().map(
                        item -> BuiltInRegistries.ITEM.getKey(item.value()).toString(),
                        tag -> "#" + tag.location()));
                counts.add(ing.count());
            }
            ItemStack result = holder.value().result();
            // The recipe's ResourceKey is reduced to its identifier, and handle wraps it back with
            // Registries.RECIPE.
            entries.add(new Entry(holder.id().identifier(), ingredients, counts,
                    BuiltInRegistries.ITEM.getKey(result.getItem()), result.getCount()));
        }
        return new WorkbenchRecipesPacket(station, entries);
    }

    /** Client: rebuild {@link RecipeHolder}s from the wire form and replace the local mirror. */
    @SuppressWarnings("unchecked")
    public static void handle(WorkbenchRecipesPacket packet) {
        // The list is rebuilt from scratch on every packet rather than merged into what the client
        // already has.
        List<RecipeHolder<WorkbenchRecipe>> recipes = new ArrayList<>();
        for (Entry e : packet.recipes) {
            List<CountedIngredient> ingredients = new ArrayList<>();
            for (int i = 0; i < e.ingredients.size(); i++) {
                String s = e.ingredients.get(i);
                // A leading '#' marks an item tag, anything else is an item id.
                Either<Holder<Item>, TagKey<Item>> source = s.startsWith("#")
                        ? Either.right(TagKey.create(Registries.ITEM,
                                Identifier.parse(s.substring(1))))
                        : Either.left(BuiltInRegistries.ITEM.wrapAsHolder(
                                BuiltInRegistries.ITEM.getValue(Identifier.parse(s))));
                // The count at the same index as the ingredient string is attached to it.
                ingredients.add(CountedIngredient.of(source, e.counts.get(i)));
            }
            // The result is rebuilt from item id and count alone.
            ItemStack result = new ItemStack((ItemLike) BuiltInRegistries.ITEM.getValue(e.result),
                    e.resultCount);
            recipes.add(new RecipeHolder<>(
                    ResourceKey.create(Registries.RECIPE, e.id),
                    new WorkbenchRecipe(packet.station, ingredients, result)));
        }
        // Replaces the whole client list for this station with the rebuilt one.
        ClientWorkbenchRecipes.set(packet.station, recipes);
    }
}
