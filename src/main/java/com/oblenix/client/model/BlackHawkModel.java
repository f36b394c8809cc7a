/*
 * Builds the static mesh for a helicopter model layer. createLayer makes an empty airframe part
 * under the root and passes it to body, rotors and gear in turn. It adds the canopy glass straight
 * to the root, hands the root and a set of light values to AircraftParts.lights, and returns the
 * mesh with a 512 by 512 texture size. Each helper fills its own ObleNixModel.Boxes builders and
 * registers them as named children. In these coordinates z runs from the nose (negative) to the
 * tail (positive) and y grows downward.
 */
package com.oblenix.client.model;

import com.oblenix.ObleNixMod;

import java.util.List;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

public final class BlackHawkModel {
    /**
     * Key for this mesh, pairing the mod-namespaced id with the "main" layer name.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ObleNixMod.id("uh60_black_hawk"), "main");

    /**
     * Degrees-to-radians factor, because PartPose rotations are in radians; 90f * DEG is about
     * 1.5708.
     */
    private static final float DEG = (float) Math.PI / 180F;
    /**
     * Part names of the two rotor hubs; the blades are children of these hubs, so posing a hub
     * carries its blades with it.
     */
    public static final String ROTOR_MAIN = "rotor_main";
    public static final String ROTOR_TAIL = "rotor_tail";

    private BlackHawkModel() {}

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Empty pivot at the origin; the canopy is a sibling of it on root, so any pose applied to
        // the airframe does not move the glass.
        PartDefinition airframe = root.addOrReplaceChild("airframe", CubeListBuilder.create(), PartPose.ZERO);

        body(airframe);
        rotors(airframe);
        gear(airframe);
        glass(root);

        AircraftParts.lights(root, 6590, 13.6f, -2f, -30f, -6f,
                110f, -16f, 20f, 14.5f, 0f, 14f, -50f,
                new float[]{12f, -16f, 12f, 1.6f, 1.6f},
                new float[]{-12f, -16f, 12f, 1.6f, 1.6f});

        // Texture size the box UVs are measured against.
        return LayerDefinition.create(mesh, 512, 512);
    }

    // ------------------------------ body ------------------------------
    private static void body(PartDefinition airframe) {
        ObleNixModel.Boxes b = new ObleNixModel.Boxes(6501);
        // Cockpit nose
        Loft.body(b, Loft.resample(2f,
                Loft.s(-68f, 1f, -2f, 6f),
                Loft.s(-64f, 8f, -6f, 10f),
                Loft.s(-60f, 11f, -8f, 12f)),
                Loft.ROUND, F22TextureRegion.SKIN, Loft.SQUARE, F22TextureRegion.SKIN_UNDER);

        // ---- Main fuselage, built from boxes segment by segment along the resampled
        // sections. z runs nose(-) to tail(+).
        List<Loft.S> shell = Loft.resample(4f,
                Loft.s(-60f, 11.5f, -12f, 12f),   // nose join
                Loft.s(-52f, 12.8f, -14f, 13.5f), // canopy base
                Loft.s(-40f, 13.4f, -15f, 14f),   // forward fuselage
                Loft.s(12f, 13.4f, -15f, 14f),    // centre body (door region)
                Loft.s(24f, 11f, -14f, 12f));    // aft join
        // Each pair of neighbouring resampled sections becomes one segment, so n sections give n -
        // 1 segments and the loop stops one short of the end.
        for (int i = 0; i < shell.size() - 1; i++) {
            Loft.S s0 = shell.get(i), s1 = shell.get(i + 1);
            float z0 = s0.z(), len = s1.z() - z0;
            // All three take the inner extent of the two end sections: with y growing downward,
            // max of tops -14 and -12 gives -12, and min of bottoms 13.5 and 12 gives 12, so each
            // box fits inside both ends.
            float hw = Math.min(s0.hw(), s1.hw());
            float top = Math.max(s0.top(), s1.top());
            float bot = Math.min(s0.bottom(), s1.bottom());
            // Both flags test only the segment's start z; a segment starting between -38 and -32
            // is neither cockpit nor door and gets a full wall.
            boolean cockpit = z0 < -38f, door = z0 >= -32f && z0 < -6f;
            // flat top deck
            if (cockpit && !(z0 < -56f)) b.add(F22TextureRegion.SKIN, -1.5f, top, z0, 3f, 1.5f, len); // cockpit deck
            else b.add(F22TextureRegion.SKIN, -hw * 0.70f, top, z0, hw * 1.4f, 1.5f, len);
            // strips along both edges just below the deck
            b.add(F22TextureRegion.SKIN, -hw * 0.95f, top + 1.2f, z0, hw * 0.30f, 1.5f, len);
            // Mirrors the left strip; for hw = 14 the strips span x -13.3 to -9.1 and 9.1 to 13.3.
            b.add(F22TextureRegion.SKIN, hw * 0.65f, top + 1.2f, z0, hw * 0.30f, 1.5f, len);
            // floor
            b.add(F22TextureRegion.SKIN_UNDER, -hw, bot - 1.5f, z0, hw * 2f, 1.5f, len);
            // left + right side walls
            for (int side = -1; side <= 1; side += 2) {
                // The right wall starts 1.2 inside +hw so its 1.2-wide box ends exactly at hw; the
                // left wall starts at -hw and extends inward.
                float x = side > 0 ? hw - 1.2f : -hw;
                if (cockpit) {
                    // Lower wall from y = -2 down to the floor top at bot - 1.5; for bot = 12 the
                    // height is 12.5, ending at 10.5.
                    b.add(F22TextureRegion.SKIN, x, -2f, z0, 1.2f, (bot - 1.5f) + 2f, len);
                    // A 0.8-deep post at the segment's rear, from top + 2 to -2 (height 10 when
                    // top = -14), so between posts the band above y = -2 stays open.
                    b.add(F22TextureRegion.SKIN, x, top + 2f, z0 + len - 0.8f, 1.2f, -2f - top - 2f, 0.8f);
                } else if (door) {
                    // cabin door bay: strips below and above the opening
                    b.add(F22TextureRegion.SKIN, x, bot - 4f, z0, 1.2f, 2.5f, len);
                    // Door bay keeps only a strip from bot - 4 to bot - 1.5 and one from top + 2
                    // to top + 4, leaving the opening between them.
                    b.add(F22TextureRegion.SKIN, x, top + 2f, z0, 1.2f, 2f, len);
                } else {
                    // Full wall from top + 2 to the floor; for top = -14 and bot = 12 the height
                    // is 22.5.
                    b.add(F22TextureRegion.SKIN, x, top + 2f, z0, 1.2f, (bot - 1.5f - top) - 2f, len);
                }
            }
        }
        // cockpit instrument console and surrounds
        b.add(F22TextureRegion.CONSOLE, -11f, -6f, -60f, 22f, 4f, 3f);
        b.add(F22TextureRegion.DARK, -11.5f, -6.6f, -61f, 23f, 1f, 5f);
        b.add(F22TextureRegion.DARK, -2f, -2f, -57f, 4f, 6f, 12f);
        // dark openings on the fuselage sides
        for (int side = -1; side <= 1; side += 2) {
            // side * 8.8 - 3 centres each 6-wide box on x = ±8.8.
            b.add(F22TextureRegion.DARK, side * 8.8f - 3f, 4f, -52f, 6f, 3f, 6f);
            b.add(F22TextureRegion.DARK, side * 8.8f - 3f, -10f, -47f, 6f, 14f, 2f);
            for (int k = 0; k < 2; k++) {
                // -26 + k * 18 puts the two openings at z = -26 and z = -8.
                b.add(F22TextureRegion.DARK, side * 12f - 2f, 5f, -26 + k * 18, 4f, 2f, 6f);
                // For side = 1 this gives x = 11 and for side = -1 x = -12, so the 1-wide strips
                // span 11 to 12 and -12 to -11.
                b.add(F22TextureRegion.DARK, side * 12f - (side > 0 ? 0 : -1) - 1f, -6f, -26 + k * 18, 1f, 11f, 6f);
            }
        }
        // metal rails and dark posts on the cabin sides
        for (int side = -1; side <= 1; side += 2) {
            // 1.2-wide rails centred on x = ±14, with posts centred on ±13 below.
            b.add(F22TextureRegion.METAL, side * 14f - 0.6f, -2f, -36f, 1.2f, 1.2f, 10f);
            b.add(F22TextureRegion.DARK, side * 13f - 0.6f, -1f, -28f, 1.2f, 6f, 1.2f);
        }

        // ---- Tail boom (lofted, rounded)
        Loft.body(b, Loft.resample(4f,
                Loft.s(24f, 11f, -14f, 12f),
                Loft.s(36f, 7f, -12.5f, 5f),
                Loft.s(60f, 4.6f, -10.5f, 0f),
                Loft.s(90f, 3.4f, -9f, -3f),
                Loft.s(108f, 2.8f, -9f, -4f)),
                Loft.ROUND, F22TextureRegion.SKIN, Loft.ROUND, F22TextureRegion.SKIN_UNDER);

        // Upper housing on top of the cabin
        Loft.body(b, Loft.resample(3f,
                Loft.s(-36f, 5f, -19f, -15f),
                Loft.s(-24f, 8f, -22f, -15f),
                Loft.s(6f, 8f, -22f, -15f),
                Loft.s(18f, 5f, -19f, -15f)),
                Loft.ROUND, F22TextureRegion.SKIN, Loft.FLAT, F22TextureRegion.SKIN);
        // Each nacelle reuses one section list, shifted sideways by the side * 9 argument.
        for (int side = -1; side <= 1; side += 2) {
            // nacelle either side of the housing
            Loft.body(b, side * 9f, Loft.resample(3f,
                            Loft.s(-20f, 3.2f, -19f, -13f),
                            Loft.s(-10f, 3.6f, -20f, -13f),
                            Loft.s(10f, 3.6f, -20f, -13f),
                            Loft.s(16f, 2.4f, -18f, -14f)),
                    Loft.ROUND, F22TextureRegion.SKIN, Loft.ROUND, F22TextureRegion.SKIN);
            // dark front face and metal rear end of the nacelle
            b.add(F22TextureRegion.DARK, side * 9f - 2f, -18.6f, -20.6f, 4f, 4f, 1f);
            // 3-wide metal block centred on x = ±11, just behind the nacelle's last section at z
            // 16.
            b.add(F22TextureRegion.METAL, side * 11f - 1.5f, -19f, 14f, 3f, 3f, 6f);
        }
        // Main rotor mast
        b.add(F22TextureRegion.METAL, -2f, -28f, -2f, 4f, 6f, 4f);

        // Every box added to b above ends up in this single body part with a zero pose.
        airframe.addOrReplaceChild("body", b.builder, PartPose.ZERO);

        // vertical fin
        ObleNixModel.Boxes fin = Loft.fin(new ObleNixModel.Boxes(6510),
                F22TextureRegion.SKIN, 0f, -8f, 24f, 92f, 18f, 100f, 11f, 2.4f, 3f);
        airframe.addOrReplaceChild("left_tail", fin.builder, PartPose.ZERO);

        // elevators at boom tip
        ObleNixModel.Boxes stab = new ObleNixModel.Boxes(6511).meshPart("elevator");
        Loft.wing(stab, F22TextureRegion.SKIN, true, 2f, 22f, -3f, 12f, -1f, 9f, -0.7f, 0f, 1.4f, 3f, false);
        Loft.wing(stab, F22TextureRegion.SKIN, false, 2f, 22f, -3f, 12f, -1f, 9f, -0.7f, 0f, 1.4f, 3f, false);
        // The elevator's box coordinates are relative to this offset at the boom tip.
        airframe.addOrReplaceChild("elevator", stab.builder, PartPose.offset(0f, -6.3f, 101f));

        ObleNixModel.Boxes m = new ObleNixModel.Boxes(6512);
        m.decal(2, 2, 3.5f, -14f, 44f, 0, 10, 10);
        m.decal(2, 3, -3.55f, -14f, 44f, 0, 10, 10);
        airframe.addOrReplaceChild("markings", m.builder, PartPose.ZERO);
    }

    // ------------------------------ rotors ------------------------------
    private static void rotors(PartDefinition airframe) {
        // Main rotor: hub + 4 blades
        ObleNixModel.Boxes hub = new ObleNixModel.Boxes(6520);
        hub.add(F22TextureRegion.METAL, -3f, -1.5f, -3f, 6f, 3f, 6f);
        hub.add(F22TextureRegion.DARK, -1f, -3f, -1f, 2f, 1.5f, 2f);
        // A hub at y = -29.5 with half-height 1.5 spans -31 to -28, sitting on top of the mast
        // box, which starts at -28.
        PartDefinition rh = airframe.addOrReplaceChild(ROTOR_MAIN, hub.builder, PartPose.offset(0f, -29.5f, 0f));
        for (int i = 0; i < 4; i++) {
            ObleNixModel.Boxes blade = new ObleNixModel.Boxes(6521 + i);
            blade.add(F22TextureRegion.DARK, 3f, -0.3f, -3f, 86f, 0.6f, 6f);
            blade.add(F22TextureRegion.ACCENT, 89f, -0.3f, -3f, 3f, 0.6f, 6f);
            // Blade i is yawed by i * 90 degrees about the hub and tilted -2 degrees about z; its
            // box starts at x = 3, the hub's half-width, and the accent tip ends at 92.
            rh.addOrReplaceChild("blade_" + i, blade.builder, PartPose.offsetAndRotation(0f, 0f, 0f, 0f, i * 90f * DEG, -2f * DEG));
        }
        // Tail rotor: hub + 4 blades, canted at the tail
        ObleNixModel.Boxes thub = new ObleNixModel.Boxes(6530);
        thub.add(F22TextureRegion.METAL, -1f, -1f, -1f, 2f, 2f, 2f);
        // Tail hub sits at the boom end, shifted 2.6 to one side and rolled -20 degrees, so its
        // blades share that cant.
        PartDefinition th = airframe.addOrReplaceChild(ROTOR_TAIL, thub.builder,
                PartPose.offsetAndRotation(-2.6f, -24f, 104f, 0f, 0f, -20f * DEG));
        for (int i = 0; i < 4; i++) {
            ObleNixModel.Boxes blade = new ObleNixModel.Boxes(6531 + i);
            blade.add(F22TextureRegion.DARK, -0.3f, 1f, -1.4f, 0.6f, 17f, 2.8f);
            // Blades turn about x in 90-degree steps, each reaching from y = 1 to 18 away from the
            // hub.
            th.addOrReplaceChild("blade_" + i, blade.builder, PartPose.offsetAndRotation(0f, 0f, 0f, i * 90f * DEG, 0f, 0f));
        }
    }

    // ------------------------------ gear ------------------------------
    private static void gear(PartDefinition airframe) {
        for (int s = -1; s <= 1; s += 2) {
            // 6540 + s gives 6539 and 6541, one distinct value per side.
            ObleNixModel.Boxes g = new ObleNixModel.Boxes(6540 + s);
            g.add(F22TextureRegion.GEAR, -1f, 0f, -1f, 2f, 7f, 2f);
            // The arm always points toward the centreline: from -6 to 0 for the gear at x = +16,
            // and from 0 to 6 for the one at -16.
            g.add(F22TextureRegion.GEAR, s > 0 ? -6f : 0f, 0f, -1f, 6f, 1.5f, 2f);  // side arm
            // The wheel centre is at y = 7, the bottom of the 7-long strut.
            F35LightningModel.wheel(g, 0f, 7f, 0f, 3f, 2.4f);
            // The gear on positive x gets the name "left_gear".
            airframe.addOrReplaceChild(s > 0 ? "left_gear" : "right_gear", g.builder, PartPose.offset(16f * s, 13f, -40f));
        }
        // tail wheel
        ObleNixModel.Boxes t = new ObleNixModel.Boxes(6545);
        t.add(F22TextureRegion.GEAR, -0.6f, 0f, -0.6f, 1.2f, 18f, 1.2f);
        t.add(F22TextureRegion.GEAR, -0.5f, 2f, -4f, 1f, 1f, 4f);
        // Placed 0.6 below the 18-long strut's end.
        F35LightningModel.wheel(t, 0f, 18.6f, 0f, 1.8f, 1.4f);
        airframe.addOrReplaceChild("tail_gear", t.builder, PartPose.offset(0f, -3.5f, 92f));
    }

    /**
     * Builds the canopy glass as its own part on root rather than under the airframe.
     */
    private static void glass(PartDefinition root) {
        ObleNixModel.Boxes g = new ObleNixModel.Boxes(6550);
        // cockpit windows, left and right
        for (int s = -1; s <= 1; s += 2) {
            // Panels span x 1.5 to 11.5 and -11.5 to -1.5, leaving a 3-wide gap at the centre that
            // matches the 3-wide cockpit deck at -1.5.
            g.add(F22TextureRegion.GLASS, s > 0 ? 1.5f : -11.5f, -12f, -60.5f, 10f, 10f, 1f);
            g.add(F22TextureRegion.GLASS, s > 0 ? 1.5f : -11.5f, -14f, -56f, 10f, 0.6f, 16f);
            g.add(F22TextureRegion.GLASS, s > 0 ? 3f : -11f, 4f, -60f, 8f, 0.6f, 6f);
            // Thin side panels at x 12.9 to 13.5 and -13.5 to -12.9, just inside the fuselage
            // walls.
            g.add(F22TextureRegion.GLASS, s > 0 ? 12.9f : -13.5f, -13f, -56f, 0.6f, 11f, 17f);
        }
        root.addOrReplaceChild("canopy", g.builder, PartPose.ZERO);
    }
}
