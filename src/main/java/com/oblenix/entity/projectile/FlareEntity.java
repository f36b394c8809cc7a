package com.oblenix.entity.projectile;

import com.oblenix.Compat;
import com.oblenix.Nbt;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.entity.AircraftPartEntity;
import com.oblenix.registry.ModParticles;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * Countermeasure dropped by an aircraft: either a burning flare or a chaff cloud. A flare burns
 * for 4 s, chaff lasts 6 s; both are discarded afterwards or when they reach water.
 */
public class FlareEntity extends Entity {
    /**
     * 80 ticks is 4 s at 20 ticks per second.
     */
    public static final int BURN_TICKS = 80;
    /** Chaff hangs ~6 s as a cloud before sinking out. */
    public static final int CHAFF_TICKS = 120;
    private static final EntityDataAccessor<Boolean> DATA_CHAFF =
            SynchedEntityData.defineId(FlareEntity.class, EntityDataSerializers.BOOLEAN);

    /** The flare fades below full brightness over its last second. */
    private static final int FADE_TICKS = 20;

    /**
     * Counts ticks on both sides. Clients use it for chaff spread and flare fade, the server for
     * discarding.
     */
    private int age;
    private int jetId = -1;

    /** Flares never collide with aircraft or their parts. */
    @Override
    public boolean canCollideWith(Entity other) {
        return !(other instanceof AircraftPartEntity)
                && !(other instanceof AircraftEntity)
                && super.canCollideWith(other);
    }

    public FlareEntity(EntityType<? extends FlareEntity> type, Level level) {
        super(type, level);
    }

    public void launch(AircraftEntity jet, Vec3 pos, Vec3 velocity) {
        this.jetId = jet.getId();
        Compat.moveTo(this, pos.x, pos.y, pos.z, 0.0f, 0.0f);
        setDeltaMovement(velocity);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_CHAFF, false);
    }

    /** Marks this countermeasure as chaff instead of a flare. */
    public void setChaff(boolean chaff) {
        this.entityData.set(DATA_CHAFF, chaff);
    }

    public boolean isChaff() {
        return this.entityData.get(DATA_CHAFF);
    }

    @Override
    public void tick() {
        super.tick();
        age++;

        Vec3 v = getDeltaMovement();
        boolean chaff = isChaff();
        // Flares fall hard; chaff slows quickly and floats down slowly.
        v = chaff
                ? new Vec3(v.x * 0.80, v.y * 0.80 - 0.006, v.z * 0.80)
                : new Vec3(v.x * 0.90, v.y * 0.90 - 0.03, v.z * 0.90);
        move(MoverType.SELF, v);
        // On the ground, vertical speed resets each tick so gravity does not build up, and
        // horizontal speed halves.
        setDeltaMovement(onGround() ? v.multiply(0.5, 0.0, 0.5) : v);

        if (level().isClientSide()) {
            if (chaff) {
                if (isBurning()) {
                    // The chaff cloud spreads wider as it ages.
                    for (int i = 0; i < 3; i++) {
                        // Spread is a Gaussian standard deviation in blocks. At age 20 it is 0.3 +
                        // 20 × 0.04 = 1.1.
                        double spread = 0.3 + age * 0.04;
                        level().addParticle(ModParticles.CHAFF.get(),
                                getX() + random.nextGaussian() * spread,
                                getY() + random.nextGaussian() * spread,
                                getZ() + random.nextGaussian() * spread,
                                v.x * 0.2, -0.01, v.z * 0.2);
                    }
                }
                // Chaff never emits flare particles, even after its cloud phase ends.
                return;
            }
            if (isBurning()) {
                // Smoke, a flame tail and occasional sparks.
                level().addParticle(ModParticles.FLARE_SMOKE.get(),
                        getX(), getY(), getZ(), v.x * 0.1, 0, v.z * 0.1);
                level().addParticle(ParticleTypes.FLAME,
                        getX(), getY(), getZ(), v.x * 0.3, v.y * 0.3, v.z * 0.3);
                if (random.nextInt(3) == 0) {
                    level().addParticle(ParticleTypes.FIREWORK,
                            getX(), getY(), getZ(),
                            random.nextGaussian() * 0.06, random.nextGaussian() * 0.06, random.nextGaussian() * 0.06);
                }
            }
        } else if (age > (chaff ? CHAFF_TICKS : BURN_TICKS) || isInWater()) {
            // Burned out or doused.
            discard();
        }
    }

    /** True while the cartridge is still lit and acting as a decoy. */
    public boolean isBurning() {
        // Water ends the decoy immediately, before the burn time runs out.
        return age < (isChaff() ? CHAFF_TICKS : BURN_TICKS) && !isInWater();
    }

    /** Normalized remaining brightness in [0,1]. */
    public float intensity(float partialTick) {
        if (isChaff()) return 0.0f; // chaff gives off no heat
        // Brightness stays at 1 until the last 20 ticks. At age 70 with partialTick 0, the
        // remaining 10 ticks give 0.5.
        float remaining = BURN_TICKS - (age + partialTick);
        return Math.max(0.0f, Math.min(1.0f, remaining / FADE_TICKS));
    }

    public int launchingJetId() {
        return jetId;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        return distance < 384.0 * 384.0;
    }

    @Override
    public boolean shouldBeSaved() {
        // Never written with the chunk, so all countermeasures vanish on reload.
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        readF22(Nbt.read(input));
    }

    private void readF22(CompoundTag tag) {
        // Flares are transient; nothing to restore.
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        CompoundTag f22 = new CompoundTag();
        writeF22(f22);
        Nbt.write(output, f22);
    }

    private void writeF22(CompoundTag tag) {
        // Flares are transient; nothing to save.
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // All damage is ignored, so flares cannot be shot down.
        return false;
    }
}
