package com.oblenix.flight;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Mutable dynamic state for a single aircraft.
 *
 * @see FlightPhysics
 * @see FlightParams
 */
public final class FlightState {

    /** Current velocity (blocks/tick). */
    public Vec3 velocity = Vec3.ZERO;

    /** Body-to-world orientation. */
    public final Quaternionf orientation = new Quaternionf();

    /** Throttle in [0, 1]. */
    public float throttle = 0.0F;

    // Body-frame angular rates in degrees per tick: pitch (X), roll (Z), yaw (Y).
    public double pitchRate;
    public double rollRate;
    public double yawRate;

    /**
     * This selects the ground branches of the physics: steering, friction, brakes and the fixed 1
     * g load.
     */
    public boolean onGround;
    /** Whether the engine is running. */
    public boolean engineRunning;
    /** Fraction of engine thrust available. */
    public float powerFactor = 1f;
    /** Gear extension: 1 fully down, 0 fully up. */
    public float gearExtension = 1f;
    /** Arrestor hook lowered. */
    public boolean hookDown;
    /** Held on the catapult before launch. */
    public boolean catapultHold;
    /** Catapult launch stroke in progress. */
    public boolean catapultStroke;
    /** Catapult acceleration for the current stroke; 0 or less uses the default. */
    public double catapultAcceleration;
    /** Arrestor wire caught. */
    public boolean wireCaught;

    /**
     * FlightPhysics recomputes both flags from input every tick, so values set elsewhere are
     * overwritten.
     */
    public boolean afterburnerLit;
    public boolean braking;
    /** Held at rest on the ground this tick. */
    public boolean parked;
    /** Being slowed by the arrestor this tick. */
    public boolean arrested;

    /** True when airborne below the stall speed. */
    public boolean stalled;

    /** Current kinematic angle of attack in degrees, measured from velocity to nose axis. */
    public double angleOfAttackDegrees;

    /** Instantaneous kinematic load factor; level-flight wings are 1.0. */
    public double gLoad = 1.0;
    /** Signed load factor along the body-up axis. */
    public double normalG = 1.0;

    /** Velocity-vector turn angle of the last tick in degrees. */
    public double turnAngleDegrees;

    /** Absolute Y of the water surface; NaN means none. */
    public double waterSurface = Double.NaN;
    /** Keel height used for water contact. */
    public double keelY;
    /** Whether the hull is under water. */
    public boolean submerged;
    /** Whether the battery is empty. */
    public boolean batteryEmpty;

    /** Heading in degrees. */
    public float heading;

    /** Heel (sideways tilt). */
    public double heel;

    /** Trim (fore-aft tilt). */
    public double trim;

    /**
     * Computed from velocity on every call.
     */
    public double speed() { return velocity.length(); }

    public FlightMode mode() {
        // The check order matters: a lit afterburner shows A/B even on the ground, and the ground
        // outranks the gear.
        if (afterburnerLit) return FlightMode.AFTERBURNER;
        if (onGround) return FlightMode.TAXI;
        // Gear more than half down counts as landing.
        if (gearExtension > 0.5F) return FlightMode.LANDING;
        return FlightMode.NORMAL;
    }
}
