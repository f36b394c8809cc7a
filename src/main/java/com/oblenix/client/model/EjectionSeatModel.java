package com.oblenix.client.model;

import com.oblenix.ObleNixMod;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Ejection seat plus an opened round parachute.
 *
 * <p>Seat: base frame, side rails, backrest, headrest, ejector rails, firing handle and rocket
 * motor, all on the "seat" part.</p>
 *
 * <p>Parachute: four rings of gores stepping inward and upward from the skirt, three crossed planks
 * closing the crown, and 16 suspension lines from the shoulder mounts (23px above the seat origin)
 * to the skirt, which sits 88px above the origin. Everything hangs on the "parachute" part.</p>
 */
public final class EjectionSeatModel {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ObleNixMod.id("ejection_seat"), "main");

    public static final String SEAT = "seat";
    public static final String PARACHUTE = "parachute";

    /**
     * Every texture region fits inside 256x256. ROCKET ends at u 256 and LINES ends at v 256.
     */
    public static final int TEXTURE_SIZE = 256;

    /** Height of the suspension line mounts above the seat origin, in model px. */
    public static final float SHOULDER_HEIGHT = 23.0F;

    /** Seat texture regions. Each box is placed at a seed-derived spot inside its region; boxes
     * bigger than the region simply overflow it. */
    private static final int[] METAL = {0, 0, 96, 64};        // frame rails + trim
    private static final int[] CUSHION = {96, 0, 64, 64};     // cushions / backrest pad
    private static final int[] HANDLE = {160, 0, 32, 32};     // firing handle
    private static final int[] ROCKET = {192, 0, 64, 32};     // rocket-motor tube + nozzle

    /** Canopy panel regions; panels alternate orange and white around each ring. */
    private static final int[] CANOPY_ORANGE = {0, 64, 128, 64};
    private static final int[] CANOPY_WHITE = {128, 64, 128, 64};

    /** Suspension line texture region. */
    private static final int[] LINES = {0, 128, 16, 128};

    private static final int GORES = 16;
    private static final float SKIRT_RADIUS = 56.0F;          // canopy skirt horizontal radius
    private static final float SKIRT_HEIGHT = 88.0F;          // pivot above the canopy skirt

    private EjectionSeatModel() {
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        buildSeat(root);
        buildParachute(root);
        return LayerDefinition.create(mesh, TEXTURE_SIZE, TEXTURE_SIZE);
    }

    private static void buildSeat(PartDefinition root) {
        Boxes b = new Boxes(1);
        // Seat pan, backrest and headrest, all under one part.
        b.add(METAL, -5.0F, -6.0F, -6.0F, 10.0F, 5.0F, 10.0F);       // seat base
        b.add(METAL, -6.0F, -8.0F, -7.0F, 12.0F, 2.0F, 12.0F);       // seat frame
        b.add(CUSHION, -5.5F, -9.0F, -6.5F, 11.0F, 1.0F, 10.0F);     // top cushion pad
        b.add(METAL, -7.0F, -11.0F, -7.0F, 1.0F, 5.0F, 12.0F);       // side guide rails
        b.add(METAL, 6.0F, -11.0F, -7.0F, 1.0F, 5.0F, 12.0F);
        b.add(METAL, -6.0F, -31.0F, 4.0F, 12.0F, 23.0F, 2.0F);       // upright backrest
        b.add(CUSHION, -5.0F, -29.0F, 3.0F, 10.0F, 20.0F, 1.0F);     // backrest pad
        b.add(METAL, -5.5F, -38.0F, 2.5F, 11.0F, 7.0F, 4.5F);        // headrest
        b.add(CUSHION, -3.5F, -36.0F, 2.0F, 7.0F, 4.0F, 1.0F);
        b.add(METAL, -8.0F, -35.0F, 4.5F, 1.5F, 29.0F, 3.0F);        // ejector rails
        b.add(METAL, 6.5F, -35.0F, 4.5F, 1.5F, 29.0F, 3.0F);
        b.add(HANDLE, -2.5F, -10.5F, -8.5F, 5.0F, 2.0F, 1.5F);           // fire handle
        b.add(ROCKET, -2.0F, -8.0F, 6.0F, 4.0F, 8.0F, 3.0F);         // rocket-motor tube
        b.add(ROCKET, -1.5F, 0.0F, 6.5F, 3.0F, 1.0F, 2.0F);          // motor nozzle
        root.addOrReplaceChild(SEAT, b.builder, PartPose.ZERO);
    }

    private static void buildParachute(PartDefinition root) {
        PartDefinition chute = root.addOrReplaceChild(PARACHUTE, CubeListBuilder.create(), PartPose.ZERO);

        // Four concentric rings of gores, each panel tilted by the local canopy slope so the ring
        // reads as a conical section.
        float[][] rings = { // tilt (deg, canopy slope from vertical), panel height (px)
                {15, 16}, {40, 15}, {62, 14}, {80, 13}};
        float radius = SKIRT_RADIUS;
        // Model Y points down, so the skirt sits 88px above the origin.
        float y = -SKIRT_HEIGHT;
        int part = 0;
        for (int ring = 0; ring < rings.length; ring++) {
            float tilt = (float) Math.toRadians(rings[ring][0]);
            float height = rings[ring][1];
            // Panels are 6% wider than their share of the ring's circumference so neighbours overlap.
            float width = (float) (2 * Math.PI * radius / GORES * 1.06);
            for (int g = 0; g < GORES; g++) {
                float angle = (float) (2 * Math.PI * g / GORES);
                int[] area = g % 2 == 0 ? CANOPY_ORANGE : CANOPY_WHITE;
                float thickness = 0.5F;
                // Gore seeds run 100 to 163, crown seeds 200 to 202 and line seeds 300 to 315.
                // Part names must stay unique, or addOrReplaceChild would overwrite earlier
                // panels.
                Boxes gore = new Boxes(100 + part).add(area,
                        -width / 2.0F, -height, -thickness / 2.0F, width, height, thickness);
                // Each panel sits on the ring at its angle, leaned by the ring's tilt.
                chute.addOrReplaceChild("gore_" + part++, gore.builder,
                        PartPose.offsetAndRotation(
                                radius * (float) Math.sin(angle), y, radius * (float) Math.cos(angle),
                                tilt, angle, 0.0F));
            }
            // Descend to the next ring along its own slope
            radius -= height * (float) Math.sin(tilt);
            // Each ring narrows and rises. The first ring (15°, 16px) takes the radius from 56 to
            // about 51.9 and y from -88 to about -103.5.
            y -= height * (float) Math.cos(tilt);
        }

        // Crown: three crossed planks spanning the opening left inside the last ring.
        for (int r = 0; r < 3; r++) {
            // The plank spans the final ring's diameter plus 1px of overhang on each side.
            float length = radius * 2.0F + 2.0F;
            Boxes plank = new Boxes(200 + r).add(CANOPY_ORANGE,
                    -length / 2.0F, -1.0F, -radius * 0.42F, length, 1.0F, radius * 0.84F);
            chute.addOrReplaceChild("crown_" + r, plank.builder,
                    PartPose.offsetAndRotation(0, y, 0, 0, (float) Math.toRadians(60 * r), 0));
        }

        // Suspension lines from the shoulder mounts on the seat to the canopy skirt.
        for (int i = 0; i < GORES; i++) {
            float angle = (float) (2 * Math.PI * i / GORES);
            float tx = SKIRT_RADIUS * (float) Math.sin(angle);
            float tz = SKIRT_RADIUS * (float) Math.cos(angle);
            // Lines on the tx >= 0 side hang from the right shoulder mount and the rest from the
            // left.
            float mx = tx >= 0 ? 4.0F : -4.0F;
            float my = -SHOULDER_HEIGHT;
            float mz = 1.0F;
            // dy is always -65 because the skirt is at -88 and the mounts are at -23 (negative Y
            // is up). The line at angle 0 gives (-4, -65, 55) with a length of about 85.2.
            double dx = tx - mx, dy = -SKIRT_HEIGHT - my, dz = tz - mz;
            double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
            dx /= length;
            dy /= length;
            dz /= length;
            // Rotate the line (local -Y) onto the mount-to-skirt direction
            float xRot = (float) Math.acos(Math.max(-1, Math.min(1, -dy)));
            float yRot = (float) Math.atan2(-dx, -dz);
            // The box runs from -length to 0 in local Y, so after rotation its top end reaches the
            // skirt.
            Boxes line = new Boxes(300 + i).add(LINES, -0.15F, (float) -length, -0.15F, 0.3F, (float) length, 0.3F);
            chute.addOrReplaceChild("line_" + i, line.builder,
                    PartPose.offsetAndRotation(mx, my, mz, xRot, yRot, 0));
        }
    }

    /** Cube builder that places each box's texture at a seed-derived spot within its region. */
    private static final class Boxes {
        private final CubeListBuilder builder = CubeListBuilder.create();
        private int seed;

        private Boxes(int seed) {
            this.seed = seed * 13;
        }

        /**
         * A box's texture unwrap is 2*(d+w) wide and d+h tall. For the seat base (10x5x10) that is
         * 40x15, which leaves 56 by 49 spare pixels inside METAL.
         */
        private Boxes add(int[] area, float x, float y, float z, float w, float h, float d) {
            int unwrapW = (int) Math.ceil(2 * (d + w));
            int unwrapH = (int) Math.ceil(d + h);
            int freeU = Math.max(0, area[2] - unwrapW);
            int freeV = Math.max(0, area[3] - unwrapH);
            // With no spare room the box sits at the region's corner. The +1 lets the offset reach
            // the last spare column. For the seat base, seed 13 gives u = 481 % 57 = 25 and v =
            // 299 % 50 = 49.
            int u = area[0] + (freeU == 0 ? 0 : (seed * 37) % (freeU + 1));
            int v = area[1] + (freeV == 0 ? 0 : (seed * 23) % (freeV + 1));
            // Every box in the same builder gets the next seed, so repeated boxes of one region
            // land on different spots.
            seed++;
            builder.texOffs(u, v).addBox(x, y, z, w, h, d);
            return this;
        }
    }
}
