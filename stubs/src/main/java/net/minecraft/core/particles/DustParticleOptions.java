// Stand-in for the host's net.minecraft.core.particles.DustParticleOptions, written from the mod's calls.
package net.minecraft.core.particles;

/** Coloured dust: a 0xRRGGBB colour and a size. */
public class DustParticleOptions implements ParticleOptions {
    private final int color;
    private final float scale;

    public DustParticleOptions(int color, float scale) {
        this.color = color;
        this.scale = scale;
    }

    @Override
    public ParticleType<DustParticleOptions> getType() {
        return ParticleTypes.DUST;
    }

    public int getColor() {
        return color;
    }
}
