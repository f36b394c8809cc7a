/*
 * Builds the baked mesh layer for a twin-engine, twin-tail jet and exposes it through LAYER.
 * createLayer makes an empty "airframe" group under the root. body, cockpit, wings, tail and gear
 * add their named parts to that group, along with the stations and the two nozzle petal rings. The
 * canopy and the light set go directly on the root, so a pose applied to airframe does not carry
 * them. Each group of boxes is built by its own ObleNixModel.Boxes, which is given a distinct
 * integer.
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
 * Model composition data for the F-15E Strike Eagle: fuselage with twin engine
 * nacelles, wings with control surfaces, twin vertical tails with rudders,
 * stabilators, landing gear and the tandem canopy.
 */
public final class F15EagleModel {
    /**
     * The "main" layer of the f15e_strike_eagle model; renderers look up the baked part tree under
     * this location.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ObleNixMod.id("f15e_strike_eagle"), "main");
    /**
     * Degrees-to-radians factor, π/180.
     */
    private static final float D = 0.017453292F;

    private F15EagleModel() {
    }

    /**
     * Every helper attaches children by name with addOrReplaceChild. Reusing a name anywhere in
     * this build replaces the earlier part rather than adding a second one.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Empty cube list with a zero pose: a pure grouping node whose transform moves everything
        // below it together.
        PartDefinition airframe = root.addOrReplaceChild("airframe", CubeListBuilder.create(), PartPose.ZERO);
        body(airframe);
        cockpit(airframe);
        wings(airframe);
        tail(airframe);
        gear(airframe);
        AircraftParts.stations(airframe, AircraftType.F15E_STRIKE_EAGLE, 12000);
        // Petal ring centres (±12, 1, 118) match the nacelle offset s * 12 in body and the last
        // nozzle loft station at z 118.
        AircraftParts.nozzlePetals(airframe, "nozzle_ring_0", 12150, 12.0F, 1.0F, 118.0F, 4.2F, 10, 4.0F);
        AircraftParts.nozzlePetals(airframe, "nozzle_ring_1", 12170, -12.0F, 1.0F, 118.0F, 4.2F, 10, 4.0F);
        canopy(root);
        // The two trailing arrays repeat the nozzle centres (±12, 1, 118), so the lights line up
        // with the exhausts.
        AircraftParts.lights(root, 12100, 82.0F, -1.75F, 34.0F, -2.0F, 124.5F, -12.0F, -20.0F, 7.0F, -10.0F, 10.0F, -71.5F,
                new float[]{12.0F, 1.0F, 118.0F, 4.5F, 4.5F}, new float[]{-12.0F, 1.0F, 118.0F, 4.5F, 4.5F});
        // All UVs that the Boxes lay out must fit this 512 by 512 texture.
        return LayerDefinition.create(mesh, 512, 512);
    }

    private static void body(PartDefinition p) {
        ObleNixModel.Boxes b = new ObleNixModel.Boxes(12001);
        // Nose loft runs from z -124 to -48 and grows steadily through its stations, e.g. first
        // value 0.6 at the tip up to 8.0 at -48. It is resampled at 3.0 before being skinned with
        // separate upper and lower regions.
        Loft.body(b, Loft.resample(3.0F,
                Loft.s(-124.0F, 0.6F, -1.0F, 1.0F), Loft.s(-116.0F, 3.2F, -3.4F, 3.4F),
                Loft.s(-104.0F, 5.2F, -5.4F, 5.2F), Loft.s(-90.0F, 6.4F, -6.4F, 6.4F),
                Loft.s(-76.0F, 7.4F, -7.4F, 7.0F), Loft.s(-60.0F, 7.8F, -8.0F, 7.2F),
                Loft.s(-48.0F, 8.0F, -8.0F, 7.0F)), Loft.ROUND, F22TextureRegion.SKIN,
                Loft.ROUND, F22TextureRegion.SKIN_UNDER);
        b.add(F22TextureRegion.GLASS, -18.0F, 8.0F, -50.0F, 3.0F, 3.0F, 3.0F);

        // Centre box spans z -48 to 2 (-48 + 50), starting exactly where the nose loft ends.
        b.add(F22TextureRegion.SKIN, -8.0F, -8.0F, -48.0F, 16.0F, 15.0F, 50.0F);
        b.add(F22TextureRegion.SKIN, -6.0F, -11.0F, -16.0F, 12.0F, 3.0F, 30.0F);
        b.add(F22TextureRegion.SKIN, -4.0F, -10.0F, 8.0F, 8.0F, 2.0F, 40.0F);
        b.add(F22TextureRegion.SKIN, -6.0F, -7.0F, 2.0F, 12.0F, 4.0F, 40.0F);

        for (int s = -1; s <= 1; s += 2) {
            Loft.wing(b, F22TextureRegion.SKIN, s > 0, 7.0F, 21.0F,
                    -30.0F, 76.0F, -12.0F, 58.0F, -1.0F, 0.0F, 2.0F, 3.0F, false);
            b.add(F22TextureRegion.SKIN_UNDER, s > 0 ? 8.0F : -20.0F, -6.0F, -56.0F, 12.0F, 14.0F, 66.0F);
            b.add(F22TextureRegion.DARK, s > 0 ? 9.0F : -19.0F, -5.0F, -56.5F, 10.0F, 12.0F, 1.0F);
            b.add(F22TextureRegion.SKIN, s > 0 ? 7.5F : -20.5F, -7.0F, -60.0F, 13.0F, 1.0F, 6.0F);
            b.add(F22TextureRegion.SKIN, s > 0 ? 18.0F : -26.0F, -7.0F, -20.0F, 8.0F, 7.0F, 62.0F);
            // engine nacelle alongside the fuselage
            Loft.body(b, s * 12.0F, Loft.resample(4.0F,
                    Loft.s(10.0F, 6.5F, -4.0F, 9.0F), Loft.s(60.0F, 6.5F, -5.4F, 7.6F),
                    Loft.s(90.0F, 6.0F, -5.6F, 6.4F), Loft.s(108.0F, 5.0F, -4.6F, 5.6F)),
                    Loft.SQUARE, F22TextureRegion.SKIN, Loft.ROUND, F22TextureRegion.SKIN_UNDER);
            // round engine nozzle
            Loft.body(b, s * 12.0F, Loft.resample(2.0F,
                    Loft.s(106.0F, 5.0F, -4.0F, 6.0F), Loft.s(114.0F, 4.6F, -3.6F, 5.6F),
                    Loft.s(118.0F, 4.4F, -3.4F, 5.4F)), Loft.ROUND, F22TextureRegion.METAL,
                    Loft.ROUND, F22TextureRegion.METAL);
            // Dark plate spans x 8.5..15.5, centred on the nacelle at 12, and sits at z
            // 117.6..118.1, closing the nozzle loft end at 118.
            b.add(F22TextureRegion.DARK, s > 0 ? 8.5F : -15.5F, -2.5F, 117.6F, 7.0F, 7.0F, 0.5F);
            b.add(F22TextureRegion.SKIN, s > 0 ? 19.0F : -24.0F, -3.0F, 56.0F, 5.0F, 5.0F, 56.0F);
            // Metal rod centred at x ±79 (78.25 + 0.75), running z 26..46.
            b.add(F22TextureRegion.METAL, s > 0 ? 78.25F : -79.75F, -0.75F, 26.0F, 1.5F, 1.5F, 20.0F);
            b.add(F22TextureRegion.SKIN_UNDER, s > 0 ? 65.0F : -67.0F, 1.0F, 20.0F, 2.0F, 3.0F, 12.0F);
            b.add(F22TextureRegion.SKIN_UNDER, s > 0 ? 45.0F : -47.0F, 1.0F, 4.0F, 2.0F, 3.5F, 16.0F);
            b.add(F22TextureRegion.SKIN_UNDER, s > 0 ? 21.0F : -23.0F, 8.0F, -14.0F, 2.0F, 1.5F, 30.0F);
            // Dark rectangle x 22..30, z 14..32 marks the main gear bay that left_gear_door and
            // right_gear_door cover.
            b.add(F22TextureRegion.DARK, s > 0 ? 22.0F : -30.0F, 1.1F, 14.0F, 8.0F, 0.5F, 18.0F);
        }

        // Spine chain: z 42..110, then 110..124, capped by the dark plate at 124..125.
        b.add(F22TextureRegion.SKIN, -4.0F, -5.0F, 42.0F, 8.0F, 7.0F, 68.0F);
        b.add(F22TextureRegion.SKIN, -3.0F, -4.0F, 110.0F, 6.0F, 5.0F, 14.0F);
        b.add(F22TextureRegion.DARK, -2.0F, -3.0F, 124.0F, 4.0F, 3.0F, 1.0F);
        b.add(F22TextureRegion.DARK, -16.0F, -1.5F, -37.0F, 2.0F, 1.0F, 4.0F);
        // Nose gear well, x -2.5..2.5 and z -80..-66, matching the two front gear doors exactly.
        b.add(F22TextureRegion.DARK, -2.5F, 7.6F, -80.0F, 5.0F, 0.5F, 14.0F);
        p.addOrReplaceChild("body", b.builder, PartPose.ZERO);
    }

    private static void cockpit(PartDefinition p) {
        ObleNixModel.Boxes b = new ObleNixModel.Boxes(12002);
        // tandem cockpit: floor, consoles and two seats
        b.add(F22TextureRegion.DARK, -5.0F, -7.5F, -78.0F, 10.0F, 1.0F, 30.0F);
        b.add(F22TextureRegion.CONSOLE, -5.5F, -11.5F, -76.0F, 11.0F, 4.0F, 3.0F);
        b.add(F22TextureRegion.DARK, -2.5F, -9.5F, -60.0F, 5.0F, 2.0F, 6.0F);
        b.add(F22TextureRegion.DARK, -2.5f, -15.0f, -54.0f, 5.0f, 5.5f, 2.0f);
        // Headrest block overlapping the front seat only; the rear seat at z -34 has none.
        b.add(F22TextureRegion.DARK, -2.0f, -16.4f, -54.3f, 4.0f, 1.4f, 2.4f);
        b.add(F22TextureRegion.DARK, -2.5f, -15.0f, -34.0f, 5.0f, 5.5f, 2.0f);
        b.add(F22TextureRegion.CONSOLE, -4.5F, -11.5F, -46.0F, 9.0F, 3.0F, 2.0F);
        // Side sills at x -6..-5 and 5..6, each running z -82..-46.
        b.add(F22TextureRegion.SKIN, -6.0F, -7.5F, -82.0F, 1.0F, 1.0F, 36.0F);
        b.add(F22TextureRegion.SKIN, 5.0F, -7.5F, -82.0F, 1.0F, 1.0F, 36.0F);
        p.addOrReplaceChild("cockpit", b.builder, PartPose.ZERO);
    }

    private static void wings(PartDefinition p) {
        ObleNixModel.Boxes rw = new ObleNixModel.Boxes(12010);
        // Both panels use identical numbers. The boolean picks the side, so mirroring is done
        // inside Loft.wing, not by negated arguments.
        p.addOrReplaceChild("left_wing_panel", Loft.wing(rw.meshPart("left_wing_panel"),
                F22TextureRegion.SKIN, true, 28.0F, 52.0F, -6.0F, 56.0F, 40.0F, 18.0F,
                -1.0F, 0.0F, 2.6F, 3.0F, false).builder, PartPose.ZERO);
        p.addOrReplaceChild("right_wing_panel", Loft.wing(new ObleNixModel.Boxes(12011)
                .meshPart("right_wing_panel"), F22TextureRegion.SKIN, false, 28.0F, 52.0F, -6.0F, 56.0F, 40.0F, 18.0F,
                -1.0F, 0.0F, 2.6F, 3.0F, false).builder, PartPose.ZERO);
        ObleNixModel.Boxes squadron = new ObleNixModel.Boxes(12018);
        squadron.decal(0, 0, 54.0F, -1.1F, 22.0F, 16, 0, 16);
        squadron.decal(1, 1, -70.0F, 1.65F, 22.0F, 16, 0, 16);
        p.addOrReplaceChild("markings", squadron.builder, PartPose.ZERO);

        // Each control surface has its pivot on its leading edge, with the box extending outboard
        // and aft. Rotating about x then deflects the trailing edge. The left flap covers x
        // 28..58, and the aileron starts at 58.
        p.addOrReplaceChild("left_flap", new ObleNixModel.Boxes(12012)
                .add(F22TextureRegion.SKIN, 0.0F, -1.0F, 0.0F, 30.0F, 2.0F, 7.0F).builder, PartPose.offset(28.0F, 0.0F, 44.0F));
        p.addOrReplaceChild("right_flap", new ObleNixModel.Boxes(12013)
                .add(F22TextureRegion.SKIN, -30.0F, -1.0F, 0.0F, 30.0F, 2.0F, 7.0F).builder, PartPose.offset(-28.0F, 0.0F, 44.0F));
        p.addOrReplaceChild("left_aileron", new ObleNixModel.Boxes(12014)
                .add(F22TextureRegion.SKIN, 0.0F, -1.0F, 0.0F, 22.0F, 2.0F, 6.0F).builder, PartPose.offset(58.0F, 0.0F, 45.0F));
        p.addOrReplaceChild("right_aileron", new ObleNixModel.Boxes(12015)
                .add(F22TextureRegion.SKIN, -22.0F, -1.0F, 0.0F, 22.0F, 2.0F, 6.0F).builder, PartPose.offset(-58.0F, 0.0F, 45.0F));
        // 42 degrees in radians (42 * D). The slats take opposite y rotations and extend ahead of
        // the pivot (z -3..0), so each follows its swept leading edge.
        float slatSweep = 0.7330383F;
        p.addOrReplaceChild("left_slat", new ObleNixModel.Boxes(12016)
                .add(F22TextureRegion.SKIN, 0.0F, -0.8F, -3.0F, 70.0F, 1.6F, 3.0F).builder, PartPose.offsetAndRotation(28.0F, 0.0F, -10.0F, 0.0F, -slatSweep, 0.0F));
        p.addOrReplaceChild("right_slat", new ObleNixModel.Boxes(12017)
                .add(F22TextureRegion.SKIN, -70.0F, -0.8F, -3.0F, 70.0F, 1.6F, 3.0F).builder, PartPose.offsetAndRotation(-28.0F, 0.0F, -10.0F, 0.0F, slatSweep, 0.0F));
    }

    private static void tail(PartDefinition p) {
        for (int s = -1; s <= 1; s += 2) {
            // twin vertical fin with its rudder
            Loft.beginPose(21.5F * s, -3.0F, 60.0F, 0.0F, 0.0F, 0.0F * s);
            ObleNixModel.Boxes tailShape =
                    Loft.fin(new ObleNixModel.Boxes(1020 + s), F22TextureRegion.SKIN,
                            0.0F, 0.0F, 42.0F, 0.0F, 46.0F, 30.0F, 13.0F, 2.0F, 3.0F);
            Loft.endPose();
            // The decal goes on the outboard face of each fin: x +1.1 on the s > 0 fin, -1.15 on
            // the other.
            tailShape.decal(3, s > 0 ? 2 : 3, s > 0 ? 1.1F : -1.15F, -26.0F, 22.0F, 0, 10, 10);
            PartDefinition fin = p.addOrReplaceChild(s > 0 ? "left_tail" : "right_tail",
                    tailShape.builder, PartPose.offsetAndRotation(21.5F * s, -3.0F, 60.0F, 0.0F, 0.0F, 0.0F * s));
            // Child of the fin, so it inherits the fin pose. Its box rises 34 from the pivot and
            // runs 7 aft of it, hinging on its front edge.
            fin.addOrReplaceChild(s > 0 ? "left_rudder" : "right_rudder", new ObleNixModel.Boxes(1030 + s)
                    .add(F22TextureRegion.SKIN, -1.1F, -34.0F, 0.0F, 2.2F, 34.0F, 7.0F).builder, PartPose.offset(0.0F, -6.0F, 38.0F));
        }
        // Stabilators hang from airframe directly at x ±24, z 100, not from the fins.
        p.addOrReplaceChild("left_stabilator", Loft.wing(new ObleNixModel.Boxes(12040).meshPart("left_stabilator"),
                F22TextureRegion.SKIN, true, 0.0F, 30.0F, -14.0F, 30.0F, 0.0F, 15.0F,
                -1.0F, 0.0F, 2.0F, 3.0F, false).builder, PartPose.offset(24.0F, -1.0F, 100.0F));
        p.addOrReplaceChild("right_stabilator", Loft.wing(new ObleNixModel.Boxes(12041).meshPart("right_stabilator"),
                F22TextureRegion.SKIN, false, 0.0F, 30.0F, -14.0F, 30.0F, 0.0F, 15.0F,
                -1.0F, 0.0F, 2.0F, 3.0F, false).builder, PartPose.offset(-24.0F, -1.0F, 100.0F));
    }

    private static void gear(PartDefinition p) {
        ObleNixModel.Boxes nose = new ObleNixModel.Boxes(12070);
        // Strut top sits at the part pivot (0, 8, -74), so a rotation swings the whole leg. The
        // tire hangs below it at y 12..19.
        nose.add(F22TextureRegion.GEAR, -1.0F, 0.0F, -1.0F, 2.0F, 12.0F, 2.0F);
        nose.add(F22TextureRegion.GEAR, -2.0F, 10.5F, -4.5F, 4.0F, 1.0F, 9.0F);
        nose.add(F22TextureRegion.TIRE, -1.5F, 12.0F, -3.5F, 3.0F, 7.0F, 7.0F);
        p.addOrReplaceChild("front_gear", nose.builder, PartPose.offset(0.0F, 8.0F, -74.0F));
        for (int s = -1; s <= 1; s += 2) {
            ObleNixModel.Boxes main = new ObleNixModel.Boxes(1080 + s);
            main.add(F22TextureRegion.GEAR, -1.0F, 0.0F, -1.0F, 2.0F, 20.0F, 2.0F);
            main.add(F22TextureRegion.GEAR, -1.5F, 10.0F, -5.0F, 3.0F, 1.0F, 5.0F);
            main.add(F22TextureRegion.TIRE, -2.5F, 19.0F, -4.5F, 5.0F, 7.0F, 9.0F);
            // 26 * s is an int product, widened to float for the offset. The main strut is 20 tall
            // with its tire at y 19..26.
            p.addOrReplaceChild(s > 0 ? "left_gear" : "right_gear", main.builder, PartPose.offset(26 * s, 1.0F, 22.0F));
        }
        // Empty group so that all doors can be found and posed under one node.
        PartDefinition doors = p.addOrReplaceChild("gear_doors", CubeListBuilder.create(), PartPose.ZERO);
        // The boxes reach inward from pivots at x ±2.5. Unrotated, the two doors meet at the
        // centreline and each hinges on its outer edge.
        doors.addOrReplaceChild("front_gear_door_left", new ObleNixModel.Boxes(12090)
                .add(F22TextureRegion.SKIN_UNDER, -2.5F, 0.0F, 0.0F, 2.5F, 1.0F, 14.0F).builder, PartPose.offset(2.5F, 7.6F, -80.0F));
        doors.addOrReplaceChild("front_gear_door_right", new ObleNixModel.Boxes(12091)
                .add(F22TextureRegion.SKIN_UNDER, 0.0F, 0.0F, 0.0F, 2.5F, 1.0F, 14.0F).builder, PartPose.offset(-2.5F, 7.6F, -80.0F));
        doors.addOrReplaceChild("left_gear_door", new ObleNixModel.Boxes(12092)
                .add(F22TextureRegion.SKIN_UNDER, -8.0F, 0.0F, 0.0F, 8.0F, 1.0F, 18.0F).builder, PartPose.offset(30.0F, 1.2F, 14.0F));
        doors.addOrReplaceChild("right_gear_door", new ObleNixModel.Boxes(12093)
                .add(F22TextureRegion.SKIN_UNDER, 0.0F, 0.0F, 0.0F, 8.0F, 1.0F, 18.0F).builder, PartPose.offset(-30.0F, 1.2F, 14.0F));
    }

    /**
     * Attached to the root, so airframe poses do not move the canopy or its HUD child.
     */
    private static void canopy(PartDefinition root) {
        ObleNixModel.Boxes glass = new ObleNixModel.Boxes(12120);
        // Canopy loft from z -86 to -16 over both seats. Its lower surface is FLAT and
        // glass-textured, unlike the round underside of the nose.
        Loft.body(glass, Loft.resample(2.0F,
                Loft.s(-86.0F, 2.6F, -8.0F, -7.4F), Loft.s(-78.0F, 4.6F, -12.6F, -7.4F),
                Loft.s(-68.0F, 5.6F, -16.8F, -7.4F), Loft.s(-56.0F, 5.6F, -17.6F, -7.6F),
                Loft.s(-44.0F, 5.6F, -17.6F, -7.8F), Loft.s(-34.0F, 5.4F, -17.0F, -8.0F),
                Loft.s(-24.0F, 4.2F, -13.8F, -8.2F), Loft.s(-16.0F, 2.8F, -11.0F, -8.4F)), Loft.ROUND,
                F22TextureRegion.GLASS, Loft.FLAT, F22TextureRegion.GLASS);
        // Thin frame bar across x -4.8..4.8 at z -78.6.
        glass.add(F22TextureRegion.SKIN, -4.8F, -13.2F, -78.6F, 9.6F, 1.0F, 1.0F);
        PartDefinition canopy = root.addOrReplaceChild("canopy", glass.builder, PartPose.ZERO);
        // Child of the canopy, so it follows any canopy pose. It sits at z -74.2, ahead of the
        // front seat.
        canopy.addOrReplaceChild("hud_glass", new ObleNixModel.Boxes(12121)
                .add(F22TextureRegion.LIGHT, -2.0F, -15.5F, -74.2F, 4.0F, 3.0F, 0.2F).builder, PartPose.ZERO);
    }
}
