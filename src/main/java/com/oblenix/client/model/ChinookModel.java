/*
 * Builds the baked mesh layer for a tandem-rotor helicopter. Fuselage, sponsons, pylons and
 * nacelles are merged into one "body" part. The rotors, gear legs and cockpit are separate
 * children, and glass sits under a root-level "canopy" part. Each child's pose offset is its
 * pivot. rotor() makes a hub part whose blades are its children, so turning the hub carries them.
 */
package com.oblenix.client.model;

import com.oblenix.ObleNixMod;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** CH-47 Chinook. Fuselage as a station loft, tandem rotors,
 *  fixed four-wheel landing gear. */
public final class ChinookModel {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(ObleNixMod.id("ch47_chinook"), "main");

    private ChinookModel() {}

    private static final float DEG = (float) (Math.PI / 180);

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        PartDefinition body = root.addOrReplaceChild("airframe", CubeListBuilder.create(), PartPose.ZERO);
        ObleNixModel.Boxes fuse = new ObleNixModel.Boxes(9801);
        // Fuselage.
        Loft.body(fuse, Loft.resample(4f, Loft.s(-90, 4, -4, 8), Loft.s(-84, 9, -10, 12),
                        Loft.s(-72, 12, -14, 13), Loft.s(60, 12, -14, 13),
                        Loft.s(78, 11, -16, 4), Loft.s(88, 9, -18, -6)),
                Loft.SQUARE, F22TextureRegion.SKIN, Loft.SQUARE, F22TextureRegion.SKIN_UNDER);
        // Side sponsons.
        for (int side = -1; side <= 1; side += 2) {
            // side takes -1 and then 1, mirroring the sponsons at x = ±13, just outside the
            // cabin's 12 half-width.
            Loft.body(fuse, side * 13,
                    Loft.resample(6f, Loft.s(-50, 1, 4, 12), Loft.s(-40, 3.5f, 4, 12),
                            Loft.s(50, 3.5f, 4, 12), Loft.s(62, 1, 5, 11)),
                    Loft.ROUND, F22TextureRegion.SKIN_UNDER, Loft.ROUND, F22TextureRegion.SKIN_UNDER);
            // Five strips per side sit at z -40 to 32 in steps of 18, each 0.2 thick and
            // straddling the cabin wall at ±12.
            for (int i = 0; i < 5; i++)
                fuse.add(F22TextureRegion.DARK, side > 0 ? 11.9f : -12.1f, -6, -40 + i * 18, 0.2f, 4, 5);
        }
        // Forward rotor pylon.
        Loft.body(fuse, Loft.resample(4f, Loft.s(-84, 2, -16, -12), Loft.s(-76, 5, -22, -12),
                        Loft.s(-58, 5, -22, -12), Loft.s(-50, 2, -16, -12)),
                Loft.ROUND, F22TextureRegion.SKIN, Loft.FLAT, F22TextureRegion.SKIN);
        // Aft rotor pylon.
        Loft.body(fuse, Loft.resample(4f, Loft.s(40, 3, -16, -14), Loft.s(56, 6, -34, -14),
                        Loft.s(84, 6, -34, -14), Loft.s(92, 3, -28, -16)),
                Loft.ROUND, F22TextureRegion.SKIN, Loft.FLAT, F22TextureRegion.SKIN);
        // Engine nacelles + intakes.
        for (int s : new int[]{-1, 1}) {
            Loft.body(fuse, s * 10,
                    Loft.resample(4f, Loft.s(52, 2, -22, -16), Loft.s(58, 3.4f, -23, -15),
                            Loft.s(86, 3.4f, -23, -15), Loft.s(94, 2.2f, -22, -16)),
                    Loft.ROUND, F22TextureRegion.METAL, Loft.ROUND, F22TextureRegion.METAL);
            // The intake plate is centred on its nacelle and starts at z 51.6, just ahead of the
            // nacelle's first station at 52.
            fuse.add(F22TextureRegion.DARK, s * 10 - 2, -21, 51.6f, 4, 4, 0.5f);
        }
        body.addOrReplaceChild("body", fuse.builder, PartPose.ZERO);

        // Rear loading ramp, closed: the animator swings it down as the ramp opens.
        body.addOrReplaceChild("ramp", new ObleNixModel.Boxes(9810)
                        .add(F22TextureRegion.SKIN_UNDER, -11, -1, 0, 22, 2, 20).builder,
                PartPose.offsetAndRotation(0, 11, 62, 38 * DEG, 0, 0));

        // Tandem rotors.
        rotor(body, "rotor_main", 9820, -76, -24);
        // The rear hub is 12 higher than the front one. The hubs are 148 apart and the blades
        // reach 85, so the discs overlap in plan and only this height keeps them apart.
        rotor(body, "rotor_rear", 9830, 72, -36);

        // Fixed landing gear: strut plus wheel on each leg.
        float[][] gear = {{10, -56}, {-10, -56}, {11, 40}, {-11, 40}};
        // The names pair by index with the gear positions.
        String[] names = {"left_gear", "right_gear", "rear_gear_left", "rear_gear_right"};
        for (int i = 0; i < 4; i++) {
            // The wheel is added to the strut's own box set, so the whole leg shares one part and
            // pose.
            ObleNixModel.Boxes leg = new ObleNixModel.Boxes(9840 + i)
                    .add(F22TextureRegion.GEAR, -1, 0, -1, 2, 6, 2);
            F35LightningModel.wheel(leg, 0, 6, 0, 3, 2.6f);
            body.addOrReplaceChild(names[i], leg.builder,
                    PartPose.offset(gear[i][0], 12, gear[i][1]));
        }

        // Cockpit dash and seats, cabin benches.
        body.addOrReplaceChild("cockpit",
                new ObleNixModel.Boxes(9850)
                        .add(F22TextureRegion.CONSOLE, -9, -8, -82, 18, 4, 2) // dash
                        .add(F22TextureRegion.DARK, -8, -2, -74, 6, 4, 6)
                        .add(F22TextureRegion.ACCENT, -11, 2, -40, 3, 1, 90)
                        .add(F22TextureRegion.DARK, 2, -2, -74, 6, 4, 6)
                        .add(F22TextureRegion.ACCENT, 8, 2, -40, 3, 1, 90).builder,
                PartPose.ZERO);

        // The side panes are 1 thick, centred on x = ±10, covering z -84 to -74.
        root.addOrReplaceChild("canopy", new ObleNixModel.Boxes(9860)
                .add(F22TextureRegion.GLASS, -10, -12, -86.5f, 20, 7, 1)
                .add(F22TextureRegion.GLASS, -10.5f, -12, -84, 1, 7, 10)
                .add(F22TextureRegion.GLASS, 9.5f, -12, -84, 1, 7, 10).builder, PartPose.ZERO);

        AircraftParts.lights(root, 9870, 13, 0, -20, -36, 90, -16, 0, 6, 0, 7, -80);
        return LayerDefinition.create(mesh, 512, 512);
    }

    /**
     * The hub box is centred on the pivot (0, y, z), so the part spins about its own axis.
     */
    private static void rotor(PartDefinition body, String name, int seed, float z, float y) {
        ObleNixModel.Boxes hub = new ObleNixModel.Boxes(seed)
                .add(F22TextureRegion.METAL, -3, -1.5f, -3, 6, 3, 6);
        PartDefinition part = body.addOrReplaceChild(name, hub.builder, PartPose.offset(0, y, z));
        // Each blade reaches from x 3 to 85 along its child's own x axis, and the child's yaw of i
        // × 120° sets its direction.
        for (int i = 0; i < 3; i++) { // three blades, 120° apart
            part.addOrReplaceChild("blade_" + i, new ObleNixModel.Boxes(seed + 1 + i)
                            .add(F22TextureRegion.DARK, 3, -0.3f, -3, 79, 0.6f, 6)
                            .add(F22TextureRegion.ACCENT, 82, -0.3f, -3, 3, 0.6f, 6).builder, // tip
                    PartPose.offsetAndRotation(0, 0, 0, 0, i * 120 * DEG, -2 * DEG)); // slight rake
        }
    }
}
