package com.oblenix.flight;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Helicopter flight — separate from {@link FlightPhysics}'s airplane model.
 *
 * <p>There is no stall speed and no lift gated by airflow. The rotor produces thrust along the
 * airframe's up axis at {@code throttle × maxThrust}, where {@code maxThrust} grows with ground
 * effect near the ground and with translational lift at speed.</p>
 *
 * <ul>
 *   <li>Pitch and roll input command a target nose attitude and bank, which the airframe eases
 *       toward. Because the rotor thrust follows the body, tilting turns lift into horizontal
 *       speed.</li>
 *   <li>Yaw rate scales with the power the rotor is making, not with airspeed; banking adds a
 *       coordinated turn.</li>
 *   <li>The collective is rate-limited toward the thrust needed for the commanded climb or
 *       descent.</li>
 * </ul>
 */
public final class HeliPhysics {
    private HeliPhysics() {
    }

    /** Max thrust as a multiple of gravity, before ground effect and translational lift. */
    private static final double MAX_THRUST_G = 1.4D;
    /** Attitude commanded at full pitch and roll input, in degrees. */
    private static final double MAX_PITCH = 28.0D;
    /**
     * Bank commanded at full roll input, in degrees.
     */
    private static final double MAX_BANK = 35.0D;
    /** Yaw authority scales with the power fraction — not airflow. */
    private static final double YAW_RATE = 3.2D;

    /** Base rate of the collective; it moves at up to three times this per tick. */
    private static final float COLLECTIVE_RATE = 0.012F;

    /** Vertical speed commanded while holding the collective keys. */
    private static final double CLIMB_RATE = 0.28D;
    /**
     * Magnitude of the descent speed; it is applied negated.
     */
    private static final double DESCENT_RATE = 0.22D;

    /**
     * Advances one tick, mutating s in place. heightAboveGround only feeds ground effect.
     */
    public static void step(FlightState s, FlightInput in, FlightParams p, double heightAboveGround) {
        double gravity = p.gravity();
        // With the engine off, power is 0, so maxThrust and the collective target both go to 0.
        double power = s.engineRunning ? Mth.clamp(s.powerFactor, 0.0F, 1.0F) : 0.0D;
        float bodyYaw = AircraftMath.yawDegrees(s.orientation);

        // -- Attitude: commanded, not torqued. On the ground pitch is limited and bank held level.
        double targetPitch = in.pitch() * MAX_PITCH * (s.onGround ? 0.15D : 1.0D);
        // On the ground bank is held level and pitch is cut to 15%. Full pitch input asks for only
        // 28 × 0.15 = 4.2°.
        double targetRoll = in.roll() * MAX_BANK * (s.onGround ? 0.0D : 1.0D);
        // First-order lag closing 7% of the gap per tick. From level to a 28° target, the first
        // tick moves 1.96°.
        s.trim += (targetPitch - s.trim) * 0.07D;
        s.heel += (targetRoll - s.heel) * 0.07D;

        // -- Orientation: commanded yaw, plus the coordinated turn the bank itself makes. --------
        Vec3 v = s.velocity;
        double horizontalSpeed = Math.sqrt(v.x * v.x + v.z * v.z);
        // The sign opposes the bank, and the effect saturates at 0.4 horizontal speed. A 35° bank
        // at speed gives -1.575° of yaw per tick.
        double coordinatedYaw = s.onGround ? 0.0D : -s.heel * 0.045D * Math.min(1.0D, horizontalSpeed / 0.4D);
        // Yaw authority never drops below 20% of full, so an unpowered rotor still yaws at 0.64
        // per tick.
        double yawTarget = in.yaw() * YAW_RATE * Math.max(0.2D, power) + coordinatedYaw;
        s.yawRate += (yawTarget - s.yawRate) * 0.20D;
        bodyYaw += (float) s.yawRate;
        // Orientation is rebuilt from heading, trim and heel every tick. Any other pitch or roll
        // applied to it between ticks does not persist; only trim and heel carry over.
        s.orientation.set(AircraftMath.fromYaw(bodyYaw))
                .rotateX((float) Math.toRadians(-s.trim))
                .rotateZ((float) Math.toRadians(s.heel))
                .normalize();

        Vector3f up = AircraftMath.up(s.orientation);

        // -- Thrust availability: ground effect and translational lift each add a bonus. --------
        double groundEffect = 1.0D + 0.15D * Mth.clamp(1.0D - heightAboveGround / 6.0D, 0.0D, 1.0D);
        // Up to +12%, reached at 0.6 horizontal speed.
        double translational = 1.0D + 0.12D * Math.min(1.0D, horizontalSpeed / 0.6D);
        // Example: full power, resting on the ground and stationary gives 1.4 × 1.15 = 1.61 g.
        double maxThrust = MAX_THRUST_G * gravity * power * groundEffect * translational;

        // -- Lift demand: hold the climb state, or the hover balance when nothing is held. ---------
        double climbCommand = in.throttleUp() ? CLIMB_RATE : in.throttleDown() ? -DESCENT_RATE : 0.0D;
        double demand;
        if (s.onGround && !in.throttleUp()) {
            // On the ground without the collective up: ask for half the hover thrust.
            demand = gravity * 0.5D;
        } else {
            // Command a vertical-speed change, then ask for the lift that produces it.
            double verticalGoal = climbCommand - v.y * 0.94D;
            double accel = gravity + verticalGoal * 0.3D;
            // Only the rotor's vertical component lifts, so tilting asks for more thrust.
            demand = accel / Math.max(0.35D, up.y());
        }
        double aimedThrust = Mth.clamp(demand, 0.0D, maxThrust);
        // Guards the division when there is no power.
        float target = maxThrust > 1.0e-6D ? (float) (aimedThrust / maxThrust) : 0.0F;
        // The collective moves at most 0.036 per tick, so idle to full takes about 28 ticks.
        s.throttle += Mth.clamp(target - s.throttle, -COLLECTIVE_RATE * 3.0F, COLLECTIVE_RATE * 3.0F);
        double thrust = s.throttle * maxThrust;

        // -- Integrate, with translational and vertical drag. ---
        v = v.add(up.x() * thrust, up.y() * thrust - gravity, up.z() * thrust);
        // Per tick, horizontal drag is 1.8% and vertical drag is 6%.
        v = new Vec3(v.x * 0.982D, v.y * 0.94D, v.z * 0.982D);
        // Grounded and under-powered: upward speed is dropped and horizontal speed halved each
        // tick.
        if (s.onGround && thrust < gravity) {
            v = new Vec3(v.x * 0.5D, Math.min(0.0D, v.y), v.z * 0.5D);
        }
        s.velocity = v;

        // No jets on a helicopter: these are owned by the jet path.
        s.afterburnerLit = false;
        s.braking = false;
        // Parked needs the collective below 30% and near-zero horizontal speed while on the
        // ground.
        s.parked = s.onGround && s.throttle < 0.30F && horizontalSpeed < 0.02D;
        s.stalled = false;
        // Load factor: rotor thrust in units of gravity.
        s.gLoad = Math.max(0.0D, thrust / gravity);
        s.angleOfAttackDegrees = 0.0D;
        s.turnAngleDegrees = Math.abs(s.yawRate);
        s.pitchRate = 0.0D;
        s.rollRate = 0.0D;
    }
}
