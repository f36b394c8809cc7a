/*
 * Registers the mod's particle types in the particle registry and keeps each RegEntry handle as a
 * public static field. Every type is built by simple with a fixed alwaysShow flag. Registration
 * happens during class initialization, which init triggers, in the order the fields are written.
 * Of the sixteen types, only JET_EXHAUST, AFTERBURNER_SPARK and DAMAGE_SMOKE pass false.
 */
package com.oblenix.registry;

import com.oblenix.platform.Platform;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;

/**
 * Custom particle types. Each is a <em>simple</em> {@code ParticleType} without serialized
 * parameters.
 */
public final class ModParticles {

    /** Jet exhaust plume. */
    public static final RegEntry<SimpleParticleType> JET_EXHAUST = Platform.register(Registries.PARTICLE_TYPE, "jet_exhaust", () -> simple(false));
    /** Afterburner sparks. */
    public static final RegEntry<SimpleParticleType> AFTERBURNER_SPARK = Platform.register(Registries.PARTICLE_TYPE, "afterburner_spark", () -> simple(false));
    /** Wingtip vapor trail. */
    public static final RegEntry<SimpleParticleType> WINGTIP_VAPOR = Platform.register(Registries.PARTICLE_TYPE, "wingtip_vapor", () -> simple(true));
    /** Shockwave ring. */
    public static final RegEntry<SimpleParticleType> SHOCKWAVE = Platform.register(Registries.PARTICLE_TYPE, "shockwave", () -> simple(true));
    /** Gun/cannon muzzle flash. */
    public static final RegEntry<SimpleParticleType> MUZZLE_FLASH = Platform.register(Registries.PARTICLE_TYPE, "muzzle_flash", () -> simple(true));
    /** Missile motor smoke. */
    public static final RegEntry<SimpleParticleType> MISSILE_SMOKE = Platform.register(Registries.PARTICLE_TYPE, "missile_smoke", () -> simple(true));
    /** Airframe damage smoke. */
    public static final RegEntry<SimpleParticleType> DAMAGE_SMOKE = Platform.register(Registries.PARTICLE_TYPE, "damage_smoke", () -> simple(false));
    /** Wreckage smoke. */
    public static final RegEntry<SimpleParticleType> WRECK_SMOKE = Platform.register(Registries.PARTICLE_TYPE, "wreck_smoke", () -> simple(true));
    /** Wreckage debris. */
    public static final RegEntry<SimpleParticleType> WRECK_DEBRIS = Platform.register(Registries.PARTICLE_TYPE, "wreck_debris", () -> simple(true));
    /** Signal-flare smoke. */
    public static final RegEntry<SimpleParticleType> FLARE_SMOKE = Platform.register(Registries.PARTICLE_TYPE, "flare_smoke", () -> simple(true));
    /** Airshow smoke in red, blue and yellow. */
    public static final RegEntry<SimpleParticleType> SHOW_SMOKE_RED = Platform.register(Registries.PARTICLE_TYPE, "show_smoke_red", () -> simple(true));
    /**
     * The blue and yellow variants share the doc comment above the red one, but each is a separate
     * type with its own registry name.
     */
    public static final RegEntry<SimpleParticleType> SHOW_SMOKE_BLUE = Platform.register(Registries.PARTICLE_TYPE, "show_smoke_blue", () -> simple(true));
    public static final RegEntry<SimpleParticleType> SHOW_SMOKE_YELLOW = Platform.register(Registries.PARTICLE_TYPE, "show_smoke_yellow", () -> simple(true));
    /** Countermeasure chaff. */
    public static final RegEntry<SimpleParticleType> CHAFF = Platform.register(Registries.PARTICLE_TYPE, "chaff", () -> simple(true));
    /** Condensation trail. */
    public static final RegEntry<SimpleParticleType> CONTRAIL = Platform.register(Registries.PARTICLE_TYPE, "contrail", () -> simple(true));
    /** Ejection-seat rocket plume. */
    public static final RegEntry<SimpleParticleType> SEAT_ROCKET = Platform.register(Registries.PARTICLE_TYPE, "seat_rocket", () -> simple(true));

    /** {@code alwaysShow} keeps the particle visible regardless of the particle setting. */
    private static SimpleParticleType simple(boolean alwaysShow) {
        // The empty braces create an anonymous subclass of SimpleParticleType with no added
        // members. This lets the constructor be called from this package even if it is only
        // protected.
        return new SimpleParticleType(alwaysShow) {};
    }

    /**
     * Has no body. Calling it forces ModParticles to initialize, which registers all sixteen types
     * once.
     */
    public static void init() {
    }

    /**
     * Private, so the class cannot be instantiated.
     */
    private ModParticles() {
    }
}
