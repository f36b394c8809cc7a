/*
 * Describes each missile or store a jet can carry. Fixed flight and seeker numbers are passed to
 * the constructor by position. Damage, blast radius, capacity and item come from suppliers, so
 * config and registry values are read at each call rather than captured when the enum loads.
 * MissileGuidance reads lockRange and seekerConeDegrees, and Loadout uses the constants as station
 * roles.
 */
package com.oblenix.weapon;

import com.oblenix.config.F22Config;
import com.oblenix.registry.ModItems;

import java.util.function.DoubleSupplier;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;

public enum MissileType {
    /**
     * Arguments in order: id, HUD label, bay kind, eject speed, acceleration, max speed, turn
     * rate, lifetime in ticks, seeker cone half-angle in degrees, lock range and radar guided.
     * They are followed by the damage, explosion radius, capacity and item suppliers, then the
     * body and band colours.
     */
    BASIC("ir_missile", "SRM", WeaponBay.BayKind.SIDE, 1.20D, 0.180D, 5.20D, 5.50D, 140, 18.0D, 96.0D, false,
            () -> F22Config.BASIC_MISSILE_DAMAGE.get(), () -> F22Config.BASIC_MISSILE_EXPLOSION_RADIUS.get(),
            () -> F22Config.BASIC_MISSILE_CAPACITY.get(), () -> ModItems.IR_MISSILE.get(), 0xE8E8E0, 0xC9A227),
    ADVANCED("radar_missile", "MRM", WeaponBay.BayKind.MAIN, 1.00D, 0.220D, 6.20D, 3.20D, 220, 30.0D, 160.0D, true,
            () -> F22Config.ADVANCED_MISSILE_DAMAGE.get(), () -> F22Config.ADVANCED_MISSILE_EXPLOSION_RADIUS.get(),
            () -> F22Config.ADVANCED_MISSILE_CAPACITY.get(), () -> ModItems.RADAR_MISSILE.get(), 0xDADCDF, 0x3A6FB0),
    /**
     * Only this constant passes isTorpedo, so only torpedoes get the water-target filter in
     * findTarget. Its capacity supplier returns 0, as do those of all later constants; only BASIC
     * and ADVANCED read capacity from config.
     */
    TORPEDO("torpedo", "TORP", WeaponBay.BayKind.MAIN, 0.40D, 0.040D, 1.05D, 2.20D, 520, 30.0D, 128.0D, true,
            () -> F22Config.TORPEDO_DAMAGE.get(), () -> F22Config.TORPEDO_EXPLOSION_RADIUS.get(),
            () -> 0, () -> ModItems.TORPEDO.get(), 0x3A3F44, 0xB8A040),
    /**
     * With lock range 0, as also for BOMB and LASER_BOMB, findTarget rejects every candidate,
     * since none can be at least 4 blocks away and within range 0.
     */
    DEPTH_CHARGE("depth_charge", "DC", WeaponBay.BayKind.MAIN, 0.15D, 0.000D, 0.40D, 0.00D, 400, 0.0D, 0.0D, false,
            () -> F22Config.TORPEDO_DAMAGE.get() * 0.6D, () -> F22Config.TORPEDO_EXPLOSION_RADIUS.get() * 0.9D,
            () -> 0, () -> ModItems.DEPTH_CHARGE.get(), 0x2E3236, 0x8A8A8A),
    HELLFIRE("hellfire", "AGM", WeaponBay.BayKind.SIDE, 0.10D, 0.160D, 3.60D, 4.00D, 200, 25.0D, 140.0D, true,
            () -> F22Config.ADVANCED_MISSILE_DAMAGE.get() * 1.2D, () -> F22Config.ADVANCED_MISSILE_EXPLOSION_RADIUS.get(),
            () -> 0, () -> ModItems.HELLFIRE.get(), 0x5A6B3A, 0xC9A227),
    BOMB("bomb", "BOMB", WeaponBay.BayKind.MAIN, 0.05D, 0.000D, 6.00D, 0.00D, 600, 0.0D, 0.0D, false,
            () -> F22Config.ADVANCED_MISSILE_DAMAGE.get() * 1.5D, () -> F22Config.ADVANCED_MISSILE_EXPLOSION_RADIUS.get() * 1.3D,
            () -> 0, () -> ModItems.BOMB.get(), 0x5C6650, 0xD4B43C),
    LASER_BOMB("laser_bomb", "GBU", WeaponBay.BayKind.MAIN, 0.05D, 0.000D, 6.00D, 0.00D, 700, 0.0D, 0.0D, false,
            () -> F22Config.ADVANCED_MISSILE_DAMAGE.get() * 1.5D, () -> F22Config.ADVANCED_MISSILE_EXPLOSION_RADIUS.get() * 1.3D,
            () -> 0, () -> ModItems.LASER_BOMB.get(), 0x6B7055, 0xC9A227),
    /**
     * Uses the radar missile item.
     */
    SAM_HEAVY("sam_heavy", "SAM", WeaponBay.BayKind.MAIN, 0.90D, 0.320D, 7.50D, 4.20D, 260, 40.0D, 450.0D, true,
            () -> F22Config.ADVANCED_MISSILE_DAMAGE.get() * 1.6D, () -> F22Config.ADVANCED_MISSILE_EXPLOSION_RADIUS.get() * 1.4D,
            () -> 0, () -> ModItems.RADAR_MISSILE.get(), 0xE4E4DC, 0xB03030);

    public final String id;
    public final String hudName;
    public final WeaponBay.BayKind bayKind;
    public final double ejectSpeed;
    public final double acceleration;
    public final double maxSpeed;
    public final double turnRate;
    public final int lifetime;
    public final double seekerConeDegrees;
    public final double lockRange;
    public final boolean radarGuided;
    private final DoubleSupplier damage;
    private final DoubleSupplier explosionRadius;
    private final IntSupplier capacity;
    private final Supplier<Item> item;
    /** Flat missile-body colours for the entity model: paint, then band. */
    public final int bodyColor;
    public final int bandColor;

    /** Approximate airframe length for the model. */
    public final double modelLength;

    MissileType(final String id, final String hudName, final WeaponBay.BayKind bayKind, final double ejectSpeed, final double acceleration,
            final double maxSpeed, final double turnRate, final int lifetime, final double seekerConeDegrees,
            final double lockRange, final boolean radarGuided, final DoubleSupplier damage,
            final DoubleSupplier explosionRadius, final IntSupplier capacity, final Supplier<Item> item,
            final int bodyColor, final int bandColor) {
        this.id = id;
        this.hudName = hudName;
        this.bayKind = bayKind;
        this.ejectSpeed = ejectSpeed;
        this.acceleration = acceleration;
        this.maxSpeed = maxSpeed;
        this.turnRate = turnRate;
        this.lifetime = lifetime;
        this.seekerConeDegrees = seekerConeDegrees;
        this.lockRange = lockRange;
        this.radarGuided = radarGuided;
        this.damage = damage;
        this.explosionRadius = explosionRadius;
        this.capacity = capacity;
        this.item = item;
        this.bodyColor = bodyColor;
        this.bandColor = bandColor;
        // Model length is chosen by id string; ids with no match, such as ir_missile and
        // laser_bomb, get 20.
        this.modelLength = id.equals("sam_heavy") ? 80.0D
                : id.equals("radar_missile") ? 38.0D
                : id.equals("torpedo") ? 32.0D : id.equals("depth_charge") ? 9.0D
                : id.equals("hellfire") ? 16.0D : id.equals("bomb") ? 18.0D : 20.0D;
    }

    /**
     * Reads the config value on each call and narrows it to float; derived types scale it, so a
     * config damage of 10 gives HELLFIRE 12.
     */
    public float damage() {
        return (float) this.damage.getAsDouble();
    }

    public float explosionRadius() {
        return (float) this.explosionRadius.getAsDouble();
    }

    public int capacity() {
        return this.capacity.getAsInt();
    }

    public Item item() {
        return this.item.get();
    }

    public boolean isTorpedo() {
        return this == TORPEDO;
    }

    /**
     * floorMod wraps any int into range: with 8 constants, -1 gives SAM_HEAVY and 8 gives BASIC.
     */
    public static MissileType byOrdinal(final int ordinal) {
        final var values = values();
        return values[Math.floorMod(ordinal, values.length)];
    }
}
