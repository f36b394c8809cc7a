// Stand-in for the host's net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry, written from the mod's calls.
package net.fabricmc.fabric.api.client.particle.v1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

/** Each particle type's provider factory (given the type's sprites), for the host's particle engine. */
public final class ParticleProviderRegistry {
    private static final ParticleProviderRegistry INSTANCE = new ParticleProviderRegistry();

    private final Map<ParticleType<?>, PendingProvider<?>> providers = new LinkedHashMap<>();

    private ParticleProviderRegistry() {
    }

    public static ParticleProviderRegistry getInstance() {
        return INSTANCE;
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, PendingProvider<T> provider) {
        providers.put(type, provider);
    }

    public Map<ParticleType<?>, PendingProvider<?>> providers() {
        return Collections.unmodifiableMap(providers);
    }

    /** Makes a type's provider once its sprites are known. */
    @FunctionalInterface
    public interface PendingProvider<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
