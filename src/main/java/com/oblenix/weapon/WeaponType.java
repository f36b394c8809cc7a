/*
 * Names each weapon group the pilot can select, with its HUD label and the missile type it fires,
 * or null for the gun; WeaponSystem cycles groups through next, routes firing on whether missile
 * is null, and restores a saved selection through byOrdinal.
 */
package com.oblenix.weapon;

import org.jetbrains.annotations.Nullable;

/** Weapon groups the pilot can select. */
public enum WeaponType {
    CANNON("GUN", null),
    IR_MISSILE(MissileType.BASIC.hudName, MissileType.BASIC),
    RADAR_MISSILE(MissileType.ADVANCED.hudName, MissileType.ADVANCED),
    TORPEDO(MissileType.TORPEDO.hudName, MissileType.TORPEDO),
    DEPTH_CHARGE(MissileType.DEPTH_CHARGE.hudName, MissileType.DEPTH_CHARGE),
    HELLFIRE(MissileType.HELLFIRE.hudName, MissileType.HELLFIRE),
    BOMB(MissileType.BOMB.hudName, MissileType.BOMB),
    LASER_BOMB(MissileType.LASER_BOMB.hudName, MissileType.LASER_BOMB);

    public final String hudName;
    @Nullable
    public final MissileType missile;

    WeaponType(String hudName, @Nullable MissileType missile) {
        this.hudName = hudName;
        this.missile = missile;
    }

    public boolean isMissile() {
        return missile != null;
    }

    /** The next weapon in declaration order, wrapping back to the cannon after the last. */
    public WeaponType next() {
        WeaponType[] values = values();
        // With eight constants, LASER_BOMB at ordinal 7 gives (7 + 1) % 8 = 0, which is CANNON.
        return values[(ordinal() + 1) % values.length];
    }

    public static WeaponType byOrdinal(int ordinal) {
        WeaponType[] values = values();
        // floorMod maps any saved int into range, so -1 becomes 7 (LASER_BOMB) and 8 becomes 0
        // (CANNON) instead of throwing.
        return values[Math.floorMod(ordinal, values.length)];
    }
}
