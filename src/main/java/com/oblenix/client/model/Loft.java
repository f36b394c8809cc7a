package com.oblenix.client.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.PartDefinition;

import org.joml.Matrix4f;

/**
 * Procedural geometry helpers for the airframe model.
 *
 * <p>{@link #body}, {@link #wing} and {@link #fin} either stack cuboids into a box
 * ribbon (when the target {@link ObleNixModel.Boxes} is boxy) or emit a smooth
 * lofted mesh through {@link SmoothMesh}. {@link #propeller} builds a spinner and
 * pitched blades as model parts.</p>
 */
public final class Loft {

    private static final float DEG = (float) (Math.PI / 180.0);

    /**
     * Cross-section profiles: each layer is one rectangular strip.
     * Columns: {width fraction, cumulative span fraction (shell to core)}.
     */
    public static final float[][] ROUND = {
            {1f, 0.36f}, {0.93f, 0.62f}, {0.78f, 0.83f}, {0.48f, 1f}};
    public static final float[][] SQUARE = {
            {1f, 0.74f}, {0.9f, 0.93f}, {0.66f, 1f}};
    public static final float[][] FLAT = {
            {1f, 1f}};
    /** Wide bilge tiers: curvature from width taper alone. */
    public static final float[][] BILGE = {
            {1f, 0.55f}, {0.9f, 0.78f}, {0.62f, 0.93f}, {0.22f, 1f}};
    /** Vee-shaped section narrowing steadily toward the core. */
    public static final float[][] VEE = {
            {1f, 0.30f}, {0.70f, 0.60f}, {0.40f, 0.85f}, {0.12f, 1f}};

    private Loft() {}

    /** One fuselage station — the wire-frame control points. */
    public record S(float z, float hw, float top, float bottom) {
        /** Vertical centre of the section. */
        public float centre() { return (top + bottom) * 0.5f; }

        static S lerp(S a, S b, float t) {
            return new S(a.z + (b.z - a.z) * t, a.hw + (b.hw - a.hw) * t,
                    a.top + (b.top - a.top) * t, a.bottom + (b.bottom - a.bottom) * t);
        }
    }

    public static S s(float z, float hw, float top, float bottom) {
        return new S(z, hw, top, bottom);
    }

    /**
     * Resample coarse control stations onto an even grid so the control wire-frame
     * stays editable and uncluttered.
     */
    public static List<S> resample(float maxStep, S... keys) {
        List<S> out = new ArrayList<>();
        for (int i = 0; i < keys.length - 1; i++) {
            S a = keys[i];
            S b = keys[i + 1];
            // There are n segments per key pair, at least one. Example: a 10-unit gap with maxStep
            // 4 gives round(2.5) = 3 segments.
            int n = Math.max(1, Math.round(Math.abs(b.z - a.z) / maxStep));
            // k stops before n, so each pair emits its start but not its end. This keeps shared
            // keys from being duplicated.
            for (int k = 0; k < n; k++) out.add(S.lerp(a, b, k / (float) n));
        }
        // The final key is added once here. At least one key is required.
        out.add(keys[keys.length - 1]);
        return out;
    }

    // ---- body: box ribbon or smooth loft ----

    public static void body(ObleNixModel.Boxes b, List<S> sections,
                            float[][] upper, F22TextureRegion uR,
                            float[][] lower, F22TextureRegion lR) {
        // This overload places the body on the centreline, x = 0.
        body(b, 0f, sections, upper, uR, lower, lR);
    }

    /** Non-boxy targets get the smooth loft; boxy ones the stacked-cuboid ribbon. */
    public static void body(ObleNixModel.Boxes b, float x, List<S> sections,
                            float[][] upper, F22TextureRegion uR,
                            float[][] lower, F22TextureRegion lR) {
        if (!b.boxy) {
            // The flag is only ever set, never cleared. It is set whenever a loft is emitted while
            // no pose frame is open.
            b.lofted |= !SmoothMesh.posed();
            SmoothMesh.target(b.meshPart);
            smoothBody(x, sections, exponent(upper), uR, exponent(lower), lR);
            // Clearing the target stops later SmoothMesh calls from writing into this part.
            SmoothMesh.target(null);
            return;
        }
        for (int i = 0; i < sections.size() - 1; i++) {
            S a = sections.get(i);
            S c = sections.get(i + 1);
            S m = S.lerp(a, c, 0.5f);
            float z0 = Math.min(a.z, c.z);
            float len = Math.abs(c.z - a.z);
            if (len < 0.01f || m.hw < 0.01f) continue; // coincident pair → degenerate
            float yc = m.centre();
            // top lies above the centre at smaller y. Passing -hu makes the upper layers grow
            // toward smaller y, as shown at the extent < 0 branch.
            float hu = yc - m.top;
            float hl = m.bottom - yc;
            layers(b, x, upper, uR, m.hw, yc, -hu, z0, len);
            layers(b, x, lower, lR, m.hw, yc, hl, z0, len);
        }
    }

    /** Single-profile overload: one stack shape top and bottom. */
    public static void body(ObleNixModel.Boxes b, List<S> sections,
                            float[][] profile, F22TextureRegion uR, F22TextureRegion lR) {
        body(b, sections, profile, uR, profile, lR);
    }

    private static void layers(ObleNixModel.Boxes b, float x, float[][] profile,
                               F22TextureRegion uv, float hw, float yc, float extent,
                               float z0, float len) {
        if (Math.abs(extent) < 0.01f) return;
        for (int j = 0; j < profile.length; j++) {
            float w = Math.max(0.05f, hw * profile[j][0]);
            float h = Math.abs(extent) * profile[j][1];
            // shell slightly outset, inner layers inset a little more each
            float inset = (j == 0) ? -0.02f : Math.min(len * 0.2f, j * 0.015f);
            float y = extent < 0 ? yc - h : yc;
            // The length is shortened by the inset at both ends, so the box stays centred on the
            // segment.
            b.add(uv, x - w, y, z0 + inset, w * 2f, Math.max(0.05f, h), len - 2f * inset);
        }
    }

    // ---- wing ribbon: elliptical or linear taper + dihedral ----

    public static ObleNixModel.Boxes wing(ObleNixModel.Boxes b, F22TextureRegion uv,
                                            boolean left, float rootX, float span,
                                            float rootLE, float rootChord,
                                            float tipLE, float tipChord, float y,
                                            float dihedralDeg, float thick, float strip,
                                            boolean elliptic) {
        return wing(b, uv, left, rootX, span, rootLE, rootChord, tipLE, tipChord, y,
                dihedralDeg, thick, thick * 0.4f, strip, elliptic);
    }

    public static ObleNixModel.Boxes wing(ObleNixModel.Boxes b, F22TextureRegion uv,
                                            boolean left, float rootX, float span,
                                            float rootLE, float rootChord,
                                            float tipLE, float tipChord, float y,
                                            float dihedralDeg, float thick, float tipThick,
                                            float strip, boolean elliptic) {
        int n = Math.max(1, Math.round(span / strip));
        float w = span / n;
        float rise = (float) Math.tan(dihedralDeg * DEG);
        if (!b.boxy) {
            b.lofted |= !SmoothMesh.posed();
            SmoothMesh.target(b.meshPart);
            smoothWing(uv, left, rootX, span, rootLE, rootChord, tipLE, tipChord, y, rise,
                    thick, tipThick, elliptic, Math.max(n, 6));
            SmoothMesh.target(null);
            return b;
        }
        for (int i = 0; i < n; i++) {
            float t = (i + 0.5f) / n;
            float chord, le;
            if (elliptic) {
                // Clamping 1 - t*t to at least 0.04 keeps the factor at or above 0.2, so the outer
                // strip keeps some chord.
                float e = (float) Math.sqrt(Math.max(0.04, 1.0 - t * t));
                chord = Math.max(tipChord, rootChord * e);
                float quarter = rootLE + rootChord * 0.25f + (tipLE - rootLE) * t;
                // The quarter-chord line runs straight from root to tip. The leading edge is
                // placed so that line lies a quarter of the way into the local chord.
                le = quarter - chord * 0.25f;
            } else {
                chord = rootChord + (tipChord - rootChord) * t;
                le = rootLE + (tipLE - rootLE) * t;
            }
            float th = Math.max(0.4f, thick + (tipThick - thick) * t);
            float x = rootX + i * w;
            // The strip's centre x sets its drop. Y grows downward, so a positive dihedral raises
            // the outer strips.
            float yy = y - rise * ((x - rootX) + w * 0.5f);
            // thickness centred on the root-thickness mid-plane, same as smoothWing
            b.add(uv, left ? x : -x - w, yy + (thick - th) * 0.5f, le, w, th, chord);
        }
        return b;
    }

    /**
     * Vertical tail surface: strips stacked upward (negative Y) from {@code baseY},
     * chord along Z, tapering in chord and thickness toward the tip.
     */
    public static ObleNixModel.Boxes fin(ObleNixModel.Boxes b, F22TextureRegion uv,
                                           float x, float baseY, float height,
                                           float rootLE, float rootChord,
                                           float tipLE, float tipChord,
                                           float thick, float strip) {
        int n = Math.max(1, Math.round(height / strip));
        float h = height / n;
        if (!b.boxy) {
            b.lofted |= !SmoothMesh.posed();
            SmoothMesh.target(b.meshPart);
            smoothFin(uv, x, baseY, height, rootLE, rootChord, tipLE, tipChord, thick,
                    Math.max(n, 5));
            SmoothMesh.target(null);
            return b;
        }
        for (int i = 0; i < n; i++) {
            float t = (i + 0.5f) / n;
            float chord = rootChord + (tipChord - rootChord) * t;
            float le = rootLE + (tipLE - rootLE) * t;
            // Thickness tapers linearly to half at the tip, with a floor of 0.4.
            float th = Math.max(0.4f, thick * (1f - 0.5f * t));
            // Strip i occupies the band from baseY - (i + 1)h up to baseY - ih, centred on x
            // across its thickness.
            b.add(uv, x - th * 0.5f, baseY - (i + 1) * h, le, th, h, chord);
        }
        return b;
    }

    // ---- propeller: cuboid blades + spinner + pitched hub frame ----

    /** Cuboid blades around a boxy spinner at the origin. */
    public static PartDefinition propeller(PartDefinition parent, String name, int hashSeed,
                                           float x, float y, float z, int blades,
                                           float radius, float chord, float pitchDeg,
                                           float spinR, float spinL,
                                           F22TextureRegion bladeUV, F22TextureRegion spinUV) {
        return propeller(parent, name, hashSeed, x, y, z, blades, radius, chord, pitchDeg,
                spinR, spinL, bladeUV, spinUV, false);
    }

    /**
     * Cuboid blades around a spinner. With {@code smoothSpinner} the spinner is a
     * lofted body in a mesh part named after the propeller; otherwise it is four
     * stacked boxes.
     */
    public static PartDefinition propeller(PartDefinition parent, String name, int hashSeed,
                                           float x, float y, float z, int blades,
                                           float radius, float chord, float pitchDeg,
                                           float spinR, float spinL,
                                           F22TextureRegion bladeUV, F22TextureRegion spinUV,
                                           boolean smoothSpinner) {
        ObleNixModel.Boxes hub = new ObleNixModel.Boxes(hashSeed);
        float sr = spinR;
        if (smoothSpinner) {
            hub.meshPart(name);
            // The nose station sits at +0.45 spinL. The body tapers aft to 8% of the radius at
            // -0.72 spinL.
            body(hub, resample(1f,
                            s(spinL * 0.45f, sr, -sr, sr),
                            s(0f, sr, -sr, sr),
                            s(-spinL * 0.30f, sr * 0.82f, -sr * 0.82f, sr * 0.82f),
                            s(-spinL * 0.55f, sr * 0.50f, -sr * 0.50f, sr * 0.50f),
                            s(-spinL * 0.72f, sr * 0.08f, -sr * 0.08f, sr * 0.08f)),
                    ROUND, spinUV, ROUND, spinUV);
        } else {
            hub.add(spinUV, -sr, -sr, 0.00f, sr * 2f, sr * 2f, spinL * 0.45f);
            hub.add(spinUV, -sr * 0.75f, -sr * 0.75f, -spinL * 0.35f, sr * 1.5f, sr * 1.5f, spinL * 0.35f);
            hub.add(spinUV, -sr * 0.42f, -sr * 0.42f, -spinL * 0.62f, sr * 0.84f, sr * 0.84f, spinL * 0.27f);
            hub.add(spinUV, -sr * 0.15f, -sr * 0.15f, -spinL * 0.72f, sr * 0.30f, sr * 0.30f, spinL * 0.10f);
        }
        PartDefinition prop = parent.addOrReplaceChild(name, hub.builder,
                PartPose.offset(x, y, z));
        for (int i = 0; i < blades; i++) {
            // Each blade gets a seed offset from the hub's, so the hub and every blade use
            // distinct seeds.
            ObleNixModel.Boxes blade = new ObleNixModel.Boxes(hashSeed + 1 + i);
            // The blade starts at 0.6 of the spinner radius, so its root sits inside the spinner.
            float len = radius - sr * 0.6f; // overlap the hub: no gaps, no seams
            // Root, mid and tip boxes stack contiguously along -Y. They end at -0.6sr - 0.25len,
            // -0.6sr - 0.85len and -0.6sr - len.
            blade.add(bladeUV, -chord * 0.35f, -sr * 0.6f - len * 0.25f, -0.35f, chord * 0.70f, len * 0.25f, 0.70f);
            blade.add(bladeUV, -chord * 0.50f, -sr * 0.6f - len * 0.85f, -0.25f, chord, len * 0.60f, 0.50f);
            blade.add(bladeUV, -chord * 0.32f, -sr * 0.6f - len, -0.20f, chord * 0.64f, len * 0.15f, 0.40f);
            prop.addOrReplaceChild("blade_" + i, blade.builder,
                    PartPose.offsetAndRotation(0f, 0f, spinL * 0.20f, 0f,
                            pitchDeg * DEG, 360f / blades * i * DEG));
        }
        return prop;
    }

    // ---- the smooth mesh pass ----

    /**
     * Superellipse exponent for a profile: the known profiles map to fixed values;
     * any other is matched by bisection so the superellipse quadrant area tracks the
     * profile's covered area.
     */
    static float exponent(float[][] profile) {
        // These compare references, not contents. A copied array with ROUND's numbers still goes
        // through the bisection.
        if (profile == ROUND) return 2.0f;
        if (profile == SQUARE) return 3.2f;
        if (profile == FLAT) return 14.0f;
        if (profile == VEE) return 1.4f;
        // target kept slightly below the covered area and clamped to a sane range
        double area = 0;
        float prev = 0;
        for (float[] layer : profile) {
            // The covered area is the sum of width times the span each layer adds. For ROUND this
            // is 0.36 + 0.93*0.26 + 0.78*0.21 + 0.48*0.17, about 0.847. For BILGE it is about
            // 0.865, which gives a target of about 0.815.
            area += layer[0] * (layer[1] - prev);
            prev = layer[1];
        }
        // The target is clamped to 0.55..0.97, which keeps the solution inside the 1..16 bracket.
        double target = Math.min(0.97, Math.max(0.55, area - 0.05));
        double lo = 1.0;
        double hi = 16.0;
        // The quadrant area rises with n: 0.5 at n = 1, about 0.785 at n = 2, and toward 1 as n
        // grows. That is what lets bisection work. After 30 halvings of [1, 16], the bracket is
        // under 1e-7 wide.
        for (int it = 0; it < 30; it++) {
            double mid = (lo + hi) * 0.5;
            if (quadrantArea(mid) < target) lo = mid; else hi = mid;
        }
        return (float) ((lo + hi) * 0.5);
    }

    /**
     * This is a midpoint-rule integral of the superellipse over the unit quadrant, using 64
     * samples.
     */
    private static double quadrantArea(double n) {
        double s = 0;
        int steps = 64;
        for (int i = 0; i < steps; i++) {
            double x = (i + 0.5) / steps;
            s += Math.pow(Math.max(0.0, 1.0 - Math.pow(x, n)), 1.0 / n);
        }
        return s / steps;
    }

    /** Signed power. */
    private static float spow(double v, double n) {
        return (float) (Math.signum(v) * Math.pow(Math.abs(v), n));
    }

    /**
     * The fuselage as one continuous superellipse lattice: a ring around each
     * section's centre, with an upper and a lower half each using its own exponent
     * and region. Adjacent rings are joined by quads, and the end sections that are
     * wide enough are closed with fan caps.
     */
    private static void smoothBody(float x, List<S> sections, float upperN,
                                   F22TextureRegion uRegion, float lowerN, F22TextureRegion lRegion) {
        // At least two sections are needed to form a band.
        if (sections.size() < 2) return;
        // The glass flag follows the upper region only, but applies to every quad including the
        // lower half and the caps.
        boolean glass = uRegion == F22TextureRegion.GLASS;

        float z0 = sections.get(0).z();
        float z1 = sections.get(sections.size() - 1).z();
        // The floor keeps the v division finite when the end stations coincide in z.
        float length = Math.max(0.01f, Math.abs(z1 - z0));

        int segs = 20; // 10 per half
        int upSeg = segs / 2;
        // Each ring has segs + 1 vertices. The last one repeats the position of the first but ends
        // the lower half's u range, forming a texture seam.
        float[][][] ring = new float[sections.size()][segs + 1][];
        for (int i = 0; i < sections.size(); i++) {
            S sec = sections.get(i);
            float yc = sec.centre();
            float ru = Math.max(0.02f, yc - sec.top());
            float rl = Math.max(0.02f, sec.bottom() - yc);
            float rx = Math.max(0.02f, sec.hw());
            float[] arc = new float[segs + 1];
            float[][] pts = new float[segs + 1][];
            for (int k = 0; k <= segs; k++) {
                double th = 2 * Math.PI * k / segs;
                double c = Math.cos(th);
                double sn = Math.sin(th);
                // Vertex k == upSeg, at angle pi, counts as upper. The upper half runs toward
                // smaller y and the lower half toward larger y.
                boolean upper = k <= upSeg;
                double n = upper ? upperN : lowerN;
                float e = (float) (2.0 / n);
                float px = x + rx * spow(c, e);
                float py = upper
                        ? yc - ru * (float) Math.pow(Math.abs(sn), e)
                        : yc + rl * (float) Math.pow(Math.abs(sn), e);
                // The normal direction comes from the implicit superellipse form. The 1e-6 floor
                // keeps the normalisation from dividing by zero at degenerate points.
                double nx = Math.pow(Math.abs(c), n - 1) * Math.signum(c) / rx;
                double ny = Math.pow(Math.abs(sn), n - 1) / (upper ? ru : rl)
                        * (upper ? -1 : 1);
                double l = Math.max(1e-6, Math.sqrt(nx * nx + ny * ny));
                pts[k] = new float[] {px, py, (float) (nx / l), (float) (ny / l)};
                // Cumulative arc length lets u follow distance around the ring rather than angle,
                // so flat and curved stretches get even texel density.
                if (k > 0) arc[k] = arc[k - 1]
                        + (float) Math.hypot(px - pts[k - 1][0], py - pts[k - 1][1]);
            }
            float uLen = Math.max(0.01f, arc[upSeg]);
            float lLen = Math.max(0.01f, arc[segs] - arc[upSeg]);
            for (int k = 0; k <= segs; k++) {
                boolean upper = k <= upSeg;
                F22TextureRegion reg = upper ? uRegion : lRegion;
                float zone = upper ? uLen : lLen;
                float local = upper ? arc[k] : arc[k] - arc[upSeg];
                // The cap of width - 1 keeps u inside the region. A shorter arc maps one pixel per
                // unit of length. Example: with region width 32, a 12-unit half spans 12 pixels
                // and a 50-unit half spans 31. Dividing by 512 gives atlas coordinates.
                float u = (reg.u + local / zone * Math.min(reg.width - 1, zone)) / 512f;
                float v = (reg.v + Math.abs(sec.z() - z0) / length
                        * Math.min(reg.height - 1, length)) / 512f;
                ring[i][k] = new float[] {pts[k][0], pts[k][1], sec.z(), u, v,
                        pts[k][2], pts[k][3], 0};
            }
        }

        for (int i = 0; i < sections.size() - 1; i++) {
            for (int k = 0; k < segs; k++) {
                float[] a = ring[i][k];
                float[] b = ring[i][k + 1];
                float[] d = ring[i + 1][k];
                float[] c = ring[i + 1][k + 1];
                // The vertices at k == upSeg carry u from the end of the upper region. For the
                // first lower band, the a and d corners are moved to the lower region's left edge
                // so this band doesn't sample across both regions. Their v is kept.
                if (k == upSeg) { // first lower-half band: pull its corners into the lower region
                    a = withU(a, lRegion);
                    d = withU(d, lRegion);
                }
                SmoothMesh.quad(glass, a, b, c, d);
            }
        }
        for (int end = 0; end < 2; end++) { // fan caps around a single centre vertex
            int i = end == 0 ? 0 : sections.size() - 1;
            S sec = sections.get(i);
            // Ends narrower than 0.3 taper nearly to a point and are left open.
            if (sec.hw() < 0.3f) continue; // near-point sections need no cap
            float nz = end == 0 ? -1 : 1;
            if (z1 < z0) nz = -nz; // sections run toward smaller z: caps face the other way
            float[] centre = {x, sec.centre(), sec.z(), ring[i][0][3], ring[i][0][4],
                    0, 0, nz};
            for (int k = 0; k < segs; k++) {
                // The copies are flat-shaded along ±Z and leave the ring arrays untouched.
                float[] a = ring[i][k].clone();
                float[] b = ring[i][k + 1].clone();
                a[5] = 0; a[6] = 0; a[7] = nz;
                b[5] = 0; b[6] = 0; b[7] = nz;
                // Repeating b makes the quad collapse into a triangle, so a fan of segs triangles
                // covers the end.
                SmoothMesh.quad(glass, centre, a, b, b);
            }
        }
    }

    private static float[] withU(float[] vtx, F22TextureRegion region) {
        float[] c = vtx.clone();
        c[3] = (region.u + 0.5f) / 512f;
        return c;
    }

    /**
     * The wing as a lofted plank: ribs sampled along the span (X), each with four
     * chord points on the upper and on the lower skin. The leading-edge point has
     * zero thickness; the trailing edge keeps a thin edge. The upper skin uses the
     * given region, the lower skin its underside variant, and the tip rib is closed.
     */
    private static void smoothWing(F22TextureRegion uRegion, boolean left, float rootX,
                                   float span, float rootLE, float rootChord,
                                   float tipLE, float tipChord, float y, float rise,
                                   float thick, float tipThick, boolean elliptic, int spanSegs) {
        // Only SKIN has a separate underside. Any other region is reused for the lower skin.
        F22TextureRegion lRegion = uRegion == F22TextureRegion.SKIN
                ? F22TextureRegion.SKIN_UNDER : uRegion;
        float side = left ? 1f : -1f;
        int chordSegs = 3;
        float[][][] ring = new float[spanSegs + 1][][];
        float[] cs = {0f, 0.15f, 0.65f, 1f};
        // A leading-edge factor of 0 pinches the two skins into a sharp edge. 0.06 leaves a thin
        // trailing edge.
        float[] ht = {0f, 0.50f, 0.50f, 0.06f}; // half-thickness per chord point
        for (int i = 0; i <= spanSegs; i++) {
            float t = i / (float) spanSegs;
            float chord, le;
            if (elliptic) {
                float e = (float) Math.sqrt(Math.max(0, 1.0 - t * t));
                chord = Math.max(tipChord * 0.3f, rootChord * e);
                float quarter = rootLE + rootChord * 0.25f + (tipLE - rootLE) * t;
                le = quarter - chord * 0.25f;
            } else {
                chord = rootChord + (tipChord - rootChord) * t;
                le = rootLE + (tipLE - rootLE) * t;
            }
            float th = Math.max(0.35f, thick + (tipThick - thick) * t);
            float xx = side * (rootX + span * t);
            // Centring on the root thickness's mid-plane matches the boxy strips.
            float yc = y + thick * 0.5f - rise * (span * t);
            float[][] pts = new float[2 * (chordSegs + 1)][];
            for (int k = 0; k <= chordSegs; k++) {
                float z = le + chord * cs[k];
                float uT = (uRegion.u + cs[k] * Math.min(uRegion.width - 1, chord)) / 512f;
                float vT = (uRegion.v + t * Math.min(uRegion.height - 1, span)) / 512f;
                float uB = (lRegion.u + cs[k] * Math.min(lRegion.width - 1, chord)) / 512f;
                float vB = (lRegion.v + t * Math.min(lRegion.height - 1, span)) / 512f;
                // Leading-edge normals tilt forward (-Z) and trailing-edge normals tilt aft.
                float nz = k == 0 ? -0.7f : (k == chordSegs ? 0.3f : 0f);
                pts[k] = new float[] {xx, yc - th * ht[k], z, uT, vT, 0, -1, nz};
                pts[chordSegs + 1 + k] = new float[] {xx, yc + th * ht[k], z,
                        uB, vB, 0, 1, nz};
            }
            ring[i] = pts;
        }
        int topStart = 0;
        int botStart = chordSegs + 1;
        for (int i = 0; i < spanSegs; i++) {
            for (int k = 0; k < chordSegs; k++) {
                SmoothMesh.quad(false, ring[i][topStart + k], ring[i][topStart + k + 1],
                        ring[i + 1][topStart + k + 1], ring[i + 1][topStart + k]);
                // The bottom skin uses the opposite vertex order from the top skin, as the two
                // skins face opposite ways.
                SmoothMesh.quad(false, ring[i][botStart + k], ring[i + 1][botStart + k],
                        ring[i + 1][botStart + k + 1], ring[i][botStart + k + 1]);
            }
        }
        // tip rib: close the gap between upper and lower skin
        float[][] tip = ring[spanSegs];
        // At the leading edge both skins coincide, so the first tip quad tapers to that shared
        // edge.
        for (int k = 0; k < chordSegs; k++)
            SmoothMesh.quad(false, tip[topStart + k], tip[topStart + k + 1],
                    tip[botStart + k + 1], tip[botStart + k]);
    }

    /**
     * Vertical tail surface: ribs stacked upward (negative Y) from {@code baseY},
     * chord along Z and thickness along X, closed like the wing with side normals.
     */
    private static void smoothFin(F22TextureRegion uRegion, float x, float baseY,
                                  float height, float rootLE, float rootChord,
                                  float tipLE, float tipChord, float thick, int spanSegs) {
        F22TextureRegion sRegion = uRegion; // both sides share one region
        int chordSegs = 3;
        float[][][] ring = new float[spanSegs + 1][][];
        float[] cs = {0f, 0.15f, 0.65f, 1f};
        float[] ht = {0f, 0.50f, 0.50f, 0.06f};
        for (int i = 0; i <= spanSegs; i++) {
            float t = i / (float) spanSegs;
            float chord = rootChord + (tipChord - rootChord) * t;
            float le = rootLE + (tipLE - rootLE) * t;
            // The fin halves in thickness by the tip, with a floor of 0.35.
            float th = Math.max(0.35f, thick * (1f - 0.5f * t));
            float yy = baseY - height * t;
            float[][] pts = new float[2 * (chordSegs + 1)][];
            for (int k = 0; k <= chordSegs; k++) {
                float z = le + chord * cs[k];
                float u = (sRegion.u + cs[k] * Math.min(sRegion.width - 1, chord)) / 512f;
                float v = (sRegion.v + t * Math.min(sRegion.height - 1, height)) / 512f;
                float nz = k == 0 ? -0.7f : (k == chordSegs ? 0.3f : 0f);
                // The fin's thickness lies along X, so its two sides get ±X normals.
                pts[k] = new float[] {x + th * ht[k], yy, z, u, v, 1, 0, nz};
                pts[chordSegs + 1 + k] = new float[] {x - th * ht[k], yy, z,
                        u, v, -1, 0, nz};
            }
            ring[i] = pts;
        }
        int a = 0;
        int b = chordSegs + 1;
        for (int i = 0; i < spanSegs; i++) {
            for (int k = 0; k < chordSegs; k++) {
                SmoothMesh.quad(false, ring[i][a + k], ring[i][a + k + 1],
                        ring[i + 1][a + k + 1], ring[i + 1][a + k]);
                SmoothMesh.quad(false, ring[i][b + k], ring[i + 1][b + k],
                        ring[i + 1][b + k + 1], ring[i][b + k + 1]);
            }
        }
        float[][] tip = ring[spanSegs];
        for (int k = 0; k < chordSegs; k++)
            SmoothMesh.quad(false, tip[a + k], tip[a + k + 1], tip[b + k + 1], tip[b + k]);
    }

    /** Open an offset+ZYX-rotated frame (matches vanilla part-pose application order). */
    public static void beginPose(float x, float y, float z, float xRot, float yRot, float zRot) {
        // Points are rotated about X, then Y, then Z, and then translated.
        SmoothMesh.pose(new Matrix4f().translation(x, y, z)
                .rotateZYX(zRot, yRot, xRot));
    }

    public static void endPose() {
        SmoothMesh.pose(null);
    }

    /** Geometry-less group part used as an animation pivot. */
    public static PartDefinition group(PartDefinition parent, String name,
                                       float x, float y, float z) {
        // The empty cube list leaves only the offset, which serves as a pivot for children.
        return parent.addOrReplaceChild(name, CubeListBuilder.create(),
                PartPose.offset(x, y, z));
    }

}
