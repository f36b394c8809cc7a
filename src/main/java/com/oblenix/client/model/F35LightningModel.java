/*
 * Builds the layer definitions for a jet model in two variants. `createLayer` puts an empty
 * "airframe" part under the mesh root and has the private builders hang named parts on it: body,
 * cockpit, wings, tail, exhaust, gear and bays. The canopy and lights go straight on the root. The
 * boolean picks a swivel nozzle plus lift-fan door and fan, or a fixed nozzle with a petal ring.
 * Each part fills its own `Boxes`, created with a distinct integer, and the parts attached with
 * `PartPose.ZERO` are modelled directly in airframe coordinates.
 */
package com.oblenix.client.model;

import static com.oblenix.client.model.F22TextureRegion.*;

import com.oblenix.ObleNixMod;
import com.oblenix.client.model.ObleNixModel.Boxes;
import com.oblenix.weapon.MissileType;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** The F-35 Lightning model; the STOVL variant gets a swivel nozzle and a lift fan. */
public final class F35LightningModel {

    // Conventional variant.
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ObleNixMod.id("f35_lightning"), "main");
    // STOVL variant.
    public static final ModelLayerLocation LAYER_B =
            new ModelLayerLocation(ObleNixMod.id("f35b_lightning"), "main");

    /**
     * Converts degrees to radians for `PartPose` rotations; for example, 25 * DEG is about 0.436
     * rad.
     */
    private static final float DEG = (float) (Math.PI / 180.0);

    // Cross-section profiles for the fuselage loft.
    private static final float[][] CHINE_TOP =
            {{1.0f, 0.18f}, {0.86f, 0.45f}, {0.68f, 0.72f}, {0.44f, 1.0f}};
    /**
     * `CHINE_TOP` and `FLAT_BELLY` go to `Loft.body` as its first and second profile arguments,
     * each paired with a texture region (`SKIN` and `SKIN_UNDER`), so their meaning is set by
     * `Loft.body`.
     */
    private static final float[][] FLAT_BELLY = {{1.0f, 0.30f}, {0.93f, 0.75f}, {0.80f, 1.0f}};

    /**
     * Only static builders are used, so the class is never instantiated.
     */
    private F35LightningModel() {
    }

    /**
     * The no-argument form builds the conventional variant.
     */
    public static LayerDefinition createLayer() {
        return createLayer(false);
    }

    public static LayerDefinition createLayer(boolean stovl) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // An empty container at the origin, so child offsets are in model space and the parts
        // below can be posed by name.
        PartDefinition af = root.addOrReplaceChild("airframe", CubeListBuilder.create(), PartPose.ZERO);

        body(af);
        cockpit(af);
        wings(af);
        tail(af);
        if (stovl) {
            stovlNozzle(af);
            // The door spans y -11.9 to -11.3 once its offset is applied, and the fan top sits at
            // -11.3 just beneath it. Keeping the door a separate part lets it be posed on its own.
            af.addOrReplaceChild("lift_fan_door", new Boxes(2085)
                    .add(SKIN, -5, -0.5f, -18, 10, 0.6f, 18).builder, PartPose.offset(0, -11.4f, 2));
            af.addOrReplaceChild("lift_fan", new Boxes(2086)
                    .add(DARK, -4.5f, -11.3f, -15.5f, 9, 0.3f, 17).builder, PartPose.ZERO);
        } else {
            nozzle(af);
        }
        gear(af);
        bays(af);
        // The petal ring sits at z 92.5, just behind the fixed nozzle's exit at z 92. The STOVL
        // branch puts the same ring at z 92.5 too (80 + 12.5), under the swivel part.
        if (!stovl) {
            AircraftParts.nozzlePetals(af, "nozzle_ring_0", 2080, 0f, -1.5f, 92.5f, 4.9f, 12, 3.5f);
        }
        // The canopy hangs off the root rather than the airframe, so it does not share airframe
        // poses.
        canopy(root);
        AircraftParts.lights(root, 2500, 59f, 0.5f,
                22f, -6f, 92f, -10.5f, 10f, 9f, 20f, 9.5f, -42f,
                new float[][]{{0f, -1.5f, 92, 5, 5}});

        // Every texture region used must fit this 512 by 512 sheet.
        return LayerDefinition.create(mesh, 512, 512);
    }

    // ---- airframe ---------------------------------------------------------------------

    private static void body(PartDefinition af) {
        Boxes b = new Boxes(2001);
        // Fuselage lofted from nose to tail through resampled stations (z, half-width, top y, bottom y).
        Loft.body(b,
                Loft.resample(3.0f, Loft.s(-88, 0.6f, -1.8f, 0.6f), Loft.s(-82, 3.2f, -4.2f, 2.4f),
                        Loft.s(-74, 5.6f, -6.4f, 4.0f), Loft.s(-64, 7.6f, -8.0f, 5.4f), Loft.s(-54, 8.8f, -8.6f, 6.2f),
                        Loft.s(-44, 10.0f, -9.2f, 7.0f), Loft.s(-36, 14.0f, -9.6f, 7.8f),
                        Loft.s(-24, 18.0f, -10.2f, 8.4f), Loft.s(-6, 19.5f, -10.6f, 8.8f),
                        Loft.s(16, 19.5f, -10.4f, 8.8f), Loft.s(34, 17.5f, -9.6f, 8.2f),
                        Loft.s(52, 14.0f, -8.6f, 7.2f), Loft.s(68, 10.5f, -7.6f, 6.2f), Loft.s(80, 7.6f, -6.8f, 5.2f)),
                CHINE_TOP, SKIN, FLAT_BELLY, SKIN_UNDER);

        // Intakes on either side.
        for (int s = -1; s <= 1; s += 2) {
            // For s = 1 the box runs from x 9.5 to 15.5, and for s = -1 from -15.5 to -9.5. The
            // negative side's corner is the negated far edge, the same mirroring rule every box in
            // this loop follows.
            float x = s > 0 ? 9.5f : -15.5f;
            b.add(SKIN, x, -6.5f, -40, 6, 7, 3);
            b.add(SKIN, x + (s > 0 ? 0.5f : 0.5f), -6, -43, 5, 5.5f, 3);
            b.add(SKIN, s > 0 ? 9 : -14, -5, -45.5f, 5, 3.5f, 2.5f);
            b.add(DARK, s > 0 ? 11 : -17, -7.5f, -37.5f, 6, 10, 1);
            b.add(SKIN, s > 0 ? 16.5f : -17.5f, -8, -38, 1, 11, 6);
            b.add(SKIN, s > 0 ? 17 : -21,  -2.5f, -22, 4, 2, 66);
            b.add(DARK, s > 0 ? 9 : -15,  8.2f,   4, 6, 1, 18);
        }

        // Shoulder fairing.
        b.add(SKIN, 12, -10, -6, 4, 3, 22);
        // A dark detail inset into the shoulder fairing; both boxes exist only on the positive-x
        // side.
        b.add(DARK, 13.2f, -9.2f, -7, 1.6f, 1.6f, 1);

        // Dorsal spine.
        b.add(SKIN, -4, -11.2f, -30, 8, 1, 48);
        // A dark strip on top of the spine's upper face (y -11.2), with a small raised blade
        // behind it.
        b.add(DARK, -1.5f, -11.4f, -26, 3, 0.4f, 5);
        b.add(SKIN, -0.4f, -12.5f, 6, 0.8f, 1.6f, 4);

        // Under-nose sensor fairing.
        b.add(DARK, -2, 6, -60, 4, 1, 12);
        // Glass window on the front of the sensor fairing.
        b.add(GLASS, -1.6f, 4.6f, -73, 3.2f, 1.5f, 4);
        // Tail booms either side of the nozzle.
        for (int s = -1; s <= 1; s += 2) {
            // Booms run from x 7 to 12 and mirrored from -12 to -7, bracketing the nozzle, whose
            // largest radius is 6.6.
            b.add(SKIN, s > 0 ? 7 : -12, -6, 70, 5, 9, 20);
            b.add(SKIN_UNDER, s > 0 ? 7.5f : -11.5f, 2, 78, 4, 3, 10);
        }
        af.addOrReplaceChild("body", b.builder, PartPose.ZERO);

        // Markings get their own part, separate from the body geometry.
        Boxes m = new Boxes(2090);
        m.decal(0, 0, 34.0f, -1.75f, 8.0f, 16, 0, 16);
        m.decal(1, 1, -50.0f, 0.75f, 8.0f, 16, 0, 16);
        af.addOrReplaceChild("markings", m.builder, PartPose.ZERO);
    }

    /**
     * The floor spans z -66 to -34, inside the canopy's z range of -70 to -18, so the interior
     * shows through the glass.
     */
    private static void cockpit(PartDefinition af) {
        Boxes b = new Boxes(2005);
        // Cockpit floor, instrument panel and coaming.
        b.add(DARK, -4.5f, -9.2f, -66, 9, 1, 32);
        b.add(CONSOLE, -4.5f, -12.0f, -66, 9, 3, 3);
        b.add(DARK, -5, -12.8f, -67, 10, 1, 4);
        b.add(DARK, -2.6f, -10.5f, -45, 5.2f, 2, 6);
        // Seat back and headrest.
        b.add(DARK, -2.6f, -16.2f, -41, 5.2f, 7, 2);
        b.add(DARK, -2.1f, -17.6f, -41.5f, 4.2f, 1.6f, 2.6f);
        // Sill rails along the canopy edge.
        b.add(SKIN, -5.5f, -10, -66, 1, 1, 34);
        b.add(SKIN,  4.5f, -10, -66, 1, 1, 34);
        af.addOrReplaceChild("cockpit", b.builder, PartPose.ZERO);
    }

    private static void wings(PartDefinition af) {
        // s = 1 yields the "left" parts. The ids 2010 + s, 2014 + s and 2018 + s give 2009/2011,
        // 2013/2015 and 2017/2019, so no two parts share an id.
        for (int s = -1; s <= 1; s += 2) {
            boolean left = s > 0;
            af.addOrReplaceChild(left ? "left_wing_panel" : "right_wing_panel",
                    Loft.wing(new Boxes(2010 + s).meshPart(left ? "left_wing_panel" : "right_wing_panel"), SKIN, left,
                            18,   41, -14,  62, 13, 24,
                            -2.5f, -2, 2.4f, 3, false).builder, PartPose.ZERO);
            // The left flap box runs from 0 to 26 and the right from -26 to 0, so each pivots at
            // its inboard edge, x = ±19. The yaw of 14.5 degrees times s mirrors the sweep.
            af.addOrReplaceChild(left ? "left_flap" : "right_flap", new Boxes(2014 + s)
                    .add(SKIN, left ? 0 : -26, -0.9f, 0, 26, 1.8f, 7).builder, PartPose.offsetAndRotation(19 * s, -2, 41, 0, 14.5f * DEG * s, 0));
            // The slats hinge at x ±18 and are swept 33 degrees the other way, matching the
            // leading edge.
            af.addOrReplaceChild(left ? "left_slat" : "right_slat", new Boxes(2018 + s)
                    .add(SKIN, left ? 0 : -48, -0.8f, -4, 48, 1.6f, 4).builder, PartPose.offsetAndRotation(18 * s, -2, -10, 0, -33.0f * DEG * s, 0));
        }
    }

    private static void tail(PartDefinition af) {
        for (int s = -1; s <= 1; s += 2) {
            boolean left = s > 0;
            // The fin is built in the same pose it is placed with.
            Loft.beginPose(9.5f * s, -7, 56, 0, 0, 25 * DEG * s);
            Boxes fin = Loft.fin(new Boxes(2020 + s), SKIN, 0, 0, 28, 0, 30, 17, 13, 1.8f, 3.5f);
            Loft.endPose();
            PartDefinition t = af.addOrReplaceChild(left ? "left_tail" : "right_tail", fin.builder,
                    PartPose.offsetAndRotation(9.5f * s, -7, 56, 0, 0,  25 * DEG * s));
            // Rudder hinged at the fin's trailing edge.
            t.addOrReplaceChild(left ? "left_rudder" : "right_rudder", new Boxes(2024 + s)
                    .add(SKIN, -1, -22, 0, 2, 20, 6).builder, PartPose.offset(0, -2, 26));
            // All-moving horizontal stabilators.
            af.addOrReplaceChild(left ? "left_stabilator" : "right_stabilator",
                    Loft.wing(new Boxes(2028 + s).meshPart(left ? "left_stabilator" : "right_stabilator"), SKIN, left,
                            0, 27, -12, 30, 6, 11,
                            -1, 0, 2, 4.5f, false).builder,
                    PartPose.offset(10 * s, 0, 76));
        }
    }

    /**
     * The stations run z 0 to 12 locally; the offset z 80 makes that 80 to 92, matching the fixed
     * nozzle's span. cy is 0 because the offset supplies the y -1.5 that `nozzle()` bakes in. It
     * reuses id 2030, and only one of the two nozzles is built per layer.
     */
    private static void stovlNozzle(PartDefinition af) {
        // Swivelling exhaust nozzle for hover.
        Boxes n = new Boxes(2030).meshPart("swivel_nozzle_0");
        float cy = 0f;
        Loft.body(n,
                Loft.resample(2,
                        Loft.s(0, 6.6f, cy - 6.6f, cy + 6.6f),
                        Loft.s(6, 6, cy - 6, cy + 6),
                        Loft.s(12, 5.2f, cy - 5.2f, cy + 5.2f)),
                Loft.ROUND, METAL, METAL);
        // A dark plate at local z 11.6 to 12.1 closes the exit inside the nozzle.
        n.add(DARK, -4, -4 + cy, 11.6f, 8, 8, 0.5f);
        PartDefinition nz = af.addOrReplaceChild("swivel_nozzle_0", n.builder, PartPose.offset(0, -1.5f, 80));
        AircraftParts.nozzlePetals(nz, "nozzle_ring_0", 2080, 0f, 0f, 12.5f, 4.9f, 12, 3.5f);
    }

    private static void nozzle(PartDefinition af) {
        Boxes n = new Boxes(2030);
        float tailEdge = 92f, r = 5.2f;
        float cy = -1.5f;
        Loft.body(n,
                Loft.resample(2,
                        Loft.s(tailEdge - 12, 6.6f, cy - 6.6f, cy + 6.6f),
                        Loft.s(tailEdge - 6, 6, cy - 6, cy + 6),
                        Loft.s(tailEdge, r, cy - r, cy + r)),
                Loft.ROUND, METAL, METAL);
        // Ring of small blocks around the nozzle exit.
        for (int i = 0; i < 8; i++) {
            double a = Math.PI * i / 4.0;
            float px = (float) Math.cos(a) * (r - 0.6f);
            float py = cy + (float) Math.sin(a) * (r - 0.6f);
            n.add(METAL, px - 1, py - 1, tailEdge, 2, 2, 1.5f);
        }
        // A dark plate 0.4 inside the exit plane, z 91.6.
        n.add(DARK, -4, -4 + cy, tailEdge - 0.4f, 8, 8, 0.5f);
        af.addOrReplaceChild("left_nozzle", n.builder, PartPose.ZERO);
    }

    private static void gear(PartDefinition af) {
        // Nose gear leg with its wheel.
        Boxes nose = new Boxes(2040);
        nose.add(GEAR, -0.9f, 0, -0.9f, 1.8f, 13, 1.8f);
        nose.add(GEAR, -1.4f, 4, -1.4f, 2.8f, 2, 2.8f);
        nose.add(GEAR, -0.5f, 9, 0, 1, 1.5f, 4);
        wheel(nose, 0, 12, 3, 3.4f, 2.4f);
        // The nose leg hangs from y 6.5 at z -54, and its wheel is centred 12 below that.
        af.addOrReplaceChild("front_gear", nose.builder, PartPose.offset(0, 6.5f, -54));

        for (int s = -1; s <= 1; s += 2) {
            Boxes g = new Boxes(2044 + s);
            g.add(GEAR, -1.1f, 0, -1.1f, 2.2f, 12, 2.2f);
            g.add(GEAR, -1.6f, 3, -1.6f, 3.2f, 2.5f, 3.2f);
            g.add(GEAR, -0.6f, 1, 1, 1.2f, 8, 1.2f);
            // The wheel is offset 1.4 outboard on each side of the leg.
            wheel(g, s > 0 ? 1.4f : -1.4f, 11, 0, 4.4f, 3.0f);
            af.addOrReplaceChild(s > 0 ? "left_gear" : "right_gear", g.builder, PartPose.offset(12 * s, 8.6f, 12));
        }

        // The doors are grouped under one container so they can be handled together.
        PartDefinition doors = af.addOrReplaceChild("gear_doors", CubeListBuilder.create(), PartPose.ZERO);
        // The left box spans -2 to 0 and is offset +2, giving x 0 to 2; the right is offset -2,
        // giving -2 to 0. Each door therefore pivots at its outer edge. The main gear doors and
        // the bay doors follow the same rule (for example, 15 - 6 gives 9 to 15).
        doors.addOrReplaceChild("front_gear_door_left", new Boxes(2050)
                .add(SKIN_UNDER, -2, 0, 0, 2, 0.6f, 12).builder, PartPose.offset(2, 6.3f, -60));
        doors.addOrReplaceChild("front_gear_door_right", new Boxes(2051)
                .add(SKIN_UNDER, 0, 0, 0, 2, 0.6f, 12).builder, PartPose.offset(-2, 6.3f, -60));
        doors.addOrReplaceChild("left_gear_door", new Boxes(2052)
                .add(SKIN_UNDER, -6, 0, 0, 6, 0.6f, 18).builder, PartPose.offset(15, 8.6f, 4));
        doors.addOrReplaceChild("right_gear_door", new Boxes(2053)
                .add(SKIN_UNDER, 0, 0, 0, 6, 0.6f, 18).builder, PartPose.offset(-15, 8.6f, 4));
    }

    private static void bays(PartDefinition af) {
        af.addOrReplaceChild("left_weapon_bay", new Boxes(2060)
                .add(SKIN_UNDER, -6, 0,  0, 6, 0.6f, 30).builder, PartPose.offset(9.5f, 8.8f, -24));
        af.addOrReplaceChild("right_weapon_bay", new Boxes(2061)
                .add(SKIN_UNDER, 0, 0,  0, 6, 0.6f, 30).builder, PartPose.offset(-9.5f, 8.8f, -24));
        af.addOrReplaceChild("main_bay_door_left", new Boxes(2062)
                .add(SKIN_UNDER, -3.5f, 0,  0, 3.5f, 0.6f, 30).builder, PartPose.offset(3.5f, 8.8f, -24));
        af.addOrReplaceChild("main_bay_door_right", new Boxes(2063)
                .add(SKIN_UNDER, 0, 0,  0, 3.5f, 0.6f, 30).builder, PartPose.offset(-3.5f, 8.8f, -24));
        // Bay interior.
        Boxes sw = new Boxes(2064);
        // The interior spans x -9.5 to 9.5 and y 7.6 to 8.6, just above the doors at y 8.8,
        // filling the gap behind them.
        sw.add(DARK, -9.5f, 7.6f, -23.5f, 19, 1, 29);
        af.addOrReplaceChild("bay_interior", sw.builder, PartPose.ZERO);
        // The side bays carry BASIC missiles and the main bay ADVANCED ones, placed above the door
        // line.
        af.addOrReplaceChild("left_bay_missile", ObleNixModel.missile(new Boxes(2065), MissileType.BASIC, 0).builder,
                PartPose.offset(7, 6.5f, -22));
        af.addOrReplaceChild("right_bay_missile", ObleNixModel.missile(new Boxes(2066), MissileType.BASIC, 0).builder,
                PartPose.offset(-7, 6.5f, -22));
        af.addOrReplaceChild("main_bay_missile_left", ObleNixModel.missile(new Boxes(2067), MissileType.ADVANCED, 0).builder,
                PartPose.offset(3, 5.5f, -24));
        af.addOrReplaceChild("main_bay_missile_right", ObleNixModel.missile(new Boxes(2068), MissileType.ADVANCED, 0).builder,
                PartPose.offset(-3, 5.5f, -24));
    }

    /**
     * The top edge rises to y -18.6 at z -46 while the base stays between -8.6 and -10.4. `FLAT`
     * closes the underside, and glass is used on both faces.
     */
    private static void canopy(PartDefinition root) {
        Boxes c = new Boxes(2070);
        // Single bubble, monolithic.
        Loft.body(c, Loft.resample(2.5f,
                Loft.s(-70, 2.0f, -9.4f, -8.6f),
                Loft.s(-64, 4.2f, -13.0f, -9.0f),
                Loft.s(-56, 5.4f, -16.4f, -9.2f),
                Loft.s(-46, 5.6f, -18.6f, -9.4f),
                Loft.s(-38, 5.2f, -18.4f, -9.6f),
                Loft.s(-28, 4.2f, -15.2f, -10.0f),
                Loft.s(-18, 2.8f, -12.2f, -10.4f)), Loft.ROUND, GLASS, Loft.FLAT, GLASS);
        root.addOrReplaceChild("canopy", c.builder, PartPose.ZERO);
    }

    /**
     * Stacked boxes approximate a disc. Each layer's z half-extent is r * l[0] and its y
     * half-extent is r * l[1]. With r = 3.4, the first band spans z ±3.4 and y ±1.29, and the last
     * spans z ±1.63 and y ±3.4. The hub, w + 0.2 wide, and the axle, w + 0.3 wide, poke out of
     * both tyre faces.
     */
    static void wheel(Boxes b, float x, float y, float z, float r, float w) {
        // Tyre built from stacked bands, with hub and axle on top.
        float[][] layers = {{1.0f, 0.38f}, {0.93f, 0.66f}, {0.78f, 0.86f}, {0.48f, 1.0f}};
        for (float[] l : layers) {
            b.add(TIRE, x - w / 2, y - r * l[1], z - r * l[0], w, r * l[1] * 2, r * l[0] * 2);
        }
        b.add(GEAR, x - w / 2 - 0.1f, y - r * 0.45f, z - r * 0.45f, w + 0.2f, r * 0.9f, r * 0.9f);
        b.add(METAL, x - w / 2 - 0.15f, y - r * 0.15f, z - r * 0.15f, w + 0.3f, r * 0.3f, r * 0.3f);
    }
}
