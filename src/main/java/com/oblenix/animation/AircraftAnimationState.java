package com.oblenix.animation;

import com.oblenix.config.F22Config;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.flight.FlightParams;

import net.minecraft.util.Mth;

/**
 * <p>The smoothed animation state driven by an aircraft entity. Every animated value
 * (control surfaces, engine output, afterburner, vapor cone, canopy, suspension and so
 * on) is a {@link Channel}: each tick a <em>target</em> is sampled from the entity and
 * the channel eases toward it, so renderers can interpolate between the previous and
 * current value with the frame's partial tick.
 */
public final class AircraftAnimationState {

    /** One smoothed scalar: previous/current pair for tick-to-tick interpolation. */
    public static final class Channel {

        /** Value as of the previous tick. */
        public float previous;
        /** Value as of the current tick. */
        public float value;

        /** Eases one tick toward {@code target}; {@code rate} is the lerp factor, clamped to [0,1]. */
        void approach(float target, float rate) {
            // Previous is captured before the update, so get() always blends across exactly the
            // one tick just taken.
            previous = value;
            // The clamped rate means the value never overshoots the target. For example, starting
            // at 0 toward 10 at 0.3 gives 3 after one tick and 5.1 after two.
            value += (target - value) * Mth.clamp(rate, 0.0F, 1.0F);
        }

        /** Hard-sets the value with no interpolation from the old one. */
        void set(float v) {
            // Both fields take v, so get() returns v at every partial tick and the old value is
            // never blended in.
            previous = v;
            value = v;
        }

        /** Interpolated sample for the frame's partial tick. */
        public float get(float partialTick) {
            // A partialTick of 0 yields the previous value and 1 yields the current one.
            return Mth.lerp(partialTick, previous, value);
        }
    }

    public final Channel flap = new Channel();
    public final Channel slat = new Channel();
    public final Channel leftFlaperon = new Channel();
    public final Channel rightFlaperon = new Channel();
    public final Channel leftAileron = new Channel();
    public final Channel rightAileron = new Channel();
    public final Channel leftStabilator = new Channel();
    public final Channel rightStabilator = new Channel();
    public final Channel rudder = new Channel();

    /** Nozzle "vectoring" — purely cosmetic thrust-vector swivel tied to pitch input. */
    public final Channel nozzleVector = new Channel();
    public final Channel nozzleOpen = new Channel();
    public final Channel engineGlow = new Channel();
    public final Channel exhaustFlame = new Channel();
    public final Channel afterburnerFlame = new Channel();

    /**
     * The vapor cone: peaks on the sonic-boom tick and decays over the configured
     * sonic-boom effect duration. Afterburning aircraft in the air also show it while
     * flying close to Mach 1.
     */
    public final Channel vaporCone = new Channel();

    /** Carrier blast deflector, raised while an aircraft is ready for launch. */
    public final Channel blastDeflector = new Channel();
    /** Sample of {@code AircraftEntity#aircraftReadyForLaunch()}, refreshed every 5 ticks. */
    private float deflectorTarget;

    /** The aerial-refuel boom, extended while the boom is in contact. */
    public final Channel boom = new Channel();

    public final Channel hover = new Channel();
    public final Channel dragChute = new Channel();
    public final Channel muzzleFlash = new Channel();

    /** The smoothed Mach number (a readout value, not animation progress). */
    public final Channel mach = new Channel();

    /** Propeller spin rate in degrees per tick; {@link #propellerAngle} advances by it and wraps at 360°. */
    public final Channel propellerSpeed = new Channel();
    public final Channel propellerAngle = new Channel();
    /** Hull mast radar sweep — a decorative rotation while the engines run. */
    public final Channel radarAngle = new Channel();
    /** The submarine's dive planes, tilted by pitch input. */
    public final Channel divePlanes = new Channel();

    public final Channel canopy = new Channel();

    /**
     * Landing-gear strut compression, set to the touchdown impulse
     * ({@link RealismFx#touchdownImpulse}) on landing and eased back to zero.
     */
    public final Channel suspension = new Channel();

    private boolean initialised;
    private boolean hadCrew;
    /** Far in the past initially, so an aircraft that was never boarded counts as settled. */
    private int boardedAt = -1073741824;

    // ---- landing edge (impact sample is the vertical speed of the tick before touchdown) --
    private boolean wasOnGround = true;
    /**
     * This holds the previous tick's velocity.y. It is read on the landing edge before being
     * overwritten at the end of tick().
     */
    private double lastVerticalSpeed;
    /** Touchdown impulse of the most recent landing. */
    public float pendingTouchdown;

    /**
     * Advances every channel by one tick from the entity's current state.
     */
    public void tick(AircraftEntity jet) {
        FlightParams params = jet.flightParams();
        double speed = jet.getAirspeed();
        float[] controls = jet.getControlDeflections();
        float pitch = controls[0];
        float roll = controls[1];
        float yaw = controls[2];
        boolean engine = jet.isEngineRunning();
        boolean afterburner = jet.isAfterburnerLit();
        float throttle = jet.getThrottle();
        float deploy = jet.gear().progress();

        // Leading-edge devices: fully deployed at stall speed, fully stowed by
        // 2.2× stall; flaps follow gear for an "approach configuration" look.
        double fullDeploy = params.stallSpeed() * 2.2;
        // Example: with a stall speed of 10, fullDeploy is 22, so a speed of 16 gives (22-16)/12 =
        // 0.5. At or below stall speed the fraction clamps to 1.
        float deployFraction = (float) Mth.clamp(
                (fullDeploy - speed) / (fullDeploy - params.stallSpeed()), 0.0, 1.0);
        boolean parked = jet.onGround() && speed < 0.05 && !engine;
        float flapTarget = parked ? 0.0F : deployFraction * 22.0F + deploy * 10.0F;
        float slatTarget = parked ? 0.0F : deployFraction * 18.0F + Math.max(0.0F, pitch) * 6.0F;
        // On the first tick settle is 0, which makes the rate 1. Flaps and slats then snap to
        // their targets instead of sweeping from zero after a load.
        float settle = initialised ? 1.0F : 0.0F;
        flap.approach(flapTarget, 0.04F * settle + (1.0F - settle));
        slat.approach(slatTarget, 0.06F * settle + (1.0F - settle));

        // Flaperons add roll on top of the smoothed flap angle, so they inherit its slow easing.
        float flapAngle = flap.value;
        leftFlaperon.approach(flapAngle + roll * 16.0F, 0.3F);
        rightFlaperon.approach(flapAngle - roll * 16.0F, 0.3F);
        leftAileron.approach(roll * 20.0F, 0.3F);
        rightAileron.approach(-roll * 20.0F, 0.3F);
        leftStabilator.approach(pitch * 18.0F - roll * 7.0F, 0.3F);
        rightStabilator.approach(pitch * 18.0F + roll * 7.0F, 0.3F);
        rudder.approach(yaw * 22.0F, 0.3F);
        nozzleVector.approach(engine ? pitch * 12.0F : 0.0F, 0.2F);

        // Nozzle: fixed opening with the engine off, fully open on afterburner,
        // narrowing with throttle otherwise, and narrowing further above Mach 1.
        double mach = speed / Math.max(0.001, params.supersonicSpeed());
        // With the engine running and no afterburner, throttle 0 gives 0.6 and full throttle gives
        // 0.05.
        float mainTarget = !engine ? 0.55F : afterburner ? 1.0F : 0.6F - throttle * 0.55F;
        // Example: a target of 1.0 at Mach 1.4 becomes 1.0 - 0.4 * 0.15 = 0.94. The result never
        // goes below zero.
        float mainOpen = Math.max(0.0F, mainTarget - (float) Math.max(0.0, mach - 1.0) * 0.15F);
        nozzleOpen.approach(mainOpen, 0.12F);

        // Engine glow and flames follow throttle, afterburner and engine power.
        float glowTarget = engine ? 0.25F + throttle * 0.5F + (afterburner ? 0.25F : 0.0F) : 0.0F;
        // Engine power is floored at 0.3, so a running engine never loses more than 70% of its
        // glow.
        engineGlow.approach(glowTarget * Math.max(0.3F, jet.getEnginePower()), 0.1F);
        // Squaring keeps the flame small at low throttle: half throttle gives 0.25.
        exhaustFlame.approach(engine ? throttle * throttle : 0.0F, 0.15F);
        // The flame lights at rate 0.3 and fades more slowly, at 0.18.
        afterburnerFlame.approach(afterburner ? 1.0F : 0.0F, afterburner ? 0.3F : 0.18F);

        // Vapor cone: a peak on the sonic-boom tick, decaying across the configured
        // duration, plus a sustained presence close to Mach 1.
        int duration = F22Config.SPEC.isLoaded() ? F22Config.SONIC_BOOM_EFFECT_DURATION.get() : 30;
        long since = jet.ticksSinceSonicBoom();
        double cloudMach = speed / Math.max(0.001, params.supersonicSpeed());
        // Presence falls off linearly within ±0.04 Mach. At Mach 0.98 it is 0.5 * 0.55 = 0.275,
        // and it is zero on the ground.
        float transonicPresence = jet.aircraft().hasAfterburner() && !jet.onGround()
                ? (float) Math.max(0.0, 1.0 - Math.abs(cloudMach - 1.0) / 0.04) * 0.55F
                : 0.0F;
        // A negative value of since means no boom is recorded. Example: 15 ticks into a 30-tick
        // duration gives 0.5. A duration of 0 or less never reaches the division.
        float boomPeak = since >= 0 && since < duration ? 1.0F - (float) since / duration : 0.0F;
        vaporCone.approach(Math.max(boomPeak, transonicPresence), 0.5F);

        dragChute.approach(jet.dragChuteOpen() ? 1.0F : 0.0F, 0.08F);
        hover.approach(jet.isHoverMode() ? 1.0F : 0.0F, 0.04F);
        boom.approach(jet.isBoomInContact() ? 1.0F : 0.0F, 0.06F);
        // The target is resampled only every 5 ticks and held in between. On non-carriers it stays
        // 0.
        if (jet.aircraft().isCarrier() && jet.tickCount % 5 == 0) {
            deflectorTarget = jet.aircraftReadyForLaunch() ? 1.0F : 0.0F;
        }
        blastDeflector.approach(deflectorTarget, 0.04F);

        // The readout: smoothed Mach number.
        this.mach.approach((float) (speed / Math.max(0.001, params.supersonicSpeed())), 0.2F);

        // Muzzle flash decays a few ticks after each shot (fed by the fire handler).
        muzzleFlash.approach(0.0F, 0.6F);

        // Spins: the propeller turns faster with throttle; radar turns while running.
        // Naval hulls spin their screws with the naval speed fraction instead.
        float rotorRate;
        if (jet.aircraft().isNaval()) {
            // The 0.08 floor keeps the screws turning while the engine runs, even at zero speed.
            // Reverse speed spins them the same way as forward.
            rotorRate = engine ? (float) Mth.clamp(
                    Math.abs(jet.getNavalSpeedFraction()), 0.08, 1.0) * 30.0F : 0.0F;
        } else {
            // Example: at throttle 0 and power 1 this is 0.3 * 52 = 15.6 degrees per tick, and
            // full throttle gives 52.
            rotorRate = engine ? (0.3F + 0.7F * throttle) * 52.0F * Math.max(0.4F, jet.getEnginePower()) : 0.0F;
        }
        // The propeller spins up faster (0.05) than it winds down (0.02).
        propellerSpeed.approach(rotorRate, engine ? 0.05F : 0.02F);
        // The angle advances by the smoothed speed, not the target, so spin-up and spin-down are
        // gradual.
        spinAngle(propellerAngle, propellerSpeed.value);
        spinAngle(radarAngle, engine ? 9.0F : 0.0F);

        // Dive planes: follow pitch input on submarines, level otherwise.
        divePlanes.approach(jet.aircraft().isSubmarine() ? pitch * 25.0F : 0.0F, 0.15F);

        // The canopy (see RealismFx): open on the ground at low speed, closing once a
        // crew has been aboard for a while; closed in flight.
        boolean crewed = !jet.getPassengers().isEmpty();
        // The boarding tick is recorded on the rising edge only. hadCrew, also set by onBoarded,
        // stops later ticks from resetting it.
        if (crewed && !hadCrew) {
            boardedAt = jet.tickCount;
        }
        hadCrew = crewed;
        boolean grounded = jet.onGround();
        canopy.approach(RealismFx.canopyTarget(grounded, speed, crewed, ticksSinceBoarding(jet)), 0.08F);

        // Touchdown impulse: on the landing edge the impact sample is the vertical
        // speed recorded on the previous tick; the suspension then eases back.
        if (grounded && !wasOnGround && initialised) {
            // Descent is negative y, so it is negated into a positive sink rate taken from the
            // tick before contact.
            float impulse = RealismFx.touchdownImpulse(-lastVerticalSpeed);
            // A landing soft enough to give zero impulse leaves both the suspension and
            // pendingTouchdown unchanged.
            if (impulse > 0.0F) {
                pendingTouchdown = impulse;
                // The compression appears instantly. The approach below eases it in the same tick,
                // leaving previous = impulse and value = 0.82 * impulse.
                suspension.set(impulse);
            }
        }
        wasOnGround = grounded;
        // Recorded last so the next tick's landing check sees the speed from before touchdown.
        lastVerticalSpeed = jet.flight().velocity.y;
        // Settle back to neutral travel.
        suspension.approach(0.0F, 0.18F);

        // Until this is set, no landing edge is detected and flaps and slats snap rather than
        // ease.
        initialised = true;
    }

    /** Advances a spin channel, wrapping by 360° so interpolation never rolls backwards. */
    private static void spinAngle(Channel channel, float step) {
        // Only an upward wrap is handled, once per tick, so angles stay in [0, 360) for steps from
        // 0 up to 360.
        channel.previous = channel.value;
        channel.value += step;
        if (channel.value >= 360.0F) {
            channel.value -= 360.0F;
            // Previous shifts along with value. Example: 355 plus a step of 8 wraps to 3 with
            // previous at -5, so the lerp runs forward instead of back through 180.
            channel.previous -= 360.0F;
        }
    }

    /** Records that a crew just boarded. */
    public void onBoarded(AircraftEntity jet) {
        boardedAt = jet.tickCount;
        // Setting hadCrew keeps the next tick's rising-edge check from overwriting boardedAt.
        hadCrew = true;
    }

    /** @return ticks since the most recent boarding (large if never boarded). */
    public int ticksSinceBoarding(AircraftEntity jet) {
        // Before any boarding, this is tickCount + 2^30.
        return jet.tickCount - boardedAt;
    }

    /** Triggers the muzzle flash. */
    public void onCannonFired() {
        muzzleFlash.set(1.0F);
    }

}
