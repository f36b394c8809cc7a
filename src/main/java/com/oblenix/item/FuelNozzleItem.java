package com.oblenix.item;

import net.minecraft.world.item.Item;

/**
 * The hose nozzle of a fuel pump. It exists only while taken from a pump: the pump hands it
 * out and takes it back, and using it on a parked aircraft plugs the hose in.
 */
public class FuelNozzleItem extends Item {
    public FuelNozzleItem(Properties properties) { super(properties); }
}
