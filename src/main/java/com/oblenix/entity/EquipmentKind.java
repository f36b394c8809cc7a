/*
 * Fixed table of equipment kinds, each pairing a string id with a width, a height and a
 * whole-number health value.
 */
package com.oblenix.entity;

/** Equipment types with their id, size and health. */
public enum EquipmentKind {
    COMMAND_CONSOLE("command_console", 3f, 2.4f, 60),
    RADAR_ANTENNA("radar_antenna", 2.6f, 7f, 60),
    PATRIOT("patriot_launcher", 3.2f, 3.4f, 120),
    CIWS("ciws", 2f, 3.4f, 90),
    MUNITIONS_LOADER("munitions_loader", 2.4f, 2f, 60),
    FUEL_TRUCK("fuel_truck", 3f, 3f, 60),
    SHIP_RADAR("ship_radar", 2f, 3.5f, 60);

    public final String id;
    public final float width;
    public final float height;
    public final int health;

    EquipmentKind(final String id, final float width, final float height, final int health) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.health = health;
    }
}
