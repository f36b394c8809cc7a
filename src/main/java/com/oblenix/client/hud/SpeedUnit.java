package com.oblenix.client.hud;

import com.oblenix.aircraft.AircraftType;
import com.oblenix.config.F22ClientConfig;
import com.oblenix.config.F22Config;

import java.util.Locale;

/** Units the speed readout can show, selected by the SPEED_UNIT client config. Stored world speeds are blocks/tick. */
public enum SpeedUnit {
    KMH("KM/H", 1.0),
    MPH("MPH", 0.621371),
    KNOTS("KT", 0.539957),
    BLOCKS("B/S", 0.0); // blocks/second, cannot be derived from the per-tick perKmh

    public final String label;
    private final double perKmh;

    SpeedUnit(String label, double perKmh) {
        this.label = label;
        this.perKmh = perKmh;
    }

    /** Converts a world speed (blocks/tick) to this unit using the configured display factor. */
    public double convert(double blocksPerTick) {
        // One tick is a twentieth of a second, so blocks/tick times 20 gives blocks/second,
        // ignoring the display factor.
        if (this == BLOCKS) return blocksPerTick * 20.0;
        return blocksPerTick * F22Config.SPEED_DISPLAY_FACTOR.get().doubleValue() * perKmh;
    }

    /** Converts a ship's world speed to this unit, scaled against the ship's real top speed in knots. */
    public double convertNaval(AircraftType.NavalSpec naval, double blocksPerTick) {
        if (this == BLOCKS) return blocksPerTick * 20.0;
        // Moving at surfaceSpeed reads as realKnots; a knot is 1.852 km/h. With surfaceSpeed 0.5,
        // realKnots 30 and 0.25 blocks/tick, that is 15 kt, about 27.8 km/h.
        double kmh = (blocksPerTick / naval.surfaceSpeed()) * naval.realKnots() * 1.852;
        return kmh * perKmh;
    }

    public SpeedUnit next() {
        SpeedUnit[] all = values();
        // Cycles in declaration order and wraps from BLOCKS back to KMH.
        return all[(ordinal() + 1) % all.length];
    }

    /** Current unit from the client config. */
    public static SpeedUnit current() {
        try {
            // Trimmed and upper-cased with the root locale so a config value like " kmh" still
            // matches a constant name.
            return valueOf(F22ClientConfig.SPEED_UNIT.get().trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return KMH; // unknown value falls back to the default
        }
    }
}
