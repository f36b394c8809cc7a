package com.oblenix.system;

import com.oblenix.Nbt;
import com.oblenix.aircraft.AircraftType;
import com.oblenix.config.F22Config;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;

/**
 * Hull integrity and combat damage accounting.
 *
 * <p>Falls are ignored outright; combat and environmental damage maps onto the
 * aircraft's integrity pool, with a share forwarded to the engine subsystem.
 */
public final class DamageSystem {

    private final AircraftType aircraft;
    /**
     * -1 marks the value as not yet set; it is resolved lazily to the aircraft's maxIntegrity.
     */
    private float integrity = -1.0F;

    public DamageSystem(AircraftType aircraft) {
        this.aircraft = aircraft;
    }

    public float maxIntegrity() {
        return aircraft.maxIntegrity();
    }

    public void ensureInitialised() {
        if (integrity < 0.0F) {
            integrity = maxIntegrity();
        }
    }

    /** Integrity damage multiplier for an incoming damage source; 0 = ignore. */
    public static float multiplierFor(DamageSource source) {
        // These sources never damage the hull.
        if (source.is(DamageTypeTags.IS_FALL) || source.is(DamageTypes.IN_WALL) || source.is(DamageTypes.CACTUS)
                || source.is(DamageTypes.SWEET_BERRY_BUSH) || source.is(DamageTypes.DROWN)
                || source.is(DamageTypes.STARVE)) {
            return 0.0F;
        }
        if (source.is(DamageTypeTags.IS_EXPLOSION)) {
            return F22Config.EXPLOSION_DAMAGE_MULTIPLIER.get().floatValue();
        }
        if (source.is(DamageTypeTags.IS_PROJECTILE)) {
            return F22Config.PROJECTILE_DAMAGE_MULTIPLIER.get().floatValue();
        }
        if (source.is(DamageTypeTags.IS_FIRE)) {
            return 0.25F;
        }
        // Explosion, projectile and fire are tested first, so this 0.30 applies only to other hits
        // dealt directly by a living entity.
        if (source.getDirectEntity() instanceof LivingEntity) {
            return 0.30F;
        }
        return 1.0F;
    }

    /** Collision damage above the safe speed: quadratic, zero below. */
    public static float collisionDamage(double impactSpeed) {
        // Quadratic above the configured safe speed: an excess of 2 gives 4 times the multiplier.
        double excess = impactSpeed - F22Config.COLLISION_SAFE_SPEED.get();
        if (excess <= 0.0) {
            return 0.0F;
        }
        return (float) (excess * excess * F22Config.COLLISION_DAMAGE_MULTIPLIER.get());
    }

    /** Applies damage; returns true if the aircraft was just destroyed. */
    public boolean apply(float amount, EngineSystem engine) {
        ensureInitialised();
        if (amount <= 0.0F) {
            return false;
        }
        float max = maxIntegrity();
        integrity = Math.max(0.0F, integrity - amount);
        // The engine share is normalised by max integrity. For example, 50 damage on a 200 hull
        // with a 0.5 share costs the engine 0.125 health.
        engine.damage(amount * F22Config.ENGINE_DAMAGE_SHARE.get().floatValue() / max);
        // True whenever integrity ends at zero, including hits that land after it already reached
        // zero.
        return integrity <= 0.0F;
    }

    /** Repairs the hull and proportionally restores the engine. True if anything was repaired. */
    public boolean repair(float amount, EngineSystem engine) {
        ensureInitialised();
        float max = maxIntegrity();
        // Refuses only when both the hull and the engine are full; either one being damaged lets
        // the repair go through.
        if (integrity >= max && engine.health() >= 1.0F) {
            return false;
        }
        integrity = Math.min(max, integrity + amount);
        // The engine gains amount/max even when the hull takes less than the full amount.
        engine.repair(amount / max);
        return true;
    }

    public float integrity() {
        ensureInitialised();
        return integrity;
    }

    public float fraction() {
        return Mth.clamp(integrity() / maxIntegrity(), 0.0F, 1.0F);
    }

    public void save(CompoundTag tag) {
        // Going through integrity() means the -1 sentinel is never written to the tag.
        tag.putFloat("Integrity", integrity());
    }

    public void load(CompoundTag tag) {
        // A missing tag restores the sentinel, so integrity is set from the aircraft's max on
        // first use.
        integrity = tag.contains("Integrity") ? Math.max(0.0F, Nbt.getFloat(tag, "Integrity")) : -1.0F;
    }
}
