/*
 * Builds the Rafale entity model layer. createLayer starts with an empty "airframe" group, then
 * body, cockpit, wings, tail and gear fill it with named child parts, and the AircraftParts
 * helpers add stations and nozzle petals. canopy and the lights hang off the root instead, so they
 * sit outside the airframe group. Each part is built by filling an ObleNixModel.Boxes and handing
 * its builder to addOrReplaceChild, so reusing a name under the same parent replaces the earlier
 * part.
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
 * Dassault Rafale. Delta wing with canards, twin engines with round nozzles,
 * side intakes and a single fin.
 */
public final class RafaleModel {

    /**
     * Layer key made from the mod id "rafale" and the layer name "main"; it identifies the layer
     * that createLayer defines.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ObleNixMod.id("rafale"), "main");

    /**
     * Degrees-to-radians factor (pi/180), because PartPose rotations take radians; for example,
     * DEG * 2.5f is about 0.0436.
     */
    private static final float DEG = 0.017453292F;

    /**
     * Private so the class, which holds only static members, cannot be instantiated.
     */
    private RafaleModel() {
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Empty group at zero pose that acts as the common parent of every airframe part added by
        // the helpers below.
        PartDefinition airframe = root.addOrReplaceChild("airframe", CubeListBuilder.create(), PartPose.ZERO);

        body(airframe);
        cockpit(airframe);
        wings(airframe);
        tail(airframe);
        gear(airframe);
        AircraftParts.stations(airframe, AircraftType.RAFALE, 13550);

        // fixed engine nozzles
        AircraftParts.nozzlePetals(airframe, "nozzle_ring_0", 13590,  6.7f, -0.8f, 88f, 4.5f, 10, 3.5f);
        // The two rings mirror each other at x = ±6.7 and y = -0.8, the same centres as the nozzle
        // lofts built in body.
        AircraftParts.nozzlePetals(airframe, "nozzle_ring_1", 13610, -6.7f, -0.8f, 88f, 4.5f, 10, 3.5f);

        canopy(root);
        // Attached to root, not airframe; the last two arrays repeat the nozzle centres (±6.7,
        // -0.8) at z 87.
        AircraftParts.lights(root, 13580,
                61f, 0f, 56f,
                -37f, 84f, -38.5f, 77f, 13f, -10f, 14.5f, -40f,
                new float[]{ 6.7f, -0.8f, 87f, 4.6f, 4.6f },
                new float[]{-6.7f, -0.8f, 87f, 4.6f, 4.6f });
        // Texture is 512 by 512, so every UV the boxes use must fall inside that area.
        return LayerDefinition.create(mesh, 512, 512);
    }

    /* ---------------------------------------------------------------------- */
    /*  Body — long tapered fuselage flowing into the delta wing roots        */
    /* ---------------------------------------------------------------------- */

    private static void body(PartDefinition airframe) {
        ObleNixModel.Boxes B = new ObleNixModel.Boxes(12_501);
        // Main fuselage from stations whose first values run from -92 to 82; the upper profile
        // uses ROUND with SKIN and the lower profile uses SQUARE with SKIN_UNDER.
        Loft.body(B, Loft.resample(3f,
                Loft.s(-92,   .6f, -1.6f, .4f), Loft.s(-85, 3.4f, -4.2f, 2.6f),
                Loft.s(-75,  5.6f, -6.6f, 4.4f), Loft.s(-64, 7.0f, -8.4f, 5.6f),
                Loft.s(-52,  7.8f, -9.2f, 6.4f), Loft.s(-40, 8.4f, -9.2f, 6.8f),
                Loft.s(-20,  9.8f, -8.8f, 7.2f), Loft.s(  0,11.6f, -8.4f, 7.4f),
                Loft.s( 30, 12.8f, -7.8f, 7.0f), Loft.s( 60,12.4f, -7.2f, 6.6f),
                Loft.s( 76, 11.4f, -6.8f, 6.0f), Loft.s( 82,10.8f, -6.2f, 5.6f)),
                Loft.ROUND, F22TextureRegion.SKIN, Loft.SQUARE, F22TextureRegion.SKIN_UNDER);
        // upper fuselage fairing
        Loft.body(B, Loft.resample(4f,
                Loft.s(-36, 3.0f, -11f, -8), Loft.s(0, 4.6f, -11f, -8),
                Loft.s(40, 4.0f, -9.8f, -7), Loft.s(66, 2.6f, -8.4f, -6.6f)),
                Loft.ROUND, F22TextureRegion.SKIN, Loft.FLAT, F22TextureRegion.SKIN);

        // side intake ducts with dark intake faces
        for (int s = -1; s <= 1; s += 2) {
            // s only takes the values -1 and 1, so the loop runs twice and builds mirrored ducts
            // at x = -9 and x = 9.
            float side = s * 9f;
            Loft.body(B, side, Loft.resample(3f,
                    Loft.s(-40, 4.0f, -2.0f, 9.0f), Loft.s(-10, 4.6f, -2.4f, 9.4f),
                    Loft.s( 20, 4.2f, -2.6f, 8.4f), Loft.s( 44, 3.0f, -3.0f, 6.0f)),
                    Loft.SQUARE, F22TextureRegion.SKIN_UNDER, Loft.ROUND, F22TextureRegion.SKIN_UNDER);
            // Dark face is centred on the duct; for side 9 it spans x 5.6 to 12.4 and z -40.6 to
            // -39.6, just ahead of the first duct station at -40.
            B.add(F22TextureRegion.DARK, side - 3.4f, -1.4f, -40.6f, 6.8f, 9.8f, 1.0f);
            B.add(F22TextureRegion.SKIN_UNDER, side - 4.2f, 8.8f, -42.0f, 8.4f, 1.0f, 3.0f);
        }

        // engine nozzles
        for (int s = -1; s <= 1; s += 2) {
            float side = s * 6.7f;
            Loft.body(B, side, Loft.resample(2f,
                    Loft.s(80, 5.4f, -6.2f, 4.6f), Loft.s(84, 5.0f, -5.8f, 4.2f),
                    Loft.s(88, 4.7f, -5.5f, 3.9f)),
                    Loft.ROUND, F22TextureRegion.METAL, Loft.ROUND, F22TextureRegion.METAL);
            // Dark disc spans z 87.6 to 88.1, level with the last nozzle station at 88, and is
            // centred on side (width 7.2).
            B.add(F22TextureRegion.DARK, side - 3.6f, -4.4f, 87.6f, 7.2f, 7.2f, 0.5f);
        }

        B.add(F22TextureRegion.DARK, -11.4f, -1.0f, -22, 2.0f, 1.2f, 4.0f);

        B.add(F22TextureRegion.GLASS, -1.1f, -10.0f, -80, 2.2f, 2.2f, 3.0f);
        // Spans z -88 to -62.
        B.add(F22TextureRegion.GEAR, -5.4f, -10.4f, -88, 0.8f, 0.8f, 26f);
        // Spans z -100 to -92, so it ends where the fuselage's first station begins.
        B.add(F22TextureRegion.GEAR, -0.25f, -1.4f, -100, 0.5f, 0.5f, 8f);
        // Picking 7 or -13 with width 6 gives mirrored boxes at x 7..13 and -13..-7; these match
        // the main gear door footprints (y 7.2, z 6 to 24).
        for (int s = -1; s <= 1; s += 2)
            B.add(F22TextureRegion.DARK, s > 0 ? 7f : -13f, 7.2f, 6.0f, 6.0f, 1f, 18f);

        airframe.addOrReplaceChild("body", B.builder, PartPose.ZERO);

        // Decals go into a separate "markings" child rather than into the body boxes.
        ObleNixModel.Boxes M = new ObleNixModel.Boxes(12_502);
        M.decal(0, 0, 36f, -1.85f, 34f, 16, 0, 16);
        M.decal(1, 1, -52f, 0.85f, 34f, 16, 0, 16);
        airframe.addOrReplaceChild("markings", M.builder, PartPose.ZERO);
    }

    /* ---------------------------------------------------------------------- */
    /*  Cockpit                                                               */
    /* ---------------------------------------------------------------------- */

    private static void cockpit(PartDefinition airframe) {
        ObleNixModel.Boxes C = new ObleNixModel.Boxes(12_505);
        C.add(F22TextureRegion.DARK, -4.5f, -9.0f, -68, 9.0f, 1.0f, 30f);
        C.add(F22TextureRegion.CONSOLE, -4.8f, -12.0f, -67, 9.6f, 3.0f, 3f);
        C.add(F22TextureRegion.DARK, -5.2f, -12.8f, -68, 10.4f, 0.8f, 4f);
        C.add(F22TextureRegion.DARK, -2.6f, -10.5f, -50, 5.2f, 2.0f, 6f);
        C.add(F22TextureRegion.DARK, -2.6f, -16.0f, -46, 5.2f, 7.0f, 2f);
        C.add(F22TextureRegion.DARK, -2.1f, -17.4f, -46.5f, 4.2f, 1.5f, 2.6f);
        // side rims
        C.add(F22TextureRegion.SKIN, -5.5f, -9f, -70, 1f, 1f, 34);
        C.add(F22TextureRegion.SKIN, 4.5f, -9f, -70, 1f, 1f, 34);
        airframe.addOrReplaceChild("cockpit", C.builder, PartPose.ZERO);
    }

    /* ---------------------------------------------------------------------- */
    /*  Wings — delta plus canards                                            */
    /* ---------------------------------------------------------------------- */

    private static void wings(PartDefinition airframe) {
        for (int s = -1; s <= 1; s += 2) {
            // Positive x counts as "left" throughout; every offset below is multiplied by s so the
            // two sides mirror.
            boolean left = s > 0;
            // big delta panel, base at fuselage sides, sweeping back to tips
            airframe.addOrReplaceChild(left ? "left_wing_panel" : "right_wing_panel",
                    Loft.wing(new ObleNixModel.Boxes(3510 + s).meshPart(left ? "left_wing_panel" : "right_wing_panel"),
                    F22TextureRegion.SKIN, left, 11f, 48f, -4f, 76f, 52f, 12f,
                    -0.8f, 0f, 2.6f, 2.5f, false).builder, PartPose.ZERO);

            // The flap box extends 22 outboard from its pose origin (x 0..22 on the left, -22..0
            // on the right), so the pivot sits on the inboard edge at x ±12. The yaw of 2.5°·s
            // mirrors between sides.
            airframe.addOrReplaceChild(left ? "left_flap" : "right_flap",
                    new ObleNixModel.Boxes(3514 + s).add(F22TextureRegion.SKIN,
                    left ? 0f : -22f, -0.9f, 0f, 22f, 1.8f, 8f).builder,
                    PartPose.offsetAndRotation(12f * s, -0.4f, 64f, 0, DEG * 2.5f * s, 0));
            airframe.addOrReplaceChild(left ? "left_aileron" : "right_aileron",
                    new ObleNixModel.Boxes(3516 + s).add(F22TextureRegion.SKIN,
                    left ? 0f : -24f, -0.8f, 0f, 24f, 1.6f, 7f).builder,
                    PartPose.offsetAndRotation(35f * s, -0.4f, 63f, 0, DEG * 2.5f * s, 0));

            // slats
            airframe.addOrReplaceChild(left ? "left_slat" : "right_slat",
                    new ObleNixModel.Boxes(3518 + s).add(F22TextureRegion.SKIN,
                    left ? 0f : -42f, -0.8f, -3f, 42f, 1.6f, 3f).builder,
                    PartPose.offsetAndRotation(27f * s, -0.4f, 14f, 0, -DEG * 48f * s, 0));

            // Canards are only offset, not rotated, and sit at z -24, well ahead of the delta
            // panel.
            airframe.addOrReplaceChild(left ? "left_canard" : "right_canard",
                    Loft.wing(new ObleNixModel.Boxes(3520 + s).meshPart(left ? "left_canard" : "right_canard"),
                    F22TextureRegion.SKIN, left, 0f, 13f, -6f, 15f, 6f, 6f, -0.8f, 0f, 1.6f, 3f, false).builder,
                    PartPose.offset(11f * s, -4.0f, -24f));
        }
    }

    /* ---------------------------------------------------------------------- */
    /*  Fin + rudder                                                          */
    /* ---------------------------------------------------------------------- */

    private static void tail(PartDefinition airframe) {
        ObleNixModel.Boxes FN = Loft.fin(new ObleNixModel.Boxes(12_530),
                F22TextureRegion.SKIN, 0f, -8.5f, 29f, 40f, 42f, 74f, 12f, 2.0f, 3.0f);
        // Only one fin exists; it is registered under "left_tail".
        PartDefinition ft = airframe.addOrReplaceChild("left_tail", FN.builder, PartPose.ZERO);
        // rudder
        ft.addOrReplaceChild("left_rudder",
                new ObleNixModel.Boxes(12_531).add(F22TextureRegion.SKIN,
                -1.1f, -21f, 0f, 2.2f, 21f, 7f).builder, PartPose.offset(0, -11f, 77f));
    }

    /* ---------------------------------------------------------------------- */
    /*  Gear — single nose wheel, twin mains, gear doors                      */
    /* ---------------------------------------------------------------------- */

    private static void gear(PartDefinition airframe) {
        ObleNixModel.Boxes ng = new ObleNixModel.Boxes(12_540);
        ng.add(F22TextureRegion.GEAR, -0.8f, 0f, -0.8f, 1.6f, 8f, 1.6f);
        ng.add(F22TextureRegion.GEAR, -1.2f, 2.0f, -1.2f, 2.4f, 1.5f, 2.4f);
        F35LightningModel.wheel(ng, 0, 7.5f, -1.0f, 2.9f, 2.0f);
        // Nose gear pivot at y 14.2 and z -54; the strut box runs 8 units down from it.
        airframe.addOrReplaceChild("front_gear", ng.builder, PartPose.offset(0, 14.2f, -54f));

        for (int s = -1; s <= 1; s += 2) {
            ObleNixModel.Boxes mg = new ObleNixModel.Boxes(3544 + s);
            mg.add(F22TextureRegion.GEAR, -1.0f, 0f, -1.0f, 2.0f, 13f, 2.0f);
            mg.add(F22TextureRegion.GEAR, -1.5f, 4.0f, 1.0f, 3.0f, 1f, 4.0f);
            mg.add(F22TextureRegion.GEAR, -0.5f, 2.0f, -4.0f, 1f, 9f, 1f);
            // The wheel is shifted 1.2 outboard by the sign of s.
            F35LightningModel.wheel(mg, s > 0 ? 1.2f : -1.2f, 13.0f, 0.0f, 4.0f, 2.8f);
            airframe.addOrReplaceChild(s > 0 ? "left_gear" : "right_gear", mg.builder,
                    PartPose.offset(11f * s, 7.6f, 18f));
        }

        // Empty group at zero pose so all four doors share one parent.
        PartDefinition d = airframe.addOrReplaceChild("gear_doors", CubeListBuilder.create(), PartPose.ZERO);
        // Left nose door spans x -2..0 from an offset of +2, so it covers x 0..2 with its pivot on
        // the outer edge; the right door mirrors this.
        d.addOrReplaceChild("front_gear_door_left",
                new ObleNixModel.Boxes(12_550).add(F22TextureRegion.SKIN_UNDER, -2f, 0f, 0f, 2f, 0.6f, 10f).builder,
                PartPose.offset(2f, 14.2f, -60f));
        d.addOrReplaceChild("front_gear_door_right",
                new ObleNixModel.Boxes(12_551).add(F22TextureRegion.SKIN_UNDER, 0f, 0f, 0f, 2f, 0.6f, 10f).builder,
                PartPose.offset(-2f, 14.2f, -60f));
        // The box runs x -6..0 from an offset of 13, giving x 7..13 with the pivot on the outer
        // edge at x 13.
        d.addOrReplaceChild("left_gear_door",
                new ObleNixModel.Boxes(12_552).add(F22TextureRegion.SKIN_UNDER, -6f, 0f, 0f, 6f, 0.6f, 18f).builder,
                PartPose.offset(13f, 7.2f, 6f));
        d.addOrReplaceChild("right_gear_door",
                new ObleNixModel.Boxes(12_553).add(F22TextureRegion.SKIN_UNDER, 0f, 0f, 0f, 6f, 0.6f, 18f).builder,
                PartPose.offset(-13f, 7.2f, 6f));
    }

    /* ---------------------------------------------------------------------- */
    /*  Canopy                                                                */
    /* ---------------------------------------------------------------------- */

    private static void canopy(PartDefinition root) {
        ObleNixModel.Boxes CN = new ObleNixModel.Boxes(12_560);
        Loft.body(CN, Loft.resample(2f,
                Loft.s(-74, 2.4f, -9.6f, -8.8f), Loft.s(-68, 4.4f, -13f, -9f),
                Loft.s(-60, 5.6f, -16.4f, -9f), Loft.s(-50, 6.0f, -18.6f, -9f),
                Loft.s(-42, 5.6f, -18.4f, -9.2f), Loft.s(-34, 4.4f, -15f, -9.6f),
                Loft.s(-28, 3.2f, -12f, -10.2f)), Loft.ROUND, F22TextureRegion.GLASS, Loft.FLAT, F22TextureRegion.GLASS);
        // Canopy attaches to root, so it is not a child of airframe.
        PartDefinition c = root.addOrReplaceChild("canopy", CN.builder, PartPose.ZERO);
        // HUD plate is a child of the canopy, 0.2 thick at z -64.2, so it follows the canopy's
        // pose.
        c.addOrReplaceChild("hud_glass",
                new ObleNixModel.Boxes(12_561).add(F22TextureRegion.LIGHT,
                -1.6f, -14.6f, -64.2f, 3.2f, 2.6f, 0.2f).builder, PartPose.ZERO);
    }
}
