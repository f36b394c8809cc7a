// Stand-in for the host's net.minecraft.world.item.crafting.Ingredient, written from the mod's calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** A set of items a recipe slot accepts. */
public final class Ingredient implements Predicate<ItemStack> {
    /** Sends a tag's set as the tag (0, then its id), any other set as its size + 1, then each item's id. */
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of(
            (buf, ingredient) -> {
                if (ingredient.values.unwrapKey().isPresent()) {
                    buf.writeVarInt(0);
                    buf.writeIdentifier(ingredient.values.unwrapKey().get().location());
                    return;
                }
                List<Holder<Item>> items = ingredient.items().toList();
                buf.writeVarInt(items.size() + 1);
                for (Holder<Item> item : items) {
                    // The game sends each item of a direct set as its numeric registry id; this
                    // stub writes the item's identifier.
                    buf.writeIdentifier(BuiltInRegistries.ITEM.getKey(item.value()));
                }
            },
            buf -> {
                int size = buf.readVarInt() - 1;
                if (size < 0) {
                    TagKey<Item> tag = TagKey.create(Registries.ITEM, buf.readIdentifier());
                    return new Ingredient(BuiltInRegistries.ITEM.get(tag)
                            .<HolderSet<Item>>map(set -> set).orElseGet(() -> HolderSet.emptyNamed(BuiltInRegistries.ITEM, tag)));
                }
                List<Holder<Item>> items = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    items.add(BuiltInRegistries.ITEM.wrapAsHolder(BuiltInRegistries.ITEM.getValue(buf.readIdentifier())));
                }
                return new Ingredient(HolderSet.direct(items));
            });

    /** Read each time: a named set is filled in when tags load. */
    private final HolderSet<Item> values;

    private Ingredient(HolderSet<Item> values) {
        // The game throws when a direct item list is empty or holds air; this stub takes any set,
        // so isEmpty can be true.
        this.values = values;
    }

    public static Ingredient of(ItemLike... items) {
        List<Holder<Item>> holders = new ArrayList<>();
        for (ItemLike item : items) holders.add(BuiltInRegistries.ITEM.wrapAsHolder(item.asItem()));
        return new Ingredient(HolderSet.direct(holders));
    }

    public static Ingredient of(HolderSet<Item> set) {
        return new Ingredient(set);
    }

    public HolderSet<Item> values() {
        return values;
    }

    public Stream<Holder<Item>> items() {
        return values.stream();
    }

    @Override
    public boolean test(ItemStack stack) {
        return items().anyMatch(holder -> stack.is(holder.value()));
    }

    public boolean isEmpty() {
        return items().findAny().isEmpty();
    }
}
