// Stand-in for the host's net.minecraft.client.renderer.texture.TextureAtlas, written from the mod's calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

/** Texture atlases; the mod only names the block atlas. */
public final class TextureAtlas {
    public static final Identifier LOCATION_BLOCKS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");

    private TextureAtlas() {
    }
}
