package com.oblenix.registry;

import com.oblenix.Compat;
import com.oblenix.ObleNixMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Custom damage-type keys (cannon, missile, aircraft crash) and a helper that
 * builds damage sources from them.
 */
public final class ModDamageTypes {

    /**
     * These are only keys. The DamageType values are resolved from the level's registry each time
     * a source is built.
     */
    public static final ResourceKey<DamageType> CANNON = key("cannon");
    public static final ResourceKey<DamageType> MISSILE = key("missile");
    public static final ResourceKey<DamageType> AIRCRAFT_CRASH = key("aircraft_crash");

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ObleNixMod.id(name));
    }

    /** Builds a {@link DamageSource} of {@code type} with the given direct/cause entities. */
    public static DamageSource source(Level level, ResourceKey<DamageType> type,
            @Nullable Entity direct, @Nullable Entity cause) {
        // direct is the entity that made the hit, such as a projectile. cause is the one
        // responsible. Either may be null, for example a crash with no attacker.
        return new DamageSource(Compat.damageType(level, type), direct, cause);
    }

    private ModDamageTypes() {}
}
