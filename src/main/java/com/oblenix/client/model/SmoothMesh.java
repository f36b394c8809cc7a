package com.oblenix.client.model;

import com.oblenix.aircraft.AircraftType;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Captures the quads emitted while an aircraft layer is built by
 * {@link AircraftModels} and re-emits them at render time: solid and glass
 * surfaces as static lists, and quads filed under a named airframe child
 * under that child's pose so they move with it.
 *
 * <p>Each captured quad is stored as four vertices of
 * {@code [x, y, z, u, v, nx, ny, nz]} in model units (1/16 block).</p>
 */
public final class SmoothMesh {

    /** Static opaque surfaces. */
    private final List<float[]> solid = new ArrayList<>();
    /** Static glass surfaces. */
    private final List<float[]> glass = new ArrayList<>();
    /** Quads filed under a named airframe child, rendered with that child's pose. */
    private final Map<String, List<float[]>> parts = new LinkedHashMap<>();

    /**
     * Filled only inside the synchronized of(), so each type's layer is captured at most once per
     * cache lifetime.
     */
    private static final Map<AircraftType, SmoothMesh> CACHE = new EnumMap<>(AircraftType.class);

    /**
     * Capture state is per thread, so a layer built on another thread at the same moment is
     * neither recorded into this mesh nor affected by its pose or target.
     */
    private static final ThreadLocal<SmoothMesh> CAPTURING = new ThreadLocal<>();
    private static final ThreadLocal<Matrix4f> POSE = new ThreadLocal<>();
    private static final ThreadLocal<String> TARGET = new ThreadLocal<>();
    /** Set while boxes should be emitted as rounded tubes. */
    static final ThreadLocal<Boolean> ROUND_BOXES = new ThreadLocal<>();

    private SmoothMesh() {
    }

    /** Whether boxes are currently to be emitted as rounded tubes. */
    static boolean roundBoxes() {
        // An unset flag reads as null and counts as false.
        return Boolean.TRUE.equals(ROUND_BOXES.get());
    }

    /** Whether a pose is currently applied to captured quads. */
    static boolean posed() {
        return POSE.get() != null;
    }

    /**
     * Captures a box as a rounded tube along its longest axis: a
     * superellipse cross-section whose ends close in over the first and last
     * {@code round} fraction of the length.
     */
    static void roundedBox(F22TextureRegion region, float x, float y, float z, float w, float h, float d) {
        if (CAPTURING.get() == null) {
            return;
        }
        float[] size = {w, h, d};
        // The longest axis becomes the tube axis, with ties going to x, then y. For w=4, h=4,
        // d=10, axis is 2.
        int axis = w >= h && w >= d ? 0 : h >= d ? 1 : 2;
        // The cross-section axes follow cyclically, so axis 2 gives ua=0 and vb=1.
        int ua = (axis + 1) % 3;
        int vb = (axis + 2) % 3;
        float[] lo = {x, y, z};
        float[] centre = {x + w * 0.5f, y + h * 0.5f, z + d * 0.5f};
        float len = size[axis];
        float a = size[ua] * 0.5f;
        float c = size[vb] * 0.5f;
        // The end-cap fraction is the larger half-width over the length, capped at 0.5; the 0.001
        // floor avoids dividing by zero on a flat box. For 4x4x20, a=c=2 and round=0.1.
        float round = Math.min(0.5f, Math.max(a, c) / Math.max(0.001f, len));
        // Rings are packed densely inside each cap so the curved ends stay smooth. When round is
        // 0.5, the middle three stations coincide and give zero-area quads.
        float[] ts = {0.0f, round * 0.25f, round * 0.6f, round, 0.5f, 1.0f - round, 1.0f - round * 0.6f,
                1.0f - round * 0.25f, 1.0f};
        int sides = 12;
        // The cross-section is a superellipse with |x/a|^3 + |y/c|^3 = 1, squarer than an ellipse.
        float exponent = 0.6666667f;
        // Holds sides+1 points per ring because the last point repeats the first position with a
        // different u, which closes the texture seam.
        float[][][] ring = new float[ts.length][sides + 1][];
        for (int i = 0; i < ts.length; i++) {
            float t = ts[i];
            // 0 at the tips, 1 along the straight middle section
            float e = t < round ? t / round : t > 1.0f - round ? (1.0f - t) / round : 1.0f;
            // The ring radius follows a quarter circle, 0 at the tips and 1 in the middle. At
            // e=0.5 the scale is about 0.866.
            float scale = (float) Math.sqrt(Math.max(0.0, 1.0 - (1.0 - e) * (1.0 - e)));
            for (int k = 0; k <= sides; k++) {
                double ang = Math.PI * 2 * k / sides;
                double cs = Math.cos(ang);
                double sn = Math.sin(ang);
                float pa = (float) (Math.signum(cs) * Math.pow(Math.abs(cs), exponent)) * a * scale;
                float pc = (float) (Math.signum(sn) * Math.pow(Math.abs(sn), exponent)) * c * scale;
                float[] pos = centre.clone();
                pos[axis] = lo[axis] + len * t;
                pos[ua] += pa;
                pos[vb] += pc;
                float[] n = new float[3];
                // The exponent 2-exponent and the division by each half-width give the
                // superellipse's gradient, so lighting matches the squared-off shape.
                n[ua] = (float) (Math.signum(cs) * Math.pow(Math.abs(cs), 2.0 - exponent)) / Math.max(0.001f, a);
                n[vb] = (float) (Math.signum(sn) * Math.pow(Math.abs(sn), 2.0 - exponent)) / Math.max(0.001f, c);
                // The normal tilts along the axis only on the caps, backwards on the first and
                // forwards on the last, and it is zero along the straight middle.
                n[axis] = e < 1.0f ? (t < 0.5f ? -1.0f : 1.0f) * (1.0f - e) * 2.0f / Math.max(0.001f, Math.max(a, c))
                        : 0.0f;
                float nl = (float) Math.sqrt(n[0] * n[0] + n[1] * n[1] + n[2] * n[2]);
                // u wraps half the region width, inset by one texel per side, and 512 is the layer
                // texture size. A 34-wide region spans 16 texels around.
                float u = (region.u + 1 + (float) (region.width - 2) * k / sides * 0.5f) / 512f;
                // v follows the length but stops at the region height less the inset.
                float v = (region.v + 1 + Math.min(region.height - 2, len) * t) / 512f;
                ring[i][k] = new float[]{pos[0], pos[1], pos[2], u, v, n[0] / nl, n[1] / nl, n[2] / nl};
            }
        }
        for (int i = 0; i < ts.length - 1; i++) {
            for (int k = 0; k < sides; k++) {
                // Every quad uses this corner order, so all faces share one winding.
                quad(false, ring[i][k], ring[i][k + 1], ring[i + 1][k + 1], ring[i + 1][k]);
            }
        }
    }

    /**
     * The mesh captured from the layer of {@code type}, built on first use
     * and cached per type.
     */
    public static synchronized SmoothMesh of(AircraftType type) {
        SmoothMesh mesh = CACHE.get(type);
        if (mesh == null) {
            mesh = new SmoothMesh();
            // The outer capture is restored afterwards, so building one type while another is
            // being captured does not lose the first.
            SmoothMesh previous = CAPTURING.get();
            CAPTURING.set(mesh);
            try {
                AircraftModels.createLayer(type);
            } finally {
                CAPTURING.set(previous);
                POSE.remove();
                TARGET.remove();
            }
            // Caching happens only after createLayer returns, so a failed build is retried on the
            // next call.
            CACHE.put(type, mesh);
        }
        return mesh;
    }

    // ---- capture API ----

    /** Airframe child the next quads are filed under; {@code null} files them as static surfaces. */
    static void target(String part) {
        TARGET.set(part);
    }

    /** Whether a mesh is being captured. */
    static boolean capturing() {
        return CAPTURING.get() != null;
    }

    /** Transform applied to the next captured quads; {@code null} for none. */
    static void pose(Matrix4f capture) {
        POSE.set(capture);
    }

    /**
     * Captures one quad, transformed by the current pose if one is set, into
     * the current target's list or else the glass or solid surfaces.
     */
    static void quad(boolean glassSurface, float[] a, float[] b, float[] c, float[] d) {
        SmoothMesh target = CAPTURING.get();
        if (target == null) {
            return;
        }
        Matrix4f pose = POSE.get();
        String part = TARGET.get();
        // Each quad is four vertices of eight floats.
        float[] q = new float[32];
        float[][] verts = {a, b, c, d};
        for (int i = 0; i < 4; i++) {
            float[] v = verts[i];
            float x = v[0];
            float y = v[1];
            float z = v[2];
            float nx = v[5];
            float ny = v[6];
            float nz = v[7];
            if (pose != null) {
                Vector3f p = pose.transformPosition(x, y, z, new Vector3f());
                // Normals use the direction transform, which ignores translation.
                Vector3f nv = pose.transformDirection(nx, ny, nz, new Vector3f());
                x = p.x;
                y = p.y;
                z = p.z;
                nx = nv.x;
                ny = nv.y;
                nz = nv.z;
            }
            System.arraycopy(new float[]{x, y, z, v[3], v[4], nx, ny, nz}, 0, q, i * 8, 8);
        }
        // A set target takes precedence over the glass flag, so glass quads filed under a part go
        // out in the solid pass.
        if (part != null) {
            target.parts.computeIfAbsent(part, k -> new ArrayList<>()).add(q);
            return;
        }
        List<float[]> list = glassSurface ? target.glass : target.solid;
        list.add(q);
    }

    // ---- emission ----

    public boolean isEmpty() {
        // Part quads are not counted here.
        return solid.isEmpty() && glass.isEmpty();
    }

    /**
     * Emits the static glass or solid surfaces and, for solid surfaces when
     * {@code animateAirframe} is given, each captured part under the pose of
     * the airframe child of the same name. Parts whose child is missing or
     * hidden are skipped.
     */
    public void render(PoseStack pose, VertexConsumer vertices, boolean glassSurfaces, int light,
                       int overlay, int color, @Nullable ModelPart animateAirframe) {
        emit(pose, vertices, glassSurfaces ? glass : solid, light, overlay, color);
        if (!glassSurfaces && animateAirframe != null) {
            for (Map.Entry<String, List<float[]>> part : parts.entrySet()) {
                // Skipped children must stay absent from both the quad lists and the layer, or
                // their quads silently vanish.
                if (!animateAirframe.hasChild(part.getKey())) continue;
                ModelPart child = animateAirframe.getChild(part.getKey());
                if (!child.visible || !animateAirframe.visible) continue;
                pose.pushPose();
                // The airframe pose goes first because the child's pose is relative to it.
                animateAirframe.translateAndRotate(pose);
                child.translateAndRotate(pose);
                emit(pose, vertices, part.getValue(), light, overlay, color);
                pose.popPose();
            }
        }
    }

    /** Emits the static surfaces only. */
    public void render(PoseStack pose, VertexConsumer vertices, boolean glassSurfaces, int light,
                       int overlay, int color) {
        render(pose, vertices, glassSurfaces, light, overlay, color, null);
    }

    /**
     * A thin hose between two points, sagging in the middle, drawn as a
     * faceted tube.
     */
    public static void hose(PoseStack pose, VertexConsumer vertices, Vector3f from, Vector3f to,
                            float radius, int light, int overlay) {
        int segments = 16;
        int sides = 6;
        float chord = from.distance(to);
        // For a 2-block chord, sag is 0.56.
        float sag = 0.18f * chord + 0.2f;
        float u0 = (F22TextureRegion.DARK.u + 2) / 512f, u1 = (F22TextureRegion.DARK.u + 40) / 512f;
        float v0 = (F22TextureRegion.DARK.v + 2) / 512f, v1 = (F22TextureRegion.DARK.v + 40) / 512f;
        Vector3f[] center = new Vector3f[segments + 1];
        for (int i = 0; i <= segments; i++) {
            float t = (float) i / segments;
            // parabolic droop, deepest at the middle
            center[i] = new Vector3f(from).lerp(to, t).add(0, -sag * 4 * t * (1 - t), 0);
        }
        List<float[]> quads = new ArrayList<>();
        for (int i = 0; i < segments; i++) {
            Vector3f axis = new Vector3f(center[i + 1]).sub(center[i]).normalize();
            // The hose frame is built from world up. When a segment is nearly vertical the cross
            // product vanishes, so x is used instead.
            Vector3f side = new Vector3f(axis).cross(0, 1, 0);
            if (side.lengthSquared() < 1.0e-4f) side.set(1, 0, 0);
            side.normalize();
            Vector3f up = new Vector3f(side).cross(axis).normalize();
            for (int j = 0; j < sides; j++) {
                float[][] ring = new float[4][];
                int[][] idx = {{i, j}, {i, j + 1}, {i + 1, j + 1}, {i + 1, j}};
                for (int k = 0; k < 4; k++) {
                    double ang = Math.PI * 2 * idx[k][1] / sides;
                    Vector3f n = new Vector3f(side).mul((float) Math.cos(ang))
                            .add(new Vector3f(up).mul((float) Math.sin(ang)));
                    Vector3f p = new Vector3f(center[idx[k][0]]).add(new Vector3f(n).mul(radius));
                    // Points are in blocks here and scaled by 16 into the model units that emit()
                    // divides back out.
                    ring[k] = new float[]{p.x * 16, p.y * 16, p.z * 16,
                            (idx[k][1] % 2 == 0) ? u0 : u1, (idx[k][0] % 2 == 0) ? v0 : v1,
                            n.x, n.y, n.z};
                }
                float[] q = new float[32];
                for (int k = 0; k < 4; k++) System.arraycopy(ring[k], 0, q, k * 8, 8);
                quads.add(q);
            }
        }
        emit(pose, vertices, quads, light, overlay, 0xFFFFFFFF);
    }

    /**
     * A drag chute trailing {@code length} behind the anchor: a striped
     * canopy shell, swaying with time, tied back to the anchor by four lines.
     *
     * @param anchor the point the lines are attached to
     * @param open   inflation fraction 0..1
     */
    public static void dragChute(PoseStack pose, VertexConsumer vertices, Vector3f anchor,
                                 float length, float open, float time, int light, int overlay) {
        List<float[]> quads = new ArrayList<>();
        // When open is 0 the radius is 0, and every canopy vertex and line end collapses to one
        // point.
        float rad = 1.5f * open;
        // The sway repeats every 2π/0.35, about 18 time units, with an amplitude of 0.15 blocks.
        float sway = (float) Math.sin(time * 0.35f) * 0.15f;
        float cz = anchor.z - length;
        float ccx = anchor.x + sway;
        float cy = anchor.y + 0.4f + sway * 0.5f;
        int sides = 12;
        float[] phis = {0, 0.35f, 0.7f, 1.05f, 1.35f};
        float uA = (F22TextureRegion.SKIN_UNDER.u + 4) / 512f, uB = (F22TextureRegion.ACCENT.u + 4) / 512f;
        float vA = (F22TextureRegion.SKIN_UNDER.v + 4) / 512f, vB = (F22TextureRegion.ACCENT.v + 4) / 512f;
        for (int r = 0; r < phis.length - 1; r++) {
            for (int j = 0; j < sides; j++) {
                // alternating stripes, two segments wide
                boolean stripe = (j / 2) % 2 == 0;
                float[] q = new float[32];
                int[][] idx = {{r, j}, {r, j + 1}, {r + 1, j + 1}, {r + 1, j}};
                for (int k = 0; k < 4; k++) {
                    double phi = phis[idx[k][0]];
                    double ang = Math.PI * 2 * idx[k][1] / sides;
                    float ring = rad * (float) Math.sin(phi);
                    float[] v = {(ccx + ring * (float) Math.cos(ang)) * 16,
                            (cy + ring * (float) Math.sin(ang)) * 16,
                            (cz + rad * 0.6f * (1 - (float) Math.cos(phi))) * 16,
                            (stripe ? uA : uB), (stripe ? vA : vB),
                            (float) (Math.sin(phi) * Math.cos(ang)),
                            (float) (Math.sin(phi) * Math.sin(ang)),
                            -(float) Math.cos(phi)};
                    System.arraycopy(v, 0, q, k * 8, 8);
                }
                quads.add(q);
            }
        }
        emit(pose, vertices, quads, light, overlay, 0xFFFFFFFF);
        // four lines from the anchor to the canopy rim
        double rim = phis[phis.length - 1];
        for (int j = 0; j < 4; j++) {
            // The lines sit at 45°, 135°, 225° and 315° around the rim.
            double ang = Math.PI / 2 * j + Math.PI / 4;
            Vector3f rimPoint = new Vector3f(ccx + rad * (float) (Math.sin(rim) * Math.cos(ang)),
                    cy + rad * (float) (Math.sin(rim) * Math.sin(ang)),
                    cz + rad * 0.6f * (1 - (float) Math.cos(rim)));
            hose(pose, vertices, anchor, rimPoint, 0.02f, light, overlay);
        }
    }

    private static void emit(PoseStack pose, VertexConsumer vertices, List<float[]> quads,
                             int light, int overlay, int color) {
        Matrix4f m = pose.last().pose();
        Matrix3f nm = pose.last().normal();
        Vector3f p = new Vector3f();
        Vector3f nrm = new Vector3f();
        for (float[] q : quads) {
            for (int i = 0; i < 4; i++) {
                int o = i * 8;
                // stored positions are in model units (1/16 block)
                m.transformPosition(q[o] / 16f, q[o + 1] / 16f, q[o + 2] / 16f, p);
                // The normal matrix keeps normals consistent with the pose when it is rotated or
                // scaled.
                nm.transform(q[o + 5], q[o + 6], q[o + 7], nrm);
                vertices.addVertex(p.x(), p.y(), p.z(), color, q[o + 3], q[o + 4],
                        overlay, light, nrm.x(), nrm.y(), nrm.z());
            }
        }
    }
}
