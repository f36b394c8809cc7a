package com.oblenix.flight;

import com.oblenix.aircraft.AircraftType;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Naval movement — the third regime beside {@link FlightPhysics} and {@link HeliPhysics}.
 *
 * <p>The throttle acts as an engine telegraph ranging from full ahead to {@link #FULL_ASTERN}.
 * Surface hulls ease toward their floating line on a gentle swell.</p>
 *
 * <ul>
 *   <li>Speed approaches the telegraph's share of the top speed at the hull's acceleration rate,
 *       with deceleration harsher than acceleration, never instantly.</li>
 *   <li>Yaw rate scales with forward speed and reverses when the hull backs.</li>
 *   <li>A submarine's dive planes command a vertical speed of up to {@value #DIVE_RATE}, scaled by
 *       speed; released, the hull holds its depth. At maximum depth it cannot dive further, and
 *       with a flat battery it rises to the surface.</li>
 * </ul>
 */
public final class NavalPhysics {
    private NavalPhysics() {
    }

    /** The deepest astern telegraph setting. */
    public static final float FULL_ASTERN = -0.5F;

    /** Vertical speed commanded by fully deflected dive planes at speed. */
    private static final double DIVE_RATE = 0.075D;
    /**
     * How far below its floating line the keel must sit before a submarine counts as submerged,
     * so a surfaced hull riding the swell is not flagged.
     */
    public static final double SUBMERGED_MARGIN = 1.2D;

    /**
     * The per-tick hull integrator. {@code waterSurface} must already be set on the state
     * ({@code NaN} when out of water); {@code draft} is how far below the surface the keel floats.
     */
    public static void step(FlightState s, FlightInput in, AircraftType.NavalSpec spec,
                            boolean submarine, double draft, long time) {
        // The telegraph is moved first, so this tick's key press affects this tick's target speed.
        updateTelegraph(s, in);
        Quaternionf q = s.orientation;
        float heading = AircraftMath.yawDegrees(q);
        Vec3 fwd = new Vec3(-Math.sin(Math.toRadians(heading)), 0.0D, Math.cos(Math.toRadians(heading)));
        // Only the forward component survives. Velocity is rebuilt along the heading at the end,
        // so sideways slip is dropped every tick.
        double surge = s.velocity.x * fwd.x + s.velocity.z * fwd.z; // signed forward speed
        double vv = s.velocity.y;
        boolean hasWater = !Double.isNaN(s.waterSurface);
        // Keel height at which the hull floats on the surface.
        double restingDraft = hasWater ? s.waterSurface - draft : s.keelY;
        s.submerged = submarine && hasWater && s.keelY < restingDraft - SUBMERGED_MARGIN;

        // --- longitudinal: engine against water drag, both limited by the hull's rates ---
        double maxSpeed = s.submerged ? spec.submergedSpeed() : spec.surfaceSpeed();
        // Submerged, a flat battery stops the propulsion.
        boolean engineBites = s.engineRunning && s.powerFactor > 0.0F && hasWater
                && !(s.submerged && s.batteryEmpty);
        // Astern is weakened to 70%, and power counts for at least 30%. Throttle -0.5 at full
        // power targets -0.35 of top speed.
        double target = engineBites
                ? maxSpeed * Math.max(0.3D, s.powerFactor) * (s.throttle >= 0.0F ? s.throttle : s.throttle * 0.7D)
                : 0.0D;
        double thrustAccel = spec.acceleration();
        if (!hasWater) {
            surge *= 0.80D; // out of the water the hull loses speed quickly
        } else if (target > surge) {
            // Accelerating while still backing uses double the rate, so reversing direction
            // recovers sooner.
            surge = Math.min(target, surge + thrustAccel * (surge < 0.0D ? 2.0D : 1.0D));
        } else {
            // Slowing uses 1.6× the acceleration rate.
            surge = Math.max(target, surge - thrustAccel * 1.6D); // drag is harsher than thrust
        }

        // --- turning: the rudder effect saturates at half the surface speed ---
        double refSpeed = Math.max(0.05D, spec.surfaceSpeed() * 0.5D);
        // Even a stopped hull keeps 12% of its rudder. At a quarter of surface speed the helm
        // factor is 0.5.
        double helm = Mth.clamp(Math.abs(surge) / refSpeed, 0.12D, 1.0D);
        // Steering reverses only once backing faster than 0.01.
        double yawTarget = hasWater ? in.yaw() * spec.turnRate() * helm * (surge < -0.01D ? -1.0D : 1.0D) : 0.0D;
        // The yaw rate closes 6% of its gap per tick.
        s.yawRate += (yawTarget - s.yawRate) * 0.06D;
        heading += (float) s.yawRate;

        // --- vertical ---
        if (!hasWater) {
            // Falls at 0.08 per tick², capped at 1.5 per tick.
            vv = Math.max(-1.5D, vv - 0.08D); // falls like anything else
        } else if (!submarine) {
            // Surface craft ease toward their floating line plus a small swell.
            double line = restingDraft + Math.sin(time * 0.05D) * 0.06D;
            // A spring toward the float line, closing 12% of the offset per tick, capped at ±0.25.
            vv = Mth.clamp((line - s.keelY) * 0.12D, -0.25D, 0.25D);
        } else {
            double planes = in.pitch();
            double wanted;
            if (s.batteryEmpty && s.keelY < restingDraft - 0.05D) {
                // Flat battery: rise back to the surface.
                wanted = 0.045D;
            } else if (Math.abs(planes) > 0.05D) {
                // Positive plane input rises. Plane authority runs from 55% at rest to 100% once
                // the helm saturates.
                wanted = planes * DIVE_RATE * (0.55D + 0.45D * helm);
            } else {
                wanted = 0.0D;
            }
            double depth = s.waterSurface - s.keelY;
            // At maximum depth only diving is blocked; rising still works.
            if (depth >= spec.maxDepth() && wanted < 0.0D) {
                wanted = 0.0D;
            }
            // "Not diving" includes holding depth. A hull at the float line snaps to the swell
            // instead of holding still.
            if (s.keelY >= restingDraft - 0.05D && wanted >= -0.001D) {
                // Surfaced and not diving: ride the swell like a surface hull.
                double swell = Math.sin(time * 0.05D) * 0.04D;
                wanted = Mth.clamp((restingDraft + swell - s.keelY) * 0.12D, -0.1D, 0.1D);
            }
            // Vertical speed closes 12% of the gap to the wanted speed per tick.
            vv += (wanted - vv) * 0.12D;
            // After this tick the keel ends at most 0.1 above the floating line.
            if (s.keelY + vv > restingDraft + 0.1D) {
                vv = restingDraft + 0.1D - s.keelY; // never rise above the floating line
            }
        }

        // --- attitude: submarine trim follows the flight path; heel from the turn ---
        double pitchTarget = submarine && hasWater
                ? Mth.clamp(Math.toDegrees(Math.atan2(vv, Math.max(0.12D, Math.abs(surge)))) * 0.6D, -10.0D, 10.0D)
                : 0.0D;
        s.trim += (pitchTarget - s.trim) * 0.08D;
        // Heel grows with yaw rate × speed and is limited to ±9°.
        double heelTarget = hasWater ? Mth.clamp(s.yawRate * surge * (submarine ? 9.0D : 14.0D), -9.0D, 9.0D) : 0.0D;
        if (hasWater && !s.submerged) {
            heelTarget += Math.sin(time * 0.037D) * (submarine ? 0.8D : 1.4D);
        }
        s.heel += (heelTarget - s.heel) * 0.06D;
        // Attitude is rebuilt from heading, trim and heel. Any other rotation on q does not
        // persist past this tick.
        q.set(AircraftMath.fromYaw(heading))
                .rotateX((float) Math.toRadians(-s.trim))
                .rotateZ((float) Math.toRadians(s.heel))
                .normalize();

        // --- apply ---
        fwd = new Vec3(-Math.sin(Math.toRadians(heading)), 0.0D, Math.cos(Math.toRadians(heading)));
        s.velocity = new Vec3(fwd.x * surge, vv, fwd.z * surge);
        s.afterburnerLit = false;
        s.braking = false;
        // Requires the telegraph to read exactly 0, which the snap in updateTelegraph supplies.
        s.parked = Math.abs(surge) < 0.003D && s.throttle == 0.0F;
        s.stalled = false;
        s.gLoad = 1.0D;
        s.turnAngleDegrees = Math.abs(s.yawRate);
        s.angleOfAttackDegrees = 0.0D;
        s.pitchRate = 0.0D;
        s.rollRate = 0.0D;
    }

    /** Moves the telegraph while a throttle key is held; with no key held, near-zero settings snap to stop. */
    private static void updateTelegraph(FlightState s, FlightInput in) {
        // Stop to full ahead takes about 84 ticks; stop to full astern about 42.
        final float RATE = 0.012F;
        if (in.throttleUp()) s.throttle = Math.min(1.0F, s.throttle + RATE);
        if (in.throttleDown()) s.throttle = Math.max(FULL_ASTERN, s.throttle - RATE);
        // 0.012 steps up and down need not cancel exactly in float, so a leftover below 0.0072
        // snaps to 0. A single step from stop (0.012) is not snapped.
        if (!in.throttleUp() && !in.throttleDown() && Math.abs(s.throttle) < RATE * 0.6F) s.throttle = 0.0F;
    }

}
