/*
 * Builds the SR-71 Blackbird's model layer as a tree: a root holding an "airframe" child, under
 * which the lofted body, per-side wings, nacelles, fins, control surfaces, gear, cockpit and
 * markings hang, plus a canopy and lights attached directly to the root. Lofted shapes are given
 * as cross-section stations resampled every YW units, while the hinged surfaces and gear are
 * separate children with their own pivot offsets so they can be posed independently.
 * SmoothMesh.render poses captured quads by the airframe child whose name equals the part key, so
 * these child names also serve as lookup keys.
 */
package com.oblenix.client.model;

import com.oblenix.ObleNixMod;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * The SR-71 Blackbird model layer: a lofted body, wings, engine nacelles and
 * twin fins, with separate control surfaces, gear, cockpit and canopy.
 */
public final class Sr71BlackbirdModel {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ObleNixMod.id("sr71_blackbird"), "main");

    /**
     * Both the body, which runs from -160 to 150, and the nacelles are resampled at this step.
     */
    private static final float YW = 4f;   // loft resampling step
    /**
     * Nacelle centres, exhaust outlets, fins, rudders and rear lights are all placed at plus or
     * minus this value.
     */
    private static final float XN = 40f;  // lateral offset of the nacelles and fins

    private Sr71BlackbirdModel() {
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition airframe = root.addOrReplaceChild("airframe",
                CubeListBuilder.create(), PartPose.ZERO);

        // -- body: one centreline lofted shell --------------------------------
        ObleNixModel.Boxes body = new ObleNixModel.Boxes(1101);
        // Stations are listed from the nose at -160 to the tail at 150; the cockpit and canopy
        // near -120 show that negative positions are forward.
        Loft.body(body, Loft.resample(YW,
                Loft.s(-160,  0.6f,-0.5f, 0.5f),
                Loft.s(-140,  3.0f,-2.5f, 2.0f),
                Loft.s(-112,  6.0f,-6.0f, 4.0f),
                Loft.s( -70, 12.0f,-7.0f, 4.5f),
                Loft.s( -20, 16.0f,-7.5f, 5.0f),
                Loft.s(  60, 15.0f,-7.0f, 5.0f),
                Loft.s( 120,  8.0f,-5.5f, 4.0f),
                Loft.s( 150,  2.0f,-2.0f, 1.5f)),
                Loft.VEE, F22TextureRegion.SKIN,
                Loft.VEE, F22TextureRegion.SKIN_UNDER);
        airframe.addOrReplaceChild("body", body.builder, PartPose.ZERO);

        // -- per side: wing, control surfaces, nacelle, main gear, fin ------
        for (int side = -1; side <= 1; side += 2) {
            // Only two passes run, with side -1 then 1; side 1 is the left side, and mirrored
            // parts multiply their x offsets by side.
            boolean left = side > 0;
            String name = left ? "left_wing_panel" : "right_wing_panel";
            ObleNixModel.Boxes wing = new ObleNixModel.Boxes(1110 + side).meshPart(name);
            Loft.wing(wing, F22TextureRegion.SKIN, left, 12f, 82f, -20f, 160f, 112f, 28f, 4f, 0f, 3f,
                    6f, false);
            airframe.addOrReplaceChild(name, wing.builder, PartPose.ZERO);
            // The aileron pivots at x = 56 * side. The left box spans 0 to 30 from the pivot and
            // the right box spans -30 to 0, so on both sides the box extends outboard, from 56 to
            // 86 units off the centreline.
            airframe.addOrReplaceChild(left ? "left_aileron" : "right_aileron",
                    new ObleNixModel.Boxes(1114 + side).boxy()
                            .add(F22TextureRegion.SKIN, left ? 0f : -30f, -0.6f, 0f, 30f, 1.2f, 6f).builder,
                    PartPose.offset(56f * side, 3f, 134f));
            // Placed the same way as the aileron but hinged at 14 units, so the flap spans 14 to
            // 32 units outboard, with both surfaces hinged at z = 134.
            airframe.addOrReplaceChild(left ? "left_flap" : "right_flap",
                    new ObleNixModel.Boxes(1116 + side).boxy()
                            .add(F22TextureRegion.SKIN, left ? 0f : -18f, -0.6f, 0f, 18f, 1.2f, 6f).builder,
                    PartPose.offset(14f * side, 3f, 134f));

            ObleNixModel.Boxes nacelle = new ObleNixModel.Boxes(1120 + side);
            Loft.body(nacelle, side * XN,
                    Loft.resample(YW,
                            Loft.s( -64, 0.6f, 3.4f,  4.6f),
                            Loft.s( -48, 3.5f, 0.5f,  7.5f),
                            Loft.s( -40, 7.0f,-3.0f, 11.0f),
                            Loft.s(   0, 8.0f,-4.0f, 12.0f),
                            Loft.s( 130, 8.0f,-4.0f, 12.0f),
                            Loft.s( 150, 6.5f,-2.5f, 10.5f)),
                    Loft.ROUND, F22TextureRegion.SKIN,
                    Loft.ROUND, F22TextureRegion.SKIN_UNDER);
            // exhaust outlet
            nacelle.add(F22TextureRegion.DARK, side * XN - 5f, -1f, 150.5f, 10f, 10f, 1f);
            // The exhaust box starts 5 units short of the nacelle centre and is 10 wide, so it
            // sits centred on the nacelle, just aft of the last station at 150.
            airframe.addOrReplaceChild(left ? "left_intake" : "right_intake", nacelle.builder, PartPose.ZERO);

            ObleNixModel.Boxes strut = new ObleNixModel.Boxes(1126 + side);
            strut.add(F22TextureRegion.GEAR, -1.2f, 0f, -1.2f, 2.4f, 14f, 2.4f);
            // The wheel is placed at y = 14, the bottom end of the 14-unit strut, so the strut and
            // wheel hang below the pivot as one posable child.
            F35LightningModel.wheel(strut, 0f, 14f, 0f, 5f, 3f);
            airframe.addOrReplaceChild(left ? "left_gear" : "right_gear", strut.builder,
                    PartPose.offset(22f * side, 6f, 20f));

            ObleNixModel.Boxes tail = new ObleNixModel.Boxes(1130 + side);
            Loft.fin(tail, F22TextureRegion.SKIN, side * XN, -3f, 24f, 96f, 44f, 124f, 18f, 1.6f, 4f);
            airframe.addOrReplaceChild(left ? "left_tail" : "right_tail", tail.builder, PartPose.ZERO);
            // The rudder box spans y from -18 to 0, so it rises 18 units above its pivot and
            // starts at the pivot's z of 140, making the pivot its leading edge.
            airframe.addOrReplaceChild(left ? "left_rudder" : "right_rudder",
                    new ObleNixModel.Boxes(1136 + side).boxy()
                            .add(F22TextureRegion.SKIN, -0.8f, -18f, 0f, 1.6f, 18f, 5f).builder,
                    PartPose.offset(side * XN, -4f, 140f));
        }

        // -- cockpit: floor, console and two seats ---------------------------
        ObleNixModel.Boxes cockpit = new ObleNixModel.Boxes(1140);
        // The floor runs 36 units, from z = -122 to -86, which is long enough to hold the console
        // at -121 and seats at -108 and -90.
        cockpit.add(F22TextureRegion.DARK, -4f, -3f, -122f, 8f, 1f, 36f);
        cockpit.add(F22TextureRegion.CONSOLE, -5f, -10f, -121f, 10f, 4f, 2f);
        cockpit.add(F22TextureRegion.DARK, -3f, -8f, -108f, 6f, 6f, 2f);
        cockpit.add(F22TextureRegion.DARK, -3f, -8f, -90f, 6f, 6f, 2f);
        airframe.addOrReplaceChild("cockpit", cockpit.builder, PartPose.ZERO);

        ObleNixModel.Boxes markings = new ObleNixModel.Boxes(1145);
        markings.decal(0, 0, 58f, 2f, 90f, 14, 0, 14);
        markings.decal(1, 0, -72f, 2f, 90f, 14, 0, 14);
        airframe.addOrReplaceChild("markings", markings.builder, PartPose.ZERO);

        ObleNixModel.Boxes nose = new ObleNixModel.Boxes(1150);
        nose.add(F22TextureRegion.GEAR, -1f, 0f, -1f, 2f, 15f, 2f);
        F35LightningModel.wheel(nose, 0f, 15f, 0f, 4f, 2.5f);
        airframe.addOrReplaceChild("front_gear", nose.builder, PartPose.offset(0f, 5f, -108f));

        // -- canopy: windscreen and glazing ----------------------------------
        ObleNixModel.Boxes canopy = new ObleNixModel.Boxes(1160);
        canopy.add(F22TextureRegion.GLASS, -3.5f, -9f, -124f, 7f, 3f, 4f);
        canopy.add(F22TextureRegion.GLASS, -4.5f, -11f, -120f, 9f, 5f, 34f);
        // The canopy is added to the root rather than to the airframe, so any pose given to the
        // airframe part does not carry it along.
        root.addOrReplaceChild("canopy", canopy.builder, PartPose.ZERO);

        AircraftParts.lights(root, 1170, 94f, 3f, 124f, -27f, 140f, -8f, 0f, 6f, 0f, 6f, -100f,
                new float[]{XN, 4f, 150.6f, 4.5f, 4.5f}, new float[]{-XN, 4f, 150.6f, 4.5f, 4.5f});
        // The 512 by 512 texture size matches the divisor SmoothMesh applies to its texture
        // coordinates.
        return LayerDefinition.create(mesh, 512, 512);
    }
}
