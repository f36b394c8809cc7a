// Stand-in for the host's net.minecraft.core.particles.ExplosionParticleInfo, written from the mod's calls.
package net.minecraft.core.particles;

/** One particle an explosion may scatter over the blocks it hits, with its size and speed factors. */
public record ExplosionParticleInfo(ParticleOptions particle, float scaling, float speed) {
}
