// Stand-in for the host's net.minecraft.client.renderer.texture.OverlayTexture, written from the mod's calls.
package net.minecraft.client.renderer.texture;

/** Packed overlay coordinates (u in the low 16 bits, v in the high 16 bits). */
public final class OverlayTexture {
    /** No hurt tint and no white flash: u 0, v 10. */
    public static final int NO_OVERLAY = 10 << 16;

    private OverlayTexture() {
    }
}
