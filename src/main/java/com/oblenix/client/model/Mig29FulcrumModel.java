/*
 * Builds the static mesh definition for a twin-engine jet as a tree of named parts, with one
 * texture atlas for the whole model. createLayer is the only entry point. It runs the private
 * helpers, and each helper fills an ObleNixModel.Boxes builder and attaches it as a named child.
 * Most parts sit under an empty "airframe" group, while the canopy and lights hang directly off
 * the root. Control surfaces, gear, doors and rudders are separate children whose pose offset is
 * their hinge point, so each can be posed on its own. Throughout, "left" parts sit on +X and
 * "right" parts on −X.
 */
package com.oblenix.client.model;

import com.oblenix.ObleNixMod;
import com.oblenix.aircraft.AircraftType;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * MiG-29 "Fulcrum": twin-engine fighter with a bubble canopy, intakes under the
 * wing roots, canted twin fins and all-moving stabilators.
 */
public final class Mig29FulcrumModel {

    /**
     * Key under which this model's layer definition is registered and later baked: the mod id path
     * paired with the "main" layer name.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ObleNixMod.id("mig29_fulcrum"), "main");

    /**
     * Degrees-to-radians factor (π/180), needed because PartPose rotations are in radians; for
     * example, 42f * DEG is about 0.733 rad.
     */
    private static final float DEG = 0.017453292F;

    /**
     * Static-only holder; never instantiated.
     */
    private Mig29FulcrumModel() {}

    /**
     * Assembles the whole mesh. addOrReplaceChild keys children by name, so if a later step reuses
     * a name, it replaces the earlier part instead of adding a second one.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Pure grouping node with no cubes and a zero pose, so every child's coordinates are
        // effectively model space.
        PartDefinition airframe = root.addOrReplaceChild("airframe", CubeListBuilder.create(), PartPose.ZERO);

        body(airframe);
        cockpit(airframe);
        wings(airframe);
        tail(airframe);
        gear(airframe);
        AircraftParts.stations(airframe, AircraftType.MIG29_FULCRUM, 11000);
        // The two nozzle calls differ only in name, number and the sign of X. The ±12 and Z 118
        // match the nacelle offset side * 12 and the last nozzle loft station in body(), so these
        // values must change together.
        AircraftParts.nozzlePetals(airframe, "nozzle_ring_0", 11150, 12f, 1f, 118f, 4.2f, 10, 4f);
        AircraftParts.nozzlePetals(airframe, "nozzle_ring_1", 11170, -12f, 1f, 118f, 4.2f, 10, 4f);
        // The canopy goes on the root rather than on airframe, so a transform applied to airframe
        // does not carry it.
        canopy(root);
        // Lamp positions for the MiG-29, plus the two engine nozzle glow discs.
        AircraftParts.lights(root, 11100,
                82f, -1.75f, 34f, -2f,
                124.5f, -12f, -20f, 7f, -10f, 10f,
                -71.5f, new float[] { 12f, 1f, 118f, 4.5f, 4.5f }, new float[] { -12f, 1f, 118f, 4.5f, 4.5f });

        // All box UVs used by the parts must fall inside this 512×512 atlas.
        return LayerDefinition.create(mesh, 512, 512);
    }

    /** Fuselage, intakes, engine nacelles and nozzles. */
    private static void body(PartDefinition airframe) {
        ObleNixModel.Boxes m = new ObleNixModel.Boxes(11001);
        // Nose cone and forward fuselage.
        Loft.body(m, Loft.resample(3,
                        Loft.s(-110, 0.6f, -0.6f, 1.2f),
                        Loft.s(-102, 3.4f, -3.4f, 3.8f),
                        Loft.s(-94, 5.4f, -5.2f, 5.4f),
                        Loft.s(-90, 6.4f, -6.4f, 6.4f),
                        Loft.s(-76, 7.4f, -7.4f, 7.0f),
                        Loft.s(-60, 7.8f, -8.0f, 7.2f),
                        Loft.s(-48, 8.0f, -8.0f, 7.0f)), Loft.ROUND, F22TextureRegion.SKIN,
                Loft.ROUND, F22TextureRegion.SKIN_UNDER);
        // Nose sensor tip ring.
        m.add(F22TextureRegion.METAL, -1.5f, -8.5f, -84, 3, 2, 3);
        // Center fuselage.
        m.add(F22TextureRegion.SKIN, -8, -8, -48, 16, 15, 50);
        // The boxes chain along Z: the center box spans −48 to 2, matching the nose loft's last
        // station at −48, and this keel-like box continues from there.
        m.add(F22TextureRegion.SKIN, -7, -12, -42, 14, 4, 56);
        m.add(F22TextureRegion.SKIN, -4, -10, 8, 8, 2, 40);
        m.add(F22TextureRegion.SKIN, -6, -7, 2, 12, 4, 40);
        // Wing-root fillets and intake ducts.
        for (int side = -1; side <= 1; side += 2) {
            // true marks the +X (left) copy, the same convention the wing panels use.
            Loft.wing(m, F22TextureRegion.SKIN, side > 0, 7, 21, -72, 118, -20, 66,
                    -1, 0, 2, 3, false);
            // Right-side origins mirror left ones as −(origin + width): here the left duct spans X
            // 10..22, so the right one starts at −22 and spans −22..−10.
            m.add(F22TextureRegion.SKIN_UNDER, side > 0 ? 10 : -22, 1, -40, 12, 12, 50);
            // Dark face set just inside the duct mouth (X 11..21 within 10..22, Z −40.5 against
            // the duct's −40), so the intake reads as an opening.
            m.add(F22TextureRegion.DARK, side > 0 ? 11 : -21, 2, -40.5f, 10, 10, 1);
            m.add(F22TextureRegion.SKIN_UNDER, side > 0 ? 9.5f : -22.5f, 0.5f, -42, 13, 1, 3);
            m.add(F22TextureRegion.SKIN_UNDER, side > 0 ? 9.5f : -22.5f, 12.5f, -44, 13, 1, 5);
            // Engine nacelles and nozzles.
            Loft.body(m, side * 12, Loft.resample(4,
                            Loft.s(10, 6.5f, -4.0f, 9.0f),
                            Loft.s(60, 6.5f, -5.4f, 7.6f),
                            Loft.s(90, 6.0f, -5.6f, 6.4f),
                            Loft.s(108, 5.0f, -4.6f, 5.6f)), Loft.SQUARE, F22TextureRegion.SKIN,
                    Loft.ROUND, F22TextureRegion.SKIN_UNDER);
            Loft.body(m, side * 12, Loft.resample(2,
                            Loft.s(106, 5.0f, -4.0f, 6.0f),
                            Loft.s(114, 4.6f, -3.6f, 5.6f),
                            Loft.s(118, 4.4f, -3.4f, 5.4f)), Loft.ROUND, F22TextureRegion.METAL,
                    Loft.ROUND, F22TextureRegion.METAL);
            // Dark disc capping the nozzle: X 8.5..15.5 is centered on the nacelle at 12, and Z
            // 117.6 + 0.5 sits at the loft end at 118.
            m.add(F22TextureRegion.DARK, side > 0 ? 8.5f : -15.5f, -2.5f, 117.6f, 7, 7, 0.5f);
            // Tail booms, pylons and fairings.
            m.add(F22TextureRegion.SKIN, side > 0 ? 19 : -24, -3, 56, 5, 5, 56);
            m.add(F22TextureRegion.SKIN_UNDER, side > 0 ? 20.5f : -22.5f, 2, 72, 2, 9, 22);
            m.add(F22TextureRegion.METAL, side > 0 ? 84.25f : -85.75f, -0.75f, 30, 1.5f, 1.5f, 22);
            m.add(F22TextureRegion.SKIN_UNDER, side > 0 ? 65 : -67, 1, 20, 2, 3, 12);
            m.add(F22TextureRegion.SKIN_UNDER, side > 0 ? 45 : -47, 1, 4, 2, 3.5f, 16);
            m.add(F22TextureRegion.SKIN_UNDER, side > 0 ? 16 : -18, 13, -24, 2, 2.5f, 16);
            // Dark patch under the main gear door: X 22..30 and Z 14..32 match the left_gear_door
            // footprint exactly (offset 30, box −8..0, length 18), so the opened door reveals a
            // well.
            m.add(F22TextureRegion.DARK, side > 0 ? 22 : -30, 1.1f, 14, 8, 0.5f, 18);
        }
        // Spine and tail cone.
        m.add(F22TextureRegion.SKIN, -4, -5, 42, 8, 7, 62);
        m.add(F22TextureRegion.SKIN, -3, -4, 104, 6, 5, 8);
        m.add(F22TextureRegion.DARK, -2, -3, 112, 4, 3, 1);
        // This box is outside the side loop, so it exists only on the +X side.
        m.add(F22TextureRegion.DARK, 14, -1.5f, -37, 2, 1, 4);
        // Nose wheel well patch: X −2.5..2.5 and Z −80..−66 are exactly covered by the two front
        // gear doors together.
        m.add(F22TextureRegion.DARK, -2.5f, 7.6f, -80, 5, 0.5f, 14);
        airframe.addOrReplaceChild("body", m.builder, PartPose.ZERO);
    }

    /** Cockpit floor, console, seat and sills. */
    private static void cockpit(PartDefinition airframe) {
        ObleNixModel.Boxes m = new ObleNixModel.Boxes(11002);
        // Floor and instrument console.
        m.add(F22TextureRegion.DARK, -5, -7.5f, -78, 10, 1, 30);
        m.add(F22TextureRegion.CONSOLE, -5.5f, -11.5f, -76, 11, 4, 3);
        // Seat.
        m.add(F22TextureRegion.DARK, -2.5f, -9.5f, -60, 5, 2, 6);
        m.add(F22TextureRegion.DARK, -2.5f, -15.0f, -54, 5, 5.5f, 2);
        m.add(F22TextureRegion.DARK, -2.0f, -16.4f, -54.3f, 4, 1.4f, 2.4f);
        // Cockpit sills.
        m.add(F22TextureRegion.SKIN, -6.0f, -7.5f, -82, 1, 1, 36);
        m.add(F22TextureRegion.SKIN, 5.0f, -7.5f, -82, 1, 1, 36);
        airframe.addOrReplaceChild("cockpit", m.builder, PartPose.ZERO);
    }

    /**
     * Builds the swept outer panels, the markings and the hinged surfaces. Each hinged box starts
     * at its pose offset, so the offset acts as the hinge line.
     */
    private static void wings(PartDefinition airframe) {
        // Swept outer wing panels.
        airframe.addOrReplaceChild("left_wing_panel",
                Loft.wing(new ObleNixModel.Boxes(11010).meshPart("left_wing_panel"),
                        F22TextureRegion.SKIN, true, 28, 56, -10, 56, 40, 12, -1, 0, 2.6f, 3, false).builder,
                PartPose.ZERO);
        airframe.addOrReplaceChild("right_wing_panel",
                Loft.wing(new ObleNixModel.Boxes(11011).meshPart("right_wing_panel"),
                        F22TextureRegion.SKIN, false, 28, 56, -10, 56, 40, 12, -1, 0, 2.6f, 3, false).builder,
                PartPose.ZERO);
        ObleNixModel.Boxes markings = new ObleNixModel.Boxes(11018);
        markings.decal(0, 0, 54, -1.1f, 22, 16, 0, 16);
        markings.decal(1, 1, -70, 1.65f, 22, 16, 0, 16);
        airframe.addOrReplaceChild("markings", markings.builder, PartPose.ZERO);

        // The flap spans X 28..58, and the aileron's offset at 58 starts where the flap ends. Its
        // box runs aft from Z 0, so a rotation about X hinges on its leading edge.
        airframe.addOrReplaceChild("left_flap",
                new ObleNixModel.Boxes(11012).add(F22TextureRegion.SKIN,
                        0F, -1F, 0F, 30, 2, 7).builder, PartPose.offset(28, 0, 44));
        // The mirrored box runs from −30 to 0, keeping the hinge point at the inboard end just as
        // on the left.
        airframe.addOrReplaceChild("right_flap",
                new ObleNixModel.Boxes(11013).add(F22TextureRegion.SKIN,
                        -30F, -1F, 0F, 30, 2, 7).builder, PartPose.offset(-28, 0, 44));
        airframe.addOrReplaceChild("left_aileron",
                new ObleNixModel.Boxes(11014).add(F22TextureRegion.SKIN,
                        0F, -1F, 0F, 26, 2, 6).builder, PartPose.offset(58, 0, 45));
        airframe.addOrReplaceChild("right_aileron",
                new ObleNixModel.Boxes(11015).add(F22TextureRegion.SKIN,
                        -26F, -1F, 0F, 26, 2, 6).builder, PartPose.offset(-58, 0, 45));
        // The slats are yawed by 42° so they lie along the swept leading edge. The signs are
        // opposite per side (−slat on +X, +slat on −X), and each box extends forward from the
        // pivot (Z −3..0).
        float slat = 42f * DEG;
        airframe.addOrReplaceChild("left_slat",
                new ObleNixModel.Boxes(11016).add(F22TextureRegion.SKIN,
                        0F, -0.8f, -3, 70, 1.6f, 3).builder, PartPose.offsetAndRotation(28, 0, -10, 0, -slat, 0));
        airframe.addOrReplaceChild("right_slat",
                new ObleNixModel.Boxes(11017).add(F22TextureRegion.SKIN,
                        -70F, -0.8f, -3, 70, 1.6f, 3).builder, PartPose.offsetAndRotation(-28, 0, -10, 0, slat, 0));
    }

    /** Canted twin fins with rudders, and the stabilators. */
    private static void tail(PartDefinition airframe) {
        // side is −1 then +1; "left" (+X) gets a +6° roll and "right" a −6° roll, so the fins cant
        // outward symmetrically.
        for (int side = -1; side <= 1; side += 2) {
            // beginPose receives the same offset and roll as the fin's PartPose below. Keep the
            // two calls in step when moving or canting a fin, and keep endPose right after the fin
            // is built.
            Loft.beginPose(21.5f * side, -3, 60, 0, 0, 6 * DEG * side);
            ObleNixModel.Boxes m = Loft.fin(new ObleNixModel.Boxes(1020 + side), F22TextureRegion.SKIN,
                    0f, 0f, 42f, 0f, 46f, 30f, 13f, 2f, 3f);
            Loft.endPose();
            // The decal X offset and face index differ per side so the marking lands on each fin's
            // outer face.
            m.decal(3, side > 0 ? 2 : 3, side > 0 ? 1.1f : -1.15f, -26, 22, 0, 10, 10);
            // The rudder below is a child of this part, so it inherits the fin's cant and
            // position.
            PartDefinition fin = airframe.addOrReplaceChild(side > 0 ? "left_tail" : "right_tail", m.builder,
                    PartPose.offsetAndRotation(21.5f * side, -3, 60, 0, 0, 6 * DEG * side));
            // Rudders hinge near the fin trailing edge.
            fin.addOrReplaceChild(side > 0 ? "left_rudder" : "right_rudder",
                    new ObleNixModel.Boxes(1030 + side).add(F22TextureRegion.SKIN,
                            -1.1f, -34f, 0f, 2.2f, 34f, 7f).builder, PartPose.offset(0, -6, 38));
        }
        // The stabilators are single-pivot parts offset to the tail, at X ±24 and Z 100, so they
        // can rotate as one piece.
        airframe.addOrReplaceChild("left_stabilator",
                Loft.wing(new ObleNixModel.Boxes(11040).meshPart("left_stabilator"),
                        F22TextureRegion.SKIN, true, 0, 30, -14, 30, 0, 15, -1, 0, 2, 3, false).builder,
                PartPose.offset(24, -1, 100));
        airframe.addOrReplaceChild("right_stabilator",
                Loft.wing(new ObleNixModel.Boxes(11041).meshPart("right_stabilator"),
                        F22TextureRegion.SKIN, false, 0, 30, -14, 30, 0, 15, -1, 0, 2, 3, false).builder,
                PartPose.offset(-24, -1, 100));
    }

    /** Nose and main landing gear with their doors. */
    private static void gear(PartDefinition airframe) {
        ObleNixModel.Boxes nw = new ObleNixModel.Boxes(11070);
        // Each gear box starts at Y 0 and hangs downward, with the tire at the bottom. The part
        // offset is therefore the strut top, and rotating the part swings the leg up into the
        // well.
        nw.add(F22TextureRegion.GEAR, -1, 0, -1, 2, 12, 2);
        nw.add(F22TextureRegion.GEAR, -2, 10.5f, -4.5f, 4, 1, 9);
        nw.add(F22TextureRegion.TIRE, -1.5f, 12, -3.5f, 3, 7, 7);
        airframe.addOrReplaceChild("front_gear", nw.builder, PartPose.offset(0, 8, -74));

        for (int side = -1; side <= 1; side += 2) {
            ObleNixModel.Boxes mg = new ObleNixModel.Boxes(1080 + side);
            mg.add(F22TextureRegion.GEAR, -1, 0, -1, 2, 20, 2);
            mg.add(F22TextureRegion.GEAR, -1.5f, 10, -5, 3, 1, 5);
            // The tire starts at Y 19, just above the 20-unit strut's end, so it overlaps the
            // strut bottom.
            mg.add(F22TextureRegion.TIRE, -2.5f, 19, -4.5f, 5, 7, 9);
            airframe.addOrReplaceChild(side > 0 ? "left_gear" : "right_gear",
                    mg.builder, PartPose.offset(26 * side, 1, 22));
        }

        // Grouping node for all doors, so they can be found or posed together without touching the
        // gear legs.
        PartDefinition doors = airframe.addOrReplaceChild("gear_doors", CubeListBuilder.create(), PartPose.ZERO);
        // The left nose door's box runs −2.5..0 from offset 2.5, covering X 0..2.5; the right one
        // covers −2.5..0. Each door hinges at its outer edge.
        doors.addOrReplaceChild("front_gear_door_left",
                new ObleNixModel.Boxes(11090).add(F22TextureRegion.SKIN_UNDER, -2.5f, 0, 0, 2.5f, 1, 14).builder,
                PartPose.offset(2.5f, 7.6f, -80));
        doors.addOrReplaceChild("front_gear_door_right",
                new ObleNixModel.Boxes(11091).add(F22TextureRegion.SKIN_UNDER, 0.0f, 0, 0, 2.5f, 1, 14).builder,
                PartPose.offset(-2.5f, 7.6f, -80));
        // The box extends inboard from its offset at X 30, so the door hinges at its outboard
        // edge.
        doors.addOrReplaceChild("left_gear_door",
                new ObleNixModel.Boxes(11092).add(F22TextureRegion.SKIN_UNDER, -8, 0, 0, 8, 1, 18).builder,
                PartPose.offset(30, 1.2f, 14));
        doors.addOrReplaceChild("right_gear_door",
                new ObleNixModel.Boxes(11093).add(F22TextureRegion.SKIN_UNDER, 0, 0, 0, 8, 1, 18).builder,
                PartPose.offset(-30, 1.2f, 14));
    }

    /** Bubble canopy with the HUD glass. */
    private static void canopy(PartDefinition root) {
        // The canopy shell is lofted entirely in glass, with a flat underside where it meets the
        // fuselage.
        ObleNixModel.Boxes shell = new ObleNixModel.Boxes(11120);
        Loft.body(shell, Loft.resample(2,
                        Loft.s(-86, 2.6f, -8.0f, -7.4f),
                        Loft.s(-78, 4.6f, -12.6f, -7.4f),
                        Loft.s(-68, 5.6f, -16.8f, -7.4f),
                        Loft.s(-56, 5.6f, -17.6f, -7.6f),
                        Loft.s(-46, 4.6f, -14.6f, -8.0f),
                        Loft.s(-38, 3.0f, -11.4f, -8.4f)), Loft.ROUND, F22TextureRegion.GLASS,
                Loft.FLAT, F22TextureRegion.GLASS);
        // Thin skin-textured bar across the canopy front, forming the windscreen frame.
        shell.add(F22TextureRegion.SKIN, -4.8f, -13.2f, -78.6f, 9.6f, 1, 1);
        PartDefinition canopy = root.addOrReplaceChild("canopy", shell.builder, PartPose.ZERO);
        // The HUD glass is a child of the canopy, so it follows any canopy pose.
        canopy.addOrReplaceChild("hud_glass",
                new ObleNixModel.Boxes(11121).add(F22TextureRegion.LIGHT, -2, -15.5f, -74.2f, 4, 3, 0.2f).builder,
                PartPose.ZERO);
    }
}
