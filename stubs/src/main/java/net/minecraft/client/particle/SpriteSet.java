// Stand-in for the host's net.minecraft.client.particle.SpriteSet, written from the mod's calls.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

/** The frames a particle type may show. */
public interface SpriteSet {
    /** The frame for a particle {@code age} ticks into a life of {@code lifetime} ticks. */
    TextureAtlasSprite get(int age, int lifetime);

    TextureAtlasSprite get(RandomSource random);

    TextureAtlasSprite first();
}
