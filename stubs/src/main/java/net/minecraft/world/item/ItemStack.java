// Stand-in for the host's net.minecraft.world.item.ItemStack, written from the mod's calls.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** A count of one item with its own component map (the item's defaults plus whatever was set on it). */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0, new LinkedHashMap<>());
    /** Item id, count, custom data and damage. */
    public static final Codec<ItemStack> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BuiltInRegistries.ITEM.holderByNameCodec().fieldOf("id").forGetter(ItemStack::getItemHolder),
            ExtraCodecs.POSITIVE_INT.optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            CompoundTag.CODEC.optionalFieldOf("custom_data", new CompoundTag())
                    .forGetter(stack -> stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag()),
            Codec.INT.optionalFieldOf("damage", 0).forGetter(ItemStack::getDamageValue)
    ).apply(instance, ItemStack::decoded));

    @Nullable
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item.asItem(), count, new LinkedHashMap<>(item.asItem().components()));
    }

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1);
    }

    private ItemStack(@Nullable Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    /**
     * Only custom data and damage come back from decoding here, unlike the game, whose stack codec
     * carries the whole component patch under a "components" field.
     */
    private static ItemStack decoded(Holder<Item> item, int count, CompoundTag customData, int damage) {
        ItemStack stack = new ItemStack(item.value(), count);
        if (!customData.isEmpty()) stack.set(DataComponents.CUSTOM_DATA, CustomData.of(customData));
        if (stack.isDamageableItem()) stack.setDamageValue(damage);
        return stack;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public Holder<Item> getItemHolder() {
        return BuiltInRegistries.ITEM.wrapAsHolder(getItem());
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    /** Uses up {@code amount}, unless a creative player does it. */
    public void consume(int amount, @Nullable LivingEntity user) {
        if (!(user instanceof Player player) || !player.getAbilities().instabuild) shrink(amount);
    }

    /** Takes up to {@code amount} off this stack into a new one. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        return new ItemStack(item, count, new LinkedHashMap<>(components));
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    /** Member of the item tag, as the item registry lists it. */
    public boolean is(TagKey<Item> tag) {
        Item self = getItem();
        return BuiltInRegistries.ITEM.get(tag)
                .map(set -> set.stream().anyMatch(holder -> holder.value() == self))
                .orElse(false);
    }

    // ---- components

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    /** Sets the component (null removes it); returns the previous value. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, @Nullable T value) {
        if (item == null) return null;
        return value == null ? (T) components.remove(type) : (T) components.put(type, value);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    /** This stack's component map, live. */
    public Map<DataComponentType<?>, Object> getComponents() {
        return components;
    }

    // ---- stacking and damage

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && !isDamageableItem();
    }

    public boolean isDamageableItem() {
        // The game also counts a stack with the unbreakable component as not damageable; this stub
        // checks only for max damage and damage.
        return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE);
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    public int getDamageValue() {
        return getOrDefault(DataComponents.DAMAGE, 0);
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage())));
    }

    /** Wears the stack by {@code amount}; it breaks (one is used up) at its max damage. Creative players wear nothing. */
    public void hurtAndBreak(int amount, LivingEntity user, EquipmentSlot slot) {
        if (!isDamageableItem() || amount <= 0) return;
        if (user instanceof Player player && player.getAbilities().instabuild) return;
        // The amount is added as given, unlike the game, which first lets the item's enchantments
        // scale it.
        int damage = getDamageValue() + amount;
        if (damage >= getMaxDamage()) {
            shrink(1);
            set(DataComponents.DAMAGE, 0);
        } else {
            set(DataComponents.DAMAGE, damage);
        }
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.getItem() != b.getItem()) return false;
        return a.isEmpty() && b.isEmpty() || a.components.equals(b.components);
    }

    // ---- use and display

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public InteractionResult useOn(UseOnContext context) {
        // Unlike the game, no adventure-mode check on where the stack may be placed is made and no
        // item-used statistic is awarded; the call goes straight to the item.
        return getItem().useOn(context);
    }

    /** Called when a crafting station hands this result to a player; no crafting statistics are kept. */
    public void onCraftedBy(Player player, int amount) {
    }

    public Component getHoverName() {
        // A custom name on the stack is not consulted, unlike the game, which shows it ahead of
        // the item's own name.
        return getItem().getName(this);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
