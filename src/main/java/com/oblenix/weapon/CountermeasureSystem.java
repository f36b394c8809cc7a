/*
 * Holds one jet's flare count and drops flares in timed salvos. startBurst opens a burst, tick
 * advances it once per game tick and returns the flares dropped, and the two load methods refill
 * from a request or from NBT. A running burst or the shared recycle cooldown blocks the next burst
 * until both clear.
 */
package com.oblenix.weapon;

import com.oblenix.Nbt;
import com.oblenix.aircraft.AircraftType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;

/** Flare dispenser cartridge with salvo timing, saved under a configurable NBT key. */
public final class CountermeasureSystem {
    public static final int FLARES_PER_CARTRIDGE = 12;
    /** Burst ticks at which a salvo is released. */
    private static final int[] SALVO_TICKS = { 0, 4, 8 };
    public static final int FLARES_PER_SALVO = 2;
    private static final int RECYCLE_TICKS = 30;

    private final AircraftType aircraft;
    private final String key;
    private int flares;
    /**
     * -1 while no burst runs; otherwise the position within the current burst, matched against
     * SALVO_TICKS.
     */
    private int burstTick = -1;
    private int cooldown;

    public CountermeasureSystem(final AircraftType aircraft) {
        this(aircraft, "Flares");
    }

    public CountermeasureSystem(final AircraftType aircraft, final String key) {
        this.aircraft = aircraft;
        this.key = key;
    }

    public enum Result { STARTED, EMPTY, BUSY }

    public Result startBurst() {
        if (this.flares <= 0) {
            return Result.EMPTY;
        }
        if (this.burstTick >= 0 || this.cooldown > 0) {
            return Result.BUSY;
        }
        this.burstTick = 0;
        // The recycle cooldown counts from the burst start, so 30 ticks minus the 9 burst ticks
        // leaves the dispenser idle for 21 ticks after the last salvo.
        this.cooldown = RECYCLE_TICKS;
        return Result.STARTED;
    }

    /** @return flares released this tick (0 most ticks). */
    public int tick() {
        if (this.cooldown > 0) {
            this.cooldown--;
        }
        if (this.burstTick < 0) {
            return 0;
        }

        var released = 0;
        for (final var pulse : SALVO_TICKS) {
            if (pulse == this.burstTick) {
                released = Math.min(FLARES_PER_SALVO, this.flares);
            }
        }
        this.flares -= released;
        this.burstTick++;
        // Ends the burst after the last salvo tick or once the flares run out, so a burst started
        // with 3 flares drops 2, then 1, and stops.
        if (this.burstTick > SALVO_TICKS[SALVO_TICKS.length - 1] || this.flares <= 0) {
            this.burstTick = -1;
        }
        return released;
    }

    public int load(final int requested) {
        // Fills only the room left, capped at the request: with flareCapacity 24, 20 loaded and 12
        // requested, it adds 4.
        final var added = Mth.clamp(this.aircraft.flareCapacity - this.flares, 0, requested);
        this.flares += added;
        return added;
    }

    public int flares() {
        return this.flares;
    }

    public void save(final CompoundTag tag) {
        tag.putInt(this.key, this.flares);
    }

    public void load(final CompoundTag tag) {
        this.flares = Mth.clamp(Nbt.getInt(tag, this.key), 0, this.aircraft.flareCapacity);
    }
}
