// Stand-in for the host's net.minecraft.world.damagesource.DamageSources, written from the mod's calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Makes the common damage sources of a level from its damage type registry. */
public class DamageSources {
    private final Level level;

    public DamageSources(Level level) {
        this.level = level;
    }

    private Holder<DamageType> type(ResourceKey<DamageType> key) {
        return level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(key);
    }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity cause) {
        return new DamageSource(type(key), direct, cause);
    }

    public DamageSource generic() {
        return source(DamageTypes.GENERIC, null, null);
    }

    public DamageSource fall() {
        return source(DamageTypes.FALL, null, null);
    }

    public DamageSource lightningBolt() {
        return source(DamageTypes.LIGHTNING_BOLT, null, null);
    }

    public DamageSource mobAttack(LivingEntity attacker) {
        return source(DamageTypes.MOB_ATTACK, attacker, attacker);
    }

    public DamageSource mobProjectile(Entity projectile, @Nullable LivingEntity shooter) {
        return source(DamageTypes.MOB_PROJECTILE, projectile, shooter);
    }

    /**
     * Always uses the plain explosion type in this stub, whatever entities are given; the game's
     * class switches to the player explosion type when both a direct and a causing entity are
     * present.
     */
    public DamageSource explosion(@Nullable Entity direct, @Nullable Entity cause) {
        return source(DamageTypes.EXPLOSION, direct, cause);
    }
}
