package com.oblenix.menu;

import com.oblenix.crafting.WorkbenchCrafting;
import com.oblenix.crafting.WorkbenchRecipe;
import com.oblenix.crafting.WorkbenchType;
import com.oblenix.registry.ModBlocks;
import com.oblenix.registry.ModMenus;

import java.util.List;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * The workbench menu: the player's inventory plus the station's recipe list. Crafting takes
 * the materials straight from the inventory; the screen asks for a craft with a menu button
 * ({@link #buttonId}).
 */
public class WorkbenchMenu extends AbstractContainerMenu {
    /** Top of the player's inventory slots, 10 below the screen's inventory label. */
    private static final int INVENTORY_X = 48;
    private static final int INVENTORY_Y = 140;
    /** Crafts one "all" click may make at most. */
    private static final int MAX_CRAFTS = 64;

    private final Inventory inventory;
    private final ContainerLevelAccess access;
    private final WorkbenchType station;

    /** Client side: the station comes as its ordinal; the menu is bound to no block. */
    public static WorkbenchMenu fromNetwork(int id, Inventory inventory, int stationOrdinal) {
        return new WorkbenchMenu(id, inventory, ContainerLevelAccess.NULL, WorkbenchType.byOrdinal(stationOrdinal));
    }

    public WorkbenchMenu(int containerId, Inventory inventory, ContainerLevelAccess access, WorkbenchType station) {
        super(ModMenus.WORKBENCH.get(), containerId);
        this.inventory = inventory;
        this.access = access;
        this.station = station;
        // Menu slot indexes are 0–26 main inventory and 27–35 hotbar; quickMoveStack depends on
        // this order.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(inventory, 9 + col + row * 9, INVENTORY_X + col * 18, INVENTORY_Y + row * 18));
        for (int col = 0; col < 9; col++)
            addSlot(new Slot(inventory, col, INVENTORY_X + col * 18, INVENTORY_Y + 58));
    }

    /** The station's recipes, in the order both sides share (the server's id order). */
    public List<RecipeHolder<WorkbenchRecipe>> recipes() {
        return WorkbenchCrafting.recipesFor(inventory.player.level(), station);
    }

    /** The button id for crafting recipe {@code recipeIndex} once, or as often as possible. */
    public static int buttonId(int recipeIndex, boolean all) {
        return recipeIndex * 2 + (all ? 1 : 0);
    }

    /** Crafts the recipe the button names; false when nothing was crafted. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        List<RecipeHolder<WorkbenchRecipe>> recipes = recipes();
        int index = id >> 1;
        if (index < 0 || index >= recipes.size()) return false;
        WorkbenchRecipe recipe = recipes.get(index).value();
        boolean all = (id & 1) != 0;
        int crafted = 0;
        // "All" repeats while the materials last, up to MAX_CRAFTS.
        while (crafted < (all ? MAX_CRAFTS : 1) && WorkbenchCrafting.craft(player, recipe)) {
            crafted++;
        }
        if (crafted == 0) return false;
        player.level().playSound(null, player.blockPosition(), station.craftSound(), SoundSource.BLOCKS, 1.0F, 1.0F);
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Main inventory to hotbar and back.
        boolean moved = index < 27 ? moveItemStackTo(stack, 27, 36, false) : moveItemStackTo(stack, 0, 27, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // A menu bound to no block (client copies, tests) stays valid.
        return stillValid(access, player, ModBlocks.forStation(station));
    }

    public Inventory inventory() { return inventory; }

    public WorkbenchType station() { return station; }
}
