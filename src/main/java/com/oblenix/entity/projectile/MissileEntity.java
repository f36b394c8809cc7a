package com.oblenix.entity.projectile;

import com.oblenix.Compat;
import com.oblenix.Nbt;
import com.oblenix.config.F22Config;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.entity.AircraftPartEntity;
import com.oblenix.registry.ModDamageTypes;
import com.oblenix.registry.ModSounds;
import com.oblenix.weapon.MissileGuidance;
import com.oblenix.weapon.MissileType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3fc;

/**
 * The missile itself.
 *
 * <h3>Flight model</h3>
 * Missiles ride a ballistic curve until the motor lights
 * ({@link #MOTOR_IGNITION_TICK}), then steer toward their target with a
 * bounded turn rate — so they can lose lock and miss.
 *
 * <h3>Countermeasures</h3>
 * Each missile rolls once against every burning {@link FlareEntity} inside its
 * seeker cone: a hit sends it after the decoy instead. IR missiles are mostly
 * fooled by flares, radar missiles mostly by chaff, and a jamming target can
 * blank a radar seeker. An IR seeker that falls too far off its target loses
 * lock and then tries to re-acquire.
 *
 * <h3>Detonation</h3>
 * On a direct hit, on proximity to the tracked target, on entering water
 * (except torpedoes), or at the end of its lifetime.
 */
public class MissileEntity extends Projectile {

    private static final EntityDataAccessor<Integer> DATA_TYPE =
            SynchedEntityData.defineId(MissileEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_MOTOR =
            SynchedEntityData.defineId(MissileEntity.class, EntityDataSerializers.BOOLEAN);
    /** Authoritative velocity for client prediction of the arc. */
    private static final EntityDataAccessor<Vector3fc> DATA_VELOCITY =
            SynchedEntityData.defineId(MissileEntity.class, EntityDataSerializers.VECTOR3);

    /** Ticks of ballistic flight before the motor ignites. */
    public static final int MOTOR_IGNITION_TICK = 5;
    /** Ticks before the seeker starts steering. */
    private static final int GUIDANCE_START_TICK = 8;

    /** Chance an IR missile abandons its target for a given flare it can see
     *  within the cone. Multiple flares = multiple chances. */
    public static final double IR_DECOY_CHANCE = 0.45;
    /** Chance a radar missile is drawn by an in-cone *heat* decoy (weak - a
     *  flare rarely fools a radar seeker; chaff is the real countermeasure). */
    public static final double RADAR_DECOY_CHANCE = 0.12;
    /** Chance in-cone chaff decoys a radar missile. */
    public static final double CHAFF_DECOY_CHANCE = 0.50;
    /** Chance, rolled every 10 ticks, that an ECM-jamming target blanks a
     *  radar-guided missile's seeker. */
    public static final float JAM_BREAK_CHANCE = 0.25f;
    /** Search radius around the missile for decoys. */
    private static final double DECOY_RANGE = 96.0;
    /** Ticks a missile with no seeker lock flies dumb after a decoy or jammer
     *  blanks it (re-acquisition attempts are suppressed in this window). */
    private static final int DECOY_BLANK_TICKS = 25;

    private int age;
    private int jetId = -1;
    private int targetId = -1;
    /** Ticks remaining during which the seeker has no lock (jam / decoy). */
    private int seekerBlankTicks;
    /** Flares this missile has already rolled against (rolled once each, ever). */
    private final java.util.Set<Integer> evaluatedFlares = new java.util.HashSet<>();

    /** Steering heading — the unit direction the seeker is trying to fly. */
    private Vec3 heading = new Vec3(0, 0, 1);

    // client interpolation + motion prediction
    private int lerpSteps;
    private double lerpX, lerpY, lerpZ;

    /** Ground-designated point for a {@link MissileType#LASER_BOMB}. */
    private @Nullable Vec3 laserPoint;
    /** Entity (a laser pod) actively designating for this bomb. */
    private @Nullable Entity designator;
    /** Raycast distance for a pod designation. */
    public static final double LASER_RANGE = 700.0;

    public MissileEntity(EntityType<? extends MissileEntity> type, Level level) {
        super(type, level);
        // Projectile physics are off. Every move happens through setPos in tick.
        this.noPhysics = true; // movement is manual
    }

    // ----- setup -------------------------------------------------------------

    /** Initialise a freshly-fired missile. Call before adding to the world. */
    public void setup(MissileType type, @Nullable Entity owner, @Nullable AircraftEntity jet,
                      Vec3 origin, Vec3 launchVelocity, Vec3 boresight, @Nullable Entity target) {
        // The type is stored as an enum ordinal, so reordering MissileType changes both synced and
        // saved missiles.
        this.entityData.set(DATA_TYPE, type.ordinal());
        setOwner(owner);
        this.jetId = jet == null ? -1 : jet.getId();
        this.targetId = target == null ? -1 : target.getId();
        this.heading = boresight.normalize();
        Compat.moveTo(this, origin.x, origin.y, origin.z, 0, 0);
        setDeltaMovement(launchVelocity);
        // Sync right away so the client can dead-reckon from the first tick.
        syncVelocity();
        alignRotation(this.heading);
        // Matching old and new rotation stops a render swing from zero on the first frame.
        this.xRotO = getXRot();
        this.yRotO = getYRot();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_TYPE, 0);
        builder.define(DATA_MOTOR, false);
        builder.define(DATA_VELOCITY, new org.joml.Vector3f());
    }

    public int launcherId() {
        return jetId;
    }

    public MissileType missileType() {
        return MissileType.byOrdinal(this.entityData.get(DATA_TYPE));
    }

    public int targetId() {
        return targetId;
    }

    public boolean isMotorBurning() {
        return this.entityData.get(DATA_MOTOR);
    }

    public Vec3 syncedVelocity() {
        org.joml.Vector3f v = new org.joml.Vector3f(this.entityData.get(DATA_VELOCITY));
        return new Vec3(v.x, v.y, v.z);
    }

    // ----- tick --------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        // keep the previous rotation for render interpolation
        this.xRotO = getXRot();
        this.yRotO = getYRot();

        // Age only advances on the server and is not synced, so client code must not rely on it.
        if (level().isClientSide()) {
            clientTick();
            return;
        }
        age++;

        MissileType type = missileType();

        if (type == MissileType.DEPTH_CHARGE) {
            depthChargeTick();
            return;
        }

        if (type == MissileType.BOMB || type == MissileType.LASER_BOMB) {
            bombTick(type == MissileType.LASER_BOMB);
            return;
        }

        Vec3 velocity = getDeltaMovement();

        // Motor ignition
        if (age == MOTOR_IGNITION_TICK && !type.isTorpedo()) {
            this.entityData.set(DATA_MOTOR, true);
            level().playSound(null, getX(), getY(), getZ(), ModSounds.MISSILE_FLIGHT.get(),
                    SoundSource.NEUTRAL, 3.0f, 1.0f);
        }

        if (type.isTorpedo()) {
            velocity = torpedoVelocity(type, velocity);
        } else if (age < MOTOR_IGNITION_TICK) {
            // rail launch: ride the ballistic arc, falling under gravity
            velocity = velocity.scale(0.98).add(0, -0.03, 0);
        } else {
            // motor burning — steer toward the target
            if (age >= GUIDANCE_START_TICK) {
                guide(type, velocity.length());
            }
            // accelerate toward cruise speed
            double speed = Math.min(type.maxSpeed, velocity.length() + type.acceleration);
            // A near-zero velocity falls back to heading so normalize never runs on a zero vector.
            Vec3 dir = velocity.lengthSqr() > 1.0e-6 ? velocity.normalize() : heading;
            // blend the flight direction halfway toward the steering heading
            dir = dir.add(heading.subtract(dir).scale(0.5)).normalize();
            velocity = dir.scale(speed);
        }

        // hit detection before committing the move
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hit.getType() != HitResult.Type.MISS) {
            setPos(hit.getLocation());
            hitTargetOrDeflectSelf(hit);
            // After a deflection the missile is still alive and carries on with this tick's move.
            if (isRemoved()) return;
        }

        setDeltaMovement(velocity);
        syncVelocity();
        setPos(getX() + velocity.x, getY() + velocity.y, getZ() + velocity.z);
        // On the rail the nose follows the boresight rather than the drooping ballistic velocity.
        alignRotation(age < MOTOR_IGNITION_TICK ? heading : velocity);

        // proximity fuse against the sensed target
        Entity target = currentTarget();
        // The proximity fuse measures 2.5 blocks from the target's box centre and is only armed
        // after guidance starts.
        if (target != null && age > GUIDANCE_START_TICK) {
            double dist = target.getBoundingBox().getCenter().distanceTo(position());
            if (dist < 2.5) {
                detonate(target);
                return;
            }
        }

        if (age > type.lifetime || (isInWater() && !type.isTorpedo())) {
            detonate(null);
        }
    }

    /**
     * Torpedo flight: cruise shallow just under the surface, bore down toward an
     * underwater target. Each tick it steers its heading toward the target, throttles
     * its depth toward the target's depth (or a fixed cruising depth with no target)
     * capped near the surface, and leaves a bubble wake.
     */
    private Vec3 torpedoVelocity(MissileType type, Vec3 velocity) {
        boolean inWater = level().getFluidState(blockPosition()).is(net.minecraft.tags.FluidTags.WATER);
        if (!inWater) {
            // dropped but not yet in the water: gentle fall
            return velocity.scale(0.98).add(0, -0.04, 0);
        }

        // --- horizontal: steer the heading toward the target
        if (age >= GUIDANCE_START_TICK) {
            guide(type, velocity.length());
        }
        // Torpedo speed builds from horizontal speed only. The vertical rate comes from the depth
        // controller below.
        double speed = Math.min(type.maxSpeed, velocity.horizontalDistance() + type.acceleration);
        Vec3 horiz = new Vec3(heading.x, 0, heading.z);
        horiz = horiz.lengthSqr() > 1.0e-6 ? horiz.normalize() : new Vec3(0, 0, 1);

        // --- vertical: find the surface above us, run shallow just beneath it,
        //     dive toward an underwater target
        double surface = getY();
        net.minecraft.core.BlockPos.MutableBlockPos p = blockPosition().mutable();
        // Scans at most 40 blocks up. In deeper water the surface is taken as 40 blocks above.
        for (int i = 0; i < 40 && level().getFluidState(p.above()).is(net.minecraft.tags.FluidTags.WATER); i++) {
            p.move(0, 1, 0);
        }
        surface = p.getY() + 0.9;
        final double CRUISE_BELOW_SURFACE = 2.5;
        double wantedY = surface - CRUISE_BELOW_SURFACE;
        Entity t = currentTarget();
        // The target counts as submerged only when its mid-height is more than 3 blocks below the
        // surface.
        if (t != null && t.getY() + t.getBbHeight() * 0.5 < surface - 3.0) {
            // target is subsurface — run at its depth
            wantedY = t.getY() + t.getBbHeight() * 0.5;
        }
        // Proportional depth control. Being 10 blocks off gives 0.8, which is clamped to 0.12 per
        // tick.
        double vy = Mth.clamp((wantedY - getY()) * 0.08, -0.12, 0.12);
        // underwater bubble wake
        if (age % 2 == 0 && level() instanceof net.minecraft.server.level.ServerLevel sl) {
            sl.sendParticles(net.minecraft.core.particles.ParticleTypes.BUBBLE,
                    getX(), getY(), getZ(), 3, 0.1, 0.1, 0.1, 0.02);
            if (getY() > surface - 4.0) {
                sl.sendParticles(net.minecraft.core.particles.ParticleTypes.BUBBLE_POP,
                        getX(), surface, getZ(), 2, 0.2, 0.0, 0.2, 0.0);
            }
        }
        if (!isMotorBurning()) {
            this.entityData.set(DATA_MOTOR, true);
        }
        // The heading's vertical part is ignored here, so depth is set only by vy.
        return new Vec3(horiz.x * speed, vy, horiz.z * speed);
    }

    /** Steer {@code heading} toward the tracked target, honouring the turn rate. */
    private void guide(MissileType type, double speed) {
        // This only counts down on ticks where guide runs, so a blank lasts DECOY_BLANK_TICKS
        // guided ticks, not wall ticks.
        if (seekerBlankTicks > 0) seekerBlankTicks--;

        Entity target = currentTarget();
        // Countermeasures are rolled once per missile/flare pair the moment the
        // flare enters the seeker cone (see findDecoy).
        if (target != null && !(target instanceof FlareEntity)) {
            // Decoys are only sought while chasing a real target. Once a flare is the target, no
            // more flares are rolled. The jam roll happens every 10 ticks, beyond 60 blocks, and
            // only against a jamming aircraft.
            FlareEntity decoy = findDecoy(type);
            if (decoy != null) {
                target = decoy;
                // The decoy becomes the target outright. The missile never returns to the original
                // target on its own.
                targetId = decoy.getId();
            } else if (type.radarGuided && target instanceof AircraftEntity jet && jet.isJamming()
                    && age % 10 == 0
                    && target.distanceTo(this) > 60
                    && random.nextFloat() < JAM_BREAK_CHANCE) {
                // an ECM-jamming target can blank a radar seeker
                seekerBlankTicks = DECOY_BLANK_TICKS;
            }
        }

        // Only radar seekers fly dumb while blanked. A blanked IR missile keeps steering at its
        // target, and the blank only holds back re-acquisition.
        if (seekerBlankTicks > 0 && target != null && !(target instanceof FlareEntity) && type.radarGuided) {
            return; // decoyed / jammed - fly dumb until the seeker un-blanks
        }

        // Losing a burned-out flare also blanks the seeker, so re-acquisition waits out
        // DECOY_BLANK_TICKS.
        if (target instanceof FlareEntity f && !f.isBurning()) {
            // burned out — target lost
            targetId = -1;
            seekerBlankTicks = DECOY_BLANK_TICKS;
            return;
        }

        // Flares are always valid targets. Anything else must pass MissileGuidance.isValidTarget
        // for this launching jet.
        boolean valid = target instanceof FlareEntity
                || (target != null && MissileGuidance.isValidTarget(target, getLaunchingJet()));
        if (!valid) {
            targetId = -1;
            // With a designated point, steer toward it.
            if (laserPoint != null) {
                Vec3 want = laserPoint.subtract(position()).normalize();
                double ang = Math.acos(Mth.clamp(heading.dot(want), -1, 1));
                double maxTurnR = Math.toRadians(type.turnRate);
                // The 1e-4 guard keeps the blend from dividing by a near-zero angle. Clamping the
                // dot keeps acos from returning NaN on rounding error.
                heading = (ang <= maxTurnR || ang < 1.0e-4) ? want
                        : heading.add(want.subtract(heading).scale(maxTurnR / ang)).normalize();
                if (laserPoint.distanceTo(position()) < 1.5) detonate(null);
                return;
            }
            // (re)acquire opportunistically, but nothing re-rolls flares here
            if (age % 5 == 0 && seekerBlankTicks <= 0) {
                Entity reacquired = MissileGuidance.findTarget(level(), position(), heading, type,
                        getLaunchingJet());
                if (reacquired != null) targetId = reacquired.getId();
            }
            return;
        }

        // Lead the target: aim at where it will be.
        Vec3 toTarget = target.getBoundingBox().getCenter();
        double dist = toTarget.distanceTo(position());
        // The speed floor of 1 keeps a slow missile from leading absurdly far, and the lead is
        // capped at 30 ticks. For example, 120 blocks at speed 4 gives 30 ticks, so a target
        // moving 0.5 per tick is led by 15 blocks.
        double timeToGo = dist / Math.max(1.0, speed);
        Vec3 targetVel = target instanceof AircraftEntity af
                ? af.measuredVelocity() : target.getDeltaMovement();
        Vec3 aimPoint = toTarget.add(targetVel.scale(Math.min(timeToGo, 30)));

        Vec3 want = aimPoint.subtract(position()).normalize();
        double angle = Math.acos(Mth.clamp(heading.dot(want), -1, 1));
        double maxTurn = Math.toRadians(type.turnRate);

        // A non-radar seeker more than 80 degrees off the aim point loses its lock.
        if (angle > Math.toRadians(80) && !type.radarGuided) {
            targetId = -1;
            return;
        }

        if (angle <= maxTurn || angle < 1.0e-4) {
            heading = want;
        } else {
            // This is a chord blend that is then normalised, so the turn per tick is close to
            // turnRate, not exact. Example: 30 degrees off with a 10 degree turn rate gives t =
            // 1/3.
            double t = maxTurn / angle;
            heading = heading.add(want.subtract(heading).scale(t)).normalize();
        }
    }

    /** Returns an in-cone flare to decoy onto, rolling each flare (at most) once. */
    private @Nullable FlareEntity findDecoy(MissileType type) {
        // The decoy cone is wider than the seeker cone, capped at 80 degrees. For example, a 30
        // degree seeker cone becomes 48 degrees.
        double halfCone = Math.toRadians(Math.min(80, type.seekerConeDegrees * 1.6));
        double cos = Math.cos(halfCone);
        for (FlareEntity flare : level().getEntitiesOfClass(FlareEntity.class,
                getBoundingBox().inflate(DECOY_RANGE),
                f -> f.isBurning() && f.launchingJetId() != jetId)) {
            // Set.add returns false for a flare already rolled, so each flare gets at most one
            // roll for the life of this missile.
            if (!evaluatedFlares.add(flare.getId())) continue;
            Vec3 to = flare.position().subtract(position());
            double dist = to.length();
            // Since heading is a unit vector, dot divided by dist is the cosine of the angle off
            // the nose. The dist guard avoids dividing by zero when the flare sits on the missile.
            if (dist < 1.0e-3 || to.dot(heading) / dist < cos) {
                // A flare outside the cone is taken back out of the set, so it can still be rolled
                // later when it drifts into the cone.
                evaluatedFlares.remove(flare.getId());
                continue;
            }
            // Chaff only scrambles radar seekers; flares mostly fool IR seekers.
            double pFool = flare.isChaff()
                    ? (type.radarGuided ? CHAFF_DECOY_CHANCE : 0.0)
                    : (type.radarGuided ? RADAR_DECOY_CHANCE : IR_DECOY_CHANCE);
            // Every in-cone flare is an independent roll. Two fresh flares against an IR seeker
            // fool it with chance 1 - 0.55 * 0.55, about 0.70.
            if (random.nextDouble() < pFool) return flare;
        }
        return null;
    }

    public int currentTargetId() {
        return targetId;
    }

    // ----- client ------------------------------------------------------------

    private void clientTick() {
        // Each tick closes 1/lerpSteps of the gap. With 2 steps that is half the gap, then all of
        // it.
        if (lerpSteps > 0) {
            double f = 1.0 / lerpSteps;
            setPos(getX() + (lerpX - getX()) * f,
                    getY() + (lerpY - getY()) * f,
                    getZ() + (lerpZ - getZ()) * f);
            lerpSteps--;
        } else {
            // With no correction pending, the client moves by the synced velocity.
            Vec3 v = syncedVelocity();
            setPos(getX() + v.x, getY() + v.y, getZ() + v.z);
        }

        Vec3 v = syncedVelocity();
        if (v.lengthSqr() > 1.0e-6) {
            alignRotation(v);
        }

        if (isMotorBurning() && !missileType().isTorpedo()) {
            // Smoke spawns 1.1 blocks behind, then half a tick's travel further back.
            Vec3 back = v.lengthSqr() > 1.0e-6 ? v.normalize().scale(-1.1) : Vec3.ZERO;
            for (int i = 0; i < 2; i++) {
                double t = i * 0.5;
                level().addParticle(com.oblenix.registry.ModParticles.MISSILE_SMOKE.get(),
                        getX() + back.x - v.x * t, getY() + back.y - v.y * t, getZ() + back.z - v.z * t,
                        random.nextGaussian() * 0.01, random.nextGaussian() * 0.01, random.nextGaussian() * 0.01);
            }
        }
    }

    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        // Position comes from dead-reckoning the synced velocity; only correct
        // toward the server position gently.
        this.lerpX = x;
        this.lerpY = y;
        this.lerpZ = z;
        // The requested step count is ignored. Corrections always settle over 2 ticks.
        this.lerpSteps = 2;
    }

    /**
     * Left empty so vanilla motion packets do not overwrite the velocity taken from DATA_VELOCITY.
     */
    public void lerpMotion(Vec3 motion) {
        // velocity is synced explicitly via DATA_VELOCITY
    }

    // ----- helpers -----------------------------------------------------------

    private void syncVelocity() {
        Vec3 v = getDeltaMovement();
        // Narrowed to float for the synced vector.
        this.entityData.set(DATA_VELOCITY, new org.joml.Vector3f((float) v.x, (float) v.y, (float) v.z));
    }

    private void alignRotation(Vec3 direction) {
        double horizontal = direction.horizontalDistance();
        this.setYRot((float) (Mth.atan2(direction.x, direction.z) * Mth.RAD_TO_DEG));
        this.setXRot((float) (Mth.atan2(direction.y, horizontal) * Mth.RAD_TO_DEG));
    }

    private @Nullable Entity currentTarget() {
        // -1 means no target. The lookup also gives null once the entity is gone or unloaded.
        if (targetId < 0) return null;
        return level().getEntity(targetId);
    }

    public @Nullable Entity getLaunchingJet() {
        return jetId < 0 ? null : level().getEntity(jetId);
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        // The jet's own modules never block the launch.
        Entity root = entity instanceof AircraftPartEntity p ? p.getParent() : entity;
        // Neither the jet, its part entities, nor anything riding the jet can be hit.
        if (root.getId() == jetId
                || (root.getVehicle() != null && root.getVehicle().getId() == jetId)) {
            return false;
        }
        // Missiles, cannon rounds and flares are flown through.
        return super.canHitEntity(entity) && !(entity instanceof MissileEntity)
                && !(entity instanceof CannonRoundEntity)
                && !(entity instanceof FlareEntity);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        detonate(result.getEntity());
    }

    @Override
    protected void onHitBlock(net.minecraft.world.phys.BlockHitResult result) {
        super.onHitBlock(result);
        // Block hits in the first ages are ignored so a launch next to terrain does not detonate.
        if (age < 3) return;
        // missiles do NOT destroy the blocks they hit on their way in — only
        // the warhead breaks terrain, via the explosion
        detonate(null);
    }

    /**
     * Sets the ground point this weapon steers toward; {@code null} clears it.
     */
    public void designate(@Nullable Vec3 spot) {
        this.laserPoint = spot;
    }

    /** Registers the pod actively lasing for this bomb (server-side). */
    public void laserDesignator(@Nullable Entity pod) {
        this.designator = pod;
    }

    /** Raycast the laser pod's beam to the ground; null if not actively lasing. */
    private @Nullable Vec3 lasedSpot() {
        Entity pod = this.designator;
        if (pod == null || !pod.isAlive()) return null;
        Entity vehicle = pod.getVehicle();
        // only a pod still mounted on our launching jet lases for us
        if (vehicle == null || vehicle.getId() != jetId) return null;
        Vec3 eye = pod.getEyePosition();
        net.minecraft.world.phys.BlockHitResult hit = level().clip(new net.minecraft.world.level.ClipContext(
                eye, eye.add(pod.getLookAngle().scale(700.0)),
                net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.ANY, pod));
        // A beam that hits nothing returns null, so the last laserPoint is kept.
        return hit.getType() == HitResult.Type.MISS ? null : hit.getLocation();
    }

    private double splashY = Double.NaN;
    /** Constant trigger-depth setting for depth charges (blocks below surface). */
    private static final double DEPTH_CHARGE_SETTING = 9.0;

    /**
     * Bomb flight: gravity + drag, no seeker, and — for a laser bomb — steer
     * toward the last designated spot. Impact is resolved from a raycast along
     * the move.
     */
    private void bombTick(boolean laserGuided) {
        // Bomb drag of 0.995 and 0.045 gravity per tick.
        Vec3 v = getDeltaMovement().scale(0.995).add(0, -0.045, 0);

        // Laser-guided only: poll the beam against the ground (server-side, every
        // other tick) and steer the fall toward the lased point. Re-points live
        // when the designator moves; holds course if the beam is broken.
        if (laserGuided && !level().isClientSide()) {
            if (age % 2 == 0) {
                Vec3 spot = lasedSpot();
                if (spot != null) this.laserPoint = spot;
            }
            if (laserPoint != null && age > 6) {
                // Solve for the sideways velocity needed over the remaining time
                // of fall, then close the gap gradually with a capped correction.
                double drop = getY() - laserPoint.y;
                if (drop > 0.5) {
                    // Time left to fall, with fall speed floored at 0.6. For example, a 60 block
                    // drop at 1.2 per tick gives 50 ticks, so 25 blocks off needs 0.5 per tick
                    // sideways.
                    double tGo = drop / Math.max(0.6, -v.y);
                    Vec3 need = new Vec3(
                            (laserPoint.x - getX()) / tGo, 0,
                            (laserPoint.z - getZ()) / tGo);
                    Vec3 diff = need.subtract(v.x, 0, v.z);
                    final double MAX_STEER = 0.035;
                    // Lateral correction is capped at 0.035 per tick.
                    if (diff.length() > MAX_STEER) diff = diff.normalize().scale(MAX_STEER);
                    // The small lift partly offsets this tick's gravity while guiding.
                    v = v.add(diff).add(0, 0.012, 0); // + a touch of climb
                }
            }
        }

        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hit.getType() != HitResult.Type.MISS) {
            setPos(hit.getLocation());
            // Unlike missiles, a bomb detonates on any hit and is never deflected.
            detonate(hit instanceof EntityHitResult er ? er.getEntity() : null);
            return;
        }
        setDeltaMovement(v);
        syncVelocity();
        setPos(getX() + v.x, getY() + v.y, getZ() + v.z);
        alignRotation(v);

        if (isInWater() || age > (laserGuided
                ? MissileType.LASER_BOMB.lifetime : MissileType.BOMB.lifetime)) {
            detonate(null);
        }
    }

    /**
     * Depth charge: falls through the air, sinks slowly in water, and detonates
     * on the bottom, at the set depth below the splash point, or near a submarine.
     */
    private void depthChargeTick() {
        boolean inWater = level().getFluidState(blockPosition()).is(
                net.minecraft.tags.FluidTags.WATER);
        Vec3 v = getDeltaMovement();
        if (inWater) {
            // NaN marks that no splash has been seen yet. The first tick in water records the
            // splash height and plays the sound once.
            if (Double.isNaN(splashY)) {
                splashY = getY();
                level().playSound(null, getX(), getY(), getZ(),
                        net.minecraft.sounds.SoundEvents.GENERIC_SPLASH,
                        SoundSource.NEUTRAL, 2.0f, 0.8f);
            }
            // A fixed sink rate of 0.14 per tick, with horizontal drift damped. Reaching 9 blocks
            // below the splash takes about 65 ticks.
            v = new Vec3(v.x * 0.80, -0.14, v.z * 0.80); // sink, pushed by water
        } else {
            v = v.scale(0.98).add(0, -0.05, 0); // fall through the air
        }
        setDeltaMovement(v);

        syncVelocity();
        setPos(getX() + v.x, getY() + v.y, getZ() + v.z);
        // The nose is kept slightly downward even while sinking straight down.
        alignRotation(new Vec3(v.x, -0.05, v.z));

        // fuse: bottom below, depth reached, or a submarine close by
        boolean hitBottom = !level().getBlockState(blockPosition())
                .getCollisionShape(level(), blockPosition()).isEmpty();
        boolean atDepth = inWater && !Double.isNaN(splashY)
                && (splashY - getY()) >= DEPTH_CHARGE_SETTING;
        // A submarine within 3.5 blocks sets it off, but only in water.
        boolean boatNear = inWater && !level().getEntitiesOfClass(AircraftEntity.class,
                getBoundingBox().inflate(3.5), p -> p.aircraft().isSubmarine()).isEmpty();
        if (hitBottom || atDepth || boatNear || age > MissileType.DEPTH_CHARGE.lifetime) {
            detonate(null);
        }
    }

    // ----- detonation --------------------------------------------------------

    private void detonate(@Nullable Entity directVictim) {
        // The removed check stops a second detonation once this missile is discarded.
        if (level().isClientSide() || isRemoved()) return;
        MissileType type = missileType();
        Entity owner = getOwner();
        DamageSource source =
                ModDamageTypes.source(level(), ModDamageTypes.MISSILE, this, owner);

        // direct hit: full warhead damage, ignoring invulnerability frames
        if (directVictim != null) {
            // Clearing invulnerability frames lets the direct hit land even on a victim damaged
            // moments ago.
            directVictim.setInvulnerableTime(0);
            Compat.hurt(directVictim, source, type.damage());
        }

        Level.ExplosionInteraction interaction =
                F22Config.MISSILES_BREAK_BLOCKS.get() ? Level.ExplosionInteraction.TNT : Level.ExplosionInteraction.NONE;
        level().explode(this, source, null, getX(), getY(), getZ(),
                type.explosionRadius(), false, interaction);
        // The SAM-site blast reaches 1.5 blocks beyond the explosion radius.
        com.oblenix.block.entity.SamSiteBlockEntity.blast(level(), position(),
                type.explosionRadius() + 1.5, owner);
        discard();
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Rendered out to 384 blocks.
        return distance < 384.0 * 384.0;
    }

    // ----- persistence -------------------------------------------------------

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        CompoundTag tag = new CompoundTag();
        writeF22(tag);
        Nbt.write(output, tag);
    }

    private void writeF22(CompoundTag tag) {
        // Only type and age persist. After loading, jetId and targetId are back at -1.
        tag.putInt("MissileType", this.entityData.get(DATA_TYPE));
        tag.putInt("Age", age);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        readF22(Nbt.read(input));
    }

    private void readF22(CompoundTag tag) {
        this.entityData.set(DATA_TYPE, Nbt.getInt(tag, "MissileType"));
        this.age = Nbt.getInt(tag, "Age");
    }
}
