package com.oblenix.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Pilot gear parts: helmet, JHMCS, hose, harness, survival kit, pressure vest,
 * anti-G belt, leg gear and anti-G bands, each as its own named group.
 *
 * Texture layout: a 256x128 atlas tiled into 4 columns x 4 rows of 64x32 cells; every
 * box picks a cell by {@link Mat}.
 */
public final class PilotGearModel {

    /**
     * Width and height must stay 4 x 64 and 4 x 32 for the cell offsets in group to line up.
     */
    public static final int TEXTURE_WIDTH = 256;
    public static final int TEXTURE_HEIGHT = 128;
    /**
     * These names must equal the literals passed to group in createLayer; changing only one side
     * leaves the constant naming no part.
     */
    public static final String HELMET = "helmet";
    public static final String JHMCS = "jhmcs";
    public static final String HOSE = "hose";
    public static final String HARNESS = "harness";
    public static final String SURVIVAL = "survival";
    public static final String PRESSURE = "pressure";
    public static final String ANTI_G_BELT = "anti_g_belt";
    public static final String RIGHT_LEG = "right_leg";
    public static final String LEFT_LEG = "left_leg";
    public static final String RIGHT_ANTI_G = "right_anti_g";
    public static final String LEFT_ANTI_G = "left_anti_g";

    /** Material cells (64x32 each). */
    private enum Mat {
        /**
         * Four constants per line match one atlas row; a seventeenth constant would map to y =
         * 128, outside the texture.
         */
        SHELL, VISOR, RUBBER, HOSE,
        FABRIC, POCKET, STRAP, METAL,
        PAD, DISPLAY, BLADDER, PACK,
        TRIM, LENS, CLOTH2, BOOT
    }

    private PilotGearModel() {}

    /**
     * Defines the part hierarchy. Box rows are {@code {material, x, y, z, w, h, d}}.
     * Every group is attached to the root at {@link PartPose#ZERO}.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // ---- Helmet / head-gear ----
        group(root, "helmet", new Object[][] {
            // Shell: crown, side panels, back and brow.
            {Mat.SHELL, -5.0f, -9.6f, -5.2f, 10.0f, 4.0f, 10.4f},
            {Mat.SHELL, -5.4f, -7.0f, -4.6f, 1.0f, 5.4f, 9.2f},
            {Mat.SHELL,  4.4f, -7.0f, -4.6f, 1.0f, 5.4f, 9.2f},
            {Mat.SHELL, -5.0f, -7.0f,  4.3f, 10.0f, 6.0f, 1.0f},
            {Mat.SHELL, -4.0f, -10.3f, -5.7f, 8.0f, 1.4f, 4.2f},
            // Visor glass with side trims.
            {Mat.VISOR, -4.7f, -7.3f, -5.9f, 9.4f, 3.3f, 0.6f},
            {Mat.TRIM,  -5.7f, -6.8f, -4.9f, 0.8f, 1.6f, 1.6f},
            {Mat.TRIM,   4.9f, -6.8f, -4.9f, 0.8f, 1.6f, 1.6f},
            // Oxygen mask.
            {Mat.RUBBER, -2.0f, -4.0f, -6.4f, 4.0f, 3.0f, 1.8f},
            {Mat.RUBBER, -1.0f, -3.4f, -7.2f, 2.0f, 2.0f, 0.9f},
            // Mask straps.
            {Mat.RUBBER, -5.5f, -4.2f, -5.0f, 0.6f, 1.0f, 3.6f},
            {Mat.RUBBER,  4.9f, -4.2f, -5.0f, 0.6f, 1.0f, 3.6f},
            // Mask hose stub.
            {Mat.HOSE, -0.8f, -1.3f, -6.6f, 1.6f, 2.3f, 1.6f},
        });

        // ---- JHMCS helmet-mounted display ----
        group(root, "jhmcs", new Object[][] {
            // Front display unit and its lens.
            {Mat.DISPLAY, -1.6f, -8.8f, -6.5f, 3.2f, 1.5f, 1.4f},
            {Mat.LENS, -1.0f, -7.4f, -6.0f, 2.0f, 0.3f, 0.2f},
            // Side mounts and cable.
            {Mat.DISPLAY, -6.2f, -8.2f, -1.2f, 1.0f, 2.2f, 3.2f},
            {Mat.DISPLAY,  5.2f, -8.2f, -1.2f, 1.0f, 2.2f, 3.2f},
            {Mat.RUBBER,   5.4f, -6.0f,  1.8f, 0.6f, 4.6f, 0.8f},
        });

        // ---- Hose and connector ----
        group(root, "hose", new Object[][] {
            {Mat.HOSE, -0.8f, -0.2f, -3.9f, 1.6f, 4.2f, 1.6f},
            {Mat.METAL, -1.4f, 3.8f, -4.3f, 2.8f, 1.6f, 2.0f},
        });

        // ---- Vest / torso (harness, survival kit, pressure vest, anti-G belt) ----
        group(root, "harness", new Object[][] {
            // Shoulder straps.
            {Mat.STRAP, -3.7f, -1.5f, -3.5f, 1.6f, 1.0f, 7.0f},
            {Mat.STRAP,  2.1f, -1.5f, -3.5f, 1.6f, 1.0f, 7.0f},
            // Front uprights.
            {Mat.STRAP, -3.7f, -0.5f, -3.6f, 1.6f, 10.8f, 0.6f},
            {Mat.STRAP,  2.1f, -0.5f, -3.6f, 1.6f, 10.8f, 0.6f},
            // Chest strap.
            {Mat.STRAP, -4.6f, 5.2f, -3.75f, 9.2f, 1.2f, 0.6f},
            // Waist belt around the torso.
            {Mat.STRAP, -5.3f, 10.0f, -3.4f, 10.6f, 1.6f, 6.8f},
            // Chest buckle.
            {Mat.METAL, -1.0f, 5.0f, -4.1f, 2.0f, 1.6f, 0.6f},
            // Shoulder quick-releases on the uprights.
            {Mat.METAL, -3.9f, 1.0f, -4.0f, 2.0f, 1.6f, 0.6f},
            {Mat.METAL,  1.9f, 1.0f, -4.0f, 2.0f, 1.6f, 0.6f},
            // Back pack on the rear (+Z) of the vest.
            {Mat.PACK, -4.0f, 0.5f, 3.2f, 8.0f, 9.0f, 1.8f},
        });
        group(root, "survival", new Object[][] {
            // Front panels with pockets.
            {Mat.FABRIC, -5.2f, 0.0f, -3.4f, 4.0f, 9.6f, 0.7f},
            {Mat.FABRIC,  1.2f, 0.0f, -3.4f, 4.0f, 9.6f, 0.7f},
            {Mat.POCKET, -4.9f, 2.4f, -4.4f, 3.0f, 2.8f, 1.0f},
            {Mat.POCKET,  1.9f, 2.4f, -4.4f, 3.0f, 2.8f, 1.0f},
            {Mat.POCKET, -4.9f, 6.6f, -4.3f, 2.6f, 2.6f, 0.9f},
            {Mat.POCKET,  2.3f, 6.6f, -4.3f, 2.6f, 2.6f, 0.9f},
            // Horizontal bladder tubes, front and back.
            {Mat.BLADDER, -4.6f, -1.8f, -3.9f, 9.2f, 1.4f, 1.4f},
            {Mat.BLADDER, -4.6f, -1.8f,  2.5f, 9.2f, 1.4f, 1.4f},
            // Rear tab.
            {Mat.FABRIC, -1.0f, 7.0f, 3.4f, 2.0f, 3.0f, 1.0f},
        });
        group(root, "pressure", new Object[][] {
            // Collar ring.
            {Mat.METAL, -4.7f, -1.9f, -3.7f, 9.4f, 1.4f, 7.4f},
            // Front fittings.
            {Mat.METAL, 2.2f, 6.2f, -4.3f, 1.9f, 1.9f, 1.3f},
            {Mat.TRIM, -4.1f, 6.2f, -4.3f, 1.9f, 1.9f, 1.3f},
            {Mat.POCKET, -3.4f, 1.6f, -4.1f, 2.6f, 3.0f, 0.8f},
            // Lower band and rear pack.
            {Mat.FABRIC, -4.4f, 8.0f, -3.6f, 8.8f, 1.2f, 7.2f},
            {Mat.PACK, -3.0f, 0.0f, 4.8f, 6.0f, 7.0f, 1.6f},
        });
        group(root, "anti_g_belt", new Object[][] {
            // Belt and fill-hose fitting.
            {Mat.CLOTH2, -5.1f, 9.6f, -3.3f, 10.2f, 2.4f, 6.6f},
            {Mat.HOSE, 4.7f, 10.0f, -1.0f, 1.6f, 1.6f, 1.6f},
        });

        // ---- Leg gear; the left leg mirrors the right. ----
        Object[][] rightLeg = {
            // Knee pad, thigh pocket and thigh strap.
            {Mat.PAD, -2.4f, 5.0f, -3.3f, 4.8f, 3.0f, 1.0f},
            {Mat.POCKET, -3.5f, 0.8f, -1.6f, 1.0f, 4.0f, 3.2f},
            {Mat.STRAP, -2.6f, 0.4f, -2.7f, 5.2f, 0.8f, 5.4f},
        };
        group(root, "right_leg", rightLeg);
        // Only x is mirrored; y, z and sizes are kept, so depth order of the boxes matches the
        // right side.
        group(root, "left_leg", mirror(rightLeg));

        // ---- Anti-G leg bladders; the left side mirrors the right. ----
        Object[][] rightAntiG = {
            {Mat.CLOTH2, -2.3f, 0.6f, -3.2f, 4.6f, 4.0f, 0.8f},
            {Mat.CLOTH2, -2.3f, 6.2f,  2.5f, 4.6f, 4.0f, 0.8f},
            {Mat.STRAP, -2.7f, 9.6f, -2.8f, 5.4f, 0.8f, 5.6f},
        };
        group(root, "right_anti_g", rightAntiG);
        group(root, "left_anti_g", mirror(rightAntiG));

        return LayerDefinition.create(mesh, TEXTURE_WIDTH, TEXTURE_HEIGHT);
    }

    /**
     * Adds a named part built from a {@code {material, x, y, z, w, h, d}} table.
     * The material selects a 64x32 atlas cell.
     */
    private static void group(PartDefinition root, String name, Object[][] boxes) {
        CubeListBuilder cubes = CubeListBuilder.create();
        // Each row must hold exactly seven entries, a Mat and then six Float values; an int or
        // double literal fails the cast at run time, and a short row throws an index error.
        for (Object[] b : boxes) {
            // Cell choice rests on declaration order in Mat, so reordering or inserting a constant
            // moves every box that follows onto another cell.
            int tile = ((Mat) b[0]).ordinal();
            // Column is ordinal mod 4 and row is ordinal div 4; BLADDER is ordinal 10, giving
            // column 2, row 2 and offset (128, 64).
            cubes.texOffs((tile % 4) * 64, (tile / 4) * 32)
                .addBox((Float) b[1], (Float) b[2], (Float) b[3],
                    (Float) b[4], (Float) b[5], (Float) b[6]);
        }
        // A repeated name replaces the earlier group instead of adding to it.
        root.addOrReplaceChild(name, cubes, PartPose.ZERO);
    }

    /** Mirrors a group's boxes across x = 0 (new x = -x - w). */
    private static Object[][] mirror(Object[][] boxes) {
        Object[][] out = new Object[boxes.length][];
        for (int i = 0; i < boxes.length; i++) {
            // Copying the row leaves the input table unchanged, so the right-side table stays
            // valid whether group runs on it before or after mirror.
            Object[] b = boxes[i].clone();
            // Flipping x alone would land the box on the wrong side of its own width. For the knee
            // pad, x = -2.4 and w = 4.8 give -2.4 again, since it is centred; the pocket at x =
            // -3.5 with w = 1 becomes 2.5, spanning 2.5 to 3.5.
            b[1] = -((Float) b[1]) - (Float) b[4];
            out[i] = b;
        }
        return out;
    }

    /**
     * Builds a fresh layer definition on every call.
     */
    public static ModelPart bake() {
        return createLayer().bakeRoot();
    }
}
