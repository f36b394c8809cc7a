/*
 * Defines a gun round that moves itself each tick instead of following position packets: setup or
 * setupGround puts the launch velocity in synced data, and onSyncedDataUpdated copies it into the
 * client's motion and facing. Only the server ray-casts each tick's move for hits. Hits go to
 * onHitEntity or onHitBlock, which deal gun-scaled damage or block effects, run shellBurst and
 * discard the round. jetId keeps the firing jet and its riders out of collision. Across saves it
 * is stored as a UUID and resolved again in tick once that entity is loaded.
 */
package com.oblenix.entity.projectile;

import com.oblenix.Compat;
import com.oblenix.Nbt;
import com.oblenix.aircraft.AircraftType;
import com.oblenix.block.entity.SamSiteBlockEntity;
import com.oblenix.config.F22Config;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.entity.AircraftPartEntity;
import com.oblenix.registry.ModDamageTypes;
import com.oblenix.registry.ModSounds;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Gun projectile fired by aircraft and ground guns. It moves itself each tick with slight drag and
 * drop, syncs its launch velocity to clients, and is discarded on its first hit.
 */
public class CannonRoundEntity extends Projectile {
    /**
     * Launch velocity sent to clients, which rebuild their motion and facing from it.
     */
    private static final EntityDataAccessor<Vector3fc> DATA_VELOCITY =
            SynchedEntityData.defineId(CannonRoundEntity.class, EntityDataSerializers.VECTOR3);
    /**
     * GunType ordinal synced so clients can read shellType; every read wraps it with floorMod.
     */
    private static final EntityDataAccessor<Integer> DATA_SHELL =
            SynchedEntityData.defineId(CannonRoundEntity.class, EntityDataSerializers.INT);

    /**
     * Ticks lived; it is saved, so a reloaded round keeps counting toward its lifetime.
     */
    private int age;
    /** Id of the jet that fired this round; excludes it from collision. */
    private int jetId = -1;
    /** Saved jet UUID, resolved to jetId once the jet is loaded again. */
    private @Nullable UUID jetUuid;
    /**
     * Server-side gun type; it selects the damage multiplier and the explosion in shellBurst.
     */
    private AircraftType.GunType gun = AircraftType.GunType.AUTOCANNON;

    public CannonRoundEntity(EntityType<? extends CannonRoundEntity> type, Level level) {
        super(type, level);
        // Base entity movement is not used for collision; tick moves the round with setPos and
        // finds impacts with its own ray cast.
        this.noPhysics = true;
    }

    /** Sets up an autocannon round fired from a jet. */
    public void setup(Entity shooter, AircraftEntity jet, Vec3 pos, Vec3 velocity) {
        setup(shooter, jet, pos, velocity, AircraftType.GunType.AUTOCANNON);
    }

    /**
     * Ground-gun variant: always AUTOCANNON, and the shooter itself fills jetId, so canHitEntity
     * skips the shooter and anything riding it.
     */
    public void setupGround(Entity shooter, Vec3 pos, Vec3 velocity) {
        this.gun = AircraftType.GunType.AUTOCANNON;
        this.entityData.set(DATA_SHELL, gun.ordinal());
        setOwner(shooter);
        this.jetId = shooter.getId();
        Compat.moveTo(this, pos.x, pos.y, pos.z, 0.0F, 0.0F);
        setDeltaMovement(velocity);
        // The velocity goes to deltaMovement for the server and to DATA_VELOCITY for clients.
        this.entityData.set(DATA_VELOCITY, new Vector3f((float) velocity.x, (float) velocity.y, (float) velocity.z));
        alignToVelocity(velocity);
        // The previous rotations equal the current ones, so the first frame does not interpolate
        // from zero.
        this.xRotO = getXRot();
        this.yRotO = getYRot();
    }

    /**
     * jetId comes from the jet rather than the shooter, so the round ignores the aircraft, its
     * parts and its riders, while the shooter stays the owner for damage credit.
     */
    public void setup(Entity shooter, AircraftEntity jet, Vec3 pos, Vec3 velocity, AircraftType.GunType gun) {
        this.gun = gun;
        this.entityData.set(DATA_SHELL, gun.ordinal());
        setOwner(shooter);
        this.jetId = jet.getId();
        Compat.moveTo(this, pos.x, pos.y, pos.z, 0.0F, 0.0F);
        setDeltaMovement(velocity);
        this.entityData.set(DATA_VELOCITY, new Vector3f((float) velocity.x, (float) velocity.y, (float) velocity.z));
        alignToVelocity(velocity);
        this.xRotO = getXRot();
        this.yRotO = getYRot();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_VELOCITY, new Vector3f());
        builder.define(DATA_SHELL, 0);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Only clients take motion from synced data; the server keeps its own deltaMovement with
        // drag already applied.
        if (DATA_VELOCITY.equals(key) && level().isClientSide()) {
            Vector3f v = new Vector3f(this.entityData.get(DATA_VELOCITY));
            setDeltaMovement(v.x, v.y, v.z);
            alignToVelocity(getDeltaMovement());
            this.xRotO = getXRot();
            this.yRotO = getYRot();
        }
    }

    public void lerpMotion(Vec3 motion) {
        // Client velocity is recomputed from EntityData in onSyncedDataUpdated, not last deltaMovement.
    }

    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        // Position packets are ignored; the client advances the round itself in tick().
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 velocity = getDeltaMovement();

        // Only the server resolves a UUID loaded from save; once found it is cleared so the lookup
        // stops. Until then jetId keeps its default of -1.
        if (jetUuid != null && level() instanceof ServerLevel server) {
            Entity jet = server.getEntity(jetUuid);
            if (jet != null) {
                jetId = jet.getId();
                jetUuid = null;
            }
        }

        // Only the server looks for impacts.
        if (!level().isClientSide()) {
            // Casts from the current position along this tick's velocity, filtered by
            // canHitEntity.
            HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
            if (hit.getType() != HitResult.Type.MISS) {
                // Snaps to the impact point so that effects and removal happen there.
                setPos(hit.getLocation());
                hitTargetOrDeflectSelf(hit);
                // The hit handlers discard the round; if it was deflected instead, it goes on
                // moving.
                if (isRemoved()) return;
            }
        }

        // Previous rotation is stored before any change this tick so rendering can interpolate.
        xRotO = getXRot();
        yRotO = getYRot();
        setPos(getX() + velocity.x, getY() + velocity.y, getZ() + velocity.z);

        // Naval shells drop faster than other rounds.
        boolean shell = shellType() == AircraftType.GunType.NAVAL_GUN;
        // Slight drag and gravity drop so shots aren't laser-straight at any range.
        setDeltaMovement(velocity.x * 0.995, velocity.y * 0.995 - (shell ? 0.02 : 0.012), velocity.z * 0.995);
        // Faces the velocity it just moved with, not the updated one. For example, an autocannon
        // round at (0,0,4) steps 4 blocks and its next velocity becomes (0,-0.012,3.98).
        alignToVelocity(velocity);

        // Uses the synced shellType so client and server pick the same lifetime: 160 ticks for
        // naval shells, otherwise the config value.
        int lifetime = shell ? 160 : F22Config.CANNON_ROUND_LIFETIME.get();
        // Both sides count age, but only the server discards the round.
        if (++age > lifetime && !level().isClientSide()) discard();
    }

    /**
     * Yaw is atan2(x,z) and pitch is atan2(y, horizontal speed), in degrees; velocity (0,1,1)
     * gives yaw 0 and pitch 45.
     */
    private void alignToVelocity(Vec3 velocity) {
        double horizontal = velocity.horizontalDistance();
        setYRot((float) (Mth.atan2(velocity.x, velocity.z) * (float) (180.0 / Math.PI)));
        setXRot((float) (Mth.atan2(velocity.y, horizontal) * (float) (180.0 / Math.PI)));
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        // A part is resolved to its parent aircraft, so every part of the firing jet is excluded.
        Entity body = target instanceof AircraftPartEntity part ? part.getParent() : target;
        // Entities whose vehicle is the jet, such as its riders, are excluded too.
        if (body.getId() == jetId || (body.getVehicle() != null && body.getVehicle().getId() == jetId)) {
            return false;
        }
        // Don't shoot our own or enemy ordnance out of the sky.
        return super.canHitEntity(target) && !(target instanceof CannonRoundEntity) && !(target instanceof MissileEntity);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity target = result.getEntity();
        Entity owner = getOwner();
        target.setInvulnerableTime(0); // let rapid fire register on the same entity
        // Scales the configured damage by gun type; a config value of 10 gives 5.5 for machine
        // guns, 40 for naval, 22 for GAU8 and 10 otherwise.
        float damage = F22Config.CANNON_DAMAGE.get().floatValue() * switch (gun) {
            case MACHINE_GUNS -> 0.55F;
            case NAVAL_GUN -> 4.0F;
            case GAU8 -> 2.2F;
            default -> 1.0F;
        };
        // The damage source names the round and its owner.
        Compat.hurt(target, ModDamageTypes.source(level(), ModDamageTypes.CANNON, this, owner), damage);
        // The burst uses the gun field, so it happens before the round is discarded.
        shellBurst(result.getLocation());
        if (level() instanceof ServerLevel server) {
            Vec3 p = result.getLocation();
            server.sendParticles(ParticleTypes.CRIT, p.x, p.y, p.z, 6, 0.2, 0.2, 0.2, 0.3);
            // Smoke, flash and sound are sent only from the server.
            detonationEffects(server, p);
        }
        discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        if (level() instanceof ServerLevel server) {
            BlockState state = server.getBlockState(result.getBlockPos());
            Vec3 p = result.getLocation();
            // Block particles need a real block state, so air gets none.
            if (!state.isAir()) {
                server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                        p.x, p.y, p.z, 8, 0.15, 0.15, 0.15, 0.15);
            }
            detonationEffects(server, p);
            // Damage a SAM site if the round hit one.
            SamSiteBlockEntity.hit(server, result.getBlockPos(), 1, getOwner());
        }
        // Runs on both sides, but shellBurst does nothing on the client.
        shellBurst(result.getLocation());
        discard();
    }

    /** Naval shells and GAU-8 rounds explode on impact; naval shells break blocks only if missiles may. */
    private void shellBurst(Vec3 p) {
        // Naval shells explode with power 2.2; they break blocks only while MISSILES_BREAK_BLOCKS
        // is on, using the TNT interaction.
        if (gun == AircraftType.GunType.NAVAL_GUN && !level().isClientSide()) {
            Level.ExplosionInteraction interaction =
                    F22Config.MISSILES_BREAK_BLOCKS.get()
                            ? Level.ExplosionInteraction.TNT
                            : Level.ExplosionInteraction.NONE;
            level().explode(this, ModDamageTypes.source(level(), ModDamageTypes.CANNON, this, getOwner()),
                    null, p.x, p.y, p.z, 2.2f, false, interaction);
        } else if (gun == AircraftType.GunType.GAU8 && !level().isClientSide()) {
            // GAU8 rounds explode with power 0.9 and never break blocks.
            level().explode(this, ModDamageTypes.source(level(), ModDamageTypes.CANNON, this, getOwner()),
                    null, p.x, p.y, p.z, 0.9f, false, Level.ExplosionInteraction.NONE);
        }
    }

    /** Gun type synced to clients. */
    public AircraftType.GunType shellType() {
        // floorMod keeps the index in range for out-of-range or negative ordinals; -1 gives the
        // last gun type.
        AircraftType.GunType[] values = AircraftType.GunType.values();
        return values[Math.floorMod(entityData.get(DATA_SHELL), values.length)];
    }

    /** Impact smoke, sparks, an occasional flash or ember, and the impact sound. */
    private void detonationEffects(ServerLevel server, Vec3 p) {
        server.sendParticles(ParticleTypes.SMOKE, p.x, p.y, p.z, 5, 0.15, 0.15, 0.15, 0.03);
        server.sendParticles(ParticleTypes.SMALL_FLAME, p.x, p.y, p.z, 3, 0.1, 0.1, 0.1, 0.05);
        // A flash appears one time in three and an ember one time in four.
        if (random.nextInt(3) == 0) {
            server.sendParticles(Compat.flash(), p.x, p.y, p.z, 1, 0, 0, 0, 0);
        }
        if (random.nextInt(4) == 0) {
            server.sendParticles(ParticleTypes.LAVA, p.x, p.y, p.z, 1, 0.05, 0.05, 0.05, 0);
        }
        // Pitch varies between 0.9 and 1.1.
        server.playSound(null, p.x, p.y, p.z, ModSounds.CANNON_IMPACT.get(),
                SoundSource.NEUTRAL, 1.6F, 0.9F + random.nextFloat() * 0.2F);
    }

    public @Nullable Entity getLaunchingJet() {
        // Null when jetId is still -1 or that entity is not loaded.
        return jetId >= 0 ? level().getEntity(jetId) : null;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Renders up to 256 blocks, compared as squared distance.
        return distance < 256.0 * 256.0;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Own fields go into a single nested tag that Nbt.write stores.
        CompoundTag f22 = new CompoundTag();
        writeF22(f22);
        Nbt.write(output, f22);
    }

    private void writeF22(CompoundTag tag) {
        tag.putInt("Age", age);
        tag.putInt("Shell", gun.ordinal());
        // Writes the UUID only when jetId resolves to a loaded entity.
        Entity jet = getLaunchingJet();
        if (jet != null) Nbt.putUUID(tag, "Jet", jet.getUUID());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        readF22(Nbt.read(input));
    }

    private void readF22(CompoundTag tag) {
        age = Nbt.getInt(tag, "Age");
        // With no Shell key the gun stays AUTOCANNON; a stored value is wrapped and also pushed to
        // synced data so clients see it.
        if (tag.contains("Shell")) {
            AircraftType.GunType[] values = AircraftType.GunType.values();
            gun = values[Math.floorMod(Nbt.getInt(tag, "Shell"), values.length)];
            this.entityData.set(DATA_SHELL, gun.ordinal());
        }
        // Kept for tick to turn into jetId once the jet is loaded.
        jetUuid = Nbt.getUUID(tag, "Jet");
    }
}
