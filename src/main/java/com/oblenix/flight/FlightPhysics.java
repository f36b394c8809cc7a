package com.oblenix.flight;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Stateless per-tick physics. Reads current input + parameters, mutates a
 * {@link FlightState} in place.
 *
 * <h2>Force model</h2>
 * <ul>
 *   <li><b>Thrust</b> acts along the body forward axis.</li>
 *   <li><b>Aerodynamic drag</b> follows {@code D = k · v²}. The parasitic
 *       coefficient is chosen so thrust balances drag at
 *       {@link FlightParams#maxSpeed}; gear-down raises the coefficient so
 *       the gear-down balance is {@link FlightParams#landingMaxSpeed}.</li>
 *   <li><b>Gravity</b> is offset by lift along the body up axis, growing with
 *       the square of forward speed up to full weight.</li>
 * </ul>
 */
public final class FlightPhysics {

    /** Thrust fraction at zero throttle. */
    private static final double IDLE_THRUST = 0.06;

    /** Maximum nose-up pitch while on the ground. */
    private static final double MAX_GROUND_PITCH_RAD = Math.toRadians(13.0);

    /** Throttle at or below which the ground brakes engage automatically. */
    public static final float AUTO_BRAKE_THROTTLE = 0.05F;
    private static final double PARKING_HOLD_SPEED = 0.03;

    /** Per-tick deceleration while the arrestor hook is down. */
    public static final double ARREST_DECELERATION = 0.05;
    /** Per-tick deceleration once the arrestor wire is caught. */
    public static final double WIRE_DECELERATION = 0.10;

    /** Catapult acceleration used when the stroke has none configured. */
    public static final double CATAPULT_ACCELERATION = 0.04;

    private FlightPhysics() {}

    /** Advance one simulation tick. */
    public static void step(FlightState s, FlightInput in, FlightParams p) {
        // Throttle runs first so afterburnerLit and braking are current for the force step.
        // Rotation runs before forces so thrust, lift and the velocity alignment use this tick's
        // attitude.
        updateThrottle(s, in, p);
        rotate(s, in, p);
        integrateForces(s, p);
    }

    // ------------------------------------------------------------------------
    // Throttle & braking
    // ------------------------------------------------------------------------

    private static void updateThrottle(FlightState s, FlightInput in, FlightParams p) {
        // This is a per-tick step. The default 0.02 takes 50 ticks from idle to full.
        float rate = (float) p.throttleRate();
        if (in.throttleUp())   s.throttle = Math.min(1f, s.throttle + rate);
        if (in.throttleDown()) s.throttle = Math.max(0f, s.throttle - rate);

        boolean canBurn = s.engineRunning && s.powerFactor > 0.05F;
        // The afterburner spools the throttle three times faster, and throttle-down cancels it.
        if (in.afterburner() && canBurn && !in.throttleDown()) {
            s.throttle = Math.min(1f, s.throttle + rate * 3f);
        }
        // The afterburner lights only at 0.95 throttle or above. From idle at the default rate
        // that takes about 16 ticks of holding it.
        s.afterburnerLit = in.afterburner() && canBurn && s.throttle >= 0.95F;

        if (s.onGround) {
            // On the ground the brakes engage at idle throttle, with the engine
            // off or without power, or while throttle-down is held.
            s.braking = s.throttle <= AUTO_BRAKE_THROTTLE || !s.engineRunning
                    || s.powerFactor <= 0f || in.throttleDown();
        } else {
            // In the air, braking (the air brake) needs throttle-down held at zero throttle.
            s.braking = in.throttleDown() && s.throttle <= 0.001F;
        }
    }

    // ------------------------------------------------------------------------
    // Rotational kinematics
    // ------------------------------------------------------------------------

    private static void rotate(FlightState s, FlightInput in, FlightParams p) {
        Quaternionf q = s.orientation;
        double speed = s.speed();
        double auth = controlAuthority(speed, p);

        Vector3f f = AircraftMath.forward(q);
        double forwardSpeed = s.velocity.x * f.x + s.velocity.y * f.y + s.velocity.z * f.z;

        // Stall depends on speed alone, not on attitude.
        s.stalled = !s.onGround && speed < p.stallSpeed();

        // Each axis rate eases toward its target by the response factor; the
        // ground uses a higher minimum response.
        double response = p.controlResponse();
        double yawTarget;
        double rollTarget;
        double pitchTarget;
        if (s.onGround) {
            // Nose-wheel steering from rudder and lateral stick combined;
            // locked while parked or on the catapult.
            double steer = (s.parked || s.catapultHold || s.catapultStroke)
                    ? 0.0 : clamp(in.yaw() + in.roll(), -1.0, 1.0);
            // Steering rate at a standstill, shrinking as ground speed rises.
            double steerRate = 2.6 / (1.0 + speed * 1.4);
            // At a standstill the steering rate is 2.6 °/tick; at speed 1.0 it is about 1.08. The
            // larger of this and the authority-scaled yaw rate is used.
            yawTarget = steer * Math.max(steerRate, p.yawRate() * auth);
            rollTarget = 0.0;
            if (s.catapultHold || s.catapultStroke) {
                // The catapult keeps the nose level.
                pitchTarget = 0.0;
            } else if (forwardSpeed >= p.takeoffSpeed() * 0.85 || in.pitch() < 0.0F) {
                // Rotation: near flying speed pulling back lifts the nose;
                // nosing down is always honoured.
                pitchTarget = in.pitch() * p.pitchRate() * 0.55;
            } else {
                pitchTarget = 0.0;
            }
            response = Math.max(response, 0.35);
        } else {
            pitchTarget = in.pitch() * p.pitchRate() * auth;
            rollTarget = in.roll() * p.rollRate() * auth;
            // Yaw keeps at least 35% authority even at very low speed.
            yawTarget = in.yaw() * p.yawRate() * Math.max(auth, 0.35);

            // Aircraft personality: control feel
            FlightStyle style = p.style();
            pitchTarget *= style.rateScale();
            rollTarget  *= style.rateScale();
            yawTarget   *= style.rateScale();
            // The cap at 1 keeps a rate from overshooting its target.
            response = Math.min(1.0, response * style.responseScale());

            // Supersonic pitch authority drop
            if (speed > p.supersonicSpeed()) {
                pitchTarget *= 0.85;
            }

            // Gear-down handling penalty
            if (s.gearExtension > 0.5F) {
                rollTarget *= 0.6;
                pitchTarget *= 0.8;
            }
        }

        // Each rate closes a fixed fraction of its gap every tick. At the default 0.18 it closes
        // 18% of the remaining difference.
        s.pitchRate += (pitchTarget - s.pitchRate) * response;
        s.rollRate += (rollTarget - s.rollRate) * response;
        s.yawRate += (yawTarget - s.yawRate) * response;

        // Stall departure: below stall speed a wing drops toward the current
        // yaw direction, harder for more severe stall styles.
        if (s.stalled && p.style().stallSeverity() > 1.5) {
            // Only styles with severity above 1.5 depart. At severity 2.0 and half the stall
            // speed, 0.5 × 1.6 × 0.5 adds 0.4 °/tick each tick. A zero yaw rate drops the wing in
            // the positive direction.
            double drop = (p.style().stallSeverity() - 1.5) * 1.6 * AircraftMath.clamp01(1.0 - speed / p.stallSpeed());
            s.rollRate += (s.yawRate >= 0 ? 1.0 : -1.0) * drop;
        }

        // Body-relative integration: pitch about local X, roll about local Z,
        // yaw about local Y.
        q.rotateX((float) Math.toRadians(-s.pitchRate));
        // These body rotations do not commute. Reordering them changes the attitude under combined
        // inputs.
        q.rotateZ((float) Math.toRadians(s.rollRate));
        q.rotateY((float) Math.toRadians(-s.yawRate));

        // Bank and pitch are read after this tick's rotations.
        double bank = AircraftMath.bankRadians(q);
        double pitch = AircraftMath.pitchRadians(q);

        if (!s.onGround) {
            // Coordinated turn: bank yaws the nose toward the low wing, scaled
            // by control authority and airspeed.
            double coordination = -Math.sin(bank) * 1.15 * auth * Math.cos(pitch)
                    * AircraftMath.clamp01(speed / p.stallSpeed());
            // rotateLocalY pre-multiplies, so this yaw is about the world vertical and not the
            // banked body axis. At 30° bank, full authority and level flight it is about -0.575
            // °/tick.
            q.rotateLocalY((float) Math.toRadians(coordination));

            // With roll released and bank under 70 degrees, ease the wings back
            // toward level; gear down levels faster.
            if (Math.abs(in.roll()) < 0.05F && Math.abs(bank) < Math.toRadians(70.0)) {
                double leveling = s.gearExtension > 0.5F ? 0.05 : 0.012;
                leveling *= p.style().stabilityAssist();
                // This removes 1.2% of bank per tick, or 5% with the gear down, scaled by
                // stabilityAssist. Banks of 70° or more are left alone.
                q.rotateZ((float) (-bank * leveling));
            }
            // Weathervane the nose toward the flight path, strongly when stalled.
            if (speed > 0.05) {
                Vector3f flow = new Vector3f(
                        (float) (s.velocity.x / speed),
                        (float) (s.velocity.y / speed),
                        (float) (s.velocity.z / speed));
                Vector3f nose = AircraftMath.forward(q);
                // When stalled at half the stall speed with severity 1, the nose turns 11% of the
                // way to the flow each tick; otherwise it turns 0.8%.
                double weight = s.stalled
                        ? (0.05 + 0.12 * (1.0 - speed / p.stallSpeed())) * p.style().stallSeverity()
                        : 0.008;
                Quaternionf toFlow = new Quaternionf().rotationTo(nose, flow);
                Quaternionf partial = new Quaternionf().slerp(toFlow, (float) weight);
                // Pre-multiplying applies the correction in the world frame, where nose and flow
                // are expressed.
                q.premul(partial);
            }
        } else {
            // Level the wings on the ground.
            q.rotateZ((float) (-bank * 0.5));

            // Cap nose-up pitch on the ground and ease a nose-down attitude
            // back toward level.
            if (pitch > MAX_GROUND_PITCH_RAD) {
                // Rotating back by the excess pins pitch at the cap. Any nose-up rate is dropped
                // so it cannot push past the cap again next tick.
                q.rotateX((float) (pitch - MAX_GROUND_PITCH_RAD));
                s.pitchRate = Math.min(s.pitchRate, 0.0);
            } else if (pitch < 0.0) {
                // A nose-down attitude recovers by 35% of its angle per tick, and the nose-down
                // rate is cleared.
                q.rotateX((float) (pitch * 0.35));
                s.pitchRate = Math.max(s.pitchRate, 0.0);
            }

            double rest = restPitchRadians(s, p);
            double nowPitch = AircraftMath.pitchRadians(q);
            // Settle the nose back up to the rest pitch unless the pilot is
            // pushing it down.
            if (rest > 0.0 && nowPitch < rest && in.pitch() >= 0.0F) {
                // The nose closes 25% of the gap to the rest pitch per tick.
                q.rotateX((float) (-(rest - nowPitch) * 0.25));
            }
        }

        // This removes the length drift that repeated rotations build up, which would otherwise
        // scale the forward and up vectors.
        q.normalize();
    }

    // ------------------------------------------------------------------------
    // Linear kinematics
    // ------------------------------------------------------------------------

    private static void integrateForces(FlightState s, FlightParams p) {
        Quaternionf q = s.orientation;
        Vector3f f = AircraftMath.forward(q);
        Vector3f u = AircraftMath.up(q);

        Vec3 v = s.velocity;
        double speed = v.length();
        double forwardSpeed = v.x * f.x + v.y * f.y + v.z * f.z;
        // The start-of-tick velocity is kept for the load-factor calculation at the end.
        Vec3 before = v;

        // --- Engine thrust ---
        double thrust = 0.0;
        if (s.engineRunning) {
            double military = p.thrust() * s.powerFactor;
            // Throttle 0 gives 6% of military thrust and 1 gives 100%; 0.5 gives 53%.
            double throttle = IDLE_THRUST + (1.0 - IDLE_THRUST) * s.throttle;
            thrust = military * throttle;
            if (s.afterburnerLit) {
                double extra = military * (p.afterburnerThrustMultiplier() - 1.0);
                // A lit afterburner replaces the throttle mapping. The extra thrust fades to zero
                // over the last 3% below afterburnerMaxSpeed, which is 3.88 to 4.0 with the
                // defaults.
                double fade = AircraftMath.clamp01((p.afterburnerMaxSpeed() - forwardSpeed) / (p.afterburnerMaxSpeed() * 0.03));
                thrust = military + extra * fade;
            }
            // Extra thrust at low speed, fading out by a speed of 0.9.
            double boost = 1.0 + (p.lowSpeedThrustBoost() - 1.0) *
                    AircraftMath.clamp01(1.0 - speed / 0.90);
            thrust *= boost;
        }

        Vec3 acc = new Vec3(f.x * thrust, f.y * thrust, f.z * thrust);

        // --- Drag (constant-coefficient: D = k·v²) ---
        if (speed > 1e-5) {
            double k = p.parasiticDragCoefficient();
            if (!s.onGround) {
                // Gear drag and the air brake apply only in the air. On the ground, rolling
                // friction and the wheel brakes slow the aircraft instead.
                k += p.gearDragCoefficient() * s.gearExtension;
                if (s.braking) {
                    k += p.parasiticDragCoefficient() * 1.5; // air brake
                }
            }
            double drag = k * speed * speed;
            // The drag magnitude is applied opposite the velocity direction.
            acc = acc.subtract(v.scale(drag / speed));
        }

        // --- Constant gravity ---
        acc = acc.add(0.0, -p.gravity(), 0.0);

        // --- Wing lift ---
        // Lift along the body up axis grows with the square of forward speed,
        // fully supporting weight at stall speed (takeoff speed on the ground).
        if (forwardSpeed > 0) {
            double reference = s.onGround ? p.takeoffSpeed() : p.stallSpeed();
            double ratio = forwardSpeed / reference;
            // Lift is capped at the full weight; at half the reference speed it supports 25%. It
            // acts along body up, so banking reduces its vertical share.
            double lift = p.gravity() * Math.min(1.0, ratio * ratio);
            acc = acc.add(u.x * lift, u.y * lift, u.z * lift);
        }

        v = v.add(acc);
        if (s.catapultStroke) {
            // During the stroke, vertical speed stays at -0.02 or lower, keeping the aircraft
            // pressed to the deck.
            v = new Vec3(v.x, Math.min(v.y, -0.02), v.z);
        }

        // While rolling on the wheels, keep vertical speed out of the
        // direction alignment below and restore it afterwards.
        double rest = restPitchRadians(s, p);
        // Up to 2° above the rest pitch counts as rolling; a higher nose counts as rotating for
        // takeoff.
        boolean rollingOnWheels = s.onGround && AircraftMath.pitchRadians(q) <= rest + Math.toRadians(2.0);
        double wheelVertical = v.y;
        if (rollingOnWheels) {
            // Zeroing the vertical part confines the alignment below to horizontal velocity;
            // wheelVertical is restored afterwards.
            v = new Vec3(v.x, 0.0, v.z);
        }
        speed = v.length();
        s.turnAngleDegrees = 0.0;
        s.angleOfAttackDegrees = 0.0;
        if (speed > 1.0e-4) {
            Vec3 dir = v.scale(1.0 / speed);
            Vec3 target;
            double bite;
            if (s.onGround) {
                // On the ground the velocity is pulled strongly toward the
                // heading: the body axis once the nose is raised, otherwise
                // its horizontal projection.
                double pitch = AircraftMath.pitchRadians(q);
                if (pitch > rest + Math.toRadians(2.0)) {
                    target = new Vec3(f.x, f.y, f.z);
                } else {
                    Vec3 flat = new Vec3(f.x, 0.0, f.z);
                    // If the nose points nearly straight up or down, the flat projection vanishes
                    // and the current direction is kept.
                    target = flat.lengthSqr() > 1.0e-6 ? flat.normalize() : dir;
                }
                // On the ground the velocity moves 60% of the way toward the heading each tick.
                bite = 0.60;
                if (dir.dot(target) < 0.0) {
                    // When rolling backward, the target flips so reversing does not snap the
                    // velocity forward.
                    target = target.scale(-1.0); // rolling backward keeps the wheel axis
                }
            } else {
                target = new Vec3(f.x, f.y, f.z); // kinematic state is the 3-D body axis
                // Bite is 0 up to speed 0.15 and reaches the full 0.22 at 0.15 + 1.1 × stallSpeed,
                // which is about 1.085 with the defaults.
                bite = 0.22 * AircraftMath.clamp01((speed - 0.15) / (p.stallSpeed() * 1.1));
                bite *= p.style().turnBite();
                // A stall at severity 2 scales bite by 0.2; severities of 0.4 or less leave it
                // unchanged.
                if (s.stalled) bite *= Math.min(1.0, 0.4 / Math.max(0.05, p.style().stallSeverity()));
            }
            double cos = Math.max(-1.0, Math.min(1.0, dir.dot(new Vec3(f.x, f.y, f.z))));
            // The angle of attack uses the pre-alignment direction and lies in 0 to 180°.
            s.angleOfAttackDegrees = Math.toDegrees(Math.acos(cos));
            Vec3 newDir = dir.add(target.subtract(dir).scale(bite));
            // If target is opposite the current direction, newDir can shrink to nearly zero; the
            // velocity is then left unchanged.
            if (newDir.lengthSqr() > 1.0e-8) {
                newDir = newDir.normalize();
                double turned = Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0, dir.dot(newDir)))));
                s.turnAngleDegrees = turned;
                if (!s.onGround) {
                    // Turning the velocity vector costs energy, more so at
                    // higher speed.
                    double loss = p.drag() * turned * 0.6 * (0.5 + 0.5 * speed / p.maxSpeed())
                            * p.style().energyBleed();
                    speed = Math.max(0.0, speed - loss);
                }
                v = newDir.scale(speed);
            }
        }
        if (rollingOnWheels) {
            v = new Vec3(v.x, wheelVertical, v.z);
        }
        // These flags are cleared every tick and set again only by the branches below.
        s.parked = false;
        s.arrested = false;

        // A caught wire in the air slows the aircraft horizontally and pulls
        // it down onto the deck.
        if (s.wireCaught && !s.onGround) {
            double horizontal = Math.sqrt(v.x * v.x + v.z * v.z);
            // With horizontal speed 0.5, 0.4 is kept (ratio 0.8). At 0.1 or below, horizontal
            // motion stops.
            double keep = horizontal > 1.0e-6
                    ? Math.max(0.0, horizontal - WIRE_DECELERATION) / horizontal : 0.0;
            // Vertical speed is held at -0.08 or lower.
            v = new Vec3(v.x * keep, Math.min(v.y, -0.08), v.z * keep);
            s.arrested = horizontal > 0.03;
        }

        // --- Ground rolling resistance & brakes ---
        if (s.onGround) {
            // Split ground velocity into the part along the heading and the
            // sideways part.
            Vec3 flat = new Vec3(f.x, 0.0, f.z);
            if (flat.lengthSqr() > 1e-6) {
                flat = flat.normalize();
                double along = v.x * flat.x + v.z * flat.z;
                double sideX = v.x - flat.x * along;
                double sideZ = v.z - flat.z * along;

                // Rolling friction, heavier with the gear up.
                double friction = p.groundFriction();
                if (s.gearExtension < 0.5F) {
                    friction += 0.06;
                }
                along *= 1.0 - friction;

                boolean hold = false;
                if (s.catapultStroke) {
                    // Catapult stroke pushes along the deck with its configured
                    // acceleration, or the default.
                    along += s.catapultAcceleration > 0.0 ? s.catapultAcceleration : CATAPULT_ACCELERATION;
                } else if (s.catapultHold) {
                    along = 0.0; hold = true;
                }
                if (s.hookDown || s.wireCaught) {
                    double deceleration = s.wireCaught ? WIRE_DECELERATION : ARREST_DECELERATION;
                    s.arrested = Math.abs(along) > 0.03;
                    // Deceleration stops at zero and never reverses the motion.
                    along = Math.abs(along) <= deceleration ? 0.0
                            : along - Math.signum(along) * deceleration;
                    // The hook's result replaces the catapult hold flag.
                    hold = Math.abs(along) < 0.03; // parked only once the hook stops it
                }

                // --- Wheel brakes / effective stop ---
                if (s.braking && !hold && !s.catapultStroke) {
                    // Braking scales with speed plus a 0.2 floor, so it still bites near a stop.
                    // With the default 0.035 it never exceeds 0.035 per tick.
                    double brake = p.brakeStrength() * Math.min(1.0, Math.abs(along) + 0.2);
                    along = Math.abs(along) <= brake ? 0.0 : along - Math.signum(along) * brake;
                    hold = Math.abs(along) < 0.03;
                }
                // At zero throttle, creep below 0.004 stops entirely.
                if (hold || (s.throttle <= 0.001F && Math.abs(along) < 0.004)) {
                    along = 0.0;
                }
                // Sideways slip is mostly damped, fully while holding.
                double sideKeep = hold ? 0.0 : 0.20;

                v = new Vec3(flat.x * along + sideX * sideKeep, v.y,
                             flat.z * along + sideZ * sideKeep);
                s.parked = hold;
            }
        }
        double scale = p.gravity();
        // Adding gravity back leaves only the non-gravitational acceleration. Lift exactly
        // balancing weight reads 1 g.
        Vec3 aeroAcc = v.subtract(before).add(0.0, p.gravity(), 0.0);
        s.gLoad = s.onGround ? 1.0 : aeroAcc.length() / scale;
        // Load factor along the body up axis; always 1g on the ground.
        s.normalG = s.onGround ? 1.0
                : AircraftMath.toVec3(AircraftMath.up(s.orientation)).dot(aeroAcc) / scale;
        s.velocity = v;
    }

    // ------------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------------

    /**
     * 0.08 at or below a speed of 0.15, easing up to 1.0 at the optimal speed
     * and rising slightly beyond it.
     */
    public static double controlAuthority(double speed, FlightParams p) {
        if (speed <= 0.15) return 0.08;
        // The optimal speed is at least 0.5; with the defaults it is 0.85 × 2.1 = 1.785.
        double optimal = Math.max(p.stallSpeed() * 2.1, 0.50);
        if (speed < optimal) {
            return 0.08 + 0.92 * AircraftMath.smoothstep((speed - 0.15) / (optimal - 0.15));
        }
        // Small bonus above the optimal speed, capped at +0.12.
        return 1.0 + Math.min(0.12, (speed - optimal) * 0.06);
    }

    /**
     * Nose-up rest pitch while on the ground, from
     * {@link FlightParams#tailDraggerPitch}; 0 for a level stance. Eases to
     * zero as speed approaches 60% of takeoff speed.
     */
    public static double restPitchRadians(FlightState s, FlightParams p) {
        // Returns 0 in the air or with a level stance.
        if (p.tailDraggerPitch() <= 0.0 || !s.onGround) {
            return 0.0;
        }
        // For 10° and takeoff speed 1.05, the rest pitch is 5° at speed 0.315 and reaches 0 at
        // 0.63.
        return Math.toRadians(p.tailDraggerPitch())
                * AircraftMath.clamp01(1.0 - s.speed() / (p.takeoffSpeed() * 0.6));
    }

    private static double clamp(double v, double min, double max) {
        // NaN fails both comparisons and is returned unchanged.
        return v < min ? min : (v > max ? max : v);
    }

}
