/*
 * Builds the baked mesh for a twin-engine, twin-tail aircraft and publishes it under one layer
 * location. createLayer is the only entry point. It makes an empty airframe group under the root,
 * and each private builder hangs its named parts on that group. The canopy and lights are then
 * added directly under the root, and the texture size is fixed. Parts that exist on both sides are
 * built in loops where s runs -1 then 1, with s > 0 naming the left part at positive x, so every
 * lateral coordinate is mirrored by its sign.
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
 * Twin-tail F-14 Tomcat. Wings hang off pivots at {@code (±38, 0, 0)}, the twin vertical tails
 * carry rudder parts and the two nozzles use "nozzle_ring_0/1".
 */
public final class F14TomcatModel {
    private F14TomcatModel() {
    }

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ObleNixMod.id("f14_tomcat"), "main");
    /**
     * Converts degrees to radians, since PartPose rotations are given in radians; for example, 5 *
     * DEG is about 0.087.
     */
    private static final float DEG = (float) (Math.PI / 180.0);

    /** Wing swivel pivot. */
    public static final float PIVOT_X = 38.0F;
    /**
     * PIVOT_X has the same value as the literal 38.0F that wings() multiplies by s for each wing
     * offset, and PIVOT_Z matches that pose's zero z.
     */
    public static final float PIVOT_Z = 0.0F;

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Empty group whose only job is to parent the moving parts, so a pose on "airframe"
        // carries every child built below with it.
        PartDefinition af = root.addOrReplaceChild("airframe", CubeListBuilder.create(), PartPose.ZERO);

        body(af);
        cockpit(af);
        wings(af);
        tail(af);
        gear(af);
        hook(af);
        AircraftParts.stations(af, AircraftType.F14_TOMCAT, 1000);
        // The two nozzle rings sit at x = ±19 and z = 104, the same centre line and end station as
        // the afterburner cans lofted in body().
        AircraftParts.nozzlePetals(af, "nozzle_ring_0", 1150, 19, 0, 104, 5, 10, 4);
        AircraftParts.nozzlePetals(af, "nozzle_ring_1", 1170, -19, 0, 104, 5, 10, 4);
        // The canopy is a sibling of airframe under the root, so a pose applied to airframe does
        // not move it.
        canopy(root);
        // The two trailing arrays start at x = ±18.5, z = 104, which are the centres of the dark
        // nozzle discs added in body().
        AircraftParts.lights(root, 1100, 36, 1, -12, -1, 90, -10,
                -24, 5, 30, 8, -66,
                new float[]{18.5F, 0, 104, 5, 5},
                new float[]{-18.5F, 0, 104, 5, 5});
        // All texture coordinates are resolved against a 512 by 512 sheet.
        return LayerDefinition.create(mesh, 512, 512);
    }

    private static void body(PartDefinition af) {
        ObleNixModel.Boxes m = new ObleNixModel.Boxes(1001);

        // ---- Forward fuselage: nose -> gorge -> shoulders ----
        Loft.body(m, Loft.resample(3.0F,
                        Loft.s(-112, .6F, -1.4F, .6F), Loft.s(-104, 3.4F, -4.2F, 2.8F),
                        Loft.s(-92, 5.8F, -6.6F, 4.8F), Loft.s(-80, 7.4F, -7.8F, 6.4F),
                        Loft.s(-60, 8.4F, -8.4F, 7.2F), Loft.s(-40, 9.0F, -8.8F, 7.0F),
                        Loft.s(-30, 10.5F, -9.0F, 5.0F)),
                Loft.ROUND, F22TextureRegion.SKIN, Loft.SQUARE, F22TextureRegion.SKIN_UNDER);
        // ventral gorge fairing
        Loft.body(m, Loft.resample(4.0F,
                        Loft.s(-86, 7.0F, -1.0F, 1.6F), Loft.s(-40, 10.0F, -1.0F, 1.6F)),
                Loft.FLAT, F22TextureRegion.SKIN_UNDER, Loft.FLAT, F22TextureRegion.SKIN_UNDER);
        // top decking
        Loft.body(m, Loft.resample(4.0F,
                        Loft.s(-34, 5.0F, -11.0F, -7.0F), Loft.s(0, 6.4F, -11.0F, -7.0F),
                        Loft.s(34, 5.6F, -10.0F, -7.0F), Loft.s(60, 3.0F, -8.0F, -7.0F)),
                Loft.ROUND, F22TextureRegion.SKIN, Loft.FLAT, F22TextureRegion.SKIN);

        // Belly centerline & sides between the engines.
        Loft.body(m, Loft.resample(4.0F,
                        Loft.s(-32, 12, -7, 4), Loft.s(60, 12, -6.6F, 4),
                        Loft.s(82, 11, -5, 3), Loft.s(92, 6, -3, 2)),
                Loft.FLAT, F22TextureRegion.SKIN, Loft.FLAT, F22TextureRegion.SKIN_UNDER);

        // Each pass mirrors one engine side around x = s * 19. For example, the intake face spans
        // x 13..25 when s = 1 and -25..-13 when s = -1, centred on ±19 in both cases.
        for (int s = -1; s <= 1; s += 2) {
            // outer fuselage beside each engine
            Loft.body(m, s * 19, Loft.resample(4.0F,
                            Loft.s(-46, 7.0F, -6.0F, 10.0F), Loft.s(-4, 7.0F, -7.0F, 7.0F),
                            Loft.s(40, 6.8F, -6.8F, 6.8F), Loft.s(82, 6.4F, -6.4F, 6.4F)),
                    Loft.SQUARE, F22TextureRegion.SKIN, Loft.ROUND, F22TextureRegion.SKIN_UNDER);
            // intake face and ramp above it
            m.add(F22TextureRegion.DARK, s > 0 ? 13 : -25, -5, -46.5F, 12, 14, 1);
            // The ramp spans x 12..26, one unit wider than the 13..25 face on each side, and runs
            // z -54..-46, ending just ahead of the face at -46.5.
            m.add(F22TextureRegion.SKIN, s > 0 ? 12 : -26, -7, -54, 14, 1, 8);
            // afterburner can ending at the nozzle
            Loft.body(m, s * 19, Loft.resample(2.0F,
                            Loft.s(82, 6.2F, -6.2F, 6.2F), Loft.s(96, 5.6F, -5.6F, 5.6F),
                            Loft.s(104, 5.2F, -5.2F, 5.2F)),
                    Loft.ROUND, F22TextureRegion.METAL, Loft.ROUND, F22TextureRegion.METAL);
            // The dark disc spans x 14.5..22.5 (centre 18.5) and z 103.6..104.1, capping the can
            // that ends at z 104.
            m.add(F22TextureRegion.DARK, s > 0 ? 14.5F : -22.5F, -4, 103.6F, 8, 8, .5F);
            // fixed inboard glove blending fuselage into wing
            Loft.wing(m, F22TextureRegion.SKIN, s > 0, 25, 13, -42, 72, -12, 42, -1, 0, 2, 3, false);
            m.add(F22TextureRegion.SKIN_UNDER, s > 0 ? 33 : -35, 1, -20, 2, 3, 16);
            m.add(F22TextureRegion.SKIN_UNDER, s > 0 ? 2.5F : -7.5F, 4.5F, -30, 5, 1.5F, 80);
            // Dark recess at x 24..36, z -2..14, which is exactly the area later covered by
            // left_gear_door; the mirrored pass covers right_gear_door.
            m.add(F22TextureRegion.DARK, s > 0 ? 24 : -36, 1.5F, -2, 12, 1, 16);
        }

        // ---- Small detail panel and nose gear bay ----
        m.add(F22TextureRegion.DARK, 6.5F, 2, -62, 1, 2, 4);
        // Nose gear bay at x -3..3, z -76..-62, matching the combined footprint of the two front
        // gear doors.
        m.add(F22TextureRegion.DARK, -3.0F, 7.5F, -76, 6, 1, 14);
        // Every box collected in m becomes one part with a zero pose, so the whole fuselage
        // renders and moves as a single rigid piece.
        af.addOrReplaceChild("body", m.builder, PartPose.ZERO);

        // ventral fins, canted outward
        ObleNixModel.Boxes vl = new ObleNixModel.Boxes(1002);
        vl.add(F22TextureRegion.SKIN_UNDER, -0.5F, 0, 0, 1, 8, 16);
        // The two fins use opposite roll signs (-25° at +x, +25° at -x) so that both lean away
        // from the centreline.
        af.addOrReplaceChild("left_ventral_fin", vl.builder,
                PartPose.offsetAndRotation(19, 7, 58, 0, 0, -25 * DEG));
        ObleNixModel.Boxes vr = new ObleNixModel.Boxes(1003);
        vr.add(F22TextureRegion.SKIN_UNDER, -0.5F, 0, 0, 1, 8, 16);
        af.addOrReplaceChild("right_ventral_fin", vr.builder,
                PartPose.offsetAndRotation(-19, 7, 58, 0, 0, 25 * DEG));
    }

    private static void cockpit(PartDefinition af) {
        ObleNixModel.Boxes m = new ObleNixModel.Boxes(1004);
        // Two-seat cockpit: floor, consoles, seats and sills.
        m.add(F22TextureRegion.DARK, -5, -7, -80, 10, 1, 46);
        m.add(F22TextureRegion.CONSOLE, -5.5F, -11, -78, 11, 4, 3);
        // The two seats sit 16 units apart along z: seat pans at z -66 and -50, and backrests at
        // -60 and -44.
        m.add(F22TextureRegion.DARK, -2.5F, -9, -66, 5, 2, 6);
        m.add(F22TextureRegion.DARK, -2.5F, -16.2F, -60, 5, 7.2F, 2);
        m.add(F22TextureRegion.CONSOLE, -5, -11, -56, 10, 4, 3);
        m.add(F22TextureRegion.DARK, -2.5F, -9, -50, 5, 2, 6);
        m.add(F22TextureRegion.DARK, -2.5F, -14.2F, -44, 5, 5.2F, 2);
        // The sills span x -6..-5 and 5..6 and run from z -86 to -30, bracketing the floor box.
        m.add(F22TextureRegion.SKIN, -6, -7, -86, 1, 1, 56);
        m.add(F22TextureRegion.SKIN, 5, -7, -86, 1, 1, 56);
        af.addOrReplaceChild("cockpit", m.builder, PartPose.ZERO);
    }

    private static void wings(PartDefinition af) {
        for (int s = -1; s <= 1; s += 2) {
            boolean left = s > 0;
            // Each wing is its own child offset to x = 38 * s, so any rotation given to it turns
            // the wing about that point and not about the fuselage centre.
            PartDefinition wing = af.addOrReplaceChild(left ? "left_wing" : "right_wing",
                    Loft.wing(new ObleNixModel.Boxes(1010 + s).meshPart(left
                                    ? "left_wing" : "right_wing"),
                            F22TextureRegion.SKIN, left,
                            0, 72, -6.0F, 30, 12, 8, -1, 0, 2.4F, 3, false).builder,
                    PartPose.offset(38.0F * s, 0, 0));
            ObleNixModel.Boxes mark = new ObleNixModel.Boxes(1035 + s);
            // The decal arguments differ between the two sides rather than being a simple sign
            // flip, so each side's values must be edited separately.
            if (left) {
                mark.decal(0, 0, 30.0F, -1.05F, 2.0F, 16, 0, 16);
            } else {
                mark.decal(1, 1, -46.0F, 1.45F, 2.0F, 16, 0, 16);
            }
            wing.addOrReplaceChild("markings", mark.builder, PartPose.ZERO);
            // The flap box runs outboard from the pivot (x 0..44 on the left, -44..0 on the right)
            // and is turned about y by 3.2° times s, which mirrors the angle between sides.
            wing.addOrReplaceChild(left ? "left_flap" : "right_flap",
                    new ObleNixModel.Boxes(1020 + s)
                            .add(F22TextureRegion.SKIN, left ? 0.0F : -44, -1, 0, 44, 2, 6)
                            .builder,
                    PartPose.offsetAndRotation(0, 0, 24, 0, 3.2F * DEG * s, 0));
            // The slat sits 6 units forward of the pivot and is yawed -14° times s, the opposite
            // direction to the flap on the same side.
            wing.addOrReplaceChild(left ? "left_slat" : "right_slat",
                    new ObleNixModel.Boxes(1030 + s)
                            .add(F22TextureRegion.SKIN, left ? 0.0F : -74, -0.8F, -3, 74, 1.6F, 3)
                            .builder,
                    PartPose.offsetAndRotation(0, 0, -6, 0, -14 * DEG * s, 0));
        }
    }

    private static void tail(PartDefinition af) {
        for (int s = -1; s <= 1; s += 2) {
            // beginPose receives the same offset and rotation that the part pose below is given,
            // so the two must be changed together.
            Loft.beginPose(19 * s, -7.0F,
                    38.0F, 0, 0, 5 * DEG * s);
            ObleNixModel.Boxes fin = Loft.fin(new ObleNixModel.Boxes(1040 + s), F22TextureRegion.SKIN,
                    0, 0, 42, 0, 44, 35, 8, 2, 3);
            Loft.endPose();
            PartDefinition t = af.addOrReplaceChild(s > 0 ? "left_tail" : "right_tail", fin.builder,
                    PartPose.offsetAndRotation(19 * s, -7.0F,
                            38.0F, 0, 0, 5 * DEG * s));
            // The rudder box spans x -1.1..1.1 and y -28..0 in the fin's local frame, hinged at
            // (0, -7, 36) relative to that fin.
            t.addOrReplaceChild(s > 0 ? "left_rudder" : "right_rudder",
                    new ObleNixModel.Boxes(1050 + s).add(F22TextureRegion.SKIN,
                            -1.10F, -28.0F, 0, 2.2F,
                            28.0F, 8.0F).builder,
                    PartPose.offset(0, -7.0F, 36.0F));
        }
        // The stabilators are built once per side outside the loop, at x = ±26, y = 1, z = 90,
        // with only the side flag and name differing.
        af.addOrReplaceChild("left_stabilator",
                Loft.wing(new ObleNixModel.Boxes(1060).meshPart("left_stabilator"), F22TextureRegion.SKIN, true,
                        0, 30, -18, 32, -4, 14, -1, 0, 2, 3, false).builder,
                PartPose.offset(26.0F, 1.0F,
                        90.0F));
        af.addOrReplaceChild("right_stabilator",
                Loft.wing(new ObleNixModel.Boxes(1061).meshPart("right_stabilator"), F22TextureRegion.SKIN, false,
                        0, 30, -18, 32, -4, 14, -1, 0, 2, 3, false).builder,
                PartPose.offset(-26.0F, 1.0F,
                        90.0F));
    }

    private static void gear(PartDefinition af) {
        ObleNixModel.Boxes nose = new ObleNixModel.Boxes(1070);
        nose.add(F22TextureRegion.GEAR, -1, 0, -1, 2, 13, 2);
        nose.add(F22TextureRegion.GEAR, -0.5F, 3, -3, 1, 1, 6);
        // The two tires sit at x -3.5..-1 and 1..3.5, leaving the strut at -1..1 between them.
        nose.add(F22TextureRegion.TIRE, -3.5F, 13, -3.5F, 2.5F, 7, 7);
        nose.add(F22TextureRegion.TIRE, 1.0F, 13, -3.5F, 2.5F, 7, 7);
        af.addOrReplaceChild("front_gear", nose.builder, PartPose.offset(0, 7.0F, -70.0F));

        for (int s = -1; s <= 1; s += 2) {
            ObleNixModel.Boxes main = new ObleNixModel.Boxes(1080 + s);
            main.add(F22TextureRegion.GEAR, -1, 0, -1, 2, 17, 2);
            main.add(F22TextureRegion.GEAR, -1.5F, 8, 1, 3, 1, 5);
            main.add(F22TextureRegion.TIRE, -2.5F, 17, -4.5F, 5, 9, 9);
            // The main struts hang at x = ±30, z = 6, below the gear bays.
            af.addOrReplaceChild(s > 0 ? "left_gear" : "right_gear", main.builder,
                    PartPose.offset(30 * s, 1.0F, 6.0F));
        }
        // Group node for the gear doors, so all four doors can be shown, hidden or moved through
        // one part.
        PartDefinition doors = af.addOrReplaceChild("gear_doors", CubeListBuilder.create(), PartPose.ZERO);
        // The left door box at -3..0 with offset +3 and the right box at 0..3 with offset -3 both
        // land on x 0..3 and x -3..0, closing the nose bay over z -76..-62.
        doors.addOrReplaceChild("front_gear_door_left", new ObleNixModel.Boxes(1090)
                        .add(F22TextureRegion.SKIN_UNDER, -3, 0, 0, 3, 1, 14).builder,
                PartPose.offset(3.0F, 7.5F, -76.0F));
        doors.addOrReplaceChild("front_gear_door_right", new ObleNixModel.Boxes(1091)
                        .add(F22TextureRegion.SKIN_UNDER, 0, 0, 0, 3, 1, 14).builder,
                PartPose.offset(-3.0F, 7.5F, -76.0F));
        // The box spans -12..0 and the offset is 36, giving x 24..36 over z -2..14, which covers
        // the dark main bay recess; the right door mirrors this to -36..-24.
        doors.addOrReplaceChild("left_gear_door", new ObleNixModel.Boxes(1092)
                        .add(F22TextureRegion.SKIN_UNDER, -12, 0, 0, 12, 1, 16).builder,
                PartPose.offset(36.0F, 1.5F, -2.0F));
        doors.addOrReplaceChild("right_gear_door", new ObleNixModel.Boxes(1093)
                        .add(F22TextureRegion.SKIN_UNDER, 0, 0, 0, 12, 1, 16).builder,
                PartPose.offset(-36.0F, 1.5F, -2.0F));
    }

    private static void hook(PartDefinition af) {
        ObleNixModel.Boxes hook = new ObleNixModel.Boxes(1095);
        hook.add(F22TextureRegion.GEAR, -0.75F, 0, 0, 1.5F, 1.5F, 22);
        hook.add(F22TextureRegion.MISSILE_DETAIL, -1.5F, 0.5F, 20, 3, 2, 2.5F);
        // The shaft extends 22 units aft from z 78, and the end block sits at local z 20..22.5, so
        // the hook tip lies near z 98..100.5.
        af.addOrReplaceChild("tailhook", hook.builder, PartPose.offset(0, 4, 78));
    }

    private static void canopy(PartDefinition root) {
        ObleNixModel.Boxes m = new ObleNixModel.Boxes(1120);
        Loft.body(m, Loft.resample(2.0F,
                        Loft.s(-88, 3.0F, -8.4F, -7.6F), Loft.s(-80, 5.0F, -13.0F, -7.6F),
                        Loft.s(-70, 6.0F, -16.6F, -7.6F), Loft.s(-54, 6.0F, -17.0F, -7.6F),
                        Loft.s(-44, 5.4F, -15.0F, -8.0F), Loft.s(-34, 4.0F, -11.4F, -8.6F)),
                Loft.ROUND, F22TextureRegion.GLASS, Loft.FLAT, F22TextureRegion.GLASS);
        // canopy frame bows
        m.add(F22TextureRegion.SKIN, -5.6F, -14, -78.6F, 11.2F, 1, 1);
        m.add(F22TextureRegion.SKIN, -6.1F, -17.4F, -60.5F, 12.2F, 0.8F, 1);
        // The canopy part is created here from the glass loft and frame bows, and the HUD pane is
        // then attached as its child so that moving the canopy also moves the HUD.
        PartDefinition c = root.addOrReplaceChild("canopy", m.builder, PartPose.ZERO);
        c.addOrReplaceChild("hud_glass", new ObleNixModel.Boxes(1121)
                        .add(F22TextureRegion.LIGHT, -2, -14.5F, -76.2F, 4, 3, .2F).builder,
                PartPose.ZERO);
    }
}
