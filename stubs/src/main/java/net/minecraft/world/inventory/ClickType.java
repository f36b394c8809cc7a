// Stand-in for the host's net.minecraft.world.inventory.ClickType, written from the mod's calls.
package net.minecraft.world.inventory;

/** How a slot was clicked: a plain pick up or put down, or a shift-click that moves the stack across. */
public enum ClickType {
    PICKUP, QUICK_MOVE
}
