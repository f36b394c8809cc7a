/*
 * Builds the baked geometry for a helicopter model through one static factory. Most geometry is
 * collected in Boxes accumulators, filled by Loft helpers and direct box calls, and attached as
 * named children of an empty "airframe" part. The canopy and lights hang from the mesh root
 * instead. The turret, stabiliser, rotors, blades and gear are separate children with their own
 * offsets and rotations, so each can be posed on its own.
 */
package com.oblenix.client.model;

import com.oblenix.ObleNixMod;
import com.oblenix.aircraft.AircraftType;
import com.oblenix.client.model.ObleNixModel.Boxes;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * AH-64 Apache model with a four-bladed main rotor and a four-bladed tail
 * rotor. Rotors and control surfaces are separate named parts.
 */
public final class ApacheModel {
    /**
     * Location that pairs the mod's "ah64_apache" id with the "main" layer name; createLayer
     * supplies the geometry for it.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(ObleNixMod.id("ah64_apache"), "main");

    /**
     * Degrees-to-radians factor, because PartPose rotations are in radians; for example, 90f * DEG
     * is about 1.571.
     */
    private static final float DEG = (float) (Math.PI / 180.0);

    private ApacheModel() {
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // An empty grouping part with a zero pose; every child added under it moves with it when
        // it is transformed.
        PartDefinition airframe = root.addOrReplaceChild("airframe", CubeListBuilder.create(), PartPose.ZERO);

        // Slender fuselage.
        Boxes b = new Boxes(9701);
        // The ten sections are given in increasing order of their first argument, from -84 to 118.
        // The fuselage pairs ROUND with SKIN and SQUARE with SKIN_UNDER, unlike the fairings,
        // which use ROUND and SKIN twice.
        Loft.body(b, Loft.resample(3, Loft.s(-84, 2.0f, -2.0f, 4.0f), Loft.s(-76, 5.0f, -5.0f, 7.0f),
                Loft.s(-60, 6.0f, -7.0f, 9.0f), Loft.s(-40, 6.5f, -9.0f, 10.0f), Loft.s(-20, 8.0f, -12.0f, 10.0f),
                Loft.s(10, 9.0f, -14.0f, 10.0f), Loft.s(30, 7.0f, -12.0f, 7.0f), Loft.s(50, 3.6f, -8.0f, 1.0f),
                Loft.s(100, 2.6f, -7.0f, -1.0f), Loft.s(118, 2.4f, -9.0f, -2.0f)),
                Loft.ROUND, F22TextureRegion.SKIN, Loft.SQUARE, F22TextureRegion.SKIN_UNDER);
        // Side fairings with a dark front face.
        for (int side = -1; side <= 1; side += 2) {
            // side takes only -1 and +1, so the fairings sit at x 11 and -11.
            Loft.body(b, side * 11f, Loft.resample(3, Loft.s(-14, 2.5f, -15.0f, -9.0f),
                            Loft.s(-8, 4.0f, -17.0f, -8.0f), Loft.s(16, 4.0f, -17.0f, -8.0f),
                            Loft.s(28, 3.0f, -15.0f, -10.0f)),
                    Loft.ROUND, F22TextureRegion.SKIN, Loft.ROUND, F22TextureRegion.SKIN);
            // The 4-wide face starts at 9 for side +1 and at -13 for side -1, covering 9..13 and
            // -13..-9, which centres it on 11 and -11.
            b.add(F22TextureRegion.DARK, side > 0 ? 9f : -13f, -16, -14.6f, 4, 5f, 0.5f);
        }
        // Dorsal block under the main rotor.
        b.add(F22TextureRegion.SKIN, -3, -22, -2, 6, 8, 8);
        // Nose fairing.
        Loft.body(b, Loft.resample(1.5f, Loft.s(-92, 1.5f, -3.0f, 3.0f), Loft.s(-88, 3.6f, -4.0f, 4.0f),
                Loft.s(-82, 3.4f, -4.0f, 4.0f)), Loft.ROUND, F22TextureRegion.DARK, Loft.ROUND, F22TextureRegion.DARK);
        // One part holds everything added to b: the fuselage, both fairings, the dorsal block and
        // the nose fairing.
        airframe.addOrReplaceChild("body", b.builder, PartPose.ZERO);

        // Stub wings.
        Boxes w = new Boxes(9710);
        for (int side = -1; side <= 1; side += 2) {
            // Both sides build into the same accumulator w; the boolean side > 0 selects the
            // mirror side.
            Loft.wing(w, F22TextureRegion.SKIN, side > 0, 8, 34, -10, 16, -8, 12, 2.0f, 6.0f, 1.6f, 3.0f, false);
            // Pod under the wing.
            Loft.body(w, side * 26f, Loft.resample(3, Loft.s(-14, 3.0f, 5.0f, 11.0f),
                    Loft.s(-10, 3.4f, 4.6f, 11.4f), Loft.s(8, 3.4f, 4.6f, 11.4f)),
                    Loft.ROUND, F22TextureRegion.SKIN_UNDER, Loft.ROUND, F22TextureRegion.SKIN_UNDER);
            // Pod front face and outer rail.
            w.add(F22TextureRegion.DARK, side * 26f - 2.5f, 5.5f, -14.6f, 5, 5, 0.5f);
            // The rail starts at 38*side - 1 and is 2 wide, spanning 37..39 or -39..-37. The pod
            // face is handled the same way, with -2.5 and a width of 5, which centres it on ±26.
            w.add(F22TextureRegion.METAL, side * 38f - 1, 4, -8, 2, 2, 14);
        }
        airframe.addOrReplaceChild("stub_wings", w.builder, PartPose.ZERO);

        // Chin turret with gun barrel.
        PartDefinition turret = airframe.addOrReplaceChild("gun_turret",
                new Boxes(9720).add(F22TextureRegion.METAL, -2, 0, -2, 4, 2.5f, 4).builder,
                PartPose.offset(0, 9, -58));
        // The barrel is a child of the turret, so it follows any turret rotation; its offset is
        // relative to the turret's (0, 9, -58).
        turret.addOrReplaceChild("gun_barrel", new Boxes(9721)
                .add(F22TextureRegion.DARK, -0.7f, 1.4f, -16, 1.4f, 1.4f, 16)
                .add(F22TextureRegion.METAL, -1.4f, 0.8f, -6, 2.8f, 2.6f, 5).builder,
                PartPose.offset(0, 1, 0));

        // Single vertical tail with slim horizontal stabilisers.
        Boxes fin = Loft.fin(new Boxes(9730), F22TextureRegion.SKIN,
                0, -8, 26, 100, 22, 112, 14, 2.0f, 3.0f);
        // The single fin is stored under the name "left_tail".
        airframe.addOrReplaceChild("left_tail", fin.builder, PartPose.ZERO);
        Boxes stab = new Boxes(9731).meshPart("elevator");
        Loft.wing(stab, F22TextureRegion.SKIN, true, 2, 16, -3, 10, -1, 7, 0, 0, 1.2f, 3.0f, false);
        Loft.wing(stab, F22TextureRegion.SKIN, false, 2, 16, -3, 10, -1, 7, 0, 0, 1.2f, 3.0f, false);
        // Both stabiliser halves share one part whose pivot is at (0, -2, 112), so they rotate
        // together.
        airframe.addOrReplaceChild("elevator", stab.builder, PartPose.offset(0, -2, 112));

        // Four-bladed main rotor.
        Boxes hub = new Boxes(9740);
        hub.add(F22TextureRegion.METAL, -3, -1.5f, -3, 6, 3, 6);
        // The blades are children with a zero offset, so rotating rotor_main spins the hub and all
        // four blades about (0, -27, 2).
        PartDefinition main = airframe.addOrReplaceChild("rotor_main", hub.builder, PartPose.offset(0, -27, 2));
        for (int i = 0; i < 4; i++) {
            Boxes blade = new Boxes(9741 + i);
            // The blade starts at x 3, the hub's edge (the hub spans -3..3), and runs to 80; the
            // accent tip covers 80..83.
            blade.add(F22TextureRegion.DARK, 3, -0.3f, -3, 77, 0.6f, 6);
            blade.add(F22TextureRegion.ACCENT, 80, -0.3f, -3, 3, 0.6f, 6);
            // i * 90 gives yaws of 0, 90, 180 and 270 degrees; each blade also gets a -2 degree
            // rotation about z.
            main.addOrReplaceChild("blade_" + i, blade.builder,
                    PartPose.offsetAndRotation(0, 0, 0, 0f, i * 90f * DEG, -2f * DEG));
        }

        // Four-bladed tail rotor.
        Boxes thub = new Boxes(9750);
        thub.add(F22TextureRegion.METAL, -1, -1, -1, 2, 2, 2);
        PartDefinition tail = airframe.addOrReplaceChild("rotor_tail", thub.builder, PartPose.offset(-2.6f, -28, 110));
        // The x-axis angles form two opposite pairs, 0/180 and 55/235, so the pairs are 55 degrees
        // apart.
        float[] tailPitch = {0, 55f * DEG, 180f * DEG, 235f * DEG};
        for (int i = 0; i < 4; i++) {
            Boxes blade = new Boxes(9751 + i);
            // Each blade runs from y 1 to 16 out from the hub centre before rotation.
            blade.add(F22TextureRegion.DARK, -0.3f, 1, -1.4f, 0.6f, 15, 2.8f);
            tail.addOrReplaceChild("blade_" + i, blade.builder,
                    PartPose.offsetAndRotation(0, 0, 0, tailPitch[i], 0, 0));
        }

        // Main landing gear and tail wheel.
        for (int side = -1; side <= 1; side += 2) {
            // 9760 + side gives 9759 and 9761.
            Boxes leg = new Boxes(9760 + side);
            leg.add(F22TextureRegion.GEAR, -1, 0, -1, 2, 8, 2);
            // The part sits at x 14*side and the bar extends 7 toward the centreline: from 14 down
            // to 7, or from -14 up to -7.
            leg.add(F22TextureRegion.GEAR, side > 0 ? -7 : 0, 0, -1, 7, 1.5f, 2);
            // The wheel sits at y 8, the bottom of the 8-tall leg.
            F35LightningModel.wheel(leg, 0, 8, 0, 3, 2.4f);
            airframe.addOrReplaceChild(side > 0 ? "left_gear" : "right_gear", leg.builder,
                    PartPose.offset(14 * side, 10, -28));
        }
        Boxes t = new Boxes(9765);
        t.add(F22TextureRegion.GEAR, -0.6f, 0, -0.6f, 1.2f, 6, 1.2f);
        // The wheel sits at y 6, the end of the 6-tall strut.
        F35LightningModel.wheel(t, 0, 6, 0, 1.8f, 1.4f);
        airframe.addOrReplaceChild("tail_gear", t.builder, PartPose.offset(0, 5, 104));

        AircraftParts.stations(airframe, AircraftType.AH64_APACHE, 9770);

        // Tandem cockpit: two seats, each with a console.
        Boxes c = new Boxes(9780);
        // The seats are at z -62 and -40; the rear seat is raised, at y -5 instead of -2.
        c.add(F22TextureRegion.DARK, -3, -2, -62, 6, 1, 12);
        c.add(F22TextureRegion.DARK, -3, -5, -40, 6, 1, 12);
        // Each console starts 8 ahead of its seat and 4 above it.
        c.add(F22TextureRegion.CONSOLE, -3.6f, -6, -70, 7.2f, 3, 1.4f);
        c.add(F22TextureRegion.CONSOLE, -3.6f, -9, -48, 7.2f, 3, 1.4f);
        airframe.addOrReplaceChild("cockpit", c.builder, PartPose.ZERO);

        // Tandem canopy.
        Boxes g = new Boxes(9790);
        Loft.body(g, Loft.resample(2, Loft.s(-72, 3, -7, -6), Loft.s(-64, 5.8f, -11, -6.2f),
                        Loft.s(-46, 6.2f, -14, -8), Loft.s(-30, 5.6f, -15, -10), Loft.s(-22, 4, -13, -11)),
                Loft.SQUARE, F22TextureRegion.GLASS, Loft.FLAT, F22TextureRegion.GLASS);
        // Attached to the root rather than the airframe, so the canopy does not inherit the
        // airframe's transform.
        root.addOrReplaceChild("canopy", g.builder, PartPose.ZERO);

        AircraftParts.lights(root, 9795, 42, 2, -4, -34, 110, -18, 0, 6, 0, 7, -60);

        // The texture is 512 by 512, so every texture region used above must fit within it.
        return LayerDefinition.create(mesh, 512, 512);
    }
}
