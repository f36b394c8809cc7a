// Stand-in for the host's net.minecraft.world.item.Item, written from the mod's calls.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** A kind of item: its default components and what using it does. */
public class Item implements ItemLike {
    private final ResourceKey<Item> id;
    private final String descriptionId;
    private final Map<DataComponentType<?>, Object> components;
    @Nullable
    private final Item craftingRemainder;
    private final boolean fireResistant;

    public Item(Properties properties) {
        this.id = Objects.requireNonNull(properties.id, "Item id not set");
        this.descriptionId = (properties.blockDescription ? "block." : "item.")
                + id.identifier().getNamespace() + "." + id.identifier().getPath().replace('/', '.');
        this.components = new LinkedHashMap<>(properties.components);
        this.craftingRemainder = properties.craftingRemainder;
        this.fireResistant = properties.fireResistant;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public ResourceKey<Item> key() {
        return id;
    }

    /** The components every new stack of this item starts with. */
    public Map<DataComponentType<?>, Object> components() {
        return components;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(descriptionId);
    }

    public boolean isFireResistant() {
        return fireResistant;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    /** What is left in the grid after this item is used up in crafting, or null. */
    @Nullable
    public ItemStackTemplate getCraftingRemainder() {
        return craftingRemainder == null ? null : new ItemStackTemplate(craftingRemainder, 1);
    }

    /** Right-click in the air: a wearable goes on, swapping with what its slot held. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        Equippable equippable = held.get(DataComponents.EQUIPPABLE);
        if (equippable == null) return InteractionResult.PASS;
        ItemStack worn = player.getItemBySlot(equippable.slot());
        player.setItemSlot(equippable.slot(), held.copy());
        player.setItemInHand(hand, worn.copy());
        return InteractionResult.SUCCESS;
    }

    /** Right-click on a block. */
    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
    }

    /** Glint. */
    public boolean isFoil(ItemStack stack) {
        return false;
    }

    /** The block the player looks at within reach, stopping on fluids as {@code fluid} says. */
    protected static BlockHitResult getPlayerPOVHitResult(Level level, Player player, ClipContext.Fluid fluid) {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(player.blockInteractionRange()));
        return level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, fluid, player));
    }

    @Override
    public String toString() {
        return id.identifier().toString();
    }

    /** What a tooltip is built for. */
    public interface TooltipContext {
        TooltipContext EMPTY = () -> null;

        static TooltipContext of(@Nullable Level level) {
            return () -> level;
        }

        @Nullable
        Level level();
    }

    /** Builder of an item's settings, handed to its constructor. */
    public static class Properties {
        private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
        @Nullable
        private ResourceKey<Item> id;
        private boolean blockDescription;
        @Nullable
        private Item craftingRemainder;
        private boolean fireResistant;

        public Properties() {
            components.put(DataComponents.MAX_STACK_SIZE, 64);
            components.put(DataComponents.RARITY, Rarity.COMMON);
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }

        public Properties stacksTo(int max) {
            return component(DataComponents.MAX_STACK_SIZE, max);
        }

        /** Damageable: one per stack, breaking after {@code max} points of damage. */
        public Properties durability(int max) {
            component(DataComponents.MAX_DAMAGE, max);
            component(DataComponents.DAMAGE, 0);
            return stacksTo(1);
        }

        public Properties rarity(Rarity rarity) {
            return component(DataComponents.RARITY, rarity);
        }

        public Properties fireResistant() {
            fireResistant = true;
            return this;
        }

        public Properties craftRemainder(Item item) {
            craftingRemainder = item;
            return this;
        }

        /** Worn armor of the material in the type's slot, with the type's durability. */
        public Properties humanoidArmor(ArmorMaterial material, ArmorType type) {
            durability(type.getDurability(material.durability()));
            return component(DataComponents.EQUIPPABLE, Equippable.builder(type.getSlot())
                    .setEquipSound(material.equipSound())
                    .setAsset(material.assetId())
                    .build());
        }

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        /** Names the item after its block ("block.ns.path"). */
        public Properties useBlockDescriptionPrefix() {
            blockDescription = true;
            return this;
        }
    }
}
