// Stand-in for the host's net.minecraft.core.particles.ParticleTypes, written from the mod's calls.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** The game's particle types, registered under their ids. */
public final class ParticleTypes {
    public static final SimpleParticleType BUBBLE = simple("bubble", false);
    public static final SimpleParticleType BUBBLE_COLUMN_UP = simple("bubble_column_up", false);
    public static final SimpleParticleType BUBBLE_POP = simple("bubble_pop", false);
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = simple("campfire_cosy_smoke", true);
    public static final SimpleParticleType CLOUD = simple("cloud", false);
    public static final SimpleParticleType CRIT = simple("crit", false);
    public static final SimpleParticleType ELECTRIC_SPARK = simple("electric_spark", false);
    public static final SimpleParticleType EXPLOSION = simple("explosion", false);
    public static final SimpleParticleType EXPLOSION_EMITTER = simple("explosion_emitter", true);
    public static final SimpleParticleType FALLING_DRIPSTONE_WATER = simple("falling_dripstone_water", false);
    public static final SimpleParticleType FIREWORK = simple("firework", false);
    public static final SimpleParticleType FLAME = simple("flame", false);
    public static final SimpleParticleType LARGE_SMOKE = simple("large_smoke", false);
    public static final SimpleParticleType LAVA = simple("lava", false);
    public static final SimpleParticleType POOF = simple("poof", false);
    public static final SimpleParticleType SMALL_FLAME = simple("small_flame", false);
    public static final SimpleParticleType SMOKE = simple("smoke", false);
    public static final SimpleParticleType SPLASH = simple("splash", false);
    /**
     * Each type here is an anonymous subclass without the codecs that the game's particle types
     * carry, so these options cannot be encoded or decoded.
     */
    public static final ParticleType<BlockParticleOption> BLOCK = register("block", new ParticleType<>(false) {});
    public static final ParticleType<ItemParticleOption> ITEM = register("item", new ParticleType<>(false) {});
    public static final ParticleType<ColorParticleOption> FLASH = register("flash", new ParticleType<>(false) {});
    public static final ParticleType<DustParticleOptions> DUST = register("dust", new ParticleType<>(false) {});

    private ParticleTypes() {
    }

    private static SimpleParticleType simple(String name, boolean overrideLimiter) {
        return register(name, new SimpleParticleType(overrideLimiter));
    }

    private static <T extends ParticleType<?>> T register(String name, T type) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.withDefaultNamespace(name), type);
    }
}
