package com.oblenix.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;

/**
 * Helpers for building simple colored shapes (rectangles, tapered tubes, cones, ribbons) with
 * {@link VertexConsumer}. Every quad is emitted double-sided.
 */
public final class EffectGeometry {
    /**
     * Only static helpers, so there is nothing to construct.
     */
    private EffectGeometry() {
    }

    /**
     * Four-sided prism running from {@code z0} to {@code z1} along local Z, plus two crossed
     * inner planes. At each end the cross-section has half-size {@code w0}x{@code h0} and
     * {@code w1}x{@code h1} respectively, so the shape can taper (e.g. a flame). Color is
     * interpolated from {@code c0} (at z0) to {@code c1} (at z1).
     */
    public static void taperedTube(PoseStack pose, VertexConsumer vc, float cx, float cy,
            float z0, float z1, float w0, float h0, float w1, float h1, int c0, int c1) {
        // Every quad uses the pose's current matrix, so the caller's translations and rotations
        // apply to the whole shape.
        Matrix4f m = pose.last().pose();

        // top, bottom, left, right
        quad(m, vc, cx - w0, cy + h0, z0, cx + w0, cy + h0, z0, cx + w1, cy + h1, z1, cx - w1, cy + h1, z1, c0, c0, c1, c1);
        quad(m, vc, cx - w0, cy - h0, z0, cx + w0, cy - h0, z0, cx + w1, cy - h1, z1, cx - w1, cy - h1, z1, c0, c0, c1, c1);
        quad(m, vc, cx - w0, cy - h0, z0, cx - w0, cy + h0, z0, cx - w1, cy + h1, z1, cx - w1, cy - h1, z1, c0, c0, c1, c1);
        quad(m, vc, cx + w0, cy - h0, z0, cx + w0, cy + h0, z0, cx + w1, cy + h1, z1, cx + w1, cy - h1, z1, c0, c0, c1, c1);
        // horizontal inner plane through the center
        quad(m, vc, cx - w0, cy, z0, cx + w0, cy, z0, cx + w1, cy, z1, cx - w1, cy, z1, c0, c0, c1, c1);
        // vertical inner plane through the center
        quad(m, vc, cx, cy - h0, z0, cx, cy + h0, z0, cx, cy + h1, z1, cx, cy - h1, z1, c0, c0, c1, c1);
    }

    /** A filled rectangle centered on {@code (cx, cy)} in the plane {@code z}. */
    public static void disc(PoseStack pose, VertexConsumer vc, float cx, float cy, float z, float w, float h, int color) {
        Matrix4f m = pose.last().pose();
        quad(m, vc, cx - w, cy - h, z, cx + w, cy - h, z, cx + w, cy + h, z, cx - w, cy + h, z, color, color, color, color);
    }

    /** A cone with {@code segments} sides from a ring of radius {@code r0} at {@code z0} to a ring of radius {@code r1} at {@code z1}. */
    public static void cone(PoseStack pose, VertexConsumer vc, float z0, float r0, float z1, float r1, int segments, int c0, int c1) {
        Matrix4f m = pose.last().pose();
        // A segments value of 0 or less draws nothing. The last segment ends at exactly 2π, which
        // closes the ring.
        for (int i = 0; i < segments; i++) {
            double a0 = 2.0 * Math.PI * i / segments;
            double a1 = 2.0 * Math.PI * (i + 1) / segments;
            float x00 = (float) Math.cos(a0) * r0, y00 = (float) Math.sin(a0) * r0;
            float x01 = (float) Math.cos(a1) * r0, y01 = (float) Math.sin(a1) * r0;
            float x10 = (float) Math.cos(a0) * r1, y10 = (float) Math.sin(a0) * r1;
            float x11 = (float) Math.cos(a1) * r1, y11 = (float) Math.sin(a1) * r1;
            quad(m, vc, x00, y00, z0, x01, y01, z0, x11, y11, z1, x10, y10, z1, c0, c0, c1, c1);
        }
    }

    /** Two crossed strips (one widened along X, one along Y) from {@code (x0,y0,z0)} to
     *  {@code (x1,y1,z1)} with a half-width of {@code halfWidth}. */
    public static void ribbon(PoseStack pose, VertexConsumer vc,
            float x0, float y0, float z0, float x1, float y1, float z1, float halfWidth, int c0, int c1) {
        Matrix4f m = pose.last().pose();
        // A ribbon that runs purely along X leaves this strip edge-on with zero area. The crossed
        // strip below still shows in that case.
        quad(m, vc, x0 - halfWidth, y0, z0, x0 + halfWidth, y0, z0,
                x1 + halfWidth, y1, z1, x1 - halfWidth, y1, z1, c0, c0, c1, c1);
        quad(m, vc, x0, y0 - halfWidth, z0, x0, y0 + halfWidth, z0,
                x1, y1 + halfWidth, z1, x1, y1 - halfWidth, z1, c0, c0, c1, c1);
    }

    /** Emits a quad with per-vertex colors, once in each winding so both faces show. */
    private static void quad(Matrix4f m, VertexConsumer vc,
            float x0, float y0, float z0, float x1, float y1, float z1,
            float x2, float y2, float z2, float x3, float y3, float z3,
            int c0, int c1, int c2, int c3) {
        // Vertices go around the perimeter in order, as quad-based render types expect. Each call
        // adds 8 vertices.
        vertex(m, vc, x0, y0, z0, c0);
        vertex(m, vc, x1, y1, z1, c1);
        vertex(m, vc, x2, y2, z2, c2);
        vertex(m, vc, x3, y3, z3, c3);
        // reverse winding so the quad shows from both sides
        vertex(m, vc, x3, y3, z3, c3);
        vertex(m, vc, x2, y2, z2, c2);
        vertex(m, vc, x1, y1, z1, c1);
        vertex(m, vc, x0, y0, z0, c0);
    }

    private static void vertex(Matrix4f m, VertexConsumer vc, float x, float y, float z, int argb) {
        // Unpacks ARGB. For example, 0xE6FFE1A0 gives r=255, g=225, b=160, a=230.
        vc.addVertex(m, x, y, z)
                .setColor((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, (argb >>> 24) & 0xFF);
    }

    /** Builds an ARGB color int from a 0..1 alpha and 0..255 RGB channels. */
    public static int argb(float alpha, int r, int g, int b) {
        // Alpha is clamped to 0..255, so 0.9 gives 229 and negative values give 0. r, g and b are
        // shifted without masking, so each must already lie in 0..255.
        int a = Math.max(0, Math.min(255, (int) (alpha * 255.f)));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
