package com.oblenix.flight;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * The flight instructor: turns a desired direction of flight into the control inputs that will
 * fly toward it.
 *
 * <p>The commanded pitch is limited so that a turn never asks for more g than {@code gLimit} at
 * the aircraft's current speed and control authority.</p>
 *
 * <p>Off-target, roll is used to bring the target into the pitch plane, after which a pull brings
 * the nose round; a target slightly below the nose is reached by pushing instead.</p>
 */
public final class Instructor {
    private Instructor() {
    }

    /**
     * Outputs to fly {@code desiredDirection}, without terrain protection.
     *
     * @param gLimit          the maximum g the commanded turn may demand
     * @param stallProtection limit climb demand and pitch while energy is low
     */
    public static FlightInput fly(FlightState s, Vec3 desiredDirection, FlightParams p, double gLimit, boolean stallProtection) {
        // -1 disables the terrain floor.
        return fly(s, desiredDirection, p, gLimit, stallProtection, -1.0D);
    }

    /**
     * @param heightAboveGround the aircraft's height over the ground below, or {@code -1} when
     *        unknown — when known and the gear is up, a predicted descent below the floor forces
     *        a minimum climb
     */
    public static FlightInput fly(FlightState s, Vec3 desiredDirection, FlightParams p, double gLimit,
                                  boolean stallProtection, double heightAboveGround) {
        Quaternionf q = s.orientation;
        Vec3 forward = AircraftMath.toVec3(AircraftMath.forward(q));
        Vec3 up = AircraftMath.toVec3(AircraftMath.up(q));
        Vec3 left = AircraftMath.toVec3(AircraftMath.left(q));
        // A near-zero direction means "hold the current nose direction".
        Vec3 desired = desiredDirection.lengthSqr() < 1.0e-6D ? forward : desiredDirection.normalize();
        if (s.onGround) {
            // On the ground only pitch is commanded toward the target's elevation.
            double targetPitch = Math.asin(Mth.clamp(desired.y, -1.0D, 1.0D));
            double currentPitch = AircraftMath.pitchRadians(q);
            float pitch = (float) Mth.clamp((targetPitch - currentPitch) * 4.0D, -1.0D, 1.0D);
            // On the ground there is no roll or yaw, and throttle and flags are left off.
            return new FlightInput(pitch, 0.0F, 0.0F, false, false, false);
        }
        // Energy state: 0 at 1.15× stall speed, rising to 1 over a further 1.2× stall speed.
        double energy = Mth.clamp((s.speed() - p.stallSpeed() * 1.15D) / (p.stallSpeed() * 1.2D), 0.0D, 1.0D);
        if (stallProtection && desired.y > 0.0D && energy < 0.4D) {
            // Flatten the climb demand in proportion to the energy left; a purely vertical
            // demand falls back to flying straight ahead.
            double horizontal = Math.sqrt(desired.x * desired.x + desired.z * desired.z);
            desired = horizontal < 1.0e-3D
                    ? forward
                    : new Vec3(desired.x, desired.y * energy / 0.4D, desired.z).normalize();
        }
        // Skipped when the height is unknown (-1) or the gear is at least half down, so approaches
        // are not fought.
        if (heightAboveGround >= 0.0D && s.gearExtension < 0.5F) {
            // Terrain floor: project the current sink rate ahead and, if it would end below the
            // floor, demand a minimum climb that grows with the shortfall. Gear-down stands aside.
            double lookAhead = 30.0D;
            double floor = 8.0D;
            // Example: at 20 blocks sinking 0.5 per tick, predicted is 5. That gives deficit 0.375
            // and a 10° minimum climb.
            double predicted = heightAboveGround + s.velocity.y * lookAhead;
            if (predicted < floor) {
                double deficit = Mth.clamp((floor - predicted) / floor, 0.0D, 1.0D);
                double climb = Math.sin(Math.toRadians(4.0D + 16.0D * deficit)); // up to +20°
                if (desired.y < climb) {
                    double horizontal = Math.sqrt(desired.x * desired.x + desired.z * desired.z);
                    // The horizontal heading is kept. A vertical target uses the nose's heading,
                    // and a vertical nose falls back to +Z.
                    Vec3 dir = horizontal < 1.0e-3D
                            ? new Vec3(forward.x, 0.0D, forward.z)
                            : new Vec3(desired.x, 0.0D, desired.z);
                    dir = dir.lengthSqr() < 1.0e-6D ? new Vec3(0.0D, 0.0D, 1.0D) : dir.normalize();
                    double flat = Math.sqrt(1.0D - climb * climb);
                    desired = new Vec3(dir.x * flat, climb, dir.z * flat);
                }
            }
        }

        double fwd = desired.dot(forward);
        double upComponent = desired.dot(up);
        // Negating the left axis gives the rightward component.
        double rightComponent = -desired.dot(left);
        // Angle in radians between the nose and the target.
        double off = Math.acos(Mth.clamp(fwd, -1.0D, 1.0D));
        double bank = AircraftMath.bankRadians(q);

        double pitch;
        double yaw;
        double roll;
        if (off < Math.toRadians(8.0D)) {
            // Near the target: fine corrections with rate damping.
            pitch = Mth.clamp(upComponent * 14.0D - s.pitchRate * 0.12D, -0.8D, 1.0D);
            yaw = Mth.clamp(rightComponent * 10.0D - s.yawRate * 0.20D, -1.0D, 1.0D);
            double rollError = Mth.clamp(rightComponent * 6.0D, -0.7D, 0.7D);
            roll = Mth.clamp((rollError - bank) * 2.2D - s.rollRate * 0.05D, -1.0D, 1.0D);
        } else if (upComponent < 0.0D && off < Math.toRadians(35.0D) && Math.abs(rightComponent) < -upComponent) {
            // Target moderately below the nose: push toward it and level the wings instead of
            // rolling inverted.
            pitch = Mth.clamp(upComponent * 5.0D, -0.8D, 0.0D);
            yaw = Mth.clamp(rightComponent * 4.0D, -1.0D, 1.0D);
            roll = Mth.clamp(-bank * 2.0D + rightComponent * 2.0D, -1.0D, 1.0D);
        } else {
            // Roll the target into the pitch plane, pulling in proportion to how well aligned it is.
            double rollError = Math.atan2(rightComponent, upComponent);
            // Near the tail axis, atan2 would swap sides from tick to tick.
            if (fwd < -0.6D && Math.sqrt(rightComponent * rightComponent + upComponent * upComponent) < 0.4D) {
                // Target almost straight behind: commit to a steep bank on the current side
                // instead of flickering between sides.
                double side = bank >= 0.0D ? 1.0D : -1.0D;
                rollError = side * Math.toRadians(80.0D) - bank;
            }
            roll = Mth.clamp(rollError * 2.0D - s.rollRate * 0.04D, -1.0D, 1.0D);
            double alignment = Math.cos(rollError);
            // Pull only when the target is in the upper half after rolling. cos² halves the pull
            // at a 45° roll error; otherwise a token 0.05 is used.
            pitch = alignment > 0.0D ? Mth.clamp(0.3D + off * 1.8D, 0.0D, 1.0D) * alignment * alignment : 0.05D;
            // Command only a fraction of the yaw error; the bank does most of the turning.
            yaw = Mth.clamp(rightComponent * 1.5D, -1.0D, 1.0D) * 0.4D;
        }

        // Keep the commanded turn inside the g limit at the current speed and control authority.
        double authority = FlightPhysics.controlAuthority(s.speed(), p) * p.style().rateScale();
        double maxPitchRate = p.pitchRate() * authority;
        // Guards the divisions at near-zero speed or authority.
        if (s.speed() > 0.05D && maxPitchRate > 1.0e-6D) {
            double gCap = gLimit * p.gravity();
            double maxTurn = Math.toDegrees(gCap / s.speed());
            double maxInput = maxTurn / maxPitchRate;
            // Push is allowed only 60% of the g-limited pull.
            pitch = Mth.clamp(pitch, -maxInput * 0.6D, maxInput);
        }
        if (stallProtection) {
            // Pitch is capped at 0.15 + 0.85·energy, so at zero energy the pull is held to 0.15.
            pitch = Math.min(pitch, 0.15D + 0.85D * energy);
        }
        // The g cap can allow more than ±1, hence the final clamp. Throttle and flags are left to
        // the caller.
        return new FlightInput((float) Mth.clamp(pitch, -1.0D, 1.0D),
                (float) roll, (float) yaw, false, false, false);
    }
}
