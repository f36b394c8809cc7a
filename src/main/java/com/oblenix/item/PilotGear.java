package com.oblenix.item;

import com.oblenix.Compat;
import com.oblenix.ObleNixMod;
import com.oblenix.Nbt;
import com.oblenix.menu.PilotGearMenu;
import com.oblenix.platform.Platform;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.Level;

/**
 * Pilot gear carried by the worn survival or pressure suit: gear module
 * slots followed by kit slots, kept in the suit's custom data together with
 * a bitmask of the fitted module kinds.
 */
public final class PilotGear {
    /** Gear module slots. */
    public static final int GEAR_SLOTS = 4;
    /** Kit slots, following the gear slots. */
    public static final int KIT_SLOTS = 4;
    /**
     * Eight slots: 0–3 hold gear modules and 4–7 hold kit items.
     */
    public static final int SIZE = GEAR_SLOTS + KIT_SLOTS;
    private static final String ITEMS = "PilotGear";
    private static final String MASK = "PilotGearMask";
    /** One-time stock marker on the suit. */
    private static final String STOCKED = "PilotKitStocked";

    private PilotGear() {}

    /** The worn pilot suit, or empty when the chest slot holds none. */
    public static ItemStack suit(LivingEntity entity) {
        ItemStack chest = entity.getItemBySlot(EquipmentSlot.CHEST);
        return chest.getItem() instanceof SurvivalSuitItem || chest.getItem() instanceof PressureSuitItem ? chest : ItemStack.EMPTY;
    }

    /** Bitmask of installed gear; 0 without the suit. */
    public static int mask(ItemStack suit) {
        // An empty stack gives 0 without its data being read.
        return suit.isEmpty() ? 0 : Nbt.getInt(data(suit), MASK);
    }

    /** True when the suit carries the given kind of gear. */
    public static boolean has(LivingEntity entity, PilotGearItem.Kind kind) {
        // The bit position is the Kind ordinal, the same bit as PilotGearItem.bit(). Example: NAV
        // is ordinal 1, so it uses bit 2.
        return (mask(suit(entity)) & (1 << kind.ordinal())) != 0;
    }

    /**
     * Asset name for the suit, suffixed with the gear mask when any gear is
     * fitted.
     */
    public static String look(ItemStack suit) {
        String base = suit.getItem() instanceof PressureSuitItem ? "pressure_suit" : "survival_suit";
        int mask = mask(suit);
        // Example: a survival suit with RADIO (1) and KIT (4) fitted gives mask 5 and
        // "survival_suit_g5". Any suit other than a pressure suit uses the survival base.
        return mask == 0 ? base : base + "_g" + mask;
    }

    /** Armor layer texture for the fitted gear; null when no gear is fitted. */
    public static String layerTexture(ItemStack suit) {
        // Example: "oblenix:textures/models/armor/pressure_suit_g2_layer_1.png" for a pressure
        // suit with NAV fitted.
        return mask(suit) == 0 ? null : "oblenix:textures/models/armor/" + look(suit) + "_layer_1.png";
    }

    /** The loadout out of the suit's NBT. */
    public static SimpleContainer load(Level level, ItemStack suit) {
        SimpleContainer container = new SimpleContainer(SIZE);
        Compat.loadItems(level, data(suit), ITEMS, container);
        return container;
    }

    /** Store the loadout, fit the visuals, and stock the kit on first fit. */
    public static void save(Level level, ItemStack suit, SimpleContainer container, ServerPlayer owner) {
        int mask = 0;
        // Only the gear slots set bits. Two modules of the same kind set the same bit once.
        for (int i = 0; i < GEAR_SLOTS; i++) {
            if (container.getItem(i).getItem() instanceof PilotGearItem gear) {
                mask |= gear.bit();
            }
        }
        boolean hasKit = (mask & (1 << PilotGearItem.Kind.KIT.ordinal())) != 0;
        // The first kit fit on a suit fills the empty kit slots with rations,
        // once per suit.
        boolean firstFit = hasKit && !Nbt.getBoolean(data(suit), STOCKED);
        if (firstFit) {
            // The marker is written first and never cleared. Removing and refitting the kit
            // therefore does not restock it.
            write(suit, t -> t.putBoolean(STOCKED, true));
            // One stack per kit slot, in order from slot 4. Occupied slots keep their contents and
            // skip their ration.
            ItemStack[] stock = {
                    new ItemStack(Items.BREAD, 3),
                    new ItemStack(Items.COOKED_COD, 2),
                    new ItemStack(Items.DRIED_KELP, 6),
                    new ItemStack(Items.APPLE, 2),
            };
            for (int i = 0; i < stock.length; i++) {
                if (container.getItem(GEAR_SLOTS + i).isEmpty()) {
                    container.setItem(GEAR_SLOTS + i, stock[i]);
                }
            }
        }
        // With no owner, kit slot contents stay in the container and are saved with the suit.
        if (!hasKit && owner != null) {
            // No kit fitted: return the kit slots' contents to the owner,
            // dropping what doesn't fit in the inventory.
            for (int i = GEAR_SLOTS; i < SIZE; i++) {
                if (!container.getItem(i).isEmpty()) {
                    ItemStack back = container.removeItemNoUpdate(i);
                    // add() shrinks the stack by whatever fit, so only the remainder is dropped.
                    if (!owner.getInventory().add(back)) {
                        Compat.spawnAtLocation(owner, back);
                    }
                }
            }
        }
        // Copied into a final local because the lambda cannot capture the reassigned mask.
        int fitted = mask;
        // Serialized after stocking and returning, so both changes are stored.
        ListTag items = Compat.saveItems(level, container);
        write(suit, t -> {
            t.put(ITEMS, items);
            t.putInt(MASK, fitted);
        });
        // Give the suit an equippable look matching the fitted gear.
        Equippable.Builder look = Equippable.builder(EquipmentSlot.CHEST).setEquipSound(SoundEvents.ARMOR_EQUIP_LEATHER);
        // look() reads the mask from the suit data, so the write above must come first.
        look.setAsset(ResourceKey.create(EquipmentAssets.ROOT_ID, ObleNixMod.id(look(suit))));
        suit.set(DataComponents.EQUIPPABLE, look.build());
    }

    /** Opens the gear menu for the worn suit; refused without a suit or while riding. */
    public static void open(ServerPlayer player) {
        ItemStack suit = suit(player);
        // Opening is refused while riding as well as when no suit is worn.
        if (suit.isEmpty() || player.isPassenger()) {
            Compat.message(player, Component.translatable("message.oblenix.pilot_gear_no_suit").withStyle(ChatFormatting.YELLOW), true);
            return;
        }
        SimpleContainer container = load(player.level(), suit);
        Platform.openMenu(player, new SimpleMenuProvider(
                (id, inv, p) -> new PilotGearMenu(id, inv, container, suit),
                Component.translatable("container.oblenix.pilot_gear")
        ), 0);
    }

    private static CompoundTag data(ItemStack stack) {
        // copyTag() returns a copy, so edits to it never reach the stack; changes go through
        // write().
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    private static void write(ItemStack stack, Consumer<CompoundTag> edit) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, edit::accept);
    }

    public static ItemStack renderingPiece = ItemStack.EMPTY;
}
