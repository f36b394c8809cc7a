// Stand-in for the host's net.minecraft.core.particles.ParticleType, written from the mod's calls.
package net.minecraft.core.particles;

/** A kind of particle; {@code overrideLimiter} shows it whatever the particle setting. */
public abstract class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimiter;

    protected ParticleType(boolean overrideLimiter) {
        this.overrideLimiter = overrideLimiter;
    }

    public boolean getOverrideLimiter() {
        return overrideLimiter;
    }
}
