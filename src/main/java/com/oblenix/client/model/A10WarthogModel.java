/*
 * Builds the mesh layer for the A-10 model in one static method that returns a 512 by 512 textured
 * layer definition. Most parts are children of an empty "airframe" node, while the canopy and
 * lights hang directly off the root. Each part is a Boxes collector created with its own integer,
 * filled through Loft helpers, add or decal calls, and then registered under a part name. One loop
 * over the side sign -1 and +1 builds every left and right part, mirroring x by that sign.
 */
package com.oblenix.client.model;

import com.oblenix.ObleNixMod;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** Model layer for the A-10 Warthog. */
public final class A10WarthogModel {
    /**
     * The key for this layer, made of the mod-namespaced "a10_warthog" id and the "main" layer
     * name.
     */
    public static final ModelLayerLocation LAYER =
        new ModelLayerLocation(ObleNixMod.id("a10_warthog"), "main");

    private static final float YW = 4.0f;

    /**
     * Holds only static members, so it is never instantiated.
     */
    private A10WarthogModel() {}

    /**
     * Returns a fresh definition on each call, because every part is built from scratch here.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // An empty grouping node. In Minecraft model parts, a child inherits its parent's pose, so
        // posing "airframe" moves everything attached below it.
        PartDefinition air = root.addOrReplaceChild("airframe", CubeListBuilder.create(), PartPose.ZERO);
        // Short aliases keep the long Loft and wing argument lists readable.
        var RO = Loft.ROUND;
        var SK = F22TextureRegion.SKIN;
        var SU = F22TextureRegion.SKIN_UNDER;

        // ---- fuselage ----
        ObleNixModel.Boxes bodyB = new ObleNixModel.Boxes(1001);
        // The first value of each section climbs from -90 to 86, so the sections are listed in
        // order along the model's length. They are resampled with a 3.0 argument before lofting.
        Loft.body(bodyB,
            Loft.resample(3.0f,
                Loft.s(-90.0f, 3.5f, -2.5f, 4.5f),
                Loft.s(-85.0f, 6.0f, -5.5f, 7.0f),
                Loft.s(-76.0f, 7.5f, -8.5f, 8.0f),
                Loft.s(-62.0f, 8.0f, -9.5f, 8.5f),
                Loft.s(-46.0f, 8.5f, -11.0f, 8.5f),
                Loft.s(-28.0f, 8.5f, -10.0f, 8.5f),
                Loft.s(10.0f, 8.0f, -8.5f, 7.5f),
                Loft.s(45.0f, 6.0f, -7.0f, 5.5f),
                Loft.s(72.0f, 3.5f, -4.5f, 3.0f),
                Loft.s(86.0f, 1.5f, -2.0f, 1.5f)), RO, SK, RO, SU);
        air.addOrReplaceChild("body", bodyB.builder, PartPose.ZERO);

        // GAU-8 cannon: seven barrels set in a ring out the nose, plus the breech block.
        ObleNixModel.Boxes gau = new ObleNixModel.Boxes(1002).boxy();
        // Each barrel sits on a circle of radius 1.6 centred at (-1, 2.5), with consecutive
        // barrels 2π/7 apart.
        for (int i = 0; i < 7; i++) {
            double a = i * Math.PI * 2.0 / 7.0;
            // Subtracting 0.4, half the 0.8 barrel width, centres each box on its ring point. For
            // i = 0, x runs 0.2..1.0 and y runs 2.1..2.9, centred on (0.6, 2.5). Every barrel
            // spans z -99..-88.
            gau.add(F22TextureRegion.DARK, (float) (-1.0 + 1.6 * Math.cos(a)) - 0.4f, (float) (2.5 + 1.6 * Math.sin(a)) - 0.4f, -99.0f, 0.8f, 0.8f, 11.0f);
        }
        gau.add(F22TextureRegion.GEAR, -3.0f, 0.0f, -91.0f, 4.0f, 5.0f, 2.5f);
        air.addOrReplaceChild("gau8", gau.builder, PartPose.ZERO);

        // The right side is built when sd = -1 and the left side when sd = +1. Multiplying by sd
        // mirrors x offsets, and the left ? a : b choices mirror box origins.
        for (int sd = -1; sd <= 1; sd += 2) {
            boolean left = sd > 0;
            String ps = left ? "left" : "right"; // part name prefix for this side

            // -- wing panels --
            ObleNixModel.Boxes w = new ObleNixModel.Boxes(1010 + sd).meshPart(ps + "_wing_panel");
            Loft.wing(w, SK, left, 7.0f,
                91.0f, -16.0f, 34.0f,
                -10.0f, 22.0f,
                4.0f, 2.0f,
                5.0f, 2.0f,
                6.0f, false);
            air.addOrReplaceChild(ps + "_wing_panel", w.builder, PartPose.ZERO);

            // Ailerons: outboard trailing edge.
            air.addOrReplaceChild(ps + "_aileron", new ObleNixModel.Boxes(1014 + sd).boxy()
                .add(SK, left ? 0.0f : -34.0f, -0.8f, 0.0f, 34.0f, 1.6f, 6.0f).builder,
                PartPose.offset(sd * 62.0f, 2.5f, 10.0f));
            // Flaps: inboard trailing edge, separately hinged.
            air.addOrReplaceChild(ps + "_flap", new ObleNixModel.Boxes(1016 + sd).boxy()
                .add(SK, left ? 0.0f : -50.0f, -0.8f, 0.0f, 50.0f, 1.6f, 6.0f).builder,
                PartPose.offset(sd * 10.0f, 4.0f, 14.0f));

            // -- engine pod --
            ObleNixModel.Boxes eng = new ObleNixModel.Boxes(1020 + sd);
            // The sd * 14 argument places the pod at x = ±14. Its sections run from 15 to 56 along
            // the length.
            Loft.body(eng, sd * 14.0f,
                Loft.resample(3.0f,
                    Loft.s(15.0f, 5.5f, -22.5f, -11.5f),
                    Loft.s(19.0f, 6.0f, -23.0f, -11.0f),
                    Loft.s(36.0f, 6.0f, -23.0f, -11.0f),
                    Loft.s(48.0f, 5.0f, -22.0f, -12.0f),
                    Loft.s(56.0f, 3.8f, -20.8f, -13.2f)), RO, SK, RO, SU);
            // Each cap is centred on the pod axis by subtracting half its width from sd * 14. The
            // face (z 14.5..15.5) and exhaust (z 55.5..56.5) sit at the first and last sections.
            eng.add(F22TextureRegion.DARK, sd * 14.0f - 4.5f, -21.5f, 14.5f, 9.0f, 9.0f, 1.0f); // annular face
            eng.add(F22TextureRegion.GEAR, sd * 14.0f - 1.0f, -18.0f, 13.8f, 2.0f, 2.0f, 1.0f); // spinner
            eng.add(F22TextureRegion.DARK, sd * 14.0f - 3.0f, -20.0f, 55.5f, 6.0f, 6.0f, 1.0f); // exhaust
            // Spans x 4..12 on the left and -12..-4 on the right, so the two sides mirror about x
            // = 0.
            eng.add(SK, left ? 4.0f : -12.0f, -13.0f, 22.0f, 8.0f, 7.0f, 22.0f);               // pylon
            air.addOrReplaceChild(ps + "_intake", eng.builder, PartPose.ZERO);
            ObleNixModel.Boxes pylon = new ObleNixModel.Boxes(1024 + sd).boxy();
            // Centred at x = ±22, the same x as the main gear offset below.
            pylon.add(SU, sd * 22.0f - 3.0f, 5.0f, -22.0f, 6.0f, 5.0f, 22.0f);
            air.addOrReplaceChild(ps + "_gear_pod", pylon.builder, PartPose.ZERO);

            // -- main gear leg with its wheel --
            ObleNixModel.Boxes mlg = new ObleNixModel.Boxes(1026 + sd);
            // Built around the local origin, so PartPose.offset alone positions it. The leg spans
            // y 0..7, the axle y 5.5..6.7, and the wheel is at 6.8.
            mlg.add(F22TextureRegion.GEAR, -1.2f, 0.0f, -1.2f, 2.4f, 7.0f, 2.4f);
            mlg.add(F22TextureRegion.GEAR, -2.0f, 5.5f, -0.6f, 4.0f, 1.2f, 1.2f);
            F35LightningModel.wheel(mlg, 0.0f, 6.8f, 0.0f, 5.0f, 3.0f);
            air.addOrReplaceChild(ps + "_gear", mlg.builder,
                PartPose.offset(sd * 22.0f, 9.0f, -14.0f));

            // -- tail: stabilator root and fin, then the moving stabilator and rudder. --
            ObleNixModel.Boxes tail = new ObleNixModel.Boxes(1030 + sd);
            // The root plate spans x 3..38 or -38..-3, ending at the fin's x of sd * 38.
            tail.add(SK, left ? 3.0f : -38.0f, -3.0f, 66.0f, 35.0f, 1.6f, 12.0f);
            Loft.fin(tail, SK, sd * 38.0f, 4.0f, 26.0f, 62.0f, 18.0f, 68.0f, 12.0f, 1.6f, 4.0f);
            air.addOrReplaceChild(ps + "_tail", tail.builder, PartPose.ZERO);
            // The offset x is 0 because the box origin already carries the mirroring. The offset z
            // of 78 puts the 6-deep box at z 78..84.
            air.addOrReplaceChild(ps + "_stabilator", new ObleNixModel.Boxes(1034 + sd).boxy()
                .add(SK, left ? 3.0f : -38.0f, -0.8f, 0.0f, 35.0f, 1.6f, 6.0f).builder,
                PartPose.offset(0.0f, -2.2f, 78.0f));
            // The box is centred on x = 0 (-0.8..0.8), so the offset sd * 38 lines it up with the
            // fin.
            air.addOrReplaceChild(ps + "_rudder", new ObleNixModel.Boxes(1036 + sd).boxy()
                .add(SK, -0.8f, -20.0f, 0.0f, 1.6f, 20.0f, 5.0f).builder,
                PartPose.offset(sd * 38.0f, 2.0f, 78.0f));
        }

        // Cockpit tub.
        ObleNixModel.Boxes cockpit = new ObleNixModel.Boxes(1040);
        // These are fixed boxes in airframe space, ordered from front sill to seat back.
        cockpit.add(F22TextureRegion.DARK, -5.0f, -3.0f, -70.0f, 10.0f, 1.0f, 16.0f);     // sill
        cockpit.add(F22TextureRegion.CONSOLE, -5.0f, -12.0f, -74.0f, 10.0f, 3.0f, 2.0f);  // instrument panel
        cockpit.add(F22TextureRegion.DARK, -3.0f, -8.0f, -58.0f, 6.0f, 6.0f, 2.0f);       // bulkhead
        cockpit.add(F22TextureRegion.DARK, -3.0f, -4.0f, -62.0f, 6.0f, 2.0f, 5.0f);       // seat back
        air.addOrReplaceChild("cockpit", cockpit.builder, PartPose.ZERO);

        // Decal markings.
        ObleNixModel.Boxes mark = new ObleNixModel.Boxes(1045);
        mark.decal(0, 0, 66.0f, 1.0f, -12.0f, 14, 0, 14);
        mark.decal(1, 0, -80.0f, 1.0f, -12.0f, 14, 0, 14);
        air.addOrReplaceChild("markings", mark.builder, PartPose.ZERO);

        // ---- gear ----
        ObleNixModel.Boxes nose = new ObleNixModel.Boxes(1050);
        nose.add(F22TextureRegion.GEAR, -1.0f, 0.0f, -1.0f, 2.0f, 8.0f, 2.0f);
        F35LightningModel.wheel(nose, 0.0f, 7.8f, 0.0f, 4.0f, 2.5f);
        // The nose gear offset is x = -4, not the centreline. The leg spans y 0..8 and the wheel
        // sits at 7.8.
        air.addOrReplaceChild("front_gear", nose.builder, PartPose.offset(-4.0f, 9.0f, -74.0f));

        // ---- canopy ----
        ObleNixModel.Boxes can = new ObleNixModel.Boxes(1060);
        can.add(F22TextureRegion.GLASS, -5.0f, -13.5f, -77.0f, 10.0f, 5.0f, 2.0f); // front frame bar
        // Uses a 2.0 resample argument instead of 3.0 and GLASS for both texture regions.
        Loft.body(can,
            Loft.resample(2.0f,
                Loft.s(-75.0f, 4.5f, -14.0f, -8.5f),
                Loft.s(-70.0f, 5.5f, -17.0f, -9.0f),
                Loft.s(-62.0f, 5.8f, -18.0f, -9.5f),
                Loft.s(-54.0f, 5.2f, -17.0f, -10.0f),
                Loft.s(-48.0f, 3.5f, -14.5f, -10.5f),
                Loft.s(-44.0f, 1.5f, -12.0f, -11.0f)), RO, F22TextureRegion.GLASS, RO, F22TextureRegion.GLASS);
        // Attached to the root, so a pose applied to "airframe" does not carry the canopy with it.
        root.addOrReplaceChild("canopy", can.builder, PartPose.ZERO);

        // ---- lights ----
        AircraftParts.lights(root, 1070,
            97.0f, 2.0f, -12.0f, -2.0f,
            86.0f, -16.0f, 0.0f, 8.0f, -10.0f, 9.0f, -60.0f,
            new float[]{14.0f, -17.0f, 55.6f, 3.5f, 2.0f},
            new float[]{-14.0f, -17.0f, 55.6f, 3.5f, 2.0f});
        // All texture-region coordinates must fit the 512 by 512 size given here.
        return LayerDefinition.create(mesh, 512, 512);
    }
}
