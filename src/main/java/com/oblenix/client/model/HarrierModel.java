/*
 * Builds the baked mesh for one aircraft model layer, keyed by LAYER, from a single static
 * factory; the class holds no state and has only a private constructor. createLayer fills a
 * MeshDefinition in a repeated pattern: boxes for each piece are collected in a fresh
 * ObleNixModel.Boxes, shaped either by Loft helpers or by explicit add calls, and then attached by
 * name. Most pieces hang from an empty airframe part, while the canopy and lights hang directly
 * from the root. Named children such as wing panels, flaps, stabilators, rudder, nozzles and gear
 * become separately posable parts, and the result is baked against a 512 by 512 texture.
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
 * AV-8B Harrier model layer: compact jump jet with four swivel nozzles.
 */
public final class HarrierModel {
    /**
     * Identifies this layer by the mod-namespaced id plus the "main" layer name; the baked model
     * is looked up through this key.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ObleNixMod.id("av8b_harrier"), "main");

    private HarrierModel() {}

    /**
     * Builds a brand-new mesh on every call and caches nothing, so each call returns an
     * independent definition.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Empty grouping part with a zero pose; any transform later set on it is inherited by
        // every child added under it, but not by the canopy and lights, which attach to root.
        PartDefinition airframe = root.addOrReplaceChild("airframe",
                CubeListBuilder.create(), PartPose.ZERO);

        ObleNixModel.Boxes b = new ObleNixModel.Boxes(9001);
        // fuselage: compact, barrel-y
        Loft.body(b, Loft.resample(3f,
                Loft.s(-80, 0.5f, -1, 1), Loft.s(-74, 3, -3.5f, 3), Loft.s(-64, 5, -5.5f, 4.5f),
                Loft.s(-54, 6, -6.5f, 5.5f), Loft.s(-40, 8.5f, -7, 6.5f), Loft.s(-20, 10, -7.5f, 7),
                Loft.s(0, 10, -7.5f, 7), Loft.s(20, 8, -7, 6), Loft.s(40, 6, -6, 5),
                Loft.s(60, 4, -5, 3.5f), Loft.s(78, 2, -3.5f, 2)),
                Loft.ROUND, F22TextureRegion.SKIN, Loft.ROUND, F22TextureRegion.SKIN_UNDER);
        // side pods with dark front faces
        for (int side = -1; side <= 1; side += 2) {
            // The side * 9 shift places one pod loft at x = -9 and the other at x = 9.
            Loft.body(b, side * 9f, Loft.resample(3f,
                    Loft.s(-48, 4.6f, -6, 5), Loft.s(-36, 4.8f, -6.4f, 5.4f), Loft.s(-20, 3, -5, 4)),
                    Loft.ROUND, F22TextureRegion.SKIN, Loft.ROUND, F22TextureRegion.SKIN_UNDER);
            // The min x is chosen so the 8-wide face centers on its pod: side 1 spans 5..13 around
            // 9, side -1 spans -13..-5 around -9, and z -48.6 with depth 0.5 sits just ahead of
            // the pod's first section at -48.
            b.add(F22TextureRegion.DARK, side > 0 ? 5f : -13f, -5f, -48.6f, 8f, 9f, 0.5f);
        }
        // belly fairings
        b.add(F22TextureRegion.SKIN_UNDER, -2.5f, 6.5f, -24f, 5f, 3f, 36f);
        b.add(F22TextureRegion.SKIN_UNDER, -2.5f, 6.5f, 16f, 5f, 3f, 10f);
        // pitot
        b.add(F22TextureRegion.METAL, -0.6f, 7.4f, -28f, 1.2f, 1.2f, 4f);
        airframe.addOrReplaceChild("body", b.builder, PartPose.ZERO);

        // wings: small and swept
        for (int side = -1; side <= 1; side += 2) {
            // Side runs -1 then 1, so "left" is the positive-x half; every left/right name and
            // mirrored placement in this loop follows that convention.
            boolean left = side > 0;
            // Adding side keeps the two panels' Boxes numbers distinct: 9009 for the right (side
            // -1) and 9011 for the left.
            ObleNixModel.Boxes w = new ObleNixModel.Boxes(9010 + side)
                    .meshPart(left ? "left_wing_panel" : "right_wing_panel");
            Loft.wing(w, F22TextureRegion.SKIN, left, 8, 44, -18, 44, 12, 14,
                    -6.5f, -12, 2.2f, 2.5f, false);
            airframe.addOrReplaceChild(left ? "left_wing_panel" : "right_wing_panel", w.builder, PartPose.ZERO);

            ObleNixModel.Boxes flap = new ObleNixModel.Boxes(9014 + side);
            // The box grows outward from the part pivot: the left flap's local x 0..20 plus offset
            // 10 gives 10..30, and the right flap's -20..0 plus -10 gives -30..-10, so each flap's
            // pivot stays at its inner end.
            flap.add(F22TextureRegion.SKIN, left ? 0 : -20, -0.8f, 0, 20, 1.6f, 6);
            airframe.addOrReplaceChild(left ? "left_flap" : "right_flap", flap.builder,
                    PartPose.offset(side * 10f, -4.8f, 20));

            ObleNixModel.Boxes tail = new ObleNixModel.Boxes(9018 + side)
                    .meshPart(left ? "left_stabilator" : "right_stabilator");
            Loft.wing(tail, F22TextureRegion.SKIN, left, 0, 20, -6, 14, 2, 7, 0, -10, 1.6f, 3, false);
            airframe.addOrReplaceChild(left ? "left_stabilator" : "right_stabilator", tail.builder,
                    PartPose.offset(4 * side, -2, 64));
        }

        // single vertical stab
        ObleNixModel.Boxes vtail = new ObleNixModel.Boxes(9030);
        Loft.fin(vtail, F22TextureRegion.SKIN, 0, -5.5f, 24, 48, 26, 66, 10, 2, 3);
        // The single fin is registered as left_tail, and the rudder is its child, so the rudder
        // inherits any pose applied to this part; because the fin pose is zero, the rudder offset
        // is effectively in model space.
        PartDefinition left = airframe.addOrReplaceChild("left_tail", vtail.builder, PartPose.ZERO);
        ObleNixModel.Boxes rudder = new ObleNixModel.Boxes(9031);
        rudder.add(F22TextureRegion.SKIN, -1, -18, 0, 2, 18, 6);
        left.addOrReplaceChild("left_rudder", rudder.builder, PartPose.offset(0, -10, 72));

        // four swivel nozzles: two front, two rear
        float[][] nozzles = {{11.5f, 3, -14}, {-11.5f, 3, -14}, {11.5f, 3, 4}, {-11.5f, 3, 4}};
        for (int i = 0; i < 4; i++) {
            ObleNixModel.Boxes nz = new ObleNixModel.Boxes(9040 + i)
                    .meshPart("swivel_nozzle_" + i);
            Loft.body(nz, Loft.resample(2f,
                    Loft.s(-2, 2.8f, -2.8f, 2.8f), Loft.s(4, 2.6f, -2.6f, 2.6f), Loft.s(8, 2.2f, -2.2f, 2.2f)),
                    Loft.ROUND, F22TextureRegion.METAL, F22TextureRegion.METAL);
            // Position -1.6 with size 3.2 centers this dark cap on the nozzle axis, and z 7.6..8.1
            // covers the last lofted section at 8.
            nz.add(F22TextureRegion.DARK, -1.6f, -1.6f, 7.6f, 3.2f, 3.2f, 0.5f);
            airframe.addOrReplaceChild("swivel_nozzle_" + i, nz.builder,
                    PartPose.offset(nozzles[i][0], nozzles[i][1], nozzles[i][2]));
        }

        // cockpit interior
        ObleNixModel.Boxes c = new ObleNixModel.Boxes(9050);
        c.add(F22TextureRegion.DARK, -3, -6, -46, 6, 1, 14);
        c.add(F22TextureRegion.DARK, -2.4f, -12, -38, 4.8f, 6, 1.6f);
        c.add(F22TextureRegion.CONSOLE, -3.4f, -8.4f, -58, 6.8f, 2.6f, 1.4f);
        airframe.addOrReplaceChild("cockpit", c.builder, PartPose.ZERO);

        // gear: nose, tail and wing outrigger gear
        ObleNixModel.Boxes fg = new ObleNixModel.Boxes(9060);
        fg.add(F22TextureRegion.GEAR, -0.8f, 0, -0.8f, 1.6f, 9, 1.6f);
        // The wheel is centered at y 9.5 just below the 9-tall strut, in part-local space whose
        // pivot is (0, 7, -26).
        F35LightningModel.wheel(fg, 0, 9.5f, 0, 3.4f, 2.6f);
        airframe.addOrReplaceChild("front_gear", fg.builder, PartPose.offset(0, 7, -26));

        ObleNixModel.Boxes rg = new ObleNixModel.Boxes(9061);
        rg.add(F22TextureRegion.GEAR, -1, 0, -1, 2, 9, 2);
        F35LightningModel.wheel(rg, 0, 9.5f, 0, 4, 3.4f);
        airframe.addOrReplaceChild("tail_gear", rg.builder, PartPose.offset(0, 7, 22));

        for (int side = -1; side <= 1; side += 2) {
            ObleNixModel.Boxes lg = new ObleNixModel.Boxes(9064 + side);
            lg.add(F22TextureRegion.GEAR, -0.5f, 0, -0.5f, 1, 7, 1);
            F35LightningModel.wheel(lg, 0, 7.5f, 0, 2.2f, 1.6f);
            // The outrigger struts sit at x = 48 for the left (positive) side and x = -48 for the
            // right.
            airframe.addOrReplaceChild(side > 0 ? "left_gear" : "right_gear", lg.builder,
                    PartPose.offset(48 * side, 2.5f, 14));
        }

        // Passing airframe as the parent means the station parts inherit its pose.
        AircraftParts.stations(airframe, AircraftType.AV8B_HARRIER, 9070);

        ObleNixModel.Boxes cp = new ObleNixModel.Boxes(9080);
        Loft.body(cp, Loft.resample(2f,
                Loft.s(-62, 2.5f, -6.5f, -6), Loft.s(-56, 4.5f, -11, -6.2f),
                Loft.s(-48, 5, -13, -6.5f), Loft.s(-40, 4.5f, -12, -7),
                Loft.s(-32, 3, -9.5f, -7.4f)),
                Loft.ROUND, F22TextureRegion.GLASS, Loft.FLAT, F22TextureRegion.GLASS);
        // Attaching to root rather than airframe means airframe poses do not carry the canopy,
        // while the HUD glass below is its child and moves with it.
        PartDefinition canopy = root.addOrReplaceChild("canopy", cp.builder, PartPose.ZERO);
        ObleNixModel.Boxes hud = new ObleNixModel.Boxes(9081);
        hud.add(F22TextureRegion.LIGHT, -1.4f, -10.8f, -57.2f, 2.8f, 2.2f, 0.2f);
        canopy.addOrReplaceChild("hud_glass", hud.builder, PartPose.ZERO);

        AircraftParts.lights(root, 9090, 52, -2, 14, -29, 64, -30, 58, 10, 0, 11, -26,
                new float[][]{{11.5f, 3, 12, 2.2f, 2.2f}});

        // Bakes everything added to the mesh against a 512 by 512 texture.
        return LayerDefinition.create(mesh, 512, 512);
    }
}
