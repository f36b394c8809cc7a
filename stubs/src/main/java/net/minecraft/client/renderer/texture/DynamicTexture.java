// Stand-in for the host's net.minecraft.client.renderer.texture.DynamicTexture, written from the mod's calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

/** A texture painted in memory. There is no GPU copy: the pixels themselves are what is drawn. */
public class DynamicTexture {
    private final Supplier<String> label;
    private final NativeImage pixels;

    public DynamicTexture(Supplier<String> label, int width, int height, boolean clear) {
        this(label, new NativeImage(width, height, clear));
    }

    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this.label = label;
        this.pixels = pixels;
    }

    public NativeImage getPixels() {
        return pixels;
    }

    /** Publishes the painted pixels; they are already the texture's content. */
    public void upload() {
    }

    @Override
    public String toString() {
        return label.get();
    }
}
