/*
 * Builds the block-model layer for two jet variants from one set of geometry routines, with the
 * boolean `f2` switching dimensions and adding a few extra parts. `createLayer` makes a mesh with
 * an empty "airframe" parent under the root. It then calls the section builders in a fixed order
 * (body, cockpit, wings, tail, gear, stations, nozzle petals) and passes each one that airframe;
 * the canopy and lights are attached to the root instead. Every builder derives its `Boxes` seeds
 * from one base seed plus a fixed offset. The nose and tail positions are computed once and
 * threaded through the body, tail, nozzle and light placement, so those parts move together when
 * the fuselage length changes.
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

/** Shared geometry for both Viper models; {@code f2} selects the Viper Zero variant. */
public final class ViperModel {

    public static final ModelLayerLocation F16_LAYER =
            new ModelLayerLocation(ObleNixMod.id("f16_fighting_falcon"), "main");
    public static final ModelLayerLocation F2_LAYER =
            new ModelLayerLocation(ObleNixMod.id("f2_viper_zero"), "main");
    /**
     * Degrees-to-radians factor (π/180); with it, 40 degrees of sweep becomes about 0.698 rad for
     * the tangent and rotation calls below.
     */
    private static final float DEG = 0.017453292f;

    /**
     * Only static members; no instances are made.
     */
    private ViperModel() { }

    /**
     * Returns a new 512x512-texture layer each call; `f2` picks both the geometry and the aircraft
     * type passed to the stations.
     */
    public static LayerDefinition createLayer(boolean f2) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition airframe = root.addOrReplaceChild("airframe", CubeListBuilder.create(), PartPose.ZERO);
        // Base seed for every part; the largest offset used is +190, so the two variants draw
        // seeds from the non-overlapping ranges 3000-3190 and 3200-3390.
        int seed = f2 ? 3200 : 3000;
        // The F-2 nose sits 7 units further forward and its tail 4.4 further aft, giving a length
        // of 176 against 164.6 (74.6 - (-90)).
        float noseX = f2 ? -97.0f : -90.0f;
        float tailX = f2 ? 79.0f : 74.6f;

        body(airframe, seed, f2, noseX, tailX);
        cockpit(airframe, seed, f2);
        wings(airframe, seed, f2);
        tailSurfaces(airframe, seed, f2, tailX);
        gear(airframe, seed, f2);
        AircraftParts.stations(airframe, f2 ? AircraftType.F2_VIPER_ZERO : AircraftType.F16_FIGHTING_FALCON, seed + 150);
        // The petal ring is placed 1.5 behind the tail station, so it follows whichever tail
        // position the variant uses.
        AircraftParts.nozzlePetals(airframe, "nozzle_ring_0", seed + 190, 0.0f, 0.0f, tailX + 1.5f, 4.4f, 10, 4.0f);
        // The canopy is a sibling of the airframe rather than its child, so transforms set on the
        // airframe part are not inherited by it.
        canopy(root, seed, f2);
        // The rail X lies 0.5 inboard of each tip rail centre built in `wings` (55 against
        // 15+40+0.5 = 55.5, and 62 against 62.5).
        float wingRailX = f2 ? 62.0f : 55.0f;
        float wingRailFrontZ = -39.0f;
        // The aft ends track the tail: for the F-16, 64.6 here and 56.6 for the draw value.
        float wingRailAftZ = tailX - 10.0f;
        float wingRailDrawX = f2 ? 18.0f : 22.0f;
        float wingRailDrawFrontZ = -40.5f;
        float wingRailDrawAftZ = tailX - 18.0f;
        // The single trailing array entry sits at the tail station with 4.6 values, the same as
        // the last radius of the aft-body loft.
        AircraftParts.lights(root, seed + 180, wingRailX, -0.5f, wingRailDrawX,
                wingRailFrontZ, wingRailAftZ,
                wingRailDrawFrontZ, wingRailDrawAftZ,
                12.0f, 0.0f, 13.5f, -30.0f,
                new float[][]{ { 0.0f, 0.0f, tailX, 4.6f, 4.6f } });
        return LayerDefinition.create(mesh, 512, 512);
    }

    // ----- FUSELAGE -----

    private static void body(PartDefinition airframe, int seed, boolean f2, float nose, float tail) {
        // Every fuselage box up to the "body" part goes into this one builder; the fins and
        // markings take seeds +2 to +4.
        ObleNixModel.Boxes b = new ObleNixModel.Boxes(seed + 1);
        // Stretches only the four forebody stations: the last one lands at -97 + 24*1.04 = -72.04
        // for the F-2, against -66 for the F-16. Both values stay ahead of the fixed -56 station,
        // so the stations keep increasing.
        float shape = f2 ? 1.04f : 1.0f;
        // Lofted fuselage; the F-2 stretches the forebody stations.
        Loft.body(b,
                Loft.resample(3.0f,
                        Loft.s(nose, 0.5f, -1.0f, 0.6f), Loft.s(nose + 6.0f * shape, 2.6f, -3.2f, 2.0f),
                        Loft.s(nose + 14.0f * shape, 4.4f, -5.0f, 3.4f), Loft.s(nose + 24.0f * shape, 5.8f, -6.6f, 4.6f),
                        Loft.s(-56.0f, 6.6f, -7.4f, 5.2f), Loft.s(-44.0f, 7.2f, -7.8f, 5.6f),
                        Loft.s(-32.0f, 8.0f, -8.0f, 6.0f), Loft.s(-10.0f, 8.6f, -7.4f, 6.0f),
                        Loft.s(20.0f, 8.6f, -7.0f, 5.8f), Loft.s(48.0f, 8.0f, -6.4f, 5.4f),
                        Loft.s(tail - 12.0f, 6.8f, -5.8f, 5.0f), Loft.s(tail - 5.0f, 6.0f, -5.4f, 4.6f)),
                Loft.ROUND, F22TextureRegion.SKIN, Loft.SQUARE, F22TextureRegion.SKIN_UNDER);
        Loft.body(b, Loft.resample(4.0f,
                        Loft.s(-36.0f, 3.0f, -9.6f, -7.0f), Loft.s(-10.0f, 4.2f, -10.0f, -7.0f),
                        Loft.s(30.0f, 4.4f, -9.4f, -6.5f), Loft.s(56.0f, 3.0f, -8.0f, -6.0f)),
                Loft.ROUND, F22TextureRegion.SKIN, Loft.FLAT, F22TextureRegion.SKIN);
        // Lower fuselage.
        Loft.body(b, Loft.resample(3.0f,
                        Loft.s(-48.0f, 6.0f, 4.0f, 12.6f), Loft.s(-36.0f, 6.2f, 4.5f, 12.6f),
                        Loft.s(-18.0f, 6.0f, 4.5f, 12.0f), Loft.s(-2.0f, 5.2f, 4.5f, 10.0f),
                        Loft.s(14.0f, 4.0f, 4.5f, 7.4f)), Loft.SQUARE, F22TextureRegion.SKIN_UNDER, Loft.SQUARE, F22TextureRegion.SKIN_UNDER);
        b.add(F22TextureRegion.DARK, -5.2f, 5.2f, -48.6f, 10.4f, 6.6f, 1.0f);
        b.add(F22TextureRegion.SKIN_UNDER, -6.3f, 3.6f, -49.4f, 12.6f, 1.2f, 6.0f);
        // `side` takes only -1 and +1; in this loop +1 counts as left.
        for (int side = -1; side <= 1; side += 2) {
            boolean left = side > 0;
            // Wing root blended into the fuselage.
            Loft.wing(b, F22TextureRegion.SKIN, left, 6.5f, 10.0f, -47.0f, 45.0f, -16.0f, 14.0f, -1.2f, 0.0f, 1.8f, 1.6f, false);
            // Mirrored X placement: the left box covers 6..12 and the right box covers -12..-6.
            // Both span Z 8..24, which matches the main gear doors.
            b.add(F22TextureRegion.DARK, left ? 6.0f : -12.0f, 5.6f, 8.0f, 6.0f, 1.0f, 16.0f);
        }
        b.add(F22TextureRegion.DARK, 8.6f, -2.6f, -34.0f, 2.0f, 1.4f, 5.0f);
        b.add(F22TextureRegion.SKIN, 7.8f, -3.0f, -30.0f, 2.4f, 2.2f, 22.0f);
        b.add(F22TextureRegion.DARK, -2.0f, 12.0f, -34.0f, 4.0f, 1.0f, 10.0f);
        // For the F-2 the spine runs from Z 67 to 81.
        if (f2) b.add(F22TextureRegion.SKIN, -2.5f, -9.0f, tail - 12.0f, 5.0f, 4.0f, 14.0f); // dorsal spine

        // Rounded aft body tapering into the nozzle.
        Loft.body(b, Loft.resample(2.0f,
                Loft.s(tail - 7.0f, 5.8f, -5.8f, 5.8f), Loft.s(tail - 2.0f, 5.0f, -5.0f, 5.0f),
                Loft.s(tail + 2.0f, 4.6f, -4.6f, 4.6f)), Loft.ROUND, F22TextureRegion.METAL, F22TextureRegion.METAL);
        // A 7.6-square plate centred on the axis (-3.8 + 7.6/2 = 0), set 1.7 behind the tail.
        b.add(F22TextureRegion.DARK, -3.8f, -3.8f, tail + 1.7f, 7.6f, 7.6f, 0.5f);
        // A thin GEAR-textured rod spanning Z from nose-6 to the nose tip, centred on X.
        b.add(F22TextureRegion.GEAR, -0.25f, -0.6f, nose - 6.0f, 0.5f, 0.5f, 6.0f);
        airframe.addOrReplaceChild("body", b.builder, PartPose.ZERO);

        // In this loop +1 maps to "right"; the X offset -4.5*side puts the right fin at -4.5. Its
        // roll of 0.349 rad (20 degrees) times side mirrors the cant.
        for (int side = -1; side <= 1; side += 2) {
            boolean right = side > 0;
            // Canted ventral fins.
            airframe.addOrReplaceChild(right ? "right_ventral_fin" : "left_ventral_fin",
                    new ObleNixModel.Boxes(seed + 2 + (right ? 1 : 0))
                            .add(F22TextureRegion.SKIN_UNDER, -0.5f, 0.0f, 0.0f, 1.0f, 6.0f, 12.0f).builder,
                    PartPose.offsetAndRotation(-4.5f * side, 5.0f, tail - 40.0f, 0.0f, 0.0f, 0.34906584f * side));
        }
        ObleNixModel.Boxes markings = new ObleNixModel.Boxes(seed + 4);
        // The F-2 gets two decals, the F-16 one.
        if (f2) {
            markings.decal(0, 0, 34.0f, -2.1f, 2.0f, 16, 0, 16);
            markings.decal(1, 1, -50.0f, 0.55f, 2.0f, 16, 0, 16);
        } else {
            markings.decal(0, 0, 28.0f, -2.1f, 4.0f, 16, 0, 16);
        }
        airframe.addOrReplaceChild("markings", markings.builder, PartPose.ZERO);
    }

    /**
     * A fixed set of boxes, identical for both variants except four extra SKIN boxes added for the
     * F-2.
     */
    private static void cockpit(PartDefinition airframe, int seed, boolean f2) {
        ObleNixModel.Boxes b = new ObleNixModel.Boxes(seed + 10);
        b.add(F22TextureRegion.DARK, -4.0f, -7.0f, -62.0f, 8.0f, 1.0f, 24.0f);
        b.add(F22TextureRegion.CONSOLE, -4.5f, -10.0f, -62.0f, 9.0f, 3.0f, 3.0f);
        b.add(F22TextureRegion.DARK, -4.8f, -10.6f, -63.0f, 9.6f, 0.8f, 4.0f);
        b.add(F22TextureRegion.DARK, -4.5f, -8.5f, -56.0f, 1.5f, 1.5f, 10.0f);
        b.add(F22TextureRegion.DARK, 3.0f, -8.5f, -56.0f, 1.5f, 1.5f, 10.0f);
        b.add(F22TextureRegion.DARK, -2.5f, -9.0f, -50.0f, 5.0f, 2.0f, 5.0f);
        b.add(F22TextureRegion.DARK, -2.5f, -13.5f, -45.0f, 5.0f, 6.5f, 2.0f);
        b.add(F22TextureRegion.DARK, -2.0f, -15.2f, -45.5f, 4.0f, 1.7f, 2.5f);
        b.add(F22TextureRegion.SKIN, -5.0f, -7.0f, -66.0f, 1.0f, 1.0f, 30.0f);
        b.add(F22TextureRegion.SKIN, 4.0f, -7.0f, -66.0f, 1.0f, 1.0f, 30.0f);
        if (f2) {
            b.add(F22TextureRegion.SKIN, -5.2f, -14.6f, -60.5f, 10.4f, 1.0f, 1.0f);
            b.add(F22TextureRegion.SKIN, -5.2f, -17.2f, -48.5f, 10.4f, 1.0f, 1.0f);
            b.add(F22TextureRegion.SKIN, -5.4f, -16.6f, -48.5f, 0.8f, 9.6f, 1.0f);
            b.add(F22TextureRegion.SKIN, 4.6f, -16.6f, -48.5f, 0.8f, 9.6f, 1.0f);
        }
        airframe.addOrReplaceChild("cockpit", b.builder, PartPose.ZERO);
    }

    // ----- WINGS -----

    private static void wings(PartDefinition airframe, int seed, boolean f2) {
        float sweepAngle = f2 ? 33.0f : 40.0f;
        float rootLeadingEdge = f2 ? -14.0f : -10.0f;
        float rootChord = f2 ? 46.0f : 42.0f;
        float span = f2 ? 47.0f : 40.0f;
        float tipChord = f2 ? 13.0f : 11.0f;
        // The tip leading edge is swept back by span*tan(sweep): -10 + 40*0.839 ≈ 23.6 for the
        // F-16, and -14 + 47*0.649 ≈ 16.5 for the F-2.
        float tipLeadingEdge = rootLeadingEdge + span * (float) Math.tan(sweepAngle * DEG);
        for (int side = -1; side <= 1; side += 2) {
            boolean left = side > 0;
            float inboard = 7.0f;
            // Extending the panel 7 units inboard moves its leading edge forward along the same
            // sweep (F-16: -10 - 7*0.839 ≈ -15.9). The chord passed below grows to match, so the
            // root trailing edge stays at rootLeadingEdge + rootChord (32 for both variants).
            float innerLeadingEdge = rootLeadingEdge - inboard * (float) Math.tan(sweepAngle * DEG);
            airframe.addOrReplaceChild(
                    left ? "left_wing_panel" : "right_wing_panel",
                    // Panel extends inboard under the fuselage, continuing the leading-edge sweep.
                    Loft.wing(new ObleNixModel.Boxes(seed + 20 + side).meshPart(left ? "left_wing_panel" : "right_wing_panel"), F22TextureRegion.SKIN, left,
                    15.0f - inboard, span + inboard, innerLeadingEdge,
                    rootLeadingEdge + rootChord - innerLeadingEdge, tipLeadingEdge, tipChord,
                    -1.6f, 0.0f, 2.2f, 2.5f, false).builder,
                    PartPose.ZERO);
            // The rail starts 6 ahead of the tip leading edge and is tipChord + 12 long, so it
            // overhangs the tip by 6 at each end. Its X of (15 + span + 0.5)*side is 55.5 for the
            // F-16.
            airframe.addOrReplaceChild(
                    left ? "left_tip_rail" : "right_tip_rail",
                    new ObleNixModel.Boxes(seed + 24 + side)
                            .add(F22TextureRegion.METAL, -0.75f, -0.75f, 0.0f, 1.5f, 1.5f, tipChord + 12.0f).builder,
                    PartPose.offset((15.0f + span + 0.5f) * side, -0.6f, tipLeadingEdge - 6.0f));
            float trailingEdge = rootLeadingEdge + rootChord;
            // The flap is 6 deep and offset 6 ahead of the trailing edge, so it ends on it. Its
            // box starts at 0 on the left and at -width on the right, so each side grows outboard
            // from X = ±16.
            airframe.addOrReplaceChild(
                    left ? "left_flap" : "right_flap",
                    new ObleNixModel.Boxes(seed + 26 + side)
                            .add(F22TextureRegion.SKIN, left ? 0.0f : -span * 0.62f,
                                    -0.9f, 0.0f, span * 0.62f, 1.8f, 6.0f).builder,
                    PartPose.offset(16 * side, -0.6f, trailingEdge - 6.0f));
            // The slat box hangs 3 ahead of the pivot at the root leading edge. The yaw of
            // -sweep*side swings it back along the swept edge on each side.
            airframe.addOrReplaceChild(
                    left ? "left_slat" : "right_slat",
                    new ObleNixModel.Boxes(seed + 28 + side)
                            .add(F22TextureRegion.SKIN, left ? 0.0f : -span * 1.18f,
                                    -0.8f, -3.0f, span * 1.18f, 1.6f, 3.0f).builder,
                    PartPose.offsetAndRotation(15 * side, -0.6f, rootLeadingEdge, 0.0f,
                            -sweepAngle * DEG * side, 0.0f));
        }
    }

    // ----- TAIL -----

    private static void tailSurfaces(PartDefinition airframe, int seed, boolean f2, float tail) {
        // Fin root station: 28.6 for the F-16 and 33 for the F-2.
        float root = tail - 46.0f;
        ObleNixModel.Boxes fin = Loft.fin(new ObleNixModel.Boxes(seed + 30), F22TextureRegion.SKIN,
                0.0f, -6.5f, f2 ? 31.0f : 30.0f, root, 36.0f,
                root + 30.0f, 9.0f, 2.0f, 3.0f);
        fin.add(F22TextureRegion.SKIN, -2.4f, -10.5f, tail - 14.0f, 4.8f, 4.0f, 12.0f);
        // The single centreline fin becomes "left_tail". The rudder is its child at root + 34, so
        // it inherits any pose given to the fin.
        PartDefinition finLeft = airframe.addOrReplaceChild("left_tail", fin.builder, PartPose.ZERO);
        finLeft.addOrReplaceChild(
                "left_rudder",
                new ObleNixModel.Boxes(seed + 31).add(F22TextureRegion.SKIN, -1.1f, -22.0f, 0.0f, 2.2f, 22.0f, 7.0f).builder,
                PartPose.offset(0.0f, -11.5f, root + 34.0f));
        for (int side = -1; side <= 1; side += 2) {
            boolean left = side > 0;
            // All-moving stabilators.
            airframe.addOrReplaceChild(
                    left ? "left_stabilator" : "right_stabilator",
                    Loft.wing(
                            new ObleNixModel.Boxes(seed + 34 + side).meshPart(left ? "left_stabilator" : "right_stabilator"), F22TextureRegion.SKIN, left,
                            0.0f, f2 ? 26.0f : 23.0f, -12.0f,
                            25.0f, 3.0f, 9.0f,
                            -1.0f, -10.0f, 2.0f, 4.0f, false).builder,
                            PartPose.offset(8 * side, 0.0f, tail - 12.0f));
        }
    }

    // ----- GEAR -----

    private static void gear(PartDefinition airframe, int seed, boolean f2) {
        ObleNixModel.Boxes nose = new ObleNixModel.Boxes(seed + 40);
        nose.add(F22TextureRegion.GEAR, -0.8f, 0.0f, -0.8f, 1.6f, 8.0f, 1.6f);
        nose.add(F22TextureRegion.GEAR, -1.2f, 2.0f, -1.2f, 2.4f, 1.5f, 2.4f);
        nose.add(F22TextureRegion.GEAR, -0.4f, 4.0f, -2.0f, 0.8f, 3.0f, 1.0f);
        F35LightningModel.wheel(nose, 0.0f, 8.5f, -0.8f, 3.0f, 2.2f);
        // The nose leg hangs from Y 12.6 at Z -30, inside the span of the front doors (-34..-24).
        airframe.addOrReplaceChild("front_gear", nose.builder, PartPose.offset(0.0f, 12.6f, -30.0f));
        for (int side = -1; side <= 1; side += 2) {
            boolean left = side > 0;
            ObleNixModel.Boxes mainGear = new ObleNixModel.Boxes(seed + 44 + side);
            mainGear.add(F22TextureRegion.GEAR, -1.0f, 0.0f, -1.0f, 2.0f, 11.0f, 2.0f);
            mainGear.add(F22TextureRegion.GEAR, -1.5f, 5.0f, 1.0f, 3.0f, 1.0f, 4.0f);
            mainGear.add(F22TextureRegion.GEAR, -0.5f, 2.0f, -3.0f, 1.0f, 7.0f, 1.0f);
            // The wheel's X offset has the same sign as `side`, so each main wheel sits outboard
            // of its leg.
            F35LightningModel.wheel(mainGear, left ? 1.0f : -1.0f, 14.0f, 0.0f, 4.2f, 3.0f);
            airframe.addOrReplaceChild(left ? "left_gear" : "right_gear", mainGear.builder, PartPose.offset(11 * side, 6.0f, 18.0f));
        }
        // Gear doors.
        PartDefinition doors = airframe.addOrReplaceChild("gear_doors", CubeListBuilder.create(), PartPose.ZERO);
        // The two front doors are mirrored: the left box covers X 0..2 and the right covers -2..0,
        // closing the 4-wide bay under the nose leg.
        doors.addOrReplaceChild("front_gear_door_left", new ObleNixModel.Boxes(seed + 50).add(F22TextureRegion.SKIN_UNDER, -2.0f, 0.0f, 0.0f, 2.0f, 0.6f, 10.0f).builder, PartPose.offset(2.0f, 12.6f, -34.0f));
        doors.addOrReplaceChild("front_gear_door_right", new ObleNixModel.Boxes(seed + 51).add(F22TextureRegion.SKIN_UNDER, 0.0f, 0.0f, 0.0f, 2.0f, 0.6f, 10.0f).builder, PartPose.offset(-2.0f, 12.6f, -34.0f));
        // The main doors cover X 6..12 and -12..-6, over Z 8..24, the same area as the dark bay
        // boxes in the body.
        doors.addOrReplaceChild("left_gear_door", new ObleNixModel.Boxes(seed + 52).add(F22TextureRegion.SKIN_UNDER, -6.0f, 0.0f, 0.0f, 6.0f, 0.6f, 16.0f).builder, PartPose.offset(12.0f, 5.6f, 8.0f));
        doors.addOrReplaceChild("right_gear_door", new ObleNixModel.Boxes(seed + 53).add(F22TextureRegion.SKIN_UNDER, 0.0f, 0.0f, 0.0f, 6.0f, 0.6f, 16.0f).builder, PartPose.offset(-12.0f, 5.6f, 8.0f));
    }

    // ----- CANOPY -----

    private static void canopy(PartDefinition root, int seed, boolean f2) {
        ObleNixModel.Boxes b = new ObleNixModel.Boxes(seed + 60);
        // The glass loft runs from -70 to -26, resampled every 2 units, with a flat underside.
        Loft.body(b, Loft.resample(2.0f,
                        Loft.s(-70.0f, 2.2f, -7.6f, -6.8f), Loft.s(-64.0f, 4.0f, -11.4f, -7.0f),
                        Loft.s(-58.0f, 5.0f, -14.8f, -7.0f), Loft.s(-50.0f, 5.4f, -17.2f, -7.0f),
                        Loft.s(-42.0f, 5.0f, -17.0f, -7.2f), Loft.s(-34.0f, 4.0f, -13.6f, -7.6f),
                        Loft.s(-26.0f, 3.0f, -10.6f, -8.4f)),
                Loft.ROUND, F22TextureRegion.GLASS, Loft.FLAT, F22TextureRegion.GLASS);
        PartDefinition canopy = root.addOrReplaceChild("canopy", b.builder, PartPose.ZERO);
        // The HUD pane is a child of the canopy, so it follows any canopy pose. It is 0.2 thick
        // and sits at Z -60.2, just behind the front console box at -62.
        canopy.addOrReplaceChild("hud_glass", new ObleNixModel.Boxes(seed + 61).add(F22TextureRegion.LIGHT, -1.5f, -12.5f, -60.2f, 3.0f, 2.5f, 0.2f).builder, PartPose.ZERO);
    }
}
