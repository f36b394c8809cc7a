/*
 * Rectangles within one 512-square texture; each model box samples the area given by a region's u,
 * v, width and height.
 */
package com.oblenix.client.model;

/** Sritys texture atlase, kiekvienam audiniui priskirtos pikseliu ribos. */
public enum F22TextureRegion {
    SKIN(0, 0, 320, 256),
    SKIN_UNDER(0, 256, 384, 256),
    DECAL(384, 256, 128, 128),
    ACCENT(384, 384, 64, 128),
    DECK(448, 384, 64, 128),
    DARK(320, 0, 192, 48),
    GLASS(320, 48, 96, 48),
    METAL(416, 48, 96, 48),
    TIRE(320, 96, 48, 48),
    GEAR(368, 96, 48, 48),
    CONSOLE(416, 96, 96, 48),
    MISSILE_BODY(320, 144, 128, 48),
    MISSILE_DETAIL(448, 144, 64, 48),
    LIGHT(320, 192, 64, 64);

    /**
     * Passed as both texture width and height. Every region here fits within it, for example
     * `SKIN_UNDER` (0 + 384, 256 + 256).
     */
    public static final int TEXTURE_SIZE = 512;

    public final int u;
    public final int v;
    public final int width;
    public final int height;

    F22TextureRegion(int u, int v, int width, int height) {
        this.u = u;
        this.v = v;
        this.width = width;
        this.height = height;
    }
}
