// Stand-in for the host's net.minecraft.client.renderer.texture.TextureManager, written from the mod's calls.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/** Textures registered under ids. */
public class TextureManager {
    private final Map<Identifier, DynamicTexture> textures = new HashMap<>();

    public void register(Identifier id, DynamicTexture texture) {
        textures.put(id, texture);
    }

    @Nullable
    public DynamicTexture getTexture(Identifier id) {
        return textures.get(id);
    }
}
