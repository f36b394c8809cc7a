// Stand-in for the host's net.minecraft.core.particles.ParticleOptions, written from the mod's calls.
package net.minecraft.core.particles;

/** What a spawned particle is: its type plus the type's parameters. */
public interface ParticleOptions {
    ParticleType<?> getType();
}
