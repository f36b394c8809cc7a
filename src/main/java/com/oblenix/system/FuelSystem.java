/*
 * Holds one aircraft's fuel amount against the capacity given by its AircraftType. fillInitial
 * sets a configured starting share of capacity, and tick burns fuel while the engine runs. refuel
 * adds fuel up to capacity, and save and load persist the amount under the Fuel key.
 */
package com.oblenix.system;

import com.oblenix.Nbt;
import com.oblenix.aircraft.AircraftType;
import com.oblenix.config.F22Config;

import net.minecraft.nbt.CompoundTag;

/**
 * Fuel reserve and consumption.
 *
 * <p>Burn rate scales with commanded throttle, is multiplied under afterburner, and
 * is scaled by the aircraft's fuel consumption factor.
 */
public final class FuelSystem {

    private final AircraftType aircraft;
    private double fuel;

    public FuelSystem(AircraftType aircraft) {
        this.aircraft = aircraft;
    }

    public double capacity() {
        return aircraft.fuelCapacity();
    }

    public void fillInitial() {
        fuel = capacity() * F22Config.INITIAL_FUEL.get();
    }

    public void tick(boolean engineRunning, float throttle, boolean afterburner) {
        if (!engineRunning || fuel <= 0.0) {
            return;
        }
        // Per-tick burn is the idle rate plus the throttle-scaled rate. It is multiplied by the
        // afterburner factor when lit, then by the aircraft's consumption factor. The max below
        // keeps fuel from going negative.
        double burn = F22Config.FUEL_IDLE_CONSUMPTION.get()
                + F22Config.FUEL_THROTTLE_CONSUMPTION.get() * throttle;
        if (afterburner) {
            burn *= F22Config.AFTERBURNER_FUEL_MULTIPLIER.get();
        }
        burn *= aircraft.fuelConsumptionFactor();
        fuel = Math.max(0.0, fuel - burn);
    }

    /** Adds fuel up to capacity. Returns true if any fuel was accepted. */
    public boolean refuel(double amount) {
        double cap = capacity();
        // A tank within 0.001 of capacity counts as full, so such a refuel reports false instead
        // of accepting a negligible amount.
        if (fuel >= cap - 1.0E-3) {
            return false;
        }
        fuel = Math.min(cap, fuel + amount);
        return true;
    }

    public boolean hasFuel() {
        return fuel > 0.0;
    }

    public double fuel() {
        return fuel;
    }

    public float fraction() {
        double cap = capacity();
        // A zero or negative capacity reports an empty gauge instead of dividing by it.
        return cap <= 0.0 ? 0.0F : (float) Math.min(1.0, fuel / cap);
    }

    public void save(CompoundTag tag) {
        tag.putDouble("Fuel", fuel);
    }

    public void load(CompoundTag tag) {
        fuel = Math.max(0.0, Nbt.getDouble(tag, "Fuel"));
    }
}
