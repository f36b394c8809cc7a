package com.oblenix.menu;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** A menu constructor that also takes one int of extra data. */
@FunctionalInterface
public interface IntMenuFactory<T extends AbstractContainerMenu> {
    /**
     * data is the single int sent with the menu. PilotGearMenu.fromNetwork takes it and ignores
     * it.
     */
    T create(int containerId, Inventory inventory, int data);
}
