/*
 * Builds the layered mesh for an aircraft model. createLayer makes an empty airframe pivot under
 * the root and fills it through the build helpers, then adds the canopy and emissive groups
 * straight under the root as siblings of the airframe. Each part collects its boxes in its own
 * Boxes accumulator, whose seed spreads each cuboid's texture offset inside a texture region of
 * the 512x512 sheet; chunky skin boxes on a lofted accumulator go to SmoothMesh instead. Fins are
 * built between Loft.beginPose and Loft.endPose, and SmoothMesh's target is set and then cleared
 * around each rounded box. Moving pieces such as surfaces, doors, gear, petals and stores are
 * separate children whose pivots sit at one edge or end of their boxes.
 */
package com.oblenix.client.model;

import com.oblenix.ObleNixMod;
import com.oblenix.weapon.MissileType;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * F-22 Raptor model, built from lofted cross-sections (see {@link Loft}) plus texture boxes, some of
 * which are rounded through {@link SmoothMesh}.
 *
 * <p>X is the wingspan axis; the nose is -Z.
 */
public final class ObleNixModel {

    /**
     * Under the model-layer scheme, this key is how the layer returned by createLayer is looked up
     * later.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ObleNixMod.id("f22_raptor"), "main");

    /**
     * Degrees-to-radians factor (pi/180), because PartPose rotations are in radians; for example,
     * 42 * DEG is about 0.733 rad.
     */
    private static final float DEG = 0.017453292F;

    /**
     * Only static members are used; no instances are made.
     */
    private ObleNixModel() {}

    /**
     * addOrReplaceChild replaces a child that has the same name under the same parent, so names
     * must stay unique per parent or the earlier part is lost. Moving a call to another parent
     * changes which pose the part inherits.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Empty pivot at the origin: posing it carries every part built under it, but not canopy
        // or emissive, which are added to root.
        PartDefinition airframe = root.addOrReplaceChild("airframe", CubeListBuilder.create(), PartPose.ZERO);

        buildBody(airframe);
        buildCockpit(airframe);
        buildWingSurfaces(airframe);
        buildTail(airframe);
        buildNozzles(airframe);
        buildLandingGear(airframe);
        buildWeaponBays(airframe);
        buildCanopy(root);
        buildEmissive(root);

        // The region coordinates and every offset picked by Boxes.add are meant to fall inside
        // this 512x512 texture size.
        return LayerDefinition.create(mesh, 512, 512);
    }

    // ------------------------------------------------------------------
    // Fuselage & wings
    // ------------------------------------------------------------------

    // upper cross-section profile (chine) handed to Loft.body
    private static final float[][] CHINE = {
            {1.00f, 0.16f}, {0.84f, 0.42f}, {0.62f, 0.74f}, {0.40f, 1.00f}};
    // lower cross-section profile (belly) handed to Loft.body
    private static final float[][] BELLY = {
            {1.00f, 0.32f}, {0.94f, 0.78f}, {0.82f, 1.00f}};

    /**
     * All fuselage boxes go into one accumulator b, which is attached as "body" near the end.
     * Wings and markings are separate children with their own accumulators.
     */
    private static void buildBody(PartDefinition airframe) {
        // The constructor turns seed 1 into 7, so the first cuboid added here uses 7 in its offset
        // formula.
        Boxes b = new Boxes(1);

        // lofted fuselage: stations from nose to tail, resampled, with chine (upper) and belly (lower) shapes
        Loft.body(b,
                Loft.resample(3,
                        Loft.s(-106, 0.60f, -1.60f, 0.40f),
                        Loft.s(-98, 3.20f, -3.80f, 2.00f),
                        Loft.s(-88, 6.00f, -6.20f, 3.40f),
                        Loft.s(-78, 8.60f, -8.00f, 4.20f),
                        Loft.s(-66, 10.40f, -9.20f, 4.80f),
                        Loft.s(-52, 11.60f, -10.00f, 5.40f),
                        Loft.s(-46, 13.00f, -10.00f, 6.20f),
                        Loft.s(-44, 20.50f, -9.60f, 7.00f),
                        Loft.s(-30, 21.50f, -9.60f, 7.20f),
                        Loft.s(-8, 22.50f, -9.40f, 7.20f),
                        Loft.s(20, 22.50f, -9.00f, 7.00f),
                        Loft.s(44, 21.50f, -8.60f, 6.60f),
                        Loft.s(68, 19.00f, -7.80f, 6.00f),
                        Loft.s(84, 17.00f, -7.20f, 5.40f),
                        Loft.s(97, 16.00f, -6.60f, 5.00f)),
                CHINE, F22TextureRegion.SKIN, BELLY, F22TextureRegion.SKIN_UNDER);

        // underside strips along the nose, widening toward the rear
        for (int s : new int[]{-1, 1}) {
            // Six strips per side at z = -100, -91, ..., -55, each 9 deep, with hw growing 3.0,
            // 4.6, ..., 11.0. At i = 5, the +X strip spans x 11 to 13.
            for (int i = 0; i < 6; i++) {
                float z = -100 + i * 9;
                float hw = 3.0f + i * 1.6f;
                // The +X strip starts at hw; the -X strip starts at -hw - 2, so its 2-wide box
                // ends at -hw. The two strips mirror about X = 0.
                b.add(F22TextureRegion.SKIN_UNDER, s > 0 ? hw : -hw - 2.0f, 0.6f, z, 2, 0.8F, 9);
            }
        }

        // intake boxes on both sides
        for (int s : new int[]{-1, 1}) {
            // On the -X side the 12-wide box starts at -21 and ends at -9, which mirrors 9 to 21
            // on +X. The z span is -48 to -43.
            b.add(F22TextureRegion.SKIN, s > 0 ? 9 : -21, -7, -48, 12, 1, 5);
            b.add(F22TextureRegion.SKIN_UNDER, s > 0 ? 9 : -21, 7, -46, 12, 1, 3);
            // The 1-wide side wall sits at the outer edge: 20 to 21, or -21 to -20.
            b.add(F22TextureRegion.SKIN, s > 0 ? 20 : -21, -6, -47, 1, 13, 4);
            // Inner dark face: 8.6 to 9.6 against -9.6 to -8.6, mirrored about X = 0.
            b.add(F22TextureRegion.DARK, s > 0 ? 8.6f : -9.6f, -6, -46, 1, 12, 6);
        }

        // dorsal spine fairing
        b.add(F22TextureRegion.SKIN, -7, -11, -30, 14, 2, 56);

        // Flat 24 x 1.5 slab across x -12 to 12, running from z 22 to 62.
        b.add(F22TextureRegion.SKIN, -12, -10, 22, 24, 1.5f, 40);

        // twin engine boxes
        b.add(F22TextureRegion.METAL, 4, -7, 70, 12, 10, 28);
        // Engine boxes span x 4 to 16 and -16 to -4, from z 70 to 98. Their rear face at z 98 is
        // where buildNozzles places the nozzle pivots.
        b.add(F22TextureRegion.METAL, -16, -7, 70, 12, 10, 28);
        // web between the twins
        b.add(F22TextureRegion.SKIN, -4, -5, 68, 8, 6, 24);

        // lofted wings
        airframe.addOrReplaceChild("left_wing_panel",
                Loft.wing(new Boxes(4).meshPart("left_wing_panel"), F22TextureRegion.SKIN, true,
                        20, 55, -20, 73, 25.5f, 15.5f, -0.6f, -3.25f, 2.6f, 3f, false).builder,
                PartPose.ZERO);
        // Same numeric arguments as the left panel. Only the side flag (false here) and the seed
        // (5 instead of 4) differ, and the mesh-part name repeats the child's name.
        airframe.addOrReplaceChild("right_wing_panel",
                Loft.wing(new Boxes(5).meshPart("right_wing_panel"), F22TextureRegion.SKIN, false,
                        20, 55, -20, 73, 25.5f, 15.5f, -0.6f, -3.25f, 2.6f, 3f, false).builder,
                PartPose.ZERO);

        // dark recesses behind the bay and gear doors
        b.add(F22TextureRegion.DARK, -8, 6, -30, 16, 1, 44);
        // These side recesses cover x 10 to 19 and -19 to -10, z -36 to -14: the same area as the
        // side weapon-bay doors in buildWeaponBays. The doors sit at y 6.5 against this recess at
        // y 6.
        b.add(F22TextureRegion.DARK, 10, 6, -36, 9, 1, 22);
        b.add(F22TextureRegion.DARK, -19, 6, -36, 9, 1, 22);
        // These recesses cover x 9.5 to 19.5 and -19.5 to -9.5, z 12 to 38, matching the main gear
        // doors' footprint.
        b.add(F22TextureRegion.DARK, 9.5f, 6, 12, 10, 1, 26);
        b.add(F22TextureRegion.DARK, -19.5f, 6, 12, 10, 1, 26);
        // x -2.5 to 2.5, z -66 to -52: exactly the area the two front gear doors cover.
        b.add(F22TextureRegion.DARK, -2.5f, 6.0f, -66, 5, 1, 14);          // front gear well

        // One-deep dark panel at z -45, inside the intake boxes' z span of -48 to -43, filling x
        // 10 to 19 and y -5 to 6.
        b.add(F22TextureRegion.DARK, 10, -5, -45, 9, 11, 1);
        // Mirror of the panel above.
        b.add(F22TextureRegion.DARK, -19, -5, -45, 9, 11, 1);
        // Placed only on the -X side, at x -13 to -11; there is no +X counterpart.
        b.add(F22TextureRegion.DARK, -13.0f, -7.5f, -32, 2, 1, 4);

        // Two 0.4-wide slivers at z -86, at x 5.2 to 5.6 and -5.6 to -5.2, mirrored about X = 0.
        b.add(F22TextureRegion.DARK, 5.2f, -3, -86, 0.4f, 1, 1);
        b.add(F22TextureRegion.DARK, -5.6f, -3, -86, 0.4f, 1, 1);

        // Zero pose, so the box coordinates above are airframe coordinates.
        airframe.addOrReplaceChild("body", b.builder, PartPose.ZERO);

        // markings: decal atlas cells 0 and 1
        Boxes m = new Boxes(9);
        // Cell 0, face 0: cu is DECAL.u, and u = cu - 16 because d is 16. The box is 16 x 0.05 x
        // 16.
        m.decal(0, 0, 38, 0.75f, 2, 16, 0, 16);
        // Cell 1, face 1: cu = DECAL.u + 32, and u = cu - 16 - 16 = DECAL.u. The offset shifts
        // back by d + w so the chosen face lands on the cell.
        m.decal(1, 1, -54, 3.75f, 2, 16, 0, 16);
        airframe.addOrReplaceChild("markings", m.builder, PartPose.ZERO);
    }

    // ------------------------------------------------------------------
    // Cockpit
    // ------------------------------------------------------------------

    private static void buildCockpit(PartDefinition airframe) {
        // Seed 2 (14 after the constructor). Every cockpit box shares this one part.
        Boxes b = new Boxes(2);

        // cockpit floor
        b.add(F22TextureRegion.DARK, -5, -9, -70, 10, 1, 30);

        // instrument console
        b.add(F22TextureRegion.CONSOLE, -5.5f, -13, -69, 11, 4, 3);
        // Dark box directly above the console, 1 tall and reaching 2 further forward (z -71).
        b.add(F22TextureRegion.DARK, -5.5f, -14, -71, 11, 1, 5);
        // Small 4 x 3 upright above the console, at y -17 to -14.
        b.add(F22TextureRegion.DARK, -2, -17, -68, 4, 3, 1);

        // side consoles
        b.add(F22TextureRegion.CONSOLE, -6, -11, -62, 1.5f, 2, 12);
        // Mirror of the left console: 4.5 to 6 against -6 to -4.5.
        b.add(F22TextureRegion.CONSOLE, 4.5f, -11, -62, 1.5f, 2, 12);
        // Centered block between the side consoles, at z -56 to -50.
        b.add(F22TextureRegion.DARK, -2.5f, -11, -56, 5, 2, 6);

        // 5 x 8 x 2 upright at z -50 to -48, rising to y -17.
        b.add(F22TextureRegion.DARK, -2.5f, -17, -50, 5, 8, 2);
        // Cap over the upright: y -18.4 to -17, with z -50.3 to -47.9 extending 0.3 ahead of it
        // and 0.1 behind it.
        b.add(F22TextureRegion.DARK, -2, -18.4f, -50.3f, 4, 1.4f, 2.4f);

        // cockpit sills
        b.add(F22TextureRegion.SKIN, -6.5f, -9, -76, 1, 1, 40);
        // Mirrors the left sill: 5.5 to 6.5 against -6.5 to -5.5, both from z -76 to -36.
        b.add(F22TextureRegion.SKIN, 5.5f, -9, -76, 1, 1, 40);

        // 10 x 7 x 1 vertical panel at z -38 to -37, just behind the floor's rear edge at z -40.
        b.add(F22TextureRegion.DARK, -5, -16, -38, 10, 7, 1);
        // Zero pose; cockpit boxes are placed directly in airframe coordinates.
        airframe.addOrReplaceChild("cockpit", b.builder, PartPose.ZERO);
    }

    // ------------------------------------------------------------------
    // Moving surfaces at the wing / tail pivots
    // ------------------------------------------------------------------

    private static void buildWingSurfaces(PartDefinition airframe) {
        // slats, flaps and ailerons hang off each wing along its span (+X left, -X right)
        airframe.addOrReplaceChild("left_slat", new Boxes(3).add(F22TextureRegion.SKIN, 0, -1, -4, 64, 2, 4).builder,
                PartPose.offsetAndRotation(22, 1, -22, 0, -42 * DEG, 0));
        // Each slat box reaches from its pivot outward (0 to 64 on the left, -64 to 0 on the
        // right), so the pivot at x ±22 is the inboard end and rotations turn the panel about it.
        // The yaw is -42 and +42 degrees, mirrored.
        airframe.addOrReplaceChild("right_slat", new Boxes(4).add(F22TextureRegion.SKIN, -64, -1, -4, 64, 2, 4).builder,
                PartPose.offsetAndRotation(-22, 1, -22, 0, 42 * DEG, 0));

        // Flaps are 27 long with pivots at x ±22, z 53.4 and yaw of ±17 degrees. The box runs from
        // z 0 to 10, behind the pivot.
        airframe.addOrReplaceChild("left_flap", new Boxes(5).add(F22TextureRegion.SKIN, 0, -1, 0, 27, 2, 10).builder,
                PartPose.offsetAndRotation(22, 1, 53.4f, 0, 17 * DEG, 0));
        // Mirrors the left flap: the box extends toward -X, and the yaw sign is flipped.
        airframe.addOrReplaceChild("right_flap", new Boxes(6).add(F22TextureRegion.SKIN, -27, -1, 0, 27, 2, 10).builder,
                PartPose.offsetAndRotation(-22, 1, 53.4f, 0, -17 * DEG, 0));

        // Ailerons pivot further out at x ±48.5 and further forward at z 45.4, with the same ±17
        // degree yaw as the flaps.
        airframe.addOrReplaceChild("left_aileron",
                new Boxes(7).add(F22TextureRegion.SKIN, 0, -1, 0, 22, 2, 10).builder,
                PartPose.offsetAndRotation(48.5f, 1, 45.4f, 0, 17 * DEG, 0));
        // Mirror of the left aileron.
        airframe.addOrReplaceChild("right_aileron",
                new Boxes(8).add(F22TextureRegion.SKIN, -22, -1, 0, 22, 2, 10).builder,
                PartPose.offsetAndRotation(-48.5f, 1, 45.4f, 0, -17 * DEG, 0));
    }

    /**
     * Stabilators and canted fins with child rudders. Each fin is built between beginPose and
     * endPose, and endPose is called before the fin part is added.
     */
    private static void buildTail(PartDefinition airframe) {
        // stabilators, lofted like the wings and mirrored about X=0
        airframe.addOrReplaceChild("right_stabilator",
                Loft.wing(new Boxes(9).meshPart("right_stabilator"), F22TextureRegion.SKIN, false,
                        0, 31, -8, 26, 11, 5, -1f, 0f, 2f, 3f, false).builder,
                PartPose.offset(-20, 2, 86));
        // Same arguments as the right stabilator apart from the side flag and seed. The pivots at
        // x ±20, z 86 mirror about X = 0.
        airframe.addOrReplaceChild("left_stabilator",
                Loft.wing(new Boxes(11).meshPart("left_stabilator"), F22TextureRegion.SKIN, true,
                        0, 31, -8, 26, 11, 5, -1f, 0f, 2f, 3f, false).builder,
                PartPose.offset(20, 2, 86));

        // vertical fins, canted outboard
        for (int s : new int[]{-1, 1}) {
            // Roll about Z: s = 1 gives +28 degrees (about 0.489 rad) and s = -1 gives -28, so the
            // two fins lean opposite ways.
            float outward = s * 28.0f * DEG;
            // Takes the same offset (16s, -7, 70) and angle as the child pose set below. If one
            // changes, the other no longer matches.
            Loft.beginPose(16 * s, -7, 70, 0, 0, outward);
            // Seed 20 + s, so 19 and 21 (133 and 147 after the constructor).
            Boxes b = Loft.fin(new Boxes(20 + s), F22TextureRegion.SKIN,
                    0f, 0f, 34, -20, 42, 12, 8, 2, 3);
            // Closes the beginPose bracket before the next loop pass opens another one.
            Loft.endPose();

            // s > 0 is the +X side and is named left, as elsewhere in this file.
            PartDefinition tail = airframe.addOrReplaceChild(s > 0 ? "left_tail" : "right_tail", b.builder,
                    PartPose.offsetAndRotation(16 * s, -7, 70, 0, 0, outward));
            // rudder
            tail.addOrReplaceChild(s > 0 ? "left_rudder" : "right_rudder",
                    new Boxes(30 + s).add(F22TextureRegion.SKIN, -1, -18, 0, 2, 18, 7).builder,
                    PartPose.offset(0, -6, 14));
        }
    }

    // ------------------------------------------------------------------
    // Engine nozzles with petals
    // ------------------------------------------------------------------

    private static void buildNozzles(PartDefinition airframe) {
        // Two nozzles at x ±10, each a housing with upper and lower petal children so the petals
        // move with it.
        for (int s : new int[]{-1, 1}) {
            float cx = 10 * s;

            // Seeds 39 and 41, one housing per side.
            Boxes housing = new Boxes(40 + s);
            // Outer shell walls at local x -6 to -5 and 5 to 6, spanning z -2 to 9, so they reach
            // 2 units forward of the pivot.
            housing.add(F22TextureRegion.METAL, -6, -6, -2, 1, 9, 11); // outer shell
            housing.add(F22TextureRegion.METAL, 5, -6, -2, 1, 9, 11);
            housing.add(F22TextureRegion.DARK, -5, -4, -1, 10, 6, 1);  // throat rim

            // The pivot at z 98 sits on the rear face of the engine boxes built in buildBody.
            PartDefinition nozzle = airframe.addOrReplaceChild(s > 0 ? "left_nozzle" : "right_nozzle",
                    housing.builder, PartPose.offset(cx, 0, 98));

            // upper and lower petals
            nozzle.addOrReplaceChild("upper_petal",
                    new Boxes(50 + s).add(F22TextureRegion.METAL, -5, 0, 0, 10, 1.5f, 10).builder,
                    PartPose.offset(0, -6, 0));
            // The upper petal box (y 0 to 1.5 at offset -6) spans -6 to -4.5, and this lower one
            // (-1.5 to 0 at offset 3) spans 1.5 to 3. Each pivot is on the petal's outer face, and
            // both boxes extend toward the nozzle centerline.
            nozzle.addOrReplaceChild("lower_petal",
                    new Boxes(60 + s).add(F22TextureRegion.METAL, -5, -1.5f, 0, 10, 1.5f, 10).builder,
                    PartPose.offset(0, 3, 0));
        }
    }

    // ------------------------------------------------------------------
    // Landing gear + doors
    // ------------------------------------------------------------------

    private static void buildLandingGear(PartDefinition airframe) {
        // Front gear
        Boxes nose = new Boxes(70);
        // The strut runs from the pivot down to y 16, so a rotation on front_gear swings the whole
        // leg about its top.
        nose.add(F22TextureRegion.GEAR, -1, 0, -1, 2, 16, 2);                       // strut
        // Crosspiece near the strut's lower end, at y 13 to 14.
        nose.add(F22TextureRegion.GEAR, -2, 13, -1.5f, 4, 1, 3);
        // Tire spans y 16 to 23, directly below the strut, and is centered on it in x and z (-1.5
        // to 1.5, -3.5 to 3.5).
        nose.add(F22TextureRegion.TIRE, -1.5f, 16, -3.5f, 3, 7, 7);                 // tire
        // Thin member along the strut, at y 6 to 11.
        nose.add(F22TextureRegion.GEAR, -0.5f, 6, -2.5f, 1, 5, 1);
        // Pivot at (0, 3, -58), inside the front gear well span of z -66 to -52.
        airframe.addOrReplaceChild("front_gear", nose.builder, PartPose.offset(0, 3, -58));

        // Main gears
        for (int s : new int[]{-1, 1}) {
            // Seeds 79 and 81, so the two legs take different texture offsets.
            Boxes main = new Boxes(80 + s);
            main.add(F22TextureRegion.GEAR, -1, 0, -1, 2, 16, 2);                   // strut
            main.add(F22TextureRegion.GEAR, -1.5f, 8, 1, 3, 1, 5);                  // brace
            // The x start is -3.5s - 1: for s = 1 the carrier spans -4.5 to -1.5 (toward X = 0
            // from the +14 pivot), and for s = -1 it spans 2.5 to 5.5. This keeps the carrier on
            // the inboard side of both legs.
            main.add(F22TextureRegion.GEAR, -3.5f * s - 1, 13, -1, 3, 2, 2);        // axle carrier
            // The tire is centered on the strut (x -2.5 to 2.5), not on the carrier.
            main.add(F22TextureRegion.TIRE, -2.5f, 14, -4.5f, 5, 9, 9);             // tire
            // Pivots at (±14, 3, 14) lie within the main gear well z span of 12 to 38.
            airframe.addOrReplaceChild(s > 0 ? "left_gear" : "right_gear", main.builder,
                    PartPose.offset(14 * s, 3, 14));
        }

        // gear well doors
        PartDefinition doors = airframe.addOrReplaceChild("gear_doors", CubeListBuilder.create(), PartPose.ZERO);
        // Left box -2.5 to 0 at offset 2.5 covers x 0 to 2.5, and right box 0 to 2.5 at -2.5
        // covers -2.5 to 0. Each pivot is at the door's outer edge, and together the doors close
        // the front well from z -66 to -52.
        doors.addOrReplaceChild("front_gear_door_left",
                new Boxes(90).add(F22TextureRegion.SKIN_UNDER, -2.5f, 0, 0, 2.5f, 1, 14).builder,
                PartPose.offset(2.5f, 6.5f, -66));
        doors.addOrReplaceChild("front_gear_door_right",
                new Boxes(91).add(F22TextureRegion.SKIN_UNDER, 0, 0, 0, 2.5f, 1, 14).builder,
                PartPose.offset(-2.5f, 6.5f, -66));
        // The main gear door covers x 9.5 to 19.5, z 12 to 38, with its pivot on the outer edge at
        // 19.5. It is nested under gear_doors, so posing that group moves all four doors.
        doors.addOrReplaceChild("left_gear_door",
                new Boxes(92).add(F22TextureRegion.SKIN_UNDER, -10, 0, 0, 10, 1, 26).builder,
                PartPose.offset(19.5f, 6.5f, 12));
        // Mirror: box 0 to 10 at offset -19.5 covers -19.5 to -9.5, with the pivot again on the
        // outer edge.
        doors.addOrReplaceChild("right_gear_door",
                new Boxes(93).add(F22TextureRegion.SKIN_UNDER, 0, 0, 0, 10, 1, 26).builder,
                PartPose.offset(-19.5f, 6.5f, 12));
    }

    // ------------------------------------------------------------------
    // Weapon bays + internal stores
    // ------------------------------------------------------------------

    private static void buildWeaponBays(PartDefinition airframe) {
        // side bay doors
        airframe.addOrReplaceChild("left_weapon_bay",
                new Boxes(100).add(F22TextureRegion.SKIN_UNDER, -9, 0, 0, 9, 1, 22).builder,
                PartPose.offset(19, 6.5f, -36));
        // Mirror of the left side bay door: box 0 to 9 at offset -19 covers x -19 to -10, z -36 to
        // -14, with the pivot at the outer edge.
        airframe.addOrReplaceChild("right_weapon_bay",
                new Boxes(101).add(F22TextureRegion.SKIN_UNDER, 0, 0, 0, 9, 1, 22).builder,
                PartPose.offset(-19, 6.5f, -36));

        // main weapon bay doors
        airframe.addOrReplaceChild("main_bay_door_left",
                new Boxes(102).add(F22TextureRegion.SKIN_UNDER, -8, 0, 0, 8, 1, 44).builder,
                PartPose.offset(8, 6.5f, -30));
        // Together the main doors cover x -8 to 8, z -30 to 14, the same area as the main bay
        // recess, with pivots at the outer edges (±8).
        airframe.addOrReplaceChild("main_bay_door_right",
                new Boxes(103).add(F22TextureRegion.SKIN_UNDER, 0, 0, 0, 8, 1, 44).builder,
                PartPose.offset(-8, 6.5f, -30));

        // internal stores
        airframe.addOrReplaceChild("left_bay_missile", missile(new Boxes(110), MissileType.BASIC, 0).builder,
                PartPose.offset(14.5f, 4, -34));
        // BASIC is not one of the types missile checks, so it uses the default body. With z = 0
        // the store spans -2 to 20.5 from its pivot, which is -36 to -13.5 in airframe space at
        // this offset.
        airframe.addOrReplaceChild("right_bay_missile", missile(new Boxes(111), MissileType.BASIC, 0).builder,
                PartPose.offset(-14.5f, 4, -34));
        // ADVANCED spans -3 to 38.5 from its pivot, which is -30 to 11.5 at z offset -27. That
        // fits inside the main bay's -30 to 14.
        airframe.addOrReplaceChild("main_bay_missile_left", missile(new Boxes(112), MissileType.ADVANCED, 0).builder,
                PartPose.offset(4, 3.5f, -27));
        // Mirror at x -4, using the same ADVANCED shape.
        airframe.addOrReplaceChild("main_bay_missile_right",
                missile(new Boxes(113), MissileType.ADVANCED, 0).builder, PartPose.offset(-4, 3.5f, -27));
    }

    // ------------------------------------------------------------------
    // Canopy
    // ------------------------------------------------------------------

    private static void buildCanopy(PartDefinition root) {
        // lofted glass canopy: round top, flat bottom
        Boxes b = new Boxes(120);
        // Both profiles use GLASS. The canopy is added to root, not the airframe, so posing the
        // airframe does not move it.
        Loft.body(b,
                Loft.resample(2,
                        Loft.s(-84, 2.4f, -9.2f, -8.4f),
                        Loft.s(-78, 4.4f, -13.0f, -8.6f),
                        Loft.s(-70, 5.8f, -17.0f, -8.8f),
                        Loft.s(-60, 6.4f, -20.0f, -9.0f),
                        Loft.s(-50, 6.0f, -19.4f, -9.2f),
                        Loft.s(-40, 4.8f, -15.4f, -9.6f),
                        Loft.s(-32, 3.2f, -12.0f, -10.0f)),
                Loft.ROUND, F22TextureRegion.GLASS, Loft.FLAT, F22TextureRegion.GLASS);

        // The HUD glass is a child with a zero pose, so its box is in the same coordinates as the
        // canopy and follows any canopy pose.
        PartDefinition canopy = root.addOrReplaceChild("canopy", b.builder, PartPose.ZERO);
        // HUD glass is a child of the canopy
        canopy.addOrReplaceChild("hud_glass",
                new Boxes(121).add(F22TextureRegion.LIGHT, -2, -19.5f, -67.2f, 4, 3, 0.2f).builder,
                PartPose.ZERO);
    }

    // ------------------------------------------------------------------
    // Emissive parts
    // ------------------------------------------------------------------

    private static void buildEmissive(PartDefinition root) {
        // Lights are grouped under a separate root child with zero poses, so all light boxes are
        // in model coordinates.
        PartDefinition emissive = root.addOrReplaceChild("emissive", CubeListBuilder.create(), PartPose.ZERO);

        // wingtip navigation lights
        emissive.addOrReplaceChild("nav_light_left",
                new Boxes(130).add(F22TextureRegion.LIGHT, 75, -0.5f, 33, 1.5f, 1.5f, 2).builder, PartPose.ZERO);
        // Mirrored about X = 0: the right light spans -76.5 to -75 and the left spans 75 to 76.5,
        // both at z 33 to 35.
        emissive.addOrReplaceChild("nav_light_right",
                new Boxes(131).add(F22TextureRegion.LIGHT, -76.5f, -0.5f, 33, 1.5f, 1.5f, 2).builder, PartPose.ZERO);

        // tail light on the centerline
        emissive.addOrReplaceChild("tail_light",
                new Boxes(132).add(F22TextureRegion.LIGHT, -0.75f, -5.5f, 89.5f, 1.5f, 1, 1).builder, PartPose.ZERO);

        // strobes
        emissive.addOrReplaceChild("strobe_top", // dorsal
                new Boxes(133).add(F22TextureRegion.LIGHT, -1, -12, 10, 2, 1, 2).builder, PartPose.ZERO);
        // Bottom strobe at y 7 to 8, below the y 6 recesses; the top strobe sits at y -12 to -11.
        emissive.addOrReplaceChild("strobe_bottom", // ventral
                new Boxes(134).add(F22TextureRegion.LIGHT, -1, 7, 0, 2, 1, 2).builder, PartPose.ZERO);

        // landing light
        emissive.addOrReplaceChild("landing_light",
                new Boxes(135).add(F22TextureRegion.LIGHT, -0.75f, 7, -52, 1.5f, 1, 1.5f).builder, PartPose.ZERO);

        // engine glow at the nozzle exits
        emissive.addOrReplaceChild("left_engine_glow",
                new Boxes(136).add(F22TextureRegion.LIGHT, 5.5f, -3.5f, 98.1f, 9, 5, 0.3f).builder, PartPose.ZERO);
        // The glow boxes span x 5.5 to 14.5 and -14.5 to -5.5, each centered on a nozzle's x of
        // ±10. They cover z 98.1 to 98.4, just behind the nozzle pivots at 98.
        emissive.addOrReplaceChild("right_engine_glow",
                new Boxes(137).add(F22TextureRegion.LIGHT, -14.5f, -3.5f, 98.1f, 9, 5, 0.3f).builder,
                PartPose.ZERO);
    }

    // ------------------------------------------------------------------

    /**
     * Adds the boxes of a store of the given type to {@code b}, starting at {@code z} along the Z axis,
     * and returns {@code b}. Types without their own shape use the short default body.
     */
    public static Boxes missile(Boxes b, MissileType type, float z) {
        // Types are compared with ==, and anything unmatched falls to the default body. Each
        // branch lays its boxes along +Z from z, centered on the Z axis, and fin pairs are a
        // horizontal and a vertical box of the same size. Here the span runs from z to z + 31.6.
        if (type == MissileType.TORPEDO) {
            b.add(F22TextureRegion.METAL, -1.4f, -1.4f, z, 2.8f, 2.8f, 1.2f);
            b.add(F22TextureRegion.METAL, -1.9f, -1.9f, z + 1, 3.8f, 3.8f, 2);
            b.add(F22TextureRegion.MISSILE_BODY, -2.1f, -2.1f, z + 3, 4.2f, 4.2f, 22); // main body
            b.add(F22TextureRegion.MISSILE_DETAIL, -2.15f, -2.15f, z + 7, 4.3f, 4.3f, 1); // band
            b.add(F22TextureRegion.METAL, -1.6f, -1.6f, z + 25, 3.2f, 3.2f, 3);
            b.add(F22TextureRegion.METAL, -1.0f, -1.0f, z + 28, 2.0f, 2.0f, 2);
            b.add(F22TextureRegion.METAL, -3.0f, -0.15f, z + 26, 6.0f, 0.3f, 3);      // horizontal fin
            b.add(F22TextureRegion.METAL, -0.15f, -3.0f, z + 26, 0.3f, 6.0f, 3);      // vertical fin
            b.add(F22TextureRegion.DARK, -1.8f, -0.2f, z + 30, 3.6f, 0.4f, 0.6f);
            b.add(F22TextureRegion.DARK, -0.2f, -1.8f, z + 31, 0.4f, 3.6f, 0.6f);
        } else if (type == MissileType.SAM_HEAVY) {
            // SAM_HEAVY starts 6 before z and ends at z + 78, with the main body from z + 1 to z +
            // 77.
            b.add(F22TextureRegion.MISSILE_DETAIL, -1.5f, -1.5f, z - 6, 3.0f, 3.0f, 3);
            b.add(F22TextureRegion.MISSILE_BODY, -2.5f, -2.5f, z - 3, 5.0f, 5.0f, 4);
            b.add(F22TextureRegion.MISSILE_BODY, -3.2f, -3.2f, z + 1, 6.4f, 6.4f, 76);    // main body
            b.add(F22TextureRegion.MISSILE_DETAIL, -3.3f, -3.3f, z + 10, 6.6f, 6.6f, 2);  // band
            // cruciform fins
            b.add(F22TextureRegion.MISSILE_DETAIL, -7.0f, -0.4f, z + 30, 14, 0.8f, 8);
            b.add(F22TextureRegion.MISSILE_DETAIL, -0.4f, -7.0f, z + 30, 0.8f, 14, 8);
            b.add(F22TextureRegion.MISSILE_DETAIL, -9.0f, -0.5f, z + 64, 18, 1, 13);      // rear fins
            b.add(F22TextureRegion.MISSILE_DETAIL, -0.5f, -9.0f, z + 64, 1, 18, 13);
            b.add(F22TextureRegion.DARK, -2.4f, -2.4f, z + 77, 4.8f, 4.8f, 1);
        } else if (type == MissileType.LASER_BOMB) {
            // LASER_BOMB runs from z - 3 to z + 19, with front fins ahead of the body and rear
            // fins overlapping its tail.
            b.add(F22TextureRegion.DARK, -0.7f, -0.7f, z - 3, 1.4f, 1.4f, 1);
            b.add(F22TextureRegion.MISSILE_DETAIL, -1.0f, -1.0f, z - 2, 2.0f, 2.0f, 3);
            b.add(F22TextureRegion.MISSILE_DETAIL, -2.4f, -0.2f, z - 1, 4.8f, 0.4f, 1.6f); // front fins
            b.add(F22TextureRegion.MISSILE_DETAIL, -0.2f, -2.4f, z - 1, 0.4f, 4.8f, 1.6f);
            b.add(F22TextureRegion.MISSILE_BODY, -1.5f, -1.5f, z + 1, 3.0f, 3.0f, 15);    // main body
            b.add(F22TextureRegion.MISSILE_DETAIL, -1.55f, -1.55f, z + 3, 3.1f, 3.1f, 1); // band
            b.add(F22TextureRegion.METAL, -1.1f, -1.1f, z + 16, 2.2f, 2.2f, 3);
            b.add(F22TextureRegion.MISSILE_DETAIL, -3.6f, -0.25f, z + 15, 7.2f, 0.5f, 4); // rear fins
            b.add(F22TextureRegion.MISSILE_DETAIL, -0.25f, -3.6f, z + 15, 0.5f, 7.2f, 4);
        } else if (type == MissileType.ADVANCED) {
            // ADVANCED spans z - 3 (nose) to z + 38.5 (exhaust), 41.5 units in all.
            b.add(F22TextureRegion.MISSILE_BODY, -1.25f, -1.25f, z, 2.5f, 2.5f, 38);      // main body
            b.add(F22TextureRegion.MISSILE_DETAIL, -0.9f, -0.9f, z - 3, 1.8f, 1.8f, 3);   // nose
            b.add(F22TextureRegion.MISSILE_DETAIL, -1.35f, -1.35f, z + 5, 2.7f, 2.7f, 1); // band
            b.add(F22TextureRegion.MISSILE_DETAIL, -3.0f, -0.25f, z + 14, 6.0f, 0.5f, 5); // mid fins
            b.add(F22TextureRegion.MISSILE_DETAIL, -0.25f, -3.0f, z + 14, 0.5f, 6.0f, 5);
            b.add(F22TextureRegion.MISSILE_DETAIL, -3.5f, -0.25f, z + 33, 7.0f, 0.5f, 5); // rear fins
            b.add(F22TextureRegion.MISSILE_DETAIL, -0.25f, -3.5f, z + 33, 0.5f, 7.0f, 5);
            b.add(F22TextureRegion.DARK, -0.8f, -0.8f, z + 38, 1.6f, 1.6f, 0.5f);         // exhaust
        } else { // default: short body
            // Default body: nose from z - 2, main body to z + 20, and the dark tail piece to z +
            // 20.5.
            b.add(F22TextureRegion.MISSILE_BODY, -1.0f, -1.0f, z, 2.0f, 2.0f, 20);        // short body
            b.add(F22TextureRegion.MISSILE_DETAIL, -0.75f, -0.75f, z - 2, 1.5f, 1.5f, 2); // nose
            b.add(F22TextureRegion.MISSILE_DETAIL, -1.1f, -1.1f, z + 3, 2.2f, 2.2f, 1);
            b.add(F22TextureRegion.MISSILE_DETAIL, -2.5f, -0.25f, z + 2, 5.0f, 0.5f, 2); // canards
            b.add(F22TextureRegion.MISSILE_DETAIL, -0.25f, -2.5f, z + 2, 0.5f, 5.0f, 2);
            b.add(F22TextureRegion.MISSILE_DETAIL, -3.0f, -0.25f, z + 16, 6.0f, 0.5f, 4); // rear fins
            b.add(F22TextureRegion.MISSILE_DETAIL, -0.25f, -3.0f, z + 16, 0.5f, 6.0f, 4);
            b.add(F22TextureRegion.DARK, -0.6f, -0.6f, z + 20, 1.2f, 1.2f, 0.5f);
        }
        // Returns the same accumulator that was passed in; callers take its builder.
        return b;
    }

    // ==================================================================
    // Box accumulator keeping per-region texture offsets in one place
    // ==================================================================

    /** Collects boxes into one builder, choosing seeded texture offsets inside each texture region. */
    public static final class Boxes {
        /**
         * Every cuboid from add, tiled and decal is appended here. Boxes routed to SmoothMesh
         * never reach it.
         */
        public final CubeListBuilder builder = CubeListBuilder.create();
        /**
         * Advanced once for each cuboid that add places, so successive boxes pick different
         * offsets.
         */
        private int seed;
        // when set, boxes always stay plain cuboids and are never rounded
        boolean boxy;
        // SmoothMesh target that rounded boxes are routed into
        String meshPart;
        // rounded boxes are only produced when this is set
        boolean lofted;

        /** Keep every box as one plain cuboid. */
        public Boxes boxy() { boxy = true; return this; }

        /** Route this accumulator's rounded boxes into the named mesh part. */
        public Boxes meshPart(String name) { meshPart = name; return this; }

        /**
         * Seeds are multiplied by 7 (1 becomes 7, 2 becomes 14), which spreads nearby seeds
         * further apart before the offset formulas apply.
         */
        public Boxes(int seed) {
            this.seed = seed * 7;
        }

        /**
         * Sizes the box's cuboid unwrap as 2(d + w) wide and d + h tall, rounded up. For 12 x 1 x
         * 5 that gives ceil(34) = 34 by ceil(6) = 6.
         */
        public Boxes add(F22TextureRegion region, float x, float y, float z, float w, float h, float d) {
            // size of the box's UV unwrap, used to keep the texture offset inside the region
            int unwrapW = (int) Math.ceil(2 * (d + w));
            int unwrapH = (int) Math.ceil(d + h);
            // chunky skin boxes on lofted accumulators become rounded boxes instead of cuboids
            if (lofted && !boxy
                    && (region == F22TextureRegion.SKIN || region == F22TextureRegion.SKIN_UNDER)
                    && SmoothMesh.roundBoxes() && chunky(w, h, d)) {
                // The target is set only for this one call and cleared right after, so SmoothMesh
                // is not left pointing at this part. This path returns without touching builder or
                // seed.
                SmoothMesh.target(meshPart);
                SmoothMesh.roundedBox(region, x, y, z, w, h, d);
                SmoothMesh.target(null);
                return this;
            }
            // Room left after the unwrap. If the unwrap is larger than the region, this clamps to
            // 0 and the box starts at the region's corner.
            int freeU = Math.max(0, region.width - unwrapW);
            int freeV = Math.max(0, region.height - unwrapH);
            // deterministic seeded offset within the free space of the region
            int u = region.u + (freeU == 0 ? 0 : ((seed * 53) % (freeU + 1)));
            // A different multiplier decorrelates v from u. With seed 7 and freeV 10: 203 % 11 =
            // 5.
            int v = region.v + (freeV == 0 ? 0 : ((seed * 29) % (freeV + 1)));
            // Only the cuboid path advances the seed.
            seed++;
            // The offset must be set before addBox, because it applies to the boxes added after
            // it.
            builder.texOffs(u, v).addBox(x, y, z, w, h, d);
            return this;
        }

        // Only boxes whose smallest side is at least 40% of the middle one get rounded; slabs and slivers stay cuboids.
        private static boolean chunky(float w, float h, float d) {
            // min is the smallest side and mid is the median of the three. For a 12 x 1 x 5 box:
            // min 1, mid max(1, min(12, 5)) = 5, and 1 < 2.0, so it stays a cuboid. A 12 x 10 x 28
            // box passes, since 10 >= 4.8.
            float min = Math.min(w, Math.min(h, d));
            float mid = Math.max(Math.min(w, h), Math.min(Math.max(w, h), d));
            return min >= 0.4f * mid;
        }

        /**
         * Splits a long/wide box into ceil(w/tile) x ceil(d/tile) equal cells, each added as its own box.
         */
        public Boxes tiled(F22TextureRegion region, float x, float y, float z, float w, float h, float d, float tile) {
            // At least one cell per axis; height is never split. For w = 64 and tile = 20: nx =
            // ceil(3.2) = 4 cells, each 16 wide. tile must be positive, because zero makes the
            // count Integer.MAX_VALUE for positive w.
            int nx = Math.max(1, (int) Math.ceil(w / tile));
            int nz = Math.max(1, (int) Math.ceil(d / tile));
            // Each cell goes through add, so each gets its own seeded offset and may be rounded
            // like any other box.
            for (int i = 0; i < nx; i++)
                for (int k = 0; k < nz; k++)
                    add(region, x + w * i / nx, y, z + d * k / nz, w / nx, h, d / nz);
            return this;
        }

        /**
         * Adds a thin box whose texture offset places one 32x32 cell of the decal region on one of its
         * faces. {@code cell} is col + 4*row in the decal region; {@code face} picks which face gets the
         * cell (faces 0 and 1 use a thin horizontal box, 2 and 3 a thin vertical one).
         */
        public Boxes decal(int cell, int face, float x, float y, float z, int w, int h, int d) {
            // The decal region is a grid 4 cells wide, each cell 32 pixels. Cell 5 is column 1,
            // row 1, which gives (DECAL.u + 32, DECAL.v + 32).
            int cu = F22TextureRegion.DECAL.u + (cell % 4) * 32;
            int cv = F22TextureRegion.DECAL.v + (cell / 4) * 32;
            // Faces 0 and 1 get a 0.05-tall horizontal box; faces 2 and 3 get a 0.05-wide vertical
            // box. Depth is always the full d.
            float bw = face >= 2 ? 0.05f : w;
            float bh = face >= 2 ? h : 0.05f;
            int u, v;
            // The cuboid layout puts faces at (u + d, v), (u + d + w, v), (u + d, v + d) and (u, v
            // + d). Each case subtracts that shift so the chosen face starts exactly at the cell
            // corner (cu, cv).
            switch (face) {
                case 0 -> { u = cu - d; v = cv; }
                case 1 -> { u = cu - d - w; v = cv; }
                case 2 -> { u = cu - d; v = cv - d; }
                default -> { u = cu; v = cv - d; }
            }
            // Uses the thin dimensions bw and bh, with no seed, so decals never shift offset or
            // get rounded.
            builder.texOffs(u, v).addBox(x, y, z, bw, bh, d);
            return this;
        }

    }
}
