package com.oblenix.client.render;

import com.oblenix.ObleNixMod;
import com.oblenix.mission.PaintSchemes;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/**
 * Recolours the neutral metal pixels of a texture with a
 * {@link PaintSchemes.Pattern} palette, keeping the shading underneath.
 *
 * <p>The approach: find the metallic pixels (opaque, neutral, neither
 * near-black nor near-white), evaluate the {@link PaintSchemes.Pattern} at
 * that pixel position in texel space, and map the pattern's register
 * (0=dark,1=mid,2=light) onto the scheme's three colours. The grey underlying
 * each pixel is kept as a highlight/shadow multiplier, so panel seams and
 * shading survive.
 *
 * <p>Painted textures are registered as dynamic textures and cached per
 * (base, scheme), so recolouring costs one software pass of the skin.
 */
public final class PaintShop {
    /**
     * Entries are never removed. The key is base + "#" + scheme.
     */
    private static final Map<String, Identifier> CACHE = new HashMap<>();

    private PaintShop() {
    }

    /**
     * @param base   texture to paint
     * @param scheme paint scheme index; 0 and out-of-range indices return
     *               {@code base} unchanged
     * @return the painted texture's location, cached per (base, scheme), or
     *         {@code base} if painting failed
     */
    public static Identifier texture(Identifier base, int scheme) {
        // These schemes return base without touching the cache.
        if (scheme <= 0 || scheme >= PaintSchemes.COUNT) {
            return base;
        }
        String key = base + "#" + scheme;
        Identifier cached = CACHE.get(key);
        if (cached != null) {
            return cached;
        }
        // Starts as base, so a failed paint still yields a usable texture.
        Identifier painted = base;
        try {
            painted = paint(base, scheme);
        } catch (Exception e) {
            ObleNixMod.LOGGER.warn("Could not paint {} in scheme {}: {}", base, scheme, e.toString());
        }
        // A failure is cached as base, so it is not retried for this key.
        CACHE.put(key, painted);
        return painted;
    }

    private static Identifier paint(Identifier base, int scheme) throws Exception {
        Minecraft mc = Minecraft.getInstance();
        final NativeImage img;
        // A missing resource throws here and is logged by texture().
        try (InputStream in = mc.getResourceManager().getResource(base)
                .orElseThrow().open()) {
            img = NativeImage.read(in);
        }

        PaintSchemes.Scheme s = PaintSchemes.get(scheme);
        int w = img.getWidth(), h = img.getHeight();

        // Average luma of the metal pixels, to normalise each pixel's shading
        // so bright and dark panels both keep their relationship to the mean.
        double sum = 0;
        int count = 0;
        // Samples every second pixel in each direction, a quarter of the image, for the mean only.
        for (int y = 0; y < h; y += 2) {
            for (int x = 0; x < w; x += 2) {
                int c = get(img, x, y);
                if (isMetal(c)) {
                    sum += luma(c);
                    count++;
                }
            }
        }
        // 128 is only a fallback. With no metal pixels, the loop below changes nothing.
        double mean = count > 0 ? sum / count : 128;
        // Pattern scale follows the width. 512 px gives about 23.3, and anything under 176 px gets
        // the floor of 8.
        double cell = Math.max(8, w / 22.0);

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = get(img, x, y);
                if (!isMetal(c)) {
                    continue; // non-metal pixels stay untouched
                }
                int band = band(s.pattern(), x, y, cell);
                int target = s.colours()[band];
                // The pixel's shading (its luma relative to the mean) scales
                // the swatch colour, so the surface keeps its contours.
                double shade = Math.max(0.35, Math.min(1.6, luma(c) / mean));
                int r = clamp(((target >> 16) & 0xFF) * shade);
                int g = clamp(((target >> 8) & 0xFF) * shade);
                int b = clamp((target & 0xFF) * shade);
                set(img, x, y, (c & 0xFF000000) | (r << 16) | (g << 8) | b);
            }
        }

        // For instance, "textures/entity/f22_raptor.png" becomes
        // "paint/textures_entity_f22_raptor_" followed by the scheme id.
        Identifier id = ObleNixMod.id("paint/"
                + base.getPath().replace('/', '_').replace(".png", "")
                + "_" + s.id());
        DynamicTexture dt = new DynamicTexture(() -> "oblenix paint " + s.id(), img);
        mc.getTextureManager().register(id, dt);
        return id;
    }

    /**
     * Which register the position falls in: 0 dark, 1 mid, 2 light.
     */
    static int band(PaintSchemes.Pattern pattern, int x, int y, double cell) {
        switch (pattern) {
            case BANDS: {
                // Diagonal bands with a period of cell * 1.4. The first 8% of each period is a
                // light seam, and the rest alternates dark and mid.
                double t = (x * 0.8 + y) / (cell * 1.4);
                double f = t - Math.floor(t);
                return f < 0.08 ? 2 : (Math.floorMod((int) Math.floor(t), 2) == 0 ? 0 : 1);
            }

            case DIGITAL: {
                // Blocks are at least 2 px, about 4.2 px when cell is 23.3. Noise is sampled per
                // block, so each block is one register.
                double block = Math.max(2, cell * 0.18);
                double n = noise(Math.floor(x / block) * 0.37, Math.floor(y / block) * 0.37, 13) * 0.6
                        + noise(Math.floor(x / block) * 0.11, Math.floor(y / block) * 0.11, 17) * 0.4;
                return n < 0.40 ? 0 : (n < 0.62 ? 1 : 2);
            }

            case STRIPES: {
                double wave = Math.sin((x + y * 0.35) / (cell * 0.55)
                        + noise(x / cell, y / cell, 5) * 3.0);
                // Stripes use only dark and mid, never light.
                return wave > 0.35 ? 1 : 0;
            }

            case SPLINTER: {
                double d = noise(Math.floor((x + y * 0.5) / (cell * 0.8)),
                        Math.floor((y - x * 0.3) / (cell * 0.8)), 11);
                return d < 0.36 ? 0 : (d < 0.70 ? 1 : 2);
            }

            case SOLID:
                return noise(x / (cell * 0.7), y / (cell * 0.7), 7) > 0.78 ? 2
                        : (noise(x / cell, y / cell, 3) > 0.60 ? 1 : 0);

            // Covers every pattern not listed above.
            default: {
                double low = noise(x / cell, y / cell, 1);
                double patch = noise(x / (cell * 0.45), y / (cell * 0.45), 2);
                double v = low * 0.65 + patch * 0.35;
                return v < 0.42 ? 0 : (v < 0.66 ? 1 : 2);
            }
        }
    }

    /** Value noise in [0,1] with cubic smoothing. */
    private static double noise(double x, double y, int seed) {
        int x0 = (int) Math.floor(x);
        int y0 = (int) Math.floor(y);
        double fx = x - x0, fy = y - y0;
        // Smoothstep, 3f² − 2f³, gives zero slope at lattice points so cells blend without
        // creases.
        fx = fx * fx * (3 - 2 * fx);
        fy = fy * fy * (3 - 2 * fy);
        double v00 = hash(x0, y0, seed);
        double v10 = hash(x0 + 1, y0, seed);
        double v01 = hash(x0, y0 + 1, seed);
        double v11 = hash(x0 + 1, y0 + 1, seed);
        // Bilinear interpolation of the four corners, written out expanded.
        return v00 + (v10 - v00) * fx + (v01 - v00) * fy + (v00 - v10 - v01 + v11) * fx * fy;
    }

    private static double hash(int x, int y, int seed) {
        // long arithmetic keeps the products from wrapping at int range before mixing.
        long h = x * 374761393L + y * 668265263L + seed * 1442695041L;
        h = (h ^ (h >>> 13)) * 1274126177L;
        h = h ^ (h >>> 16);
        // The low 24 bits divided by 2^24 − 1 give [0, 1], even when h is negative.
        return (h & 0xFFFFFF) / 16777215.0;
    }

    /** Neutral grey of metal: opaque, not chromatic, neither near-black nor near-white. */
    private static boolean isMetal(int argb) {
        // Pixels below half alpha are never painted.
        if (((argb >>> 24) & 0xFF) < 128) {
            return false;
        }
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        int max = Math.max(r, Math.max(g, b));
        int min = Math.min(r, Math.min(g, b));
        // For example, (120, 125, 130) is metal with a spread of 10, while (30, 30, 30) is too
        // dark.
        return max - min < 26 && max > 45 && max < 238;
    }

    private static double luma(int argb) {
        // The weights sum to 1, so a pure grey g has luma g.
        return ((argb >> 16) & 0xFF) * 0.3 + ((argb >> 8) & 0xFF) * 0.59 + (argb & 0xFF) * 0.11;
    }

    private static int clamp(double v) {
        return (int) Math.max(0, Math.min(255, Math.round(v)));
    }

    private static int get(NativeImage img, int x, int y) {
        return img.getPixel(x, y);
    }

    private static void set(NativeImage img, int x, int y, int argb) {
        img.setPixel(x, y, argb);
    }
}
