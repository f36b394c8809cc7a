/*
 * Builds the layer definition for one aircraft model, registered under LAYER, as a hierarchy of
 * named parts with a 512 by 512 texture. createLayer adds an empty airframe group and hands it to
 * helpers that each attach their own named children. Shared pieces such as stations, nozzle petals
 * and lights come from AircraftParts. The canopy and lights hang off the root beside the airframe,
 * so a pose on the airframe does not carry to them. Coordinates run from the nose at negative z
 * (pitot tip at -100) to the nozzles near +88, and smaller y sits higher: the canopy top is near
 * -18 and the gear near +14.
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
 * Static-only holder; every part is rebuilt on each createLayer call, so nothing is cached between
 * calls.
 */
public final class TyphoonModel {
    /**
     * The location's id and the "main" layer name must match whatever registers this definition
     * and looks up the baked model.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(ObleNixMod.id("eurofighter_typhoon"), "main");
    /**
     * Equal to pi over 180, so multiplying a degree value by it gives radians, the unit PartPose
     * rotations take; for example 2.5F * DEG is about 0.0436.
     */
    private static final float DEG = 0.017453292F;

    /**
     * Private so the class cannot be instantiated.
     */
    private TyphoonModel() {
    }

    /**
     * Call order only decides which helper adds its parts first; each helper uses distinct child
     * names, so none replaces another's part through addOrReplaceChild.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // An empty cube list at PartPose.ZERO gives a grouping node whose children share one
        // transform.
        PartDefinition airframe = root.addOrReplaceChild("airframe", CubeListBuilder.create(), PartPose.ZERO);
        body(airframe);
        cockpit(airframe);
        wings(airframe);
        tail(airframe);
        gear(airframe);
        // Stations are resolved from the aircraft type and attached under the airframe, so they
        // follow any airframe pose.
        AircraftParts.stations(airframe, AircraftType.EUROFIGHTER_TYPHOON, 3550);
        // Ten-petal nozzle shrouds, one per engine.
        AircraftParts.nozzlePetals(airframe, "nozzle_ring_0", 3590,
                6.7F, -0.8F, 88.0F, 4.5F, 10, 3.5F);
        // Mirror of ring 0 at x = -6.7; both centres match the nozzle lofts built in body, whose
        // end discs are centred on y -0.8 and reach z 88.
        AircraftParts.nozzlePetals(airframe, "nozzle_ring_1", 3610,
                -6.7F, -0.8F, 88.0F, 4.5F, 10, 3.5F);
        // Canopy, built as its own part on the root.
        canopy(root);
        // The two trailing arrays repeat the nozzle centres at x ±6.7, y -0.8 and z 87, just ahead
        // of the nozzle face.
        AircraftParts.lights(root, 3580,
                61.0F, 0.0F, 56.0F, -41.0F, 84.0F,
                -42.5F, 77.0F, 13.0F, -10.0F, 14.5F, -40.0F,
                new float[]{6.7F, -0.8F, 87.0F, 4.6F, 4.6F},
                new float[]{-6.7F, -0.8F, 87.0F, 4.6F, 4.6F});
        // 512 by 512 is the texture size that the texture regions used here are expected to fit.
        return LayerDefinition.create(mesh, 512, 512);
    }

    private static void body(PartDefinition airframe) {
        // Every piece in this group is collected into one Boxes and becomes the single "body"
        // part, so none of them can move independently.
        ObleNixModel.Boxes b = new ObleNixModel.Boxes(3501);
        // Rounded fuselage loft.
        Loft.body(b, Loft.resample(3.0F,
                        Loft.s(-92.0F, 0.6F, -1.6F, 0.4F),
                        Loft.s(-85.0F, 3.4F, -4.2F, 2.6F),
                        Loft.s(-75.0F, 5.6F, -6.6F, 4.4F),
                        Loft.s(-64.0F, 7.0F, -8.4F, 5.6F),
                        Loft.s(-52.0F, 7.8F, -9.2F, 6.4F),
                        Loft.s(-40.0F, 8.4F, -9.2F, 6.8F),
                        Loft.s(-20.0F, 9.8F, -8.8F, 7.2F),
                        Loft.s(0.0F, 11.6F, -8.4F, 7.4F),
                        Loft.s(30.0F, 12.8F, -7.8F, 7.0F),
                        Loft.s(60.0F, 12.4F, -7.2F, 6.6F),
                        Loft.s(76.0F, 11.4F, -6.8F, 6.0F),
                        Loft.s(82.0F, 10.8F, -6.2F, 5.6F)),
                Loft.ROUND, F22TextureRegion.SKIN, Loft.SQUARE, F22TextureRegion.SKIN_UNDER);
        // Rounded spine crest.
        Loft.body(b, Loft.resample(4.0F,
                        Loft.s(-36.0F, 3.0F, -11.0F, -8.0F),
                        Loft.s(0.0F, 4.6F, -11.0F, -8.0F),
                        Loft.s(40.0F, 4.0F, -9.8F, -7.0F),
                        Loft.s(66.0F, 2.6F, -8.4F, -6.6F)),
                Loft.ROUND, F22TextureRegion.SKIN,
                Loft.FLAT, F22TextureRegion.SKIN);
        // Lower intake trunk.
        Loft.body(b, Loft.resample(3.0F,
                        Loft.s(-44.0F, 8.6F, 5.0F, 14.2F),
                        Loft.s(-30.0F, 9.2F, 5.5F, 14.6F),
                        Loft.s(-10.0F, 9.4F, 5.5F, 14.2F),
                        Loft.s(12.0F, 8.8F, 5.5F, 12.4F),
                        Loft.s(32.0F, 7.4F, 5.5F, 9.6F),
                        Loft.s(44.0F, 5.0F, 5.5F, 7.0F)),
                Loft.SQUARE, F22TextureRegion.SKIN_UNDER,
                Loft.SQUARE, F22TextureRegion.SKIN_UNDER);
        // Intake mouth.
        b.add(F22TextureRegion.DARK, -7.6F, 6.4F, -44.8F, 15.2F, 6.6F, 1.0F);
        // Intake lips and splitter plate.
        b.add(F22TextureRegion.SKIN_UNDER, -8.8F, 13.0F, -46.5F, 17.6F, 1.4F, 4.0F);
        // Splitter plate below the intake lips; it starts at x -8.0 and spans 16.0, so it is
        // symmetric about the centre line.
        b.add(F22TextureRegion.SKIN_UNDER, -8.0F, 4.4F, -45.6F, 16.0F, 1.2F, 3.0F);
        // Vertical divider 0.6 wide from -0.3, sitting on the centre line and splitting the intake
        // mouth into two halves.
        b.add(F22TextureRegion.SKIN_UNDER, -0.3F, 5.4F, -45.0F, 0.6F, 7.6F, 6.0F);
        // Engine nozzles.
        for (int s = -1; s <= 1; s += 2) {
            // The loop runs with s = -1 and s = 1 only, giving x = -6.7 and x = 6.7 for the two
            // engines.
            float x = 6.7F * s;
            Loft.body(b, x,
                    Loft.resample(2.0F, Loft.s(80.0F, 5.4F, -6.2F, 4.6F),
                            Loft.s(84.0F, 5.0F, -5.8F, 4.2F),
                            Loft.s(88.0F, 4.7F, -5.5F, 3.9F)),
                    Loft.ROUND, F22TextureRegion.METAL,
                    Loft.ROUND, F22TextureRegion.METAL);
            // Dark disc 7.2 square from x - 3.6 and y -4.4, so it is centred on the nozzle at y
            // -0.8; its z range 87.6 to 88.1 covers the loft's last section at 88.
            b.add(F22TextureRegion.DARK, x - 3.6F, -4.4F, 87.6F, 7.2F, 7.2F, 0.5F);
        }
        // Side vent and sensor window.
        b.add(F22TextureRegion.DARK, -11.4F, -1.0F, -22.0F, 2.0F, 1.2F, 4.0F);
        // Sits off centre at x 2.6 near the nose, so it is not mirrored.
        b.add(F22TextureRegion.GLASS, 2.6F, -10.0F, -76.0F, 2.2F, 2.2F, 2.6F);
        // Pitot boom.
        b.add(F22TextureRegion.GEAR, -0.25F, -1.4F, -100.0F, 0.5F, 0.5F, 8.0F);
        // Small fixed ventral strakes.
        for (int s = -1; s <= 1; s += 2) {
            // With width 6.0, the start of 7.0 or -13.0 gives spans 7 to 13 and -13 to -7, a
            // mirrored pair.
            b.add(F22TextureRegion.DARK, s > 0 ? 7.0F : -13.0F,
                    7.2F, 6.0F, 6.0F, 1.0F, 18.0F);
        }
        // Added at PartPose.ZERO, so box coordinates here are already in airframe space.
        airframe.addOrReplaceChild("body", b.builder, PartPose.ZERO);
        // Markings are a separate part, so they can be shown or textured apart from the body.
        ObleNixModel.Boxes m = new ObleNixModel.Boxes(3502);
        m.decal(0, 0, 36.0F, -1.85F, 34.0F, 16, 0, 16);
        m.decal(1, 1, -52.0F, 0.85F, 34.0F, 16, 0, 16);
        airframe.addOrReplaceChild("markings", m.builder, PartPose.ZERO);
    }

    /**
     * Interior boxes under the canopy; their z range of about -70 to -36 lies inside the canopy
     * loft's -74 to -28.
     */
    private static void cockpit(PartDefinition airframe) {
        ObleNixModel.Boxes b = new ObleNixModel.Boxes(3505);
        // Cockpit floor, 30 long from z -68.
        b.add(F22TextureRegion.DARK, -4.5F, -9.0F, -68.0F, 9.0F, 1.0F, 30.0F);
        b.add(F22TextureRegion.CONSOLE, -4.8F, -12.0F, -67.0F, 9.6F, 3.0F, 3.0F);
        // Coaming.
        b.add(F22TextureRegion.DARK, -5.2F, -12.8F, -68.0F, 10.4F, 0.8F, 4.0F);
        // Ejection seat.
        b.add(F22TextureRegion.DARK, -2.6F, -10.5F, -50.0F, 5.2F, 2.0F, 6.0F);
        // Seat back, rising from y -16 to -9 behind the seat pan.
        b.add(F22TextureRegion.DARK, -2.6F, -16.0F, -46.0F, 5.2F, 7.0F, 2.0F);
        b.add(F22TextureRegion.DARK, -2.1F, -17.4F, -46.5F, 4.2F, 1.5F, 2.6F);
        // Canopy rails.
        b.add(F22TextureRegion.SKIN, -5.5F, -9.0F, -70.0F, 1.0F, 1.0F, 34.0F);
        // Right-hand rail mirroring the one above: spans 4.5 to 5.5 against -5.5 to -4.5.
        b.add(F22TextureRegion.SKIN, 4.5F, -9.0F, -70.0F, 1.0F, 1.0F, 34.0F);
        airframe.addOrReplaceChild("cockpit", b.builder, PartPose.ZERO);
    }

    /**
     * Each control surface is its own part with a pivot offset and a rotation, unlike the single
     * body group.
     */
    private static void wings(PartDefinition airframe) {
        for (int s = -1; s <= 1; s += 2) {
            // The s = 1 pass builds the "left_" parts on positive x; s = -1 builds the "right_"
            // parts on negative x.
            boolean left = s > 0;
            // Loft.wing takes the side flag, so one call shape serves both panels.
            airframe.addOrReplaceChild(left ? "left_wing_panel" : "right_wing_panel",
                    Loft.wing(new ObleNixModel.Boxes(3510 + s).meshPart(left ? "left_wing_panel" : "right_wing_panel"), F22TextureRegion.SKIN, left,
                            11.0F, 50.0F, -10.0F, 82.0F, 56.4F, 13.0F,
                            -0.8F, 0.0F, 2.6F, 2.5F, false).builder,
                    PartPose.ZERO);
            // Flaps, ailerons and leading-edge slats.
            airframe.addOrReplaceChild(left ? "left_flap" : "right_flap",
                    new ObleNixModel.Boxes(3514 + s)
                            .add(F22TextureRegion.SKIN, left ? 0.0F : -22.0F,
                                    -0.9F, 0.0F, 22.0F, 1.8F, 8.0F).builder,
                    PartPose.offsetAndRotation(12 * s, -0.4F, 64.0F,
                            0.0F, 2.5F * DEG * s, 0.0F));
            // The box starts at 0 on the left side and at -24 on the right, so from its pivot at x
            // = 35 * s it always extends outward; for s = -1 the pivot is at -35 and the box spans
            // -59 to -35.
            airframe.addOrReplaceChild(left ? "left_aileron" : "right_aileron",
                    new ObleNixModel.Boxes(3516 + s)
                            .add(F22TextureRegion.SKIN, left ? 0.0F : -24.0F,
                                    -0.8F, 0.0F, 24.0F, 1.6F, 7.0F).builder,
                    PartPose.offsetAndRotation(35 * s, -0.4F, 63.0F,
                            0.0F, 2.5F * DEG * s, 0.0F));
            // Yaw of -53 degrees times s turns the slats the opposite way on each side, matching
            // the swept leading edge; the box's z range of -3 to 0 places it ahead of its pivot.
            airframe.addOrReplaceChild(left ? "left_slat" : "right_slat",
                    new ObleNixModel.Boxes(3518 + s)
                            .add(F22TextureRegion.SKIN, left ? 0.0F : -42.0F,
                                    -0.8F, -3.0F, 42.0F, 1.6F, 3.0F).builder,
                    PartPose.offsetAndRotation(27 * s, -0.4F, 11.2F,
                            0.0F, -53.0F * DEG * s, 0.0F));
            // Canards.
            airframe.addOrReplaceChild(left ? "left_canard" : "right_canard",
                    Loft.wing(new ObleNixModel.Boxes(3520 + s)
                                    .meshPart(left ? "left_canard" : "right_canard"),
                            F22TextureRegion.SKIN, left, 0.0F,
                            15.0F, -8.0F, 17.0F, 6.0F, 6.0F,
                            -0.8F, 0.0F, 1.6F, 3.0F, false).builder,
                    PartPose.offset(8 * s, -2.6F, -38.0F));
        }
    }

    /**
     * Builds a single centred fin even though the parts are named "left_tail" and "left_rudder".
     */
    private static void tail(PartDefinition airframe) {
        ObleNixModel.Boxes fin = Loft.fin(new ObleNixModel.Boxes(3530),
                F22TextureRegion.SKIN, 0.0F,
                -8.5F, 33.0F, 40.0F, 42.0F, 74.0F,
                12.0F, 2.0F, 3.0F);
        // The fin part is returned so the rudder can be nested under it.
        PartDefinition tail = airframe.addOrReplaceChild("left_tail", fin.builder, PartPose.ZERO);
        // As a child of the fin, the rudder inherits the fin's pose, and its own offset to z 77
        // sets its hinge line.
        tail.addOrReplaceChild("left_rudder",
                new ObleNixModel.Boxes(3531)
                        .add(F22TextureRegion.SKIN, -1.1F, -24.0F, 0.0F, 2.2F, 24.0F, 7.0F).builder,
                PartPose.offset(0.0F, -11.0F, 77.0F));
    }

    /**
     * Each gear leg is built around its own origin and placed by PartPose.offset, so the offset is
     * the pivot point for the leg.
     */
    private static void gear(PartDefinition airframe) {
        ObleNixModel.Boxes nose = new ObleNixModel.Boxes(3540);
        nose.add(F22TextureRegion.GEAR, -0.8F, 0.0F, -0.8F, 1.6F, 8.0F, 1.6F);
        nose.add(F22TextureRegion.GEAR, -1.2F, 2.0F, -1.2F, 2.4F, 1.5F, 2.4F);
        // The wheel is drawn into the same Boxes as the strut, so it moves with the front gear
        // part.
        F35LightningModel.wheel(nose, 0.0F, 7.5F, -1.0F, 2.9F, 2.0F);
        // Pivot at y 14.2, the same height as the front gear doors.
        airframe.addOrReplaceChild("front_gear", nose.builder, PartPose.offset(0.0F, 14.2F, -54.0F));
        for (int s = -1; s <= 1; s += 2) {
            ObleNixModel.Boxes main = new ObleNixModel.Boxes(3544 + s);
            main.add(F22TextureRegion.GEAR, -1.0F, 0.0F, -1.0F, 2.0F, 13.0F, 2.0F);
            main.add(F22TextureRegion.GEAR, -1.5F, 4.0F, 1.0F, 3.0F, 1.0F, 4.0F);
            // Side stay.
            main.add(F22TextureRegion.GEAR, -0.5F, 2.0F, -4.0F, 1.0F, 9.0F, 1.0F);
            // The wheel is set 1.2 toward the s side of the strut, so it sits outboard on each
            // leg.
            F35LightningModel.wheel(main, s > 0 ? 1.2F : -1.2F, 13.0F, 0.0F, 4.0F, 2.8F);
            airframe.addOrReplaceChild(s > 0 ? "left_gear" : "right_gear", main.builder,
                    PartPose.offset(11 * s, 7.6F, 18.0F));
        }
        // Empty group that collects all four doors under one node.
        PartDefinition doors = airframe.addOrReplaceChild("gear_doors", CubeListBuilder.create(), PartPose.ZERO);
        // The box spans -2 to 0 about a pivot at x 2, so the door covers x 0 to 2 and hinges on
        // its outer edge; the right door mirrors this to cover -2 to 0.
        doors.addOrReplaceChild("front_gear_door_left", new ObleNixModel.Boxes(3550)
                .add(F22TextureRegion.SKIN_UNDER, -2.0F, 0.0F, 0.0F, 2.0F, 0.6F, 10.0F).builder,
                PartPose.offset(2.0F, 14.2F, -60.0F));
        doors.addOrReplaceChild("front_gear_door_right", new ObleNixModel.Boxes(3551)
                .add(F22TextureRegion.SKIN_UNDER, 0.0F, 0.0F, 0.0F, 2.0F, 0.6F, 10.0F).builder,
                PartPose.offset(-2.0F, 14.2F, -60.0F));
        // The box spans -6 to 0 about a pivot at x 13, so the door covers x 7 to 13; the right
        // door covers -13 to -7.
        doors.addOrReplaceChild("left_gear_door", new ObleNixModel.Boxes(3552)
                .add(F22TextureRegion.SKIN_UNDER, -6.0F, 0.0F, 0.0F, 6.0F, 0.6F, 18.0F).builder,
                PartPose.offset(13.0F, 7.2F, 6.0F));
        doors.addOrReplaceChild("right_gear_door", new ObleNixModel.Boxes(3553)
                .add(F22TextureRegion.SKIN_UNDER, 0.0F, 0.0F, 0.0F, 6.0F, 0.6F, 18.0F).builder,
                PartPose.offset(-13.0F, 7.2F, 6.0F));
    }

    /**
     * Built under the root rather than the airframe, so it is positioned in root space and does
     * not follow any airframe pose.
     */
    private static void canopy(PartDefinition root) {
        ObleNixModel.Boxes b = new ObleNixModel.Boxes(3560);
        Loft.body(b, Loft.resample(2.0F,
                        Loft.s(-74.0F, 2.4F, -9.6F, -8.8F),
                        Loft.s(-68.0F, 4.4F, -13.0F, -9.0F),
                        Loft.s(-60.0F, 5.6F, -16.4F, -9.0F),
                        Loft.s(-50.0F, 6.0F, -18.6F, -9.0F),
                        Loft.s(-42.0F, 5.6F, -18.4F, -9.2F),
                        Loft.s(-34.0F, 4.4F, -15.0F, -9.6F),
                        Loft.s(-28.0F, 3.2F, -12.0F, -10.2F)),
                Loft.ROUND, F22TextureRegion.GLASS,
                Loft.FLAT, F22TextureRegion.GLASS);
        // The canopy part is kept so the head-up display glass can be nested under it.
        PartDefinition canopy = root.addOrReplaceChild("canopy", b.builder, PartPose.ZERO);
        // A thin 0.2 deep pane at z -64.2; as a canopy child it moves with the canopy.
        canopy.addOrReplaceChild("hud_glass", new ObleNixModel.Boxes(3561)
                .add(F22TextureRegion.LIGHT, -1.6F, -14.6F, -64.2F, 3.2F, 2.6F, 0.2F).builder,
                PartPose.ZERO);
    }
}
