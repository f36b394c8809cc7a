package com.oblenix.flight;

import com.oblenix.config.F22Config;

/**
 * Immutable snapshot of all aerodynamic tuning values.
 */
public record FlightParams(
        double maxSpeed,
        double afterburnerMaxSpeed,
        double landingMaxSpeed,
        double thrust,
        double afterburnerThrustMultiplier,
        double lowSpeedThrustBoost,
        double drag,
        double gravity,
        double stallSpeed,
        double takeoffSpeed,
        double pitchRate,
        double rollRate,
        double yawRate,
        double controlResponse,
        double throttleRate,
        double brakeStrength,
        double groundFriction,
        double supersonicSpeed,
        FlightStyle style,
        /** Nose-up rest pitch on the ground in degrees; 0 or less means a level stance. */
        double tailDraggerPitch) {

    /** Values used before the config has been loaded. */
    public static final FlightParams DEFAULTS = new FlightParams(
            2.7, 4.0, 1.35, 0.0135, 2.4, 2.2, 0.0120, 0.045, 0.85,
            1.05, 4.2, 10.0, 1.6, 0.18, 0.02, 0.035, 0.004,
            3.2, FlightStyle.CLASSIC, 0.0);

    /** Snapshot the current config values. */
    public static FlightParams fromConfig() {
        // DEFAULTS is returned until the config spec is loaded.
        if (!F22Config.SPEC.isLoaded()) {
            return DEFAULTS;
        }
        // Afterburner speed is raised to at least maxSpeed and landing speed lowered to at most
        // maxSpeed, so the config can never invert the speed caps. Style and tail-dragger pitch
        // are fixed here; use withStyle to change the style.
        return new FlightParams(
                F22Config.MAX_SPEED.get(),
                Math.max(F22Config.AFTERBURNER_MAX_SPEED.get(), F22Config.MAX_SPEED.get()),
                Math.min(F22Config.LANDING_MODE_MAX_SPEED.get(), F22Config.MAX_SPEED.get()),
                F22Config.THRUST_ACCELERATION.get(),
                F22Config.AFTERBURNER_THRUST_MULTIPLIER.get(),
                F22Config.LOW_SPEED_THRUST_BOOST.get(),
                F22Config.DRAG.get(),
                F22Config.GRAVITY.get(),
                F22Config.STALL_SPEED.get(),
                F22Config.TAKEOFF_SPEED.get(),
                F22Config.PITCH_RATE.get(),
                F22Config.ROLL_RATE.get(),
                F22Config.YAW_RATE.get(),
                F22Config.CONTROL_RESPONSE.get(),
                F22Config.THROTTLE_RATE.get(),
                F22Config.BRAKE_STRENGTH.get(),
                F22Config.GROUND_FRICTION.get(),
                F22Config.SUPERSONIC_SPEED.get(),
                FlightStyle.CLASSIC,
                0.0);
    }

    /**
     * Return a copy with thrust and stall/takeoff speeds scaled by {@code s}.
     * {@link FlightStyle#CLASSIC} returns this instance unchanged.
     */
    public FlightParams withStyle(FlightStyle s) {
        if (s.isClassic()) {
            return this;
        }
        // Takeoff speed only ever scales down. A stallSpeedScale of 1.3 raises stall speed but
        // leaves takeoff speed unchanged.
        return new FlightParams(
                maxSpeed,
                afterburnerMaxSpeed,
                landingMaxSpeed,
                thrust * s.thrustScale(),
                afterburnerThrustMultiplier,
                lowSpeedThrustBoost,
                drag,
                gravity,
                stallSpeed * s.stallSpeedScale(),
                takeoffSpeed * Math.min(1.0, s.stallSpeedScale()),
                pitchRate,
                rollRate,
                yawRate,
                controlResponse,
                throttleRate,
                brakeStrength,
                groundFriction,
                supersonicSpeed,
                s,
                tailDraggerPitch);
    }

    /**
     * Parasitic drag coefficient (k in D = k*v^2) chosen so that the
     * drag at {@link #maxSpeed} exactly equals raw thrust.
     */
    public double parasiticDragCoefficient() {
        // With the defaults, 0.0135 / 2.7² = 0.0135 / 7.29 ≈ 0.00185.
        return thrust / (maxSpeed * maxSpeed);
    }

    /**
     * Additional drag coefficient contributed by lowered landing gear, chosen
     * so that gear-down drag equals raw thrust at {@link #landingMaxSpeed}.
     */
    public double gearDragCoefficient() {
        // With the defaults, 0.0135 / 1.35² ≈ 0.00741, less 0.00185, is about 0.00556. The floor
        // at 0 covers a landingMaxSpeed at or above maxSpeed.
        return Math.max(0.0, (thrust / (landingMaxSpeed * landingMaxSpeed))
                - parasiticDragCoefficient());
    }
}
