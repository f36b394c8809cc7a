/*
 * Assembles the tanker's model layer in one static factory and keeps no per-instance state. The
 * fuselage is stitched from several lofts that meet at shared z stations, plus boxes that close
 * off the cockpit area. A side loop mirrors the wings, flaps, stabilators and two engine pods per
 * wing, and the pods are placed by trigonometry so they follow the swept wing. Most named parts
 * hang from an empty airframe part, the canopy and lights attach to the root, and the boom is a
 * rotated parent with a child tube.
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
 * KC-135 tanker model layer: swept wing, four podded engines and a
 * refueling boom under the tail.
 */
public final class Kc135Model {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ObleNixMod.id("kc135_tanker"), "main");

    private Kc135Model() {}

    private static final float DEG = 0.017453292f;
    /**
     * R is the constant value in the main fuselage loft's sections from -182 to 120.
     */
    private static final float R = 20f; // fuselage radius

    /**
     * Every call builds and returns a new definition; nothing is cached.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        PartDefinition airframe = root.addOrReplaceChild("airframe",
                CubeListBuilder.create(), PartPose.ZERO);

        ObleNixModel.Boxes b = new ObleNixModel.Boxes(9501);
        // fuselage: nose section
        Loft.body(b, Loft.resample(4f,
                Loft.s(-232, 1, -2, 6), Loft.s(-226, 10, -10, 14), Loft.s(-216, 16, -14, 18),
                Loft.s(-206, 19, -16, 20)),
                Loft.ROUND, F22TextureRegion.SKIN, Loft.ROUND, F22TextureRegion.SKIN_UNDER);
        // This segment spans -206 to -182, exactly from the nose loft's last section to the main
        // loft's first, so the three lofts meet end to end; it uses the flat profile on its first
        // face.
        Loft.body(b, Loft.resample(4f,
                Loft.s(-206, 19, 2, 20), Loft.s(-182, 20, 2, 20)),
                Loft.FLAT, F22TextureRegion.SKIN_UNDER, Loft.ROUND, F22TextureRegion.SKIN_UNDER);
        // cockpit side walls and roof
        for (int side = -1; side <= 1; side += 2) {
            // The walls cover the same z stretch, -206..-182; side 1 gives x 17.5..19.5 and side
            // -1 gives -19.5..-17.5, each over y -8..2.
            b.add(F22TextureRegion.SKIN, side > 0 ? 17.5f : -19.5f, -8, -206, 2, 10, 24);
        }
        // The roof plate covers y -20..-18 over z -196..-182, leaving y -18..-8 between it and the
        // walls for the canopy glass added later.
        b.add(F22TextureRegion.SKIN, -16, -20, -196, 32, 2, 14);
        Loft.body(b, Loft.resample(8f,
                Loft.s(-182, R, -20, 20), Loft.s(120, R, -20, 20), Loft.s(180, 15, -20, 12),
                Loft.s(222, 8, -18, 8), Loft.s(232, 3, -14, 4)),
                Loft.ROUND, F22TextureRegion.SKIN, Loft.ROUND, F22TextureRegion.SKIN_UNDER);
        Loft.body(b, Loft.resample(8f,
                Loft.s(-50, 22, 4, 24), Loft.s(40, 22, 4, 24), Loft.s(70, 16, 6, 22)),
                Loft.FLAT, F22TextureRegion.SKIN_UNDER, Loft.ROUND, F22TextureRegion.SKIN_UNDER);
        b.add(F22TextureRegion.GLASS, -3, 9, 200, 6, 1, 6); // glass panel under the tail
        airframe.addOrReplaceChild("body", b.builder, PartPose.ZERO);

        // wings: 35deg swept
        for (int side = -1; side <= 1; side += 2) {
            boolean left = side > 0;
            // Adding side yields distinct Boxes numbers: 9509 for the right panel and 9511 for the
            // left.
            ObleNixModel.Boxes w = new ObleNixModel.Boxes(9510 + side)
                    .meshPart(left ? "left_wing_panel" : "right_wing_panel");
            Loft.wing(w, F22TextureRegion.SKIN, left, 18, 205, -40, 90, 103, 28,
                    8, 7, 4, 8, false);
            airframe.addOrReplaceChild(left ? "left_wing_panel" : "right_wing_panel", w.builder, PartPose.ZERO);

            // flaps
            ObleNixModel.Boxes flap = new ObleNixModel.Boxes(9514 + side);
            // Each flap grows outward from its pivot at x ±22: the left covers 22..102 and the
            // right -102..-22.
            flap.add(F22TextureRegion.SKIN, left ? 0 : -80, -1, 0, 80, 2, 14);
            airframe.addOrReplaceChild(left ? "left_flap" : "right_flap", flap.builder,
                    PartPose.offset(22 * side, 7, 46));

            // two podded engines per wing
            for (float x : new float[]{70, 140}) {
                // k is an angle in radians; tan(k) ≈ 0.700 is the z shift aft per unit of outward
                // x used for the pods.
                double k = 0.6108652334660292;
                // le is the pods' reference z, starting at -40 at x = 18: x 70 gives -40 + 52 ×
                // 0.700 ≈ -3.6, and x 140 gives -40 + 122 × 0.700 ≈ 45.4, so the outer pod sits
                // farther aft; every section and box of the pod is placed relative to le.
                float le = -40 + (x - 18) * (float) Math.tan(k);
                // The number depends on both x and side: 9589 and 9591 for the inner pair, 9659
                // and 9661 for the outer pair.
                ObleNixModel.Boxes pod = new ObleNixModel.Boxes(9520 + (int) x + side);
                Loft.body(pod, side * x, Loft.resample(6f,
                        Loft.s(le - 40, 8, 10, 26), Loft.s(le - 30, 9, 9, 27),
                        Loft.s(le + 10, 8, 10, 26), Loft.s(le + 22, 5, 13, 23)),
                        Loft.ROUND, F22TextureRegion.SKIN, Loft.ROUND, F22TextureRegion.SKIN);
                // A 13 by 13 dark face is centered on the pod's x and sits 0.4 ahead of its first
                // section at le - 40.
                pod.add(F22TextureRegion.DARK, side * x - 6.5f, 11.5f, le - 40.4f, 13, 13, 0.5f);
                // wingTop drops by tan(0.1222…) ≈ 0.1228 per unit of x beyond 18: x 70 gives 8 -
                // 6.4 ≈ 1.6, and x 140 gives 8 - 15.0 ≈ -7.0.
                float wingTop = 8 - (x - 18) * (float) Math.tan(0.12217304669320583);
                // The pylon always reaches from wingTop to y = 11 (height 11 - wingTop), so it is
                // about 9.4 tall for the inner pod and about 18 for the outer pod, 30 long from le
                // - 20.
                pod.add(F22TextureRegion.SKIN, side * x - 1, wingTop, le - 20, 2, 11 - wingTop, 30);
                airframe.addOrReplaceChild((left ? "left_engine_" : "right_engine_") + (int) x,
                        pod.builder, PartPose.ZERO);
            }

            ObleNixModel.Boxes hs = new ObleNixModel.Boxes(9530 + side)
                    .meshPart(left ? "left_stabilator" : "right_stabilator");
            Loft.wing(hs, F22TextureRegion.SKIN, left, 8, 82, 0, 50, 55, 20,
                    0, 7, 2.6f, 6, false);
            airframe.addOrReplaceChild(left ? "left_stabilator" : "right_stabilator", hs.builder,
                    PartPose.offset(0, -4, 175));
        }

        // vertical tail
        ObleNixModel.Boxes fin = new ObleNixModel.Boxes(9540);
        Loft.fin(fin, F22TextureRegion.SKIN, 0, -18, 92, 150, 72, 214, 30, 3, 4);
        // The fin is registered as left_tail with the rudder as its child, so the rudder follows
        // any pose set on the fin; with the fin's zero pose, the rudder offset (0, -30, 228) is
        // effectively model space.
        PartDefinition left = airframe.addOrReplaceChild("left_tail", fin.builder, PartPose.ZERO);
        ObleNixModel.Boxes rudder = new ObleNixModel.Boxes(9541);
        rudder.add(F22TextureRegion.SKIN, -1.4f, -60, 0, 2.8f, 60, 12);
        left.addOrReplaceChild("left_rudder", rudder.builder, PartPose.offset(0, -30, 228));

        // refueling boom under the tail, angled down 30 degrees
        ObleNixModel.Boxes boom = new ObleNixModel.Boxes(9550);
        boom.add(F22TextureRegion.SKIN_UNDER, -2, -2, 0, 4, 4, 96);
        for (int s = -1; s <= 1; s += 2) {
            // The two fins mirror across the boom: s 1 covers x 2..14 and s -1 covers -14..-2,
            // both at z 70..80.
            boom.add(F22TextureRegion.SKIN_UNDER, s > 0 ? 2f : -14f, -1, 70, 12, 1, 10);
        }
        // The boom part pivots at (0, 12, 214) with an X rotation, and its boxes and the boom_tube
        // child inherit that rotation, so they stay aligned along the tilted axis.
        PartDefinition tube = airframe.addOrReplaceChild("refuel_boom", boom.builder,
                PartPose.offsetAndRotation(0, 12, 214, -0.5235988f, 0, 0));
        // The metal tube spans local z 60..100, so it overlaps the 0..96 boom and extends 4 past
        // its end.
        tube.addOrReplaceChild("boom_tube", new ObleNixModel.Boxes(9551)
                .add(F22TextureRegion.METAL, -1.2f, -1.2f, 60, 2.4f, 2.4f, 40).builder, PartPose.ZERO);

        // cockpit: floor, console and crew seats
        ObleNixModel.Boxes c = new ObleNixModel.Boxes(9560);
        c.add(F22TextureRegion.DARK, -12, 2, -204, 24, 1, 20);
        c.add(F22TextureRegion.CONSOLE, -14, -6, -205, 28, 5, 2);
        for (int s = -1; s <= 1; s += 2) {
            // Seat bases are centered at x ±7 (s × 7 - 3 with width 6) over z -192..-186; the
            // backs start at z -187, overlapping the rear of the base.
            c.add(F22TextureRegion.DARK, s * 7f - 3, -2, -192, 6, 4, 6);
            c.add(F22TextureRegion.DARK, s * 7f - 3, -12, -187, 6, 10, 1.6f);
        }
        airframe.addOrReplaceChild("cockpit", c.builder, PartPose.ZERO);

        // gear: nose single, mains two wheels each
        ObleNixModel.Boxes fgear = new ObleNixModel.Boxes(9570);
        fgear.add(F22TextureRegion.GEAR, -1.2f, 0, -1.2f, 2.4f, 14, 2.4f);
        F35LightningModel.wheel(fgear, 0, 14, 0, 4, 3);
        airframe.addOrReplaceChild("front_gear", fgear.builder, PartPose.offset(0, 18, -180));

        for (int side = -1; side <= 1; side += 2) {
            ObleNixModel.Boxes g = new ObleNixModel.Boxes(9572 + side);
            g.add(F22TextureRegion.GEAR, -1.6f, 0, -1.6f, 3.2f, 14, 3.2f);
            for (float az : new float[]{-4f, 5f}) {
                // Each main strut carries two wheels at local z -4 and 5, shifted 2.5 in the same
                // direction as the strut's ±26 offset.
                F35LightningModel.wheel(g, side * 2.5f, 14, az, 5, 4);
            }
            airframe.addOrReplaceChild(side > 0 ? "left_gear" : "right_gear", g.builder,
                    PartPose.offset(26 * side, 18, 10));
        }

        ObleNixModel.Boxes cp = new ObleNixModel.Boxes(9580);
        cp.add(F22TextureRegion.GLASS, -16, -18, -206.5f, 32, 10, 1);
        for (int s = -1; s <= 1; s += 2) {
            // The side panes sit at x 18..19 and -19..-18 inside the wall thickness, over y
            // -18..-8, directly above the walls and below the roof.
            cp.add(F22TextureRegion.GLASS, s > 0 ? 18f : -19f, -18, -206, 1, 10, 22);
        }
        // Hanging the canopy from root keeps it out of airframe poses.
        root.addOrReplaceChild("canopy", cp.builder, PartPose.ZERO);

        AircraftParts.lights(root, 9590, 223, 8, 105, -92, 214, -21, -40, 20, 0, 21, -150);

        // Bakes the mesh against a 512 by 512 texture.
        return LayerDefinition.create(mesh, 512, 512);
    }
}
