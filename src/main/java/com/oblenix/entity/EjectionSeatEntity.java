/*
 * Launch sets the seat's position, its thrust direction and its first velocity; each server tick
 * then runs the ROCKET physics, switches the synced phase to PARACHUTE, steers under the canopy
 * and finally lands. Clients never simulate: they react to the synced phase to animate the canopy,
 * and they draw exhaust from the movement between ticks. Landing hands out a signal flare, ejects
 * the riders and removes the seat. Dismount rules are exposed through canExitNormally,
 * isDismountPermitted and showExitHint.
 */
package com.oblenix.entity;

import com.oblenix.Compat;
import com.oblenix.Nbt;
import com.oblenix.config.F22Config;
import com.oblenix.registry.ModItems;
import com.oblenix.registry.ModParticles;
import com.oblenix.registry.ModSounds;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Seat ejected from an aircraft: a rocket burns for a few ticks, then the seat
 * deploys a parachute and drifts down until it lands. A seat left without a
 * rider disappears after a short while.
 */
public class EjectionSeatEntity extends Entity implements CustomCulling {
    /**
     * Phases are synced and saved by ordinal, so reordering these constants changes what stored
     * values mean.
     */
    public enum Phase {ROCKET, PARACHUTE}

    /**
     * Holds the Phase ordinal as a plain int; phase() turns it back into the enum.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE =
            SynchedEntityData.defineId(EjectionSeatEntity.class, EntityDataSerializers.INT);
    /**
     * Thrust is added while age is 1 to 6, so the rocket burns for six server ticks.
     */
    public static final int ROCKET_BURN_TICKS = 6;
    /** Ticks the parachute takes to fully deploy (open animation + slowdown). */
    public static final int DEPLOY_TICKS = 12;
    private static final double CATAPULT_SPEED = 1.0;
    private static final double ROCKET_THRUST = 0.3;
    private static final double GRAVITY = 0.08;
    /** The chute opens by this age at the latest. */
    private static final int LATEST_DEPLOY_TICK = 30;
    /**
     * Failsafe age in server ticks; beyond it the seat is forced to land whatever its phase.
     */
    private static final int MAX_AGE = 6000;

    private int age;
    /**
     * Server age at which the chute deployed; it stays -1 until then and is used to time the
     * inflation.
     */
    private int deployAge = -1;
    /**
     * Unit vector along which the rocket pushes; world up until launch sets it.
     */
    private Vec3 thrustDirection = new Vec3(0.0, 1.0, 0.0);
    /**
     * Set only by land, where it lets riders get off.
     */
    private boolean dismountPermitted;
    /**
     * Counts server ticks in a row without a rider; past 60 the seat is removed.
     */
    private int emptyTicks;
    private int hintCooldown;
    /**
     * Client tick at which the canopy began opening; -1000 is far enough back that the opening
     * fraction clamps to 1.
     */
    private int clientDeployTick = -1000;

    @Override
    public boolean canCollideWith(final Entity other) {
        // Never move/wedge aircraft or their parts (it flies right next to the jet).
        return !(other instanceof AircraftPartEntity) && !(other instanceof AircraftEntity)
                && super.canCollideWith(other);
    }

    public EjectionSeatEntity(final EntityType<? extends EjectionSeatEntity> type, final Level level) {
        super(type, level);
    }

    /**
     * Keeps 60% of the aircraft's velocity and adds the catapult push along its up vector, e.g.
     * velocity (2,0,0) with up (0,1,0) gives (1.2,1.0,0); an up vector too short to normalize
     * falls back to world up.
     */
    public void launch(final Vec3 position, final float yaw, final Vec3 aircraftVelocity, final Vec3 aircraftUp) {
        Compat.moveTo(this, position.x, position.y, position.z, yaw, 0f);
        final var up = aircraftUp.lengthSqr() > 1.0e-6 ? aircraftUp.normalize() : new Vec3(0.0, 1.0, 0.0);
        thrustDirection = up;
        setDeltaMovement(aircraftVelocity.scale(0.6).add(up.scale(CATAPULT_SPEED)));
    }

    protected void defineSynchedData(final SynchedEntityData.Builder builder) {
        builder.define(DATA_PHASE, Phase.ROCKET.ordinal());
    }

    public Phase phase() {
        // Any synced value other than the PARACHUTE ordinal reads as ROCKET.
        return entityData.get(DATA_PHASE) == Phase.PARACHUTE.ordinal() ? Phase.PARACHUTE : Phase.ROCKET;
    }

    @Override
    public void onSyncedDataUpdated(final EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Animate from the moment the client sees it deployed; a seat that
        // arrives already deployed shows the canopy fully open right away.
        if (DATA_PHASE.equals(key) && level().isClientSide() && phase() == Phase.PARACHUTE) {
            // A change seen after the first tick starts the open animation now; data that arrives
            // with the spawn (tickCount 0 or 1) uses the sentinel, so the canopy shows fully open.
            clientDeployTick = tickCount > 1 ? tickCount : -1000;
        }
    }

    /** 0 = still packed, 1 = fully canopied (client-side, animated open). */
    public float canopyOpening(final float partialTick) {
        if (phase() != Phase.PARACHUTE) {
            return 0f;
        }
        // Example: deployed at client tick 100, at tick 106 with partialTick 0 this gives 6/12 =
        // 0.5.
        return net.minecraft.util.Mth.clamp((tickCount - clientDeployTick + partialTick) / DEPLOY_TICKS, 0f, 1f);
    }

    @Override
    public void tick() {
        super.tick();
        // Physics, phase changes and landing run only on the server; clients just draw effects.
        if (level().isClientSide()) {
            clientTick();
            return;
        }
        // Server-side age that is saved and restored, unlike tickCount, so burn and deploy timing
        // survive a reload.
        age++;
        if (hintCooldown > 0) {
            hintCooldown--;
        }
        var v = getDeltaMovement();
        if (phase() == Phase.ROCKET) {
            if (age <= ROCKET_BURN_TICKS) {
                v = v.add(thrustDirection.scale(ROCKET_THRUST));
            }
            // Gravity with slight drag.
            v = new Vec3(v.x * 0.96, (v.y - GRAVITY) * 0.96, v.z * 0.96);
        } else {
            v = parachuteVelocity(v);
        }
        setDeltaMovement(v);
        move(MoverType.SELF, v);
        if (phase() == Phase.ROCKET) {
            // Deploy at the soonest of: the climb slowing after burnout, a
            // collision, or the latest deploy tick.
            final boolean apex = age > ROCKET_BURN_TICKS + 4 && getDeltaMovement().y < 0.35;
            // Collisions in the first two ticks are ignored, so touching blocks right at launch
            // does not open the chute.
            final boolean blocked = age > 2 && (onGround() || horizontalCollision
                    || verticalCollision || isInWater());
            if (apex || blocked || age >= LATEST_DEPLOY_TICK) {
                deployParachute();
            }
        } else if (onGround() || verticalCollisionBelow || isInWater() || isInLava()) {
            land();
            // The seat has just been removed, so the remaining per-tick steps are skipped.
            return;
        }
        // Under canopy, turn the seat toward the rider's facing.
        if (phase() == Phase.PARACHUTE && isVehicle()) {
            final var rider = getFirstPassenger();
            if (rider != null) {
                // The seat turns at most 3 degrees per tick toward the rider's yaw.
                setYRot(net.minecraft.util.Mth.approachDegrees(getYRot(), rider.getYRot(), 3f));
            }
        }
        if (!isVehicle()) {
            if (++emptyTicks > 60) {
                discard(); // nobody left to ride it: don't litter the ground
            }
        } else {
            emptyTicks = 0;
        }
        if (age > MAX_AGE) {
            // Because land also discards the seat, this ends it for good.
            land(); // failsafe against floating forever
        }
        // Cleared every tick so the seat never builds up fall distance.
        resetFallDistance();
    }

    private Vec3 parachuteVelocity(final Vec3 v) {
        // The configured descent speed is negated into a downward target velocity.
        final double descent = -F22Config.PARACHUTE_DESCENT_SPEED.get().doubleValue();
        // While the canopy is still inflating, velocity converges quickly toward
        // the target; once open it settles more gently.
        final boolean inflating = age - deployAge < DEPLOY_TICKS;
        double targetX = 0.0;
        double targetZ = 0.0;
        if (getFirstPassenger() instanceof LivingEntity rider) {
            final var yaw = rider.getYRot() * Mth.DEG_TO_RAD;
            // The rider's forward and strafe input, clamped to [-1, 1], sets target drift speeds
            // of up to 0.13 and 0.07 blocks per tick.
            final double forward = net.minecraft.util.Mth.clamp(rider.zza, -1f, 1f) * 0.13;
            final double strafe = net.minecraft.util.Mth.clamp(rider.xxa, -1f, 1f) * 0.07;
            // Rotates the input by the rider's yaw into world axes; at yaw 0, full forward gives
            // targetX 0 and targetZ 0.13.
            targetX = strafe * Mth.cos(yaw) - forward * Mth.sin(yaw);
            targetZ = forward * Mth.cos(yaw) + strafe * Mth.sin(yaw);
        }
        // Each tick closes a fixed share of the gap to the target, e.g. with a descent speed of
        // 0.2, an inflating canopy takes vy from 0 to -0.05 in one tick.
        final double horizontalResponse = inflating ? 0.2 : 0.06;
        final double verticalResponse = inflating ? 0.25 : 0.15;
        return new Vec3(
                v.x + (targetX - v.x) * horizontalResponse,
                v.y + (descent - v.y) * verticalResponse,
                v.z + (targetZ - v.z) * horizontalResponse);
    }

    private void deployParachute() {
        // Setting the synced phase is what starts the canopy animation on clients through
        // onSyncedDataUpdated.
        entityData.set(DATA_PHASE, Phase.PARACHUTE.ordinal());
        deployAge = age;
        // With no player to exclude, the sound reaches every nearby listener.
        level().playSound(null, getX(), getY() + 3.0, getZ(), ModSounds.PARACHUTE_OPEN.get(), SoundSource.NEUTRAL, 1.6f, 1.0f);
        if (level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.POOF, getX(), getY() + 1.0, getZ(), 10, 0.3, 0.3, 0.3, 0.05);
        }
    }

    private void land() {
        // Set before the riders are ejected below, so isDismountPermitted already returns true for
        // them.
        dismountPermitted = true;
        for (final var passenger : getPassengers()) {
            passenger.resetFallDistance();
            // Only players without a signal flare get one, and the message is sent only if the
            // flare fitted in the inventory.
            if (passenger instanceof Player player && !player.getInventory().contains(new ItemStack(ModItems.SIGNAL_FLARE.get()))) {
                final var kit = new ItemStack(ModItems.SIGNAL_FLARE.get());
                if (player.getInventory().add(kit)) {
                    Compat.message(player, Component.translatable("message.oblenix.survival_kit").withStyle(ChatFormatting.AQUA), false);
                }
            }
        }
        ejectPassengers();
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.WOOL_PLACE, SoundSource.NEUTRAL, 1.0f, 0.8f);
        discard();
    }

    private void clientTick() {
        // Exhaust is drawn only in the rocket phase and only for the first nine client ticks, a
        // few more than the burn.
        if (phase() == Phase.ROCKET && tickCount <= ROCKET_BURN_TICKS + 3) {
            // Rocket exhaust opposite the direction of travel, derived from the
            // movement since the last tick.
            final var down = thrustDirectionClient().scale(-1.0);
            for (int i = 0; i < 4; i++) {
                final double spread = 0.12;
                level().addParticle(ModParticles.SEAT_ROCKET.get(),
                        getX() + (random.nextDouble() - 0.5) * spread,
                        getY() + 0.1 + down.y * 0.3,
                        getZ() + (random.nextDouble() - 0.5) * spread,
                        down.x * 0.4 + random.nextGaussian() * 0.03,
                        down.y * 0.4,
                        down.z * 0.4 + random.nextGaussian() * 0.03);
            }
            // Smoke trail.
            level().addParticle(ModParticles.MISSILE_SMOKE.get(), getX(), getY(), getZ(), 0, -0.05, 0);
            return;
        }
    }

    private Vec3 thrustDirectionClient() {
        final var motion = new Vec3(getX() - xo, getY() - yo, getZ() - zo);
        // Below 0.01 squared blocks of movement the direction is unreliable, so world up is used
        // and the exhaust points down.
        return motion.lengthSqr() > 1.0e-4 ? motion.normalize() : new Vec3(0.0, 1.0, 0.0);
    }

    protected boolean canAddPassenger(final Entity passenger) {
        // Normal mounting is always refused.
        return false;
    }

    public boolean shouldRiderSit() {
        // The rider sits only during the rocket phase.
        return phase() == Phase.ROCKET;
    }

    protected void positionRider(final Entity passenger, final MoveFunction callback) {
        if (!hasPassenger(passenger)) {
            return;
        }
        // The rider sits lower during the rocket phase.
        final double offset = phase() == Phase.ROCKET ? -0.2 : 0.0;
        callback.accept(passenger, getX(), getY() + offset, getZ());
        // Cleared each time the rider is placed so the rider gains no fall distance while
        // attached.
        passenger.resetFallDistance();
    }

    @Override
    public Vec3 getDismountLocationForPassenger(final LivingEntity passenger) {
        final var box = passenger.getDimensions(passenger.getPose()).makeBoundingBox(position());
        // The rider gets off right at the seat if their box fits there; otherwise the default
        // dismount search is used.
        return level().noCollision(passenger, box) ? position() : super.getDismountLocationForPassenger(passenger);
    }

    /** Normal exit is allowed only under an open parachute close to the ground. */
    public boolean canExitNormally() {
        if (phase() != Phase.PARACHUTE) {
            return false;
        }
        // Compares the seat with the top motion-blocking block in its column, e.g. seat y 66.0
        // over ground 64 gives 2.0, so exiting is allowed.
        final int ground = level().getHeight(Heightmap.Types.MOTION_BLOCKING, getBlockX(), getBlockZ());
        return getY() - ground < 2.5;
    }

    public boolean isDismountPermitted() {
        // A removed seat also lets its rider go.
        return dismountPermitted || isRemoved();
    }

    public void showExitHint(final ServerPlayer player) {
        if (hintCooldown <= 0) {
            // The hint shows at most once every 60 server ticks, in the action bar.
            hintCooldown = 60;
            Compat.message(player, Component.translatable("message.oblenix.parachute_hint").withStyle(ChatFormatting.YELLOW), true);
        }
    }

    @Override
    public boolean hurtServer(final ServerLevel level, final DamageSource source, final float amount) {
        return false;
    }

    public boolean causeFallDamage(final double fallDistance, final float multiplier, final DamageSource source) {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean shouldRenderAtSqrDistance(final double distance) {
        // Renders out to 256 blocks (the distance is passed squared).
        return distance < 256.0 * 256.0;
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // Grows the culling box 4.5 blocks sideways and 6 blocks vertically in each direction, so
        // the drawn seat is not culled by its small collision box.
        return getBoundingBox().inflate(4.5, 6.0, 4.5);
    }

    protected void addAdditionalSaveData(final ValueOutput output) {
        final var tag = new CompoundTag();
        writeF22(tag);
        Nbt.write(output, tag);
    }

    private void writeF22(final CompoundTag tag) {
        tag.putInt("Phase", entityData.get(DATA_PHASE));
        tag.putInt("Age", age);
        tag.putInt("DeployAge", deployAge);
        tag.putDouble("ThrustX", thrustDirection.x);
        tag.putDouble("ThrustY", thrustDirection.y);
        tag.putDouble("ThrustZ", thrustDirection.z);
    }

    protected void readAdditionalSaveData(final ValueInput input) {
        readF22(Nbt.read(input));
    }

    private void readF22(final CompoundTag tag) {
        // Clamps a stored phase into the valid ordinal range, e.g. 5 becomes 1 (PARACHUTE).
        entityData.set(DATA_PHASE, net.minecraft.util.Mth.clamp(Nbt.getInt(tag, "Phase"), 0, Phase.values().length - 1));
        age = Nbt.getInt(tag, "Age");
        deployAge = Nbt.getInt(tag, "DeployAge");
        final var thrust = new Vec3(Nbt.getDouble(tag, "ThrustX"), Nbt.getDouble(tag, "ThrustY"), Nbt.getDouble(tag, "ThrustZ"));
        // The thrust direction is normalized again on load, and a zero or near-zero vector falls
        // back to world up.
        thrustDirection = thrust.lengthSqr() > 1.0e-6 ? thrust.normalize() : new Vec3(0.0, 1.0, 0.0);
    }

    public Player pilot() {
        // Returns null when there is no rider or when the first rider is not a player.
        return getFirstPassenger() instanceof Player player ? player : null;
    }
}
