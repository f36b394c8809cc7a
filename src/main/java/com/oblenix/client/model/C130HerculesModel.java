/*
 * Builds the baked 512x512 mesh for a four-engine cargo transport model. createLayer hangs every
 * hull, wing, tail, gear and ramp part under one empty "airframe" child, while the canopy and
 * lights go directly on the root. Each section fills its own numbered Boxes builder with lofted
 * cross-sections, plain boxes or decals and attaches it as a named part. cargoBottom is the one
 * profile shared between the tail-cone side walls and the ramp and cargo-door poses, so the
 * opening left in the hull lines up with the hinged parts that close it.
 */
package com.oblenix.client.model;

import com.oblenix.ObleNixMod;
import com.oblenix.client.model.ObleNixModel.Boxes;

import java.util.List;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** C-130 Hercules transport model, built from lofted cross-sections. */
public final class C130HerculesModel {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ObleNixMod.id("c130_hercules"), "main");

    /**
     * Only static members, so the class is never instantiated.
     */
    private C130HerculesModel() {
    }

    // Cargo-compartment bottom (local units) along the body: flat up to the
    // ramp hinge, then rising along the ramp and the cargo door to the tail.
    private static final float DEG = (float) (Math.PI / 180);
    /**
     * The floor sits at y 22 up to the hinge at z 62. The ramp then rises to y 0 at z 100, and the
     * door carries on to y -12 at z 134. Smaller y is higher here.
     */
    private static final float RAMP_Z = 62f;
    private static final float RAMP_Y = 22f;
    private static final float RAMP_END_Z = 100f;
    private static final float DOOR_END_Z = 134f;
    private static final float DOOR_END_Y = -12f;

    /**
     * Piecewise linear and continuous, giving 22 at z 62, 0 at z 100 and -12 at z 134. For
     * example, z 81 gives 22*(1-19/38) = 11, z 117 gives -12*17/34 = -6, and z 144 gives
     * -12-10*0.12 = -13.2.
     */
    private static float cargoBottom(float z) {
        if (z <= RAMP_Z) return RAMP_Y;
        if (z <= RAMP_END_Z) {
            return RAMP_Y * (1 - (z - RAMP_Z) / (RAMP_END_Z - RAMP_Z));
        }
        if (z <= DOOR_END_Z) {
            return DOOR_END_Y * (z - RAMP_END_Z) / (DOOR_END_Z - RAMP_END_Z);
        }
        return DOOR_END_Y - (z - DOOR_END_Z) * 0.12f;
    }

    /** Smooth side wall of the tail cone between two sections, from the
     *  waist down to the cargo bottom. */
    private static void sideWall(int side, Loft.S a, Loft.S c) {
        // Four corners, each packed as x, y, z, u, v followed by side, 0, 0. Slots 0 and 2 are the
        // upper corners of sections a and c, and slots 1 and 3 are their lower corners.
        float[][] corners = new float[4][];
        Loft.S[] ends = {a, c};
        for (int e = 0; e < 2; e++) {
            Loft.S k = ends[e];
            float bottom = cargoBottom(k.z());
            // The waist sits 45% of the way from the section top down to the cargo bottom. With
            // top -25.6 and bottom 22 this gives mid -4.18.
            float mid = k.top() + (bottom - k.top()) * 0.45f;
            float x = side * k.hw() * 0.96f;
            // The far end's u is shifted by the segment length, capped at the region width minus
            // 4, so texels advance with z without leaving SKIN_UNDER. Dividing by 512 matches the
            // texture size passed in createLayer.
            float u = (F22TextureRegion.SKIN_UNDER.u + 2
                    + e * Math.min(F22TextureRegion.SKIN_UNDER.width - 4,
                    c.z() - a.z())) / 512f;
            float v0 = (F22TextureRegion.SKIN_UNDER.v + 4) / 512f;
            // The v span follows the wall height but is at least 0.5 texels, and the bottom corner
            // is kept at least 0.2 below mid, so a wall that ends where the door rises never
            // collapses to zero height.
            float v1 = (F22TextureRegion.SKIN_UNDER.v + 4
                    + Math.max(0.5f, bottom - mid)) / 512f;
            corners[e * 2] = new float[]{x, mid, k.z(), u, v0, side, 0, 0};
            corners[e * 2 + 1] = new float[]{
                    x, Math.max(mid + 0.2f, bottom), k.z(), u, v1, side, 0, 0};
        }
        // The corners run a-top, c-top, c-bottom, a-bottom, which walks the rectangle's outline in
        // order.
        SmoothMesh.quad(false, corners[0], corners[2], corners[3], corners[1]);
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition airframe = root.addOrReplaceChild("airframe",
                CubeListBuilder.create(), PartPose.ZERO);

        body(airframe);
        wings(airframe);
        tail(airframe);
        gear(airframe);
        ramp(airframe);
        canopy(root);
        // The numeric arguments are passed through to AircraftParts.lights as they stand.
        AircraftParts.lights(root, 5090,
                225f, -30f, -20f, -100f,
                166f, -28f, -20f, 27f,
                0f, 26.5f, -150f);
        // The 512x512 texture size must match the /512f UV maths in sideWall.
        return LayerDefinition.create(mesh, 512, 512);
    }

    private static void body(PartDefinition airframe) {
        Boxes b = new Boxes(5001);

        // Nose radome.
        Loft.body(b, Loft.resample(4,
                        Loft.s(-167, 1.5f, -2, 6), Loft.s(-162, 9, -10, 14),
                        Loft.s(-154, 15, -16, 19), Loft.s(-150, 17, -17, 21)),
                Loft.SQUARE, F22TextureRegion.SKIN,
                Loft.SQUARE, F22TextureRegion.SKIN_UNDER);

        // Forward fuselage: lower hull, crown panels and window frames.
        List<Loft.S> deck = Loft.resample(4,
                Loft.s(-150, 17, -21, 21), Loft.s(-144, 20, -23, 23),
                Loft.s(-130, 23, -26, 25), Loft.s(-112, 24, -25.6f, 26));
        // The lower hull reuses the deck sections with each top replaced by -7, so it only spans
        // from y -7 down to the original bottom. The band above is filled by the panel and frame
        // boxes in the loop below.
        Loft.body(b, deck.stream().map(k -> new Loft.S(k.z(), k.hw(), -7,
                k.bottom())).toList(), Loft.FLAT, F22TextureRegion.SKIN_UNDER,
                Loft.SQUARE, F22TextureRegion.SKIN_UNDER);
        // Each pair of neighbouring resampled sections forms one segment. Taking the smaller
        // half-width and the larger, lower top keeps that segment's boxes within both sections.
        for (int i = 0; i < deck.size() - 1; i++) {
            Loft.S a = deck.get(i), c = deck.get(i + 1);
            float z = a.z(), len = c.z() - z;
            float hw = Math.min(a.hw(), c.hw());
            float top = Math.max(a.top(), c.top());
            // Both crown layers run only from z -138 aft. The second layer is wider (92% against
            // 72% of the half-width) and sits 1.2 lower.
            if (z >= -138) {   // crown panels behind the radome
                b.add(F22TextureRegion.SKIN, -hw * 0.72f, top, z, hw * 1.44f, 1.5f, len);
                b.add(F22TextureRegion.SKIN, -hw * 0.92f, top + 1.2f, z,
                        hw * 1.84f, 1.5f, len);
            }
            for (int side = -1; side <= 1; side += 2) {
                // The 1.5-wide strip starts at hw-1.5 on the right so its outer face lands on hw,
                // and it starts at -hw on the left.
                float x = side > 0 ? hw - 1.5f : -hw;
                boolean windows = z >= -150 && z < -118;
                // This strip spans y -14 to -7, meeting the top of the lower hull at -7.
                b.add(F22TextureRegion.SKIN, x, -14, z, 1.5f, 7, len);
                if (!windows) {
                    // The height -14-top-2 makes the strip end exactly at y -14, so the wall is
                    // closed from top+2 down. For example, top -23 gives a box from -21 with
                    // height 7.
                    b.add(F22TextureRegion.SKIN, x, top + 2, z, 1.5f, -14 - top - 2, len);
                } else {
                    // In the window band from z -150 to -118 the strip stops at y -24.5, leaving
                    // the side open down to -14. On odd segments a 1-deep post at the segment's
                    // aft end fills that gap from -24.5 to -14.
                    b.add(F22TextureRegion.SKIN, x, top + 2, z, 1.5f, -24.5f - top - 2, len);
                    if (i % 2 == 1) {
                        b.add(F22TextureRegion.SKIN, x, -24.5f, z + len - 1, 1.5f, 10.5f, 1.0f);
                    }
                }
            }
        }
        // These three plates form a bulkhead at z -112.5 and leave a 12-wide gap between x -6 and
        // 6, running from y -21 down to -7.
        b.add(F22TextureRegion.SKIN, -23, -25, -112.5f, 17, 18, 1);
        b.add(F22TextureRegion.SKIN, 6, -25, -112.5f, 17, 18, 1);
        b.add(F22TextureRegion.SKIN, -6, -25, -112.5f, 12, 4, 1);

        // Aft fuselage and tapering tail cone, kept open below the waist for
        // the ramp and the cargo door.
        Loft.body(b, Loft.resample(4,
                        Loft.s(-112, 24, -25.6f, 26), Loft.s(56, 24, -25.6f, 26),
                        Loft.s(60, 24, -25.6f, 22)), Loft.SQUARE, F22TextureRegion.SKIN,
                Loft.SQUARE, F22TextureRegion.SKIN_UNDER);
        // The cone sections carry bottom 0 because only their top and half-width are read. The
        // lower edge comes from cargoBottom instead.
        List<Loft.S> cone = Loft.resample(4,
                Loft.s(60, 24, -25.6f, 0), Loft.s(90, 21, -25, 0),
                Loft.s(116, 16, -24, 0), Loft.s(140, 10, -22, 0),
                Loft.s(160, 5, -20, 0), Loft.s(168, 2, -19, 0));
        for (int i = 0; i < cone.size() - 1; i++) {
            Loft.S a0 = cone.get(i), a1 = cone.get(i + 1);
            float z = a0.z(), len = a1.z() - z;
            float hw = (a0.hw() + a1.hw()) * 0.5f;
            float top = (a0.top() + a1.top()) * 0.5f;
            // min picks the higher of the two ends' cargo bottoms, so no part of the segment's
            // wall reaches below the ramp or door line.
            float bottom = Math.min(cargoBottom(z), cargoBottom(z + len));
            float mid = top + (bottom - top) * 0.45f;
            float h = mid - top;
            // Boxy builds stack square layers and box side walls; otherwise
            // the side walls are smooth quads.
            if (b.boxy) {
                // Each SQUARE layer is a box scaled by layer[0] in width and layer[1] in height,
                // measured up from the waist. The 0.01 inset at each end keeps adjacent segments
                // from sharing faces.
                for (float[] layer : Loft.SQUARE) {
                    b.add(F22TextureRegion.SKIN,
                            -hw * layer[0], mid - h * layer[1], z + 0.01f,
                            hw * 2 * layer[0], h * layer[1], len - 0.02f);
                }
            }
            for (int side = -1; side <= 1; side += 2) {
                // Wall thickness is 10% of the half-width but never less than 1.
                float wall = Math.max(1.0f, hw * 0.1f);
                if (b.boxy) {
                    // The right wall starts at 0.96*hw minus its thickness so its outer face lies
                    // at 0.96*hw, the same x that sideWall uses for smooth builds.
                    b.add(F22TextureRegion.SKIN_UNDER,
                            side > 0 ? hw * 0.96f - wall : -hw * 0.96f,
                            mid, z, wall, Math.max(0.2f, bottom - mid), len);
                } else {
                    sideWall(side, a0, a1);
                }
            }
        }
        if (!b.boxy) {
            // Each section's bottom is mirrored about the waist. For example, top -25.6 and waist
            // -4.18 give bottom 17.24, so the loft is centred on the waist line.
            Loft.body(b, cone.stream().map(k -> {
                        float waist = k.top() + (cargoBottom(k.z()) - k.top()) * 0.45f;
                        return new Loft.S(k.z(), k.hw(), k.top(), 2 * waist - k.top());
                    }).toList(), Loft.SQUARE, F22TextureRegion.SKIN,
                    Loft.FLAT, F22TextureRegion.SKIN_UNDER);
        }

        // Cargo floor and forward bulkhead.
        b.tiled(F22TextureRegion.DECK, -21, 20, -110, 42, 1, 172, 20);
        b.add(F22TextureRegion.DARK, -21, -22, -110, 42, 42, 0.5f);
        // Main-gear sponsons.
        for (int s = -1; s <= 1; s += 2) {
            // The same sponson sections are lofted at x offset +25 and -25.
            Loft.body(b, s * 25, Loft.resample(4,
                            Loft.s(-36, 1, 12, 24), Loft.s(-28, 5, 6, 27),
                            Loft.s(26, 5, 6, 27), Loft.s(36, 1.5f, 10, 25)), Loft.SQUARE,
                    F22TextureRegion.SKIN_UNDER, Loft.SQUARE,
                    F22TextureRegion.SKIN_UNDER);
            b.add(F22TextureRegion.DARK, s > 0 ? 26.5f : -29.5f, 12, -30.5f, 3, 4, 1);
            b.add(F22TextureRegion.DARK, s > 0 ? 24.05f : -24.15f, -8, 40, 0.1f, 22, 10);
            b.add(F22TextureRegion.GEAR, s > 0 ? 24.1f : -24.2f, -5, 42, 0.1f, 1, 6);
        }
        b.add(F22TextureRegion.DARK, 24.05f, 2, -128, 0.1f, 20, 9);

        b.add(F22TextureRegion.DARK, -4, -25.9f, -96, 8, 0.4f, 8);
        b.add(F22TextureRegion.GEAR, -10.5f, 4, -150, 0.6f, 0.6f, 6);
        b.add(F22TextureRegion.GEAR, 10, 4, -150, 0.6f, 0.6f, 6);

        // Dorsal fairing over the wing root.
        Loft.body(b, Loft.resample(4,
                        Loft.s(-48, 4, -30, -25), Loft.s(-36, 14, -32, -25),
                        Loft.s(20, 14, -32, -25), Loft.s(34, 4, -28, -25)),
                Loft.SQUARE, F22TextureRegion.SKIN, Loft.FLAT, F22TextureRegion.SKIN);

        airframe.addOrReplaceChild("body", b.builder, PartPose.ZERO);

        // Cockpit interior.
        Boxes c = new Boxes(5002);
        c.tiled(F22TextureRegion.DARK, -18, -8, -146, 36, 1, 34, 18);
        c.add(F22TextureRegion.CONSOLE, -16, -13, -146, 32, 5, 3);
        c.add(F22TextureRegion.DARK, -17, -14, -147, 34, 1.2f, 5);
        c.add(F22TextureRegion.CONSOLE, -6, -25, -140, 12, 1.2f, 14);
        c.add(F22TextureRegion.DARK, -2.5f, -12, -142, 5, 4, 10);
        // Four small METAL boxes spaced 1.1 apart, starting at x -2.
        for (int t = 0; t < 4; t++) {
            c.add(F22TextureRegion.METAL, -2 + t * 1.1f, -13.4f, -138, 0.6f, 1.6f, 0.6f);
        }
        for (int s = -1; s <= 1; s += 2) {
            c.add(F22TextureRegion.DARK, s * 6.7f - 3, -12, -128, 6, 4, 6);
            c.add(F22TextureRegion.DARK, s * 6.7f - 3, -22, -124, 6, 10, 2);
        }
        airframe.addOrReplaceChild("cockpit", c.builder, PartPose.ZERO);

        // Markings.
        Boxes m = new Boxes(5003);
        // The x offsets of 24.15 and -24.2 sit just outside the hull half-width of 24.
        m.decal(5, 2, 24.15f, -12, 10, 0, 24, 24);
        m.decal(5, 3, -24.2f, -12, 10, 0, 24, 24);
        m.decal(4, 0, 138, -37.6f, -20, 24, 0, 24);
        airframe.addOrReplaceChild("markings", m.builder, PartPose.ZERO);
    }

    private static void wings(PartDefinition airframe) {
        for (int s = -1; s <= 1; s += 2) {
            // s = +1 builds the parts named left, and s = -1 the parts named right. Adding s to
            // each base number gives each side its own Boxes number.
            boolean left = s > 0;

            // Fixed high aspect-ratio wing.
            airframe.addOrReplaceChild(left ? "left_wing_panel" : "right_wing_panel",
                    Loft.wing(new Boxes(5010 + s).meshPart(left ? "left_wing_panel" : "right_wing_panel"),
                            F22TextureRegion.SKIN, left,
                            14, 212, -34, 54, -26, 30, -32.5f, 2.5f, 6, 6, false).builder,
                    PartPose.ZERO);

            // Outboard slotted flap.
            airframe.addOrReplaceChild(left ? "left_flap" : "right_flap",
                    new Boxes(5012 + s).add(F22TextureRegion.SKIN, left ? 0 : -110, -1, 0, 110, 2, 10)
                            .builder, PartPose.offsetAndRotation(
                            16 * s, -30f, 10.5f, 0, 0.02617994f * s, -0.04363323f * s));

            // Outboard aileron.
            airframe.addOrReplaceChild(left ? "left_aileron" : "right_aileron",
                    new Boxes(5014 + s).add(F22TextureRegion.SKIN, left ? 0 : -70, -1, 0, 70, 2, 8)
                            .builder, PartPose.offsetAndRotation(
                            132 * s, -34.8f, 0.6f, 0, 0.02617994f * s, -0.04363323f * s));

            for (int n = 0; n < 2; n++) {
                // Nacelle and propeller.
                float x = (n == 0 ? 65.6f : 126.4f) * s;
                // Lifts each nacelle by the rise of a 2.5-degree line from |x| = 14. For example,
                // x 65.6 gives 51.6*tan(2.5°), about 2.25, which is subtracted from y, so the
                // nacelle moves up.
                float dy = (float) Math.tan(2.5 * Math.PI / 180) * (Math.abs(x) - 14);
                Boxes nac = new Boxes(5020 + n * 2 + s);
                Loft.body(nac, x, Loft.resample(4,
                                Loft.s(-60, 3, -36 - dy, -30 - dy), Loft.s(-54, 6, -38 - dy, -24 - dy),
                                Loft.s(-30, 6.4f, -38 - dy, -22 - dy), Loft.s(0, 6, -36 - dy, -22 - dy),
                                Loft.s(24, 3, -32 - dy, -26 - dy)), Loft.ROUND,
                        F22TextureRegion.SKIN, Loft.ROUND, F22TextureRegion.SKIN_UNDER);
                nac.add(F22TextureRegion.DARK, x - 3, -24 - dy, -55, 6, 2.4f, 1);
                nac.add(F22TextureRegion.METAL, x - 2, -39 - dy, -10, 4, 2, 8);
                airframe.addOrReplaceChild("nacelle_" + (s > 0 ? "l" : "r") + n,
                        nac.builder, PartPose.ZERO);
                // Index 0-1 is the left pair and 2-3 the right pair. Base numbers 5030 + index*6
                // stay six apart, one block per propeller.
                int index = (s > 0 ? 0 : 2) + n;
                Loft.propeller(airframe, "propeller_" + index, 5030 + index * 6,
                        x, -31 - dy, -62, 4, 23.0f, 4.2f, 22.0f, 3.4f, 7.0f,
                        F22TextureRegion.DARK, F22TextureRegion.METAL);
            }
        }
    }

    private static void tail(PartDefinition airframe) {
        // Vertical fin with root fairing and rudder.
        Boxes fin = Loft.fin(new Boxes(5040), F22TextureRegion.SKIN,
                0.0f, -22, 78, 96, 64, 140, 30, 3, 4);
        fin.add(F22TextureRegion.SKIN, -1.5f, -28, 70, 3, 6, 30);   // root fairing
        PartDefinition tail = airframe.addOrReplaceChild("left_tail", fin.builder, PartPose.ZERO);
        // The rudder is a child of the fin part, so it sits at z 158 relative to the fin and moves
        // with any pose given to the fin.
        tail.addOrReplaceChild("left_rudder", new Boxes(5041)
                        .add(F22TextureRegion.SKIN, -1.4f, -70, 0, 2.8f, 70, 12).builder,
                PartPose.offset(0.0f, -26, 158));

        Boxes stab = new Boxes(5042);
        // The same planform is built twice into one builder, with the boolean choosing the side.
        Loft.wing(stab, F22TextureRegion.SKIN, true, 6, 84, 120, 36, 132, 18,
                -19, 0, 3, 6, false);
        Loft.wing(stab, F22TextureRegion.SKIN, false, 6, 84, 120, 36, 132, 18,
                -19, 0, 3, 6, false);
        airframe.addOrReplaceChild("tailplane", stab.builder, PartPose.ZERO);

        // The 168-wide elevator spans x -84 to 84, matching the 84 span passed to both stabiliser
        // halves.
        airframe.addOrReplaceChild("elevator", new Boxes(5043)
                .add(F22TextureRegion.SKIN, -84, -1, 0, 168, 2, 9).builder,
                PartPose.offset(0.0f, -18, 152));
    }

    private static void gear(PartDefinition airframe) {
        Boxes nose = new Boxes(5050);
        nose.add(F22TextureRegion.GEAR, -1.2f, 0, -1.2f, 2.4f, 6, 2.4f);
        for (int s = -1; s <= 1; s += 2) {
            F35LightningModel.wheel(nose, s * 2.6f, 6.8f, 0, 4, 2.6f);
        }
        // The nose leg and its two wheels move as one part placed at y 26, z -140.
        airframe.addOrReplaceChild("front_gear", nose.builder, PartPose.offset(0.0f, 26, -140));

        for (int s = -1; s <= 1; s += 2) {
            Boxes main = new Boxes(5052 + s);
            main.add(F22TextureRegion.GEAR, -1.2f, 0, -12, 2.4f, 5, 2.4f);
            main.add(F22TextureRegion.GEAR, -1.2f, 0, 10, 2.4f, 5, 2.4f);
            F35LightningModel.wheel(main, 0, 5.6f, -11, 5, 4);
            F35LightningModel.wheel(main, 0, 5.6f, 11, 5, 4);
            // Each main gear carries two wheels at z -11 and 11 on separate struts and is placed
            // at x 26 or -26.
            airframe.addOrReplaceChild(s > 0 ? "left_gear" : "right_gear",
                    main.builder, PartPose.offset(26 * s, 26.2f, 0));
        }
    }

    private static void ramp(PartDefinition airframe) {
        // The ramp length is hypot(38, 22), about 43.9, covering the rise from the hinge at (22,
        // 62) to (0, 100). The box lies along +z from the hinge.
        float len = (float) Math.hypot(38, 22);
        Boxes r = new Boxes(5060);
        // Loading ramp, hinged at the rear edge of the cargo floor and sloping
        // up to the ramp end.
        r.add(F22TextureRegion.SKIN_UNDER, -21, -0.6f, 0, 42, 1.6f, len);
        r.tiled(F22TextureRegion.DECK, -20, -1, 0.5f, 40, 0.4f, len - 1, 20);
        r.add(F22TextureRegion.SKIN_UNDER, -21.5f, -4.6f, 0, 1.2f, 4, len * 0.6f);
        r.add(F22TextureRegion.SKIN_UNDER, 20.3f, -4.6f, 0, 1.2f, 4, len * 0.6f);
        // The pitch atan2(22, 38), about 0.52 rad, tilts that box so its far end reaches the ramp
        // end that cargoBottom uses.
        airframe.addOrReplaceChild("ramp", r.builder,
                PartPose.offsetAndRotation(0, RAMP_Y, RAMP_Z,
                        (float) Math.atan2(RAMP_Y, RAMP_END_Z - RAMP_Z), 0, 0));

        // Upper cargo door, hinged at its aft end.
        float doorLen = (float) Math.hypot(DOOR_END_Z - RAMP_END_Z, DOOR_END_Y);
        // The door length is hypot(34, -12), about 36.1. The box runs forward along -z from its
        // hinge at (-12, 134), and the pitch atan2(12, 34), about 0.34 rad, lifts its front end to
        // the ramp end at (0, 100).
        Boxes d = new Boxes(5061);
        d.add(F22TextureRegion.SKIN_UNDER, -18, -0.6f, -doorLen, 36, 1.6f, doorLen);
        airframe.addOrReplaceChild("cargo_door", d.builder,
                PartPose.offsetAndRotation(0, DOOR_END_Y, DOOR_END_Z,
                        (float) Math.atan2(-DOOR_END_Y, DOOR_END_Z - RAMP_END_Z), 0, 0));
    }

    private static void canopy(PartDefinition root) {
        // The glass is attached to the root rather than to airframe, so poses given to the
        // airframe part do not carry over to it.
        Boxes g = new Boxes(5070);
        for (int s = -1; s <= 1; s += 2) {
            // Both sides get a windscreen pane, a side window at z -144 lined up with the open
            // window band, a smaller pane further aft and one low pane near the nose. The single
            // box after the loop closes the top.
            g.add(F22TextureRegion.GLASS, s > 0 ? 3 : -17, -25.5f, -146.5f, 14, 10, 2);
            g.add(F22TextureRegion.GLASS, s > 0 ? 17.5f : -19.5f, -24.5f, -144, 2, 10.5f, 24);
            g.add(F22TextureRegion.GLASS, s > 0 ? 20.2f : -22.2f, -20, -128, 2, 6, 8);
            g.add(F22TextureRegion.GLASS, s > 0 ? 6 : -14, 4, -158, 8, 5, 6);
        }
        g.add(F22TextureRegion.GLASS, -20, -27.5f, -146, 40, 1, 8);
        root.addOrReplaceChild("canopy", g.builder, PartPose.ZERO);
    }
}
