/*
 * Builds a container menu over an eight-slot container. Indices 0–3 each hold one pilot gear piece
 * and no kind may appear twice. Indices 4–7 take other items, but only while a KIT piece is
 * fitted. After them come 27 main-inventory slots and 9 hotbar slots. Each change to a gear or kit
 * slot calls saveToSuit, which writes the container into the suit stack through PilotGear.save,
 * but only for a server-side menu built with a suit. The client copy from fromNetwork has a null
 * suit, so it never saves and stillValid always holds for it.
 */
package com.oblenix.menu;

import com.oblenix.item.ChestFlightGearItem;
import com.oblenix.item.PilotGear;
import com.oblenix.item.PilotGearItem;
import com.oblenix.registry.ModMenus;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The pilot gear menu: four slots for pilot gear pieces (one per kind) and
 * four kit slots that open once a kit piece is fitted. Changes are saved back
 * to the worn suit through {@link PilotGear}.
 */
public class PilotGearMenu extends AbstractContainerMenu {
    /**
     * Screen y positions of the gear row, the kit row and the top of the main inventory; the
     * hotbar row is fixed at 142.
     */
    public static final int GEAR_Y = 20;
    public static final int KIT_Y = 52;
    public static final int INVENTORY_Y = 84;

    private final SimpleContainer gear;
    private final ItemStack suit;
    /**
     * Non-null only on the server menu of a real suit; it alone gates saving.
     */
    private final ServerPlayer owner;

    /** Client side: an empty container of the same size holds the shape. */
    public static PilotGearMenu fromNetwork(int id, Inventory inventory, int unused) {
        // The int argument is ignored, because the slot layout only needs a container of the right
        // size.
        return new PilotGearMenu(id, inventory, new SimpleContainer(8), null);
    }

    public PilotGearMenu(int id, Inventory inventory, SimpleContainer gear, ItemStack suit) {
        super(ModMenus.PILOT_GEAR.get(), id);
        this.gear = gear;
        this.suit = suit;
        for (int i = 0; i < 4; i++) {
            addSlot(new Slot(gear, i, 53 + i * 18, GEAR_Y) {
                @Override
                public void setChanged() { super.setChanged(); saveToSuit(); }

                @Override
                public boolean mayPlace(ItemStack stack) {
                    // The slot's own index is the exception, so a piece may replace one of the
                    // same kind in this slot, but a second piece of that kind elsewhere is
                    // refused.
                    return stack.getItem() instanceof PilotGearItem piece
                            && !fitted(piece.kind, getContainerSlot());
                }

                @Override
                public int getMaxStackSize() { return 1; }
            });
        }
        for (int i = 0; i < 4; i++) {
            addSlot(new Slot(gear, 4 + i, 53 + i * 18, KIT_Y) {
                @Override
                public void setChanged() { super.setChanged(); saveToSuit(); }

                @Override
                public boolean mayPlace(ItemStack stack) {
                    // Gear pieces and chest flight gear are kept out of the kit slots, and
                    // isActive refuses everything while no kit piece is fitted.
                    return isActive()
                            && !(stack.getItem() instanceof PilotGearItem)
                            && !(stack.getItem() instanceof ChestFlightGearItem);
                }

                @Override
                public boolean isActive() {
                    // -1 matches no slot, so any KIT piece among slots 0–3 activates all four kit
                    // slots at once.
                    return fitted(PilotGearItem.Kind.KIT, -1);
                }
            });
        }
        // Main inventory indices 9–35 fill three rows, then the hotbar takes indices 0–8, which
        // makes menu slots 8–43.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(inventory, 9 + col + row * 9, 8 + col * 18, INVENTORY_Y + row * 18));
        for (int col = 0; col < 9; col++)
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));

        // save only when someone actually opened the suit (not on client clones)
        this.owner = suit != null && inventory.player instanceof ServerPlayer sp ? sp : null;
    }

    private void saveToSuit() {
        if (owner != null) PilotGear.save(owner.level(), suit, gear, owner);
    }

    /** Already a piece of this kind fitted anywhere but {@code except}? */
    public boolean fitted(PilotGearItem.Kind kind, int except) {
        for (int i = 0; i < 4; i++) {
            if (i != except && gear.getItem(i).getItem() instanceof PilotGearItem piece && piece.kind == kind) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        boolean moved;
        // Menu indices 0–7 are gear and kit and 8–43 are the player's; true fills from the hotbar
        // end first.
        if (index < 8) {
            moved = moveItemStackTo(stack, 8, 44, true);
        } else if (stack.getItem() instanceof PilotGearItem) {
            moved = moveItemStackTo(stack, 0, 4, false);   // mayPlace dupe-blocks
        } else {
            // All kit slots share one activity test, so slot 4 stands for 4–7; with no kit fitted
            // the move is refused and EMPTY is returned.
            moved = slots.get(4).isActive()
                    && moveItemStackTo(stack, 4, 8, false);
        }
        if (!moved) return ItemStack.EMPTY;
        // Either branch tells the source slot it changed, which saves to the suit when the item
        // came from a gear or kit slot.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        // Returning the copy taken before the move tells the caller something moved, while EMPTY
        // tells it to stop.
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // The stack is compared by identity, so the menu closes once that exact suit stack leaves
        // the chest slot or the player dies.
        return suit == null || (player.isAlive() && player.getItemBySlot(EquipmentSlot.CHEST) == suit);
    }

    public Container gear() { return gear; }
}
