// Stand-in for the host's net.minecraft.world.item.ItemStackTemplate, written from the mod's calls.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.ExtraCodecs;

/** An immutable recipe for an item stack: item, count and the components set on it. */
public final class ItemStackTemplate {
    /** Item id and count (default 1). */
    public static final Codec<ItemStackTemplate> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BuiltInRegistries.ITEM.holderByNameCodec().fieldOf("id")
                    .forGetter(template -> BuiltInRegistries.ITEM.wrapAsHolder(template.item)),
            ExtraCodecs.POSITIVE_INT.optionalFieldOf("count", 1).forGetter(ItemStackTemplate::count)
    ).apply(instance, (item, count) -> new ItemStackTemplate(item.value(), count)));
    /** Item id and count. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStackTemplate> STREAM_CODEC = StreamCodec.of(
            (buf, template) -> {
                // Only the item id and count are written, so decoding rebuilds the template with
                // the item's default components and drops any other components it held; the game's
                // template stream codec also carries those component changes.
                buf.writeIdentifier(BuiltInRegistries.ITEM.getKey(template.item));
                buf.writeVarInt(template.count);
            },
            buf -> new ItemStackTemplate(BuiltInRegistries.ITEM.getValue(buf.readIdentifier()), buf.readVarInt()));

    private final Item item;
    private final int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStackTemplate(Item item, int count) {
        this(item, count, item.components());
    }

    private ItemStackTemplate(Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = new LinkedHashMap<>(components);
    }

    public static ItemStackTemplate fromNonEmptyStack(ItemStack stack) {
        if (stack.isEmpty()) throw new IllegalArgumentException("Empty stack");
        return new ItemStackTemplate(stack.getItem(), stack.getCount(), stack.getComponents());
    }

    public Item item() {
        return item;
    }

    public int count() {
        return count;
    }

    /** A new stack made from this template. */
    public ItemStack create() {
        ItemStack stack = new ItemStack(item, count);
        stack.getComponents().clear();
        stack.getComponents().putAll(components);
        return stack;
    }
}
