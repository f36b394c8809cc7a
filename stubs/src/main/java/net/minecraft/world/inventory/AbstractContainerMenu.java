// Stand-in for the host's net.minecraft.world.inventory.AbstractContainerMenu, written from the mod's calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Prediction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/** An open menu: its slots and its id on both sides, and the stack the player carries on the mouse. */
public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    @Nullable
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    /** Shift-click: moves the slot's stack elsewhere; returns the stack as it was, or EMPTY when nothing moved. */
    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /** A button of the menu's screen was pressed; true when it did something. */
    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    /**
     * A (left) click on a slot. PICKUP with nothing carried takes up the slot's stack; carrying, it puts the stack
     * down where the slot takes it, onto an equal stack as far as it fits, or in exchange for another. QUICK_MOVE
     * moves the slot's stack across as the menu decides.
     */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        ItemStack here = slot.getItem();
        if (type == ClickType.QUICK_MOVE) {
            quickMoveStack(player, slotId);
        } else if (carried.isEmpty()) {
            carried = slot.remove(here.getCount());
            slot.setChanged();
        } else if (slot.mayPlace(carried) && (here.isEmpty() || ItemStack.isSameItemSameComponents(here, carried))) {
            int n = Math.min(carried.getCount(), slot.getMaxStackSize(carried) - here.getCount());
            if (n <= 0) return;
            if (here.isEmpty()) {
                slot.setByPlayer(carried.split(n));
            } else {
                here.grow(n);
                carried.shrink(n);
                slot.setChanged();
            }
        } else if (slot.mayPlace(carried) && carried.getCount() <= slot.getMaxStackSize(carried)) {
            slot.setByPlayer(carried);
            carried = here;
        }
    }

    /** The menu closed for the player: on the server, the carried stack goes back to the inventory (or drops). */
    public void removed(Player player) {
        if (!carried.isEmpty() && !player.level().isClientSide() && !player.getInventory().add(carried)) {
            player.drop(carried, false, Prediction.SERVER_ONLY);
        }
        carried = ItemStack.EMPTY;
    }

    /** Within reach of a block that is still the given one. */
    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block)
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0, true);
    }

    /**
     * Moves the stack into slots [start, end): first onto equal stacks, then into empty slots, walking backwards
     * when {@code reverse}. True when anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverse ? end - 1 - n : start + n);
                ItemStack here = slot.getItem();
                if (!here.isEmpty() && ItemStack.isSameItemSameComponents(stack, here)) {
                    int room = slot.getMaxStackSize(here) - here.getCount();
                    if (room > 0) {
                        int move = Math.min(room, stack.getCount());
                        here.grow(move);
                        stack.shrink(move);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
            Slot slot = slots.get(reverse ? end - 1 - n : start + n);
            if (!slot.hasItem() && slot.mayPlace(stack)) {
                slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                moved = true;
                break;
            }
        }
        return moved;
    }
}
