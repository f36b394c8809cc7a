/*
 * Runs one AI jet's per-tick decisions and turns them into a Command of stick, throttle, weapon,
 * flare and despawn flags. tick() counts down cooldowns, refreshes the target every 20 ticks
 * through findTarget, and watches for missiles aimed at the jet, firing flares after a skill-based
 * delay. It then picks a phase in fixed priority (egress, defend, extend, engage, then patrol or
 * inbound) and builds a desired world direction for it, which avoidTerrain adjusts and steer turns
 * into stick deflections. Hostile pilots hunt players and escortees near their home block, while
 * wingmen (a leader is set) hold formation and fight airborne hostile aircraft. The counters live
 * in fields, so tick must run once per game tick on each instance.
 */
package com.oblenix.ai;

import com.oblenix.block.entity.TacticalRadioBlockEntity;
import com.oblenix.config.F22Config;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.entity.projectile.MissileEntity;
import com.oblenix.flight.AircraftMath;
import com.oblenix.flight.FlightInput;
import com.oblenix.flight.FlightParams;
import com.oblenix.flight.FlightState;
import com.oblenix.mission.Missions;
import com.oblenix.weapon.MissileType;
import com.oblenix.weapon.WeaponType;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;

/** AI pilot for hostile jets and allied wingmen. Skill is rolled per instance. */
public final class EnemyPilot {

    /**
     * Upper bound on player distance in findTarget and the base range passed to
     * radarDetectionRange.
     */
    public static final double RADAR_RANGE = 900;
    /**
     * Players on foot within this distance of home become targets, and grounded aircraft farther
     * than three times it are ignored.
     */
    public static final double RADIO_DANGER_RADIUS = 40;
    public static final double PATROL_RADIUS = 150;
    public static final double PATROL_HEIGHT = 110;
    public static final double MIN_ALTITUDE = 40;
    public static final double DESPAWN_DISTANCE = 850;
    /**
     * 9600 ticks, after which a hostile pilot egresses.
     */
    private static final int MAX_PATROL_TICKS = 20 * 480;

    private final BlockPos home;
    private final RandomSource random;
    /**
     * Rolled in [0.45, 0.95) and set to 1 by makeAce; it shortens flare reaction and tightens gun
     * aim tolerance.
     */
    private float skill;
    private Phase phase = Phase.INBOUND;
    private int ticks;
    /**
     * Entity id, with -1 for none; it is resolved again every tick, so a stale id just yields no
     * target.
     */
    private int targetId = -1;
    /**
     * Starts at 0, so the first tick runs a target search.
     */
    private int retargetTicks;
    /**
     * Delays the first missile shot by 120 ticks.
     */
    private int missileCooldown = 120;
    /**
     * burstTicks counts consecutive firing ticks, and burstPause holds fire between bursts.
     */
    private int burstTicks;
    private int burstPause;
    /**
     * threatId is the missile already reacted to; threatReaction counts down to the flare release
     * and is not positive when idle.
     */
    private int threatId = -1;
    private int threatReaction = -1;
    /**
     * Set to 50 when flares fire; the pilot stays in DEFEND while it is above zero.
     */
    private int defendTicks;
    /**
     * +1 or -1, choosing which side the DEFEND break turns to.
     */
    private double breakSide = 1;
    private int extendTicks;
    /**
     * Consecutive ticks with nobody nearby; past 100 the pilot asks to despawn.
     */
    private int lonelyTicks;
    /** True while pulling off a ground target to set up the next gun pass. */
    private boolean strafeSetup;

    /** Wingman configuration set by {@link #wingman}. */
    @Nullable private java.util.UUID leader;
    /**
     * 0 takes the left station, any other value the right, sitting 6 blocks farther back per slot
     * number.
     */
    private int slot;
    public enum Phase { INBOUND, PATROL, ENGAGE, EXTEND, DEFEND, EGRESS }

    /** Control output plus weapon intent this tick. */
    public record Command(FlightInput input, boolean trigger, @Nullable WeaponType weapon,
                          boolean flares, boolean despawn) {}

    public EnemyPilot(BlockPos home, RandomSource random) {
        this.home = home.immutable();
        this.random = random;
        // skill = 0.45 plus up to 0.5.
        this.skill = 0.45f + random.nextFloat() * 0.5f;
    }

    /**
     * Wingman factory: an allied pilot flying formation on {@code leader} in {@code slot}
     * (0 = left, otherwise right). It targets airborne hostiles instead of hunting players.
     */
    public static EnemyPilot wingman(java.util.UUID leader, int slot, BlockPos home, RandomSource random) {
        EnemyPilot pilot = new EnemyPilot(home, random);
        pilot.leader = leader;
        pilot.slot = slot;
        // Starting in PATROL skips INBOUND and sends the wingman straight into the formation
        // branch.
        pilot.phase = Phase.PATROL;
        return pilot;
    }

    public boolean isAlly() {
        return leader != null;
    }

    /** The leader's aircraft, resolved fresh each call; null if the leader is absent or not flying one. */
    @Nullable
    private AircraftEntity leaderAircraft(ServerLevel level) {
        Player leaderPlayer = leader != null ? level.getPlayerByUUID(leader) : null;
        return leaderPlayer != null && leaderPlayer.getVehicle() instanceof AircraftEntity a ? a : null;
    }

    /** Station beside and behind the leader, shifted ahead by the leader's velocity. */
    private Vec3 formationSlot(AircraftEntity lead) {
        // Lateral offset of 14 on the slot's side and 12 + 6 * slot behind, in the leader's body
        // frame; slot 1 gives 14 across and 18 back.
        Vec3 offset = AircraftMath.localToWorld(lead.flight().orientation,
                slot == 0 ? -14 : 14, 0, -12 - slot * 6);
        Vec3 leadPos = lead.position().add(0, lead.cgHeight(), 0);
        // Adding ten ticks of leader velocity puts the station ahead of the leader's current spot,
        // so the wingman leads its motion instead of trailing it.
        return leadPos.add(offset).add(lead.measuredVelocity().scale(10));
    }

    public BlockPos home() {
        return home;
    }

    public Phase phase() {
        return phase;
    }

    /** Full decision step: state transitions, targeting, weapons, and flight stick. */
    public Command tick(AircraftEntity jet) {
        ServerLevel level = (ServerLevel) jet.level();
        ticks++;
        FlightState s = jet.flight();
        FlightParams p = jet.flightParams();
        Quaternionf q = s.orientation;
        Vec3 pos = jet.position().add(0, jet.cgHeight(), 0);
        Vec3 vel = s.velocity;
        Vec3 forward = AircraftMath.toVec3(AircraftMath.forward(q));

        if (missileCooldown > 0) {
            missileCooldown--;
        }
        // Searches every 20 ticks. Between searches the kept id is still checked every tick below.
        if (--retargetTicks <= 0) {
            retargetTicks = 20;
            Entity found = findTarget(level, jet);
            targetId = found != null ? found.getId() : -1;
        }
        Entity target = targetId >= 0 ? level.getEntity(targetId) : null;
        // An unridden aircraft is dropped as a target unless it is hostile or a mission escortee.
        if (target != null && (!target.isAlive()
                || (target instanceof AircraftEntity t
                    && (t.isDestroyed()
                        || (!t.isVehicle() && !t.isHostile() && t.missionRole() != Missions.Role.ESCORTEE))))) {
            // Target dead, destroyed or abandoned: drop it.
            target = null;
            targetId = -1;
        }

        // Scan for missiles every 4 ticks, or every tick while a threat is tracked
        MissileEntity threat = (ticks % 4 == 0) || threatId >= 0 ? incomingMissile(level, jet) : null;
        boolean flares = false;
        // A newly seen missile sets the reaction delay: skill 0.45 gives 3 + 11 + 0..5 = 14..19
        // ticks, and skill 1 gives 3..8 ticks.
        if (threat != null && threat.getId() != threatId) {
            threatId = threat.getId();
            threatReaction = 3 + Math.round((1 - skill) * 20) + random.nextInt(6);
            breakSide = random.nextBoolean() ? 1 : -1;
        }
        // Flares fire once when the countdown reaches zero, which starts 50 ticks of DEFEND.
        if (threatReaction > 0 && --threatReaction == 0) {
            flares = true;
            defendTicks = 50;
        }
        // The id is cleared only when no missile is seen and no reaction is pending, so the same
        // missile is not reacted to twice.
        if (threat == null && threatReaction <= 0) {
            threatId = -1;
        }

        // Compares squared distance. An ally counts as having company only while its leader is
        // flying an aircraft.
        boolean playersNear = isAlly()
                ? leaderAircraft(level) != null
                : level.players().stream().anyMatch(pl -> !pl.isSpectator()
                && pl.distanceToSqr(jet) < 1806250.0);
        lonelyTicks = playersNear ? 0 : lonelyTicks + 1;
        // A lonely pilot returns a despawn command with neutral input and skips everything else.
        if (lonelyTicks > 100) {
            return new Command(FlightInput.NONE, false, null, false, true);
        }

        // State machine
        if (shouldEgress(level, jet, target)) {
            phase = Phase.EGRESS;
        } else if (defendTicks > 0) {
            defendTicks--;
            phase = Phase.DEFEND;
        } else if (extendTicks > 0) {
            extendTicks--;
            phase = Phase.EXTEND;
        } else if (target != null) {
            phase = Phase.ENGAGE;
        } else if (isAlly() || phase != Phase.INBOUND || horizontalDistance(pos, homeCenter()) < 225) {
            // Allies always patrol, which keeps them in formation on their leader.
            phase = Phase.PATROL;
        }

        boolean afterburner = false;
        boolean throttleDown = false;
        boolean fire = false;
        WeaponType weapon = null;
        TerrainProfile terrainProfile = TerrainProfile.CRUISE;
        Vec3 desired;
        switch (phase) {
            case INBOUND -> {
                Vec3 centre = homeCenter();
                // Heads for home at patrol altitude, using afterburner beyond 400 blocks.
                desired = new Vec3(centre.x - pos.x, patrolY(level) - pos.y, centre.z - pos.z).normalize();
                afterburner = horizontalDistance(pos, centre) > 400;
            }
            case ENGAGE -> {
                Vec3 targetPos = target.getBoundingBox().getCenter();
                Vec3 tVel = target instanceof AircraftEntity t ? t.measuredVelocity() : target.getDeltaMovement();
                Vec3 toTarget = targetPos.subtract(pos);
                double range = toTarget.length();
                // Adding the jet's own speed to muzzle velocity estimates bullet speed. The max(1)
                // keeps the time-of-flight division away from zero.
                double bulletSpeed = F22Config.CANNON_MUZZLE_VELOCITY.get() + vel.length();
                // Time of flight is range / bulletSpeed; at range 300 and speed 30 the lead point
                // is the target moved ten ticks ahead.
                Vec3 lead = targetPos.add(tVel.scale(range / Math.max(1, bulletSpeed)));
                // Close in: fly the gun lead point. Farther out: aim where the target will be in 15 ticks.
                double angleOff = Math.toDegrees(Math.acos(
                        Mth.clamp(forward.dot(lead.subtract(pos).normalize()), -1.0, 1.0)));
                Vec3 aim = range < 200 ? lead : targetPos.add(tVel.scale(15));
                desired = aim.subtract(pos).normalize();
                // Relative velocity along the line of sight; positive when closing.
                double closure = vel.subtract(tVel).dot(toTarget.normalize());
                afterburner = range > 220 || s.speed() < p.maxSpeed() * 0.75;
                throttleDown = range < 45 && closure > 0.9;
                // Ground targets (anything not an airborne aircraft) get strafing passes:
                // a low gun run, then a climbing pull-off away from the target to set up again.
                boolean groundTarget = !(target instanceof AircraftEntity t)
                        || (t.onGround()
                            || targetPos.y - groundHeight(level, targetPos.x, targetPos.z) < 10);
                // A pull-off only applies to ground targets; an airborne target cancels it.
                strafeSetup = strafeSetup && groundTarget;
                if (groundTarget) {
                    double groundDist = horizontalDistance(pos, targetPos);
                    double altAgl = pos.y - targetPos.y;
                    if (strafeSetup) {
                        // The pull-off ends at 240 blocks horizontally, which lets the next steer
                        // turn back toward the target.
                        if (groundDist > STRAFE_SETUP_DISTANCE) {
                            strafeSetup = false; // far enough out to turn in for the next pass
                        }
                        Vec3 away = new Vec3(pos.x - targetPos.x, 0, pos.z - targetPos.z);
                        // Directly over the target there is no away direction, so the pilot keeps
                        // its current heading.
                        if (away.lengthSqr() < 1) {
                            away = new Vec3(forward.x, 0, forward.z);
                        }
                        // Climbs toward 50 blocks above the target at a gain of 1/60; at 20 above,
                        // (50 - 20) / 60 = 0.5 is clamped to 0.45.
                        double climb = Mth.clamp((targetPos.y + STRAFE_HEIGHT - pos.y) / 60, -0.3, 0.45);
                        desired = away.normalize().add(0, climb, 0).normalize();
                        afterburner = s.speed() < p.maxSpeed() * 0.7;
                        throttleDown = false;
                    } else {
                        // The STRAFE profile allows 8 blocks of clearance, so the gun run can go
                        // low without avoidTerrain pulling up.
                        terrainProfile = TerrainProfile.STRAFE;
                        afterburner = false;
                        throttleDown = s.speed() > p.maxSpeed() * 0.95;
                        // The pass ends inside 45 blocks horizontally, or when below 12 blocks
                        // above the target within 110.
                        if (groundDist < 45 || (altAgl < 12 && groundDist < 110)) {
                            // Run complete (or too low/close): leave and set up again.
                            strafeSetup = true;
                        }
                    }
                } else if (range < 25 && angleOff > 50) {
                    extendTicks = 40 + random.nextInt(30); // overshot: extend and re-attack
                }
                // Gun aim tolerance widens as skill drops; ground targets get a longer gun range.
                boolean airTarget = target instanceof AircraftEntity && !groundTarget;
                // Skill 0.45 gives 3.65 degrees and skill 1 gives 2 degrees.
                double tolerance = 2.0 + (1 - skill) * 3;
                double gunRange = groundTarget ? STRAFE_GUN_RANGE : GUN_RANGE;
                // Needs ammo, no pull-off in progress, range and angle inside limits, and a block
                // raytrace with no hit.
                if (jet.getCannonAmmo() > 0 && !strafeSetup && range < gunRange && angleOff < tolerance
                        && clearShot(level, pos, targetPos, jet)) {
                    if (burstPause > 0) {
                        burstPause--;
                    } else {
                        fire = true;
                        weapon = WeaponType.CANNON;
                        // The burst limit is re-rolled every tick at 14..23, so bursts vary in
                        // length; a pause of 18..37 ticks follows each one.
                        if (++burstTicks > 14 + random.nextInt(10)) {
                            burstTicks = 0;
                            burstPause = 18 + random.nextInt(20);
                        }
                    }
                } else {
                    // Leaving the firing window resets the burst count, and any pause keeps
                    // running down.
                    burstTicks = 0;
                    if (burstPause > 0) {
                        burstPause--;
                    }
                }
                // Missiles are tried only on air targets and only on ticks the gun is silent. The
                // IR missile is checked first, so the radar missile is used only when the IR
                // checks fail.
                if (!fire && airTarget && missileCooldown <= 0) {
                    // Aspect is measured to the target's centre rather than the gun lead point.
                    double aspect = Math.toDegrees(Math.acos(
                            Mth.clamp(forward.dot(toTarget.normalize()), -1.0, 1.0)));
                    // IR shot: range over 25, under 90% of lock range, and within 60% of the
                    // seeker cone.
                    if (jet.getMissileCount(MissileType.BASIC) > 0 && range > 25
                            && range < MissileType.BASIC.lockRange * 0.9
                            && aspect < MissileType.BASIC.seekerConeDegrees * 0.6) {
                        fire = true;
                        weapon = WeaponType.IR_MISSILE;
                        missileCooldown = 180 + random.nextInt(120);
                    } else if (jet.getMissileCount(MissileType.ADVANCED) > 0 && range > 70
                            && range < Math.min(MissileType.ADVANCED.lockRange,
                            target instanceof AircraftEntity at
                                    ? at.radarDetectionRange(MissileType.ADVANCED.lockRange)
                                    : 1e9) * 0.9
                            && aspect < MissileType.ADVANCED.seekerConeDegrees * 0.6) {
                        fire = true;
                        weapon = WeaponType.RADAR_MISSILE;
                        missileCooldown = 240 + random.nextInt(160);
                    }
                }
            }
            case EXTEND -> {
                // Levels the heading and adds a 0.35 climb component under afterburner to open
                // distance.
                desired = new Vec3(forward.x, 0, forward.z).normalize().add(0, 0.35, 0).normalize();
                afterburner = true;
            }
            case DEFEND -> {
                // Crossing the line of sight with world up gives a horizontal perpendicular. It is
                // degenerate when the missile is straight above or below, and forward is used
                // then.
                Vec3 los = threat != null ? threat.position().subtract(pos).normalize() : forward;
                Vec3 side = los.cross(new Vec3(0, 1, 0));
                side = side.lengthSqr() < 1e-4 ? forward : side.normalize().scale(breakSide);
                desired = side.add(0, -0.12, 0).normalize(); // break perpendicular to the threat, slight descent
                // Afterburner stays off against heat seekers
                afterburner = threat == null || threat.missileType().radarGuided;
                // defendTicks runs 49 down to 0 in DEFEND, so extra flares come at 25 and at 0,
                // and only while the missile is within 90 blocks.
                if (threat != null && defendTicks % 25 == 0
                        && threat.position().distanceTo(pos) < 90) {
                    flares = true; // drop more flares while the missile is close
                }
            }
            case EGRESS -> {
                // Flies horizontally away from home, climbing while below y 220.
                Vec3 away = new Vec3(pos.x - homeCenter().x, 0, pos.z - homeCenter().z);
                if (away.lengthSqr() < 1) {
                    away = new Vec3(forward.x, 0, forward.z);
                }
                desired = away.normalize().add(0, pos.y < 220 ? 0.25 : 0, 0).normalize();
                afterburner = true;
            }
            // Reached only in PATROL, since every other phase has its own case.
            default -> {
                // Wingman formation keeping: fly toward the assigned station and match the
                // leader's speed, allowing extra speed in proportion to the gap.
                AircraftEntity lead = isAlly() ? leaderAircraft(level) : null;
                // The formation branch applies avoidTerrain itself and returns early. It skips the
                // throttle hysteresis, the despawn checks and any weapon use.
                if (lead != null && !lead.onGround()) {
                    Vec3 slotPos = formationSlot(lead);
                    Vec3 toSlot = slotPos.subtract(pos);
                    double gap = toSlot.length();
                    // Once on station, hold the leader's heading instead of chasing the point.
                    Vec3 aim = gap < 6
                            ? AircraftMath.toVec3(AircraftMath.forward(lead.flight().orientation))
                            : toSlot.normalize();
                    afterburner = gap > 120;
                    double leadSpeed = lead.measuredVelocity().length();
                    // The allowed overspeed grows with the gap; at a gap of 30 the wingman may fly
                    // 50% faster than the leader before throttling down, with at most 60% above.
                    double closure = Mth.clamp(gap / 60, 0, 0.6);
                    // There is no hold state: the wingman is either throttling up or throttling
                    // down each tick.
                    boolean slow = s.speed() > leadSpeed * (1 + closure) + 0.05;
                    FlightInput stick = steer(s,
                            avoidTerrain(level, pos, vel, aim, terrainProfile), p);
                    return new Command(new FlightInput(stick.pitch(), stick.roll(), stick.yaw(),
                            !slow, slow, afterburner), false, null, flares, false);
                }
                // A hostile pilot, or a wingman whose leader is absent or on the ground, orbits
                // home.
                desired = patrolDirection(level, pos);
            }
        }

        // Throttle hysteresis outside AB states
        if (phase == Phase.PATROL || (phase == Phase.INBOUND && !afterburner)) {
            // In PATROL the throttle goes down above 0.8 and up below 0.7, and in between neither
            // input is sent, so it holds. INBOUND without afterburner has no such band.
            throttleDown = s.throttle > 0.8f;
        }
        boolean throttleUp = !throttleDown && (phase != Phase.PATROL || s.throttle < 0.7f);

        // Applied after the phase logic, so terrain clearance overrides any phase's dive.
        desired = avoidTerrain(level, pos, vel, desired, terrainProfile);
        FlightInput stick = steer(s, desired, p);
        // An egressing pilot despawns once no non-spectator is within 850 blocks; hostile pilots
        // also despawn after 11400 ticks.
        boolean despawn = phase == Phase.EGRESS
                && level.players().stream().noneMatch(pl -> !pl.isSpectator()
                && pl.distanceToSqr(jet) < 850.0 * 850.0);
        return new Command(new FlightInput(stick.pitch(), stick.roll(), stick.yaw(), throttleUp, throttleDown, afterburner),
                fire, weapon, flares, despawn || (!isAlly() && ticks > 20 * 570));
    }

    private boolean shouldEgress(ServerLevel level, AircraftEntity jet, @Nullable Entity target) {
        if (phase == Phase.EGRESS) {
            return true;
        }
        // Too long on station (hostiles only), integrity below 30%, or fuel below 12%.
        if ((!isAlly() && ticks > MAX_PATROL_TICKS) || jet.getIntegrityFraction() < 0.30f
                || jet.getFuelFraction() < 0.12f) {
            return true;
        }
        // Out of cannon ammo and both missile types.
        boolean winchester = jet.getCannonAmmo() <= 0
                && jet.getMissileCount(MissileType.BASIC) <= 0
                && jet.getMissileCount(MissileType.ADVANCED) <= 0;
        if (winchester) {
            return true;
        }
        // No contact and the radio it came for is idle: stand down. Allies never leave on this.
        if (!isAlly() && target == null && ticks > 200 && level.isLoaded(home)
                && !(level.getBlockEntity(home) instanceof TacticalRadioBlockEntity radio
                && radio.isTransmitting())) {
            return true;
        }
        return false;
    }

    @Nullable
    public void makeAce() {
        // Skill 1 gives the shortest flare delay (3..8 ticks) and the tightest gun tolerance (2
        // degrees).
        skill = 1.0f;
    }

    // ---- Target selection ----

    @Nullable
    private Entity findTarget(ServerLevel level, AircraftEntity jet) {
        Entity best = null;
        // Scores are squared distances with weights, and the lowest one wins.
        double bestScore = Double.MAX_VALUE;
        if (isAlly()) {
            // Allies engage the nearest airborne hostile aircraft.
            double engageRadius = 540.0;
            // The search uses a box inflated by 540, so corners reach farther than the radius.
            for (AircraftEntity enemy : level.getEntitiesOfClass(AircraftEntity.class,
                    jet.getBoundingBox().inflate(engageRadius),
                    t -> t.isHostile() && !t.isDestroyed() && !t.onGround())) {
                double d2 = enemy.distanceToSqr(jet);
                if (d2 < bestScore) {
                    bestScore = d2;
                    best = enemy;
                }
            }
            return best;
        }
        Vec3 radio = homeCenter();
        // Escortees are weighted as priority targets.
        for (AircraftEntity escortee : level.getEntitiesOfClass(AircraftEntity.class,
                jet.getBoundingBox().inflate(630.0),
                t -> t.missionRole() == Missions.Role.ESCORTEE && !t.isDestroyed())) {
            // A weight of 0.4 ranks escortees ahead of airborne player jets (0.5) at equal
            // distance.
            double score = escortee.distanceToSqr(jet) * 0.4;
            if (score < bestScore) {
                bestScore = score;
                best = escortee;
            }
        }
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator() || !player.isAlive()) {
                continue;
            }
            double d2 = player.distanceToSqr(jet);
            if (d2 > RADAR_RANGE * RADAR_RANGE) {
                continue;
            }
            if (player.getVehicle() instanceof AircraftEntity a) {
                if (a.isHostile() || a.isDestroyed()) {
                    continue;
                }
                // The current target gets 1.5 times the detection range, so a marginal contact is
                // not dropped as soon as it is found.
                double seen = a.radarDetectionRange(RADAR_RANGE)
                        * (a.getId() == targetId ? 1.5 : 1.0); // easier to keep a current target
                // Skips jets that are out of detection range, and grounded jets more than 120
                // blocks from home.
                if (d2 > seen * seen
                        || (a.onGround() && a.position().distanceTo(radio) > RADIO_DANGER_RADIUS * 3)) {
                    continue;
                }
                // Airborne jets score d2 * 0.5 and grounded ones d2 * 1.5; at equal distance the
                // airborne jet wins.
                double score = d2 * (a.onGround() ? 1.5 : 0.5); // airborne jets first
                if (score < bestScore) {
                    bestScore = score;
                    best = a;
                }
            } else if (!player.isCreative() && player.getVehicle() == null
                    && player.position().distanceTo(radio) < RADIO_DANGER_RADIUS) {
                double score = d2 * 2.0;
                if (score < bestScore) {
                    bestScore = score;
                    best = player;
                }
            }
        }
        return best;
    }

    @Nullable
    public static MissileEntity incomingMissile(ServerLevel level, AircraftEntity jet) {
        MissileEntity nearest = null;
        double best = Double.MAX_VALUE;
        for (MissileEntity missile : level.getEntitiesOfClass(MissileEntity.class,
                jet.getBoundingBox().inflate(160))) {
            // Only missiles homing on this jet with their motor still burning count, so a
            // burnt-out missile ends the threat.
            if (missile.targetId() == jet.getId() && missile.isMotorBurning()) {
                double d = missile.distanceToSqr(jet);
                if (d < best) {
                    best = d;
                    nearest = missile;
                }
            }
        }
        return nearest;
    }

    private Vec3 homeCenter() {
        return Vec3.atCenterOf(home);
    }

    private double patrolY(Level level) {
        // Patrol altitude is 110 above home, but never below sea level + 110.
        return Math.max(home.getY() + PATROL_HEIGHT, level.getSeaLevel() + 110);
    }

    private Vec3 patrolDirection(Level level, Vec3 pos) {
        Vec3 centre = homeCenter();
        Vec3 radial = new Vec3(pos.x - centre.x, 0, pos.z - centre.z);
        double r = radial.length();
        // At the exact centre the radial is undefined, so +x is used.
        Vec3 out = r < 1 ? new Vec3(1, 0, 0) : radial.scale(1 / r);
        Vec3 tangent = new Vec3(-out.z, 0, out.x);
        // Blends the tangent with an inward or outward pull. At r = 240 the correction is -1,
        // giving an equal mix and a 45-degree inward track, and at r = 150 the track is purely
        // tangential.
        double correction = Mth.clamp((PATROL_RADIUS - r) / 90, -1.5, 1.5);
        // Vertical correction toward patrol altitude, 1/70 per block of error.
        double climb = Mth.clamp((patrolY(level) - pos.y) / 70, -0.4, 0.5);
        return tangent.add(out.scale(correction)).add(0, climb, 0).normalize();
    }

    private static boolean clearShot(Level level, Vec3 from, Vec3 to, Entity jet) {
        // Block colliders only, fluids ignored, and the jet excluded; a MISS means nothing solid
        // lies between.
        return level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, jet)).getType() == HitResult.Type.MISS;
    }

    private static double horizontalDistance(Vec3 a, Vec3 b) {
        return Math.sqrt((a.x - b.x) * (a.x - b.x) + (a.z - b.z) * (a.z - b.z));
    }

    // ---- Shared tactical helpers ----

    /** Terrain-avoidance tuning: minimum clearance, lookahead in ticks, and dive-limit gradient. */
    public record TerrainProfile(double minAltitude, double lookaheadTicks, double diveGradient) {
        /**
         * CRUISE keeps 40 blocks of clearance with a long lookahead. STRAFE allows 8 blocks, a
         * short lookahead and steeper dives.
         */
        public static final TerrainProfile CRUISE = new TerrainProfile(40, 40, 100);
        public static final TerrainProfile STRAFE = new TerrainProfile(8, 10, 30);
    }

    /**
     * Air gun range. Ground targets get the longer STRAFE_GUN_RANGE, and pull-offs climb toward
     * STRAFE_HEIGHT above the target.
     */
    private static final double GUN_RANGE = 110;
    private static final double STRAFE_GUN_RANGE = 170;
    private static final double STRAFE_HEIGHT = 50;

    /** Horizontal distance from a strafe target at which the pull-off ends and the next pass begins. */
    private static final double STRAFE_SETUP_DISTANCE = 240;

    public static Vec3 avoidTerrain(Level level, Vec3 pos, Vec3 vel, Vec3 desired) {
        return avoidTerrain(level, pos, vel, desired, TerrainProfile.CRUISE);
    }

    /** Pulls the desired direction up when predicted clearance is low and limits dives near the ground. */
    public static Vec3 avoidTerrain(Level level, Vec3 pos, Vec3 vel, Vec3 desired,
                                    TerrainProfile profile) {
        // The ground used is the highest of the current column and two columns ahead at 0.5 and
        // 1.1 times the lookahead; for CRUISE that means 20 and 44 ticks.
        double ground = groundHeight(level, pos.x, pos.z);
        // Sample the ground at two points along the predicted path.
        for (double ahead : new double[]{profile.lookaheadTicks() * 0.5, profile.lookaheadTicks() * 1.1}) {
            BlockPos futureColumn = BlockPos.containing(
                    pos.x + vel.x * ahead, level.getSeaLevel(), pos.z + vel.z * ahead);
            // A future column in an unloaded chunk is skipped rather than treated as high ground.
            if (level.hasChunkAt(futureColumn)) {
                ground = Math.max(ground, groundHeight(level, futureColumn.getX(), futureColumn.getZ()));
            }
        }
        // Uses the lower of the current and projected height, so a climb earns no extra clearance.
        double predicted = Math.min(pos.y, pos.y + vel.y * profile.lookaheadTicks());
        double minAltitude = profile.minAltitude();
        double clearance = predicted - ground;
        Vec3 horizontal = new Vec3(desired.x, 0, desired.z);
        if (horizontal.lengthSqr() < 1e-4) {
            horizontal = new Vec3(vel.x, 0, vel.z);
        }
        horizontal = horizontal.lengthSqr() < 1e-4 ? new Vec3(0, 0, 1) : horizontal.normalize();
        if (clearance < minAltitude) {
            // At CRUISE with 20 blocks of clearance, urgency is 0.5, giving a horizontal weight of
            // 0.75 and an up component of 0.8 before normalizing.
            double urgency = Mth.clamp((minAltitude - clearance) / minAltitude, 0, 1);
            return horizontal.scale(1 - urgency * 0.5).add(0, 0.35 + urgency * 0.9, 0).normalize();
        }
        // The dive limit deepens with spare clearance. With CRUISE at 80 blocks it is (80 - 40) /
        // 100 = 0.4, so maxDive is -0.4, reaching the 0.85 cap at 125 blocks.
        double maxDive = -Mth.clamp((clearance - minAltitude) / profile.diveGradient(), 0, 0.85);
        if (desired.y < maxDive) {
            // horizontal is unit length, so scaling it by h and setting y to maxDive keeps the
            // vertical component exactly at the limit.
            double h = Math.sqrt(1 - maxDive * maxDive);
            return horizontal.scale(h).add(0, maxDive, 0).normalize();
        }
        return desired;
    }

    private static double groundHeight(Level level, double x, double z) {
        BlockPos column = BlockPos.containing(x, level.getSeaLevel(), z);
        if (!level.hasChunkAt(column)) {
            // Unloaded terrain is assumed to sit 50 blocks above sea level.
            return level.getSeaLevel() + 50; // treat unloaded terrain conservatively
        }
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING, column.getX(), column.getZ());
    }

    /** Translates a desired world direction into pilot-convention stick deflections. */
    public static FlightInput steer(FlightState s, Vec3 desired, FlightParams p) {
        Quaternionf q = s.orientation;
        Vec3 forward = AircraftMath.toVec3(AircraftMath.forward(q));
        Vec3 up = AircraftMath.toVec3(AircraftMath.up(q));
        Vec3 left = AircraftMath.toVec3(AircraftMath.left(q));
        Vec3 dir = desired.lengthSqr() < 1e-6 ? forward : desired.normalize();

        // Energy above stall: with little energy, climb requests are flattened.
        double energy = Mth.clamp((s.speed() - p.stallSpeed() * 1.15)
                / (p.stallSpeed() * 1.2), 0, 1);
        // Below 0.4 energy the climb component is scaled by energy / 0.4 before renormalizing. A
        // purely vertical request falls back to the nose direction.
        if (dir.y > 0 && energy < 0.4) {
            double horizontal = Math.sqrt(dir.x * dir.x + dir.z * dir.z);
            dir = horizontal < 0.001
                    ? forward
                    : new Vec3(dir.x, dir.y * energy / 0.4, dir.z).normalize();
        }

        double ahead = dir.dot(forward);
        double up2 = dir.dot(up);
        double right = -dir.dot(left); // positive to the right
        double off = Math.acos(Mth.clamp(ahead, -1, 1));
        double bank = AircraftMath.bankRadians(q);

        double pitch, yaw, roll;
        // Three regimes: within 10 degrees, fine pitch and yaw; within 35 degrees and mostly below
        // the nose, a wings-level push; otherwise bank-and-pull.
        if (off < Math.toRadians(10)) {
            // Small error: direct pitch and yaw, roll toward a shallow coordinated bank.
            pitch = Mth.clamp(up2 * 10, -0.6, 1);
            yaw = Mth.clamp(right * 8, -1, 1);
            double wantBank = Mth.clamp(right * 4, -0.6, 0.6);
            roll = Mth.clamp((wantBank - bank) * 2, -1, 1);
        } else if (up2 < 0 && off < Math.toRadians(35) && Math.abs(right) < -up2) {
            // Moderate error mostly below the nose: push over gently and yaw, keeping wings near level.
            pitch = Mth.clamp(up2 * 5, -0.7, 0);
            yaw = Mth.clamp(right * 4, -1, 1);
            roll = Mth.clamp(-bank * 2 + right * 2, -1, 1);
        } else {
            // Classic: roll the lift vector toward the target, then pull.
            double rollError = Math.atan2(right, up2);
            // A target almost dead astern gives no useful roll direction, so the pilot rolls to 80
            // degrees toward the side it already leans.
            if (ahead < -0.6 && Math.sqrt(right * right + up2 * up2) < 0.4) {
                // Target nearly straight behind: roll toward the side already banked.
                double side = bank >= 0 ? 1 : -1;
                rollError = side * Math.toRadians(80) - bank;
            }
            roll = Mth.clamp(rollError * 1.6, -1, 1);
            // Pull scales with the squared cosine of the roll error, so it stays small until the
            // lift vector faces the target. A lift vector pointing away gets only a 0.05 pull.
            double aligned = Math.cos(rollError);
            // Pull only once the lift vector points roughly at the target.
            pitch = aligned > 0
                    ? Mth.clamp(0.25 + off * 1.5, 0, 1) * aligned * aligned
                    : 0.05;
            yaw = Mth.clamp(right * 1.5, -1, 1) * 0.4;
        }

        // Limit pull at low energy.
        pitch = Math.min(pitch, 0.15 + 0.85 * energy);
        return new FlightInput((float) pitch, (float) roll, (float) yaw, false, false, false);
    }
}
