/*
 * Builds the model layer for a flying-wing aircraft as a tree of named parts, almost all under one
 * "airframe" part. Most geometry is added through Boxes builders: Loft helpers shape the bodies
 * and wing foils, and plain boxes fill in the rest. Both sides are built by loops over s = -1 and
 * +1, so mirrored parts share one code path and differ only in sign. The wing panels and trailing
 * surfaces are placed along a straight leading-edge line given by leadingEdge.
 */
package com.oblenix.client.model;

import static com.oblenix.client.model.F22TextureRegion.CONSOLE;
import static com.oblenix.client.model.F22TextureRegion.DARK;
import static com.oblenix.client.model.F22TextureRegion.GEAR;
import static com.oblenix.client.model.F22TextureRegion.GLASS;
import static com.oblenix.client.model.F22TextureRegion.SKIN;
import static com.oblenix.client.model.F22TextureRegion.SKIN_UNDER;

import com.oblenix.ObleNixMod;
import com.oblenix.client.model.ObleNixModel.Boxes;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** Northrop B-2 Spirit flying wing: a lofted centre body, swept wing panels, trailing-edge control surfaces, buried engine pods, bays, landing gear, canopy and lights. */
public final class B2SpiritModel {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(ObleNixMod.id("b2_spirit"), "main");
    /**
     * Degrees-to-radians factor (pi/180), used to turn the literal angles into PartPose rotations.
     */
    private static final float DEG = 0.017453292f;
    private static final float APEX = -130f;
    private static final float SWEEP = 0.649f;
    /**
     * Vertical reference height shared by the control surfaces, markings, canopy glazing and
     * lights.
     */
    private static final float YC = -2f;

    private B2SpiritModel() {
    }

    /**
     * Maps a spanwise distance to the z of the swept leading edge, for example 95 gives -130 +
     * 0.649*95 = -68.345, and 293 gives about 60.16.
     */
    private static float leadingEdge(float z) {
        return APEX + SWEEP * z;
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // An empty container with a zero pose; every later part except the canopy and lights hangs
        // from it, so a pose set on it moves them all together.
        PartDefinition ac = root.addOrReplaceChild("airframe", CubeListBuilder.create(), PartPose.ZERO);

        // Main body: forward nose section, blending into the trailing-edge sweep.
        Boxes b = new Boxes(9701);
        // The first argument of each section is its z position; the three bodies run contiguously
        // from -130 to -114, -114 to -88 and -88 to 105, so no gaps open along the centreline.
        Loft.body(b, Loft.resample(3,
                        Loft.s(APEX, 1, -1, 2),
                        Loft.s(-124, 9, -6, 6),
                        Loft.s(-118, 18, -12, 8),
                        Loft.s(-114, 22, -15, 9)), Loft.ROUND, SKIN, Loft.ROUND, SKIN_UNDER);
        // Centre-section plateau.
        Loft.body(b, Loft.resample(4, Loft.s(-114, 22, 2, 9), Loft.s(-88, 24, 2, 9)),
                Loft.FLAT, SKIN_UNDER, Loft.ROUND, SKIN_UNDER);
        // Side walls and deck of the crew section on the plateau.
        for (int s = -1; s <= 1; s += 2) {
            // The sign picks mirrored spans: the left wall covers x 20 to 23 and the right covers
            // -23 to -20.
            b.add(SKIN, s > 0 ? 20 : -23, -24, -114, 3, 26, 26);
            b.add(SKIN, s > 0 ? 18 : -23, -27, -114, 5, 12, 8);
        }
        // The deck spans the full -23 to 23 between the walls, over z -106 to -88.
        b.add(SKIN, -23, -27, -106, 46, 3, 18);
        // Aft centre body: thins steeply towards the trailing edge.
        Loft.body(b, Loft.resample(6,
                        Loft.s(-88, 24, -27, 9),
                        Loft.s(-70, 26, -26, 9),
                        Loft.s(-40, 26, -21, 9),
                        Loft.s(0, 26, -16, 9),
                        Loft.s(40, 25, -13, 9),
                        Loft.s(75, 22, -11, 8),
                        Loft.s(92, 12, -8, 6),
                        Loft.s(105, 1, -4, 3)), Loft.ROUND, SKIN, Loft.ROUND, SKIN_UNDER);
        ac.addOrReplaceChild("body", b.builder, PartPose.ZERO);

        // Wing panels: four foil sections per side.
        for (int s = -1; s <= 1; s += 2) {
            boolean L = s > 0;
            String pn = L ? "left_wing_panel" : "right_wing_panel";
            Boxes w = new Boxes(9710 + s).meshPart(pn);
            // The four panels are contiguous in span (20+75=95, +105=200, +65=265, +28=293), and
            // each starts at leadingEdge of its inner station, so the panels meet along a single
            // straight edge.
            Loft.wing(w, SKIN, L, 20, 75, leadingEdge(20), 209.4f, leadingEdge(95), 113.3f, -12, 0, 20, 13, 6, false);
            Loft.wing(w, SKIN, L, 95, 105, leadingEdge(95), 99.3f, leadingEdge(200), 83.2f, -8.5f, 0, 13, 7, 7, false);
            Loft.wing(w, SKIN, L, 200, 65, leadingEdge(200), 85.2f, leadingEdge(265), 29.0f, -5.5f, 0, 7, 4.5f, 6.5f, false);
            Loft.wing(w, SKIN, L, 265, 28, leadingEdge(265), 41.0f, leadingEdge(293), 16.8f, -4.25f, 0, 4.5f, 2.5f, 7, false);
            ac.addOrReplaceChild(pn, w.builder, PartPose.ZERO);
            // Trailing-edge flying-wing control surfaces.
            float outer = 31;
            // The box grows away from the pivot (0 to 117 on the left, -117 to 0 on the right),
            // and the yaw angle is multiplied by s, so the two sides mirror about the centreline.
            ac.addOrReplaceChild(L ? "left_stabilator" : "right_stabilator",
                    new Boxes(9720 + s).boxy().add(SKIN, L ? 0 : -117, -1, 0, 117, 2, 12.5f).builder,
                    PartPose.offsetAndRotation(95 * s, YC, outer, 0, -26.35f * s * DEG, 0));
            // Hinged at x = ±200, the outer end of the second wing panel, with a 66.5-long surface
            // extending outboard.
            ac.addOrReplaceChild(L ? "left_aileron" : "right_aileron",
                    new Boxes(9724 + s).boxy().add(SKIN, L ? 0 : -66.5f, -0.8f, 0, 66.5f, 1.6f, 11.7f).builder,
                    PartPose.offsetAndRotation(200 * s, YC, 85, 0, 12.15f * s * DEG, 0));
            // Buried engine pod with intake and exhaust faces, plus bay interior and bay door.
            Boxes pod = new Boxes(9730 + s);
            // Offsetting by s*48 centres the pod on x = ±48; the faces, strip and underside plate
            // below are all placed relative to that centre.
            Loft.body(pod, s * 48f,
                    Loft.resample(5,
                            Loft.s(-62, 9, -12, -6),
                            Loft.s(-50, 14, -17, -6),
                            Loft.s(-20, 15, -18, -6),
                            Loft.s(20, 13, -15, -6),
                            Loft.s(45, 10, -12, -6)), Loft.ROUND, SKIN, Loft.FLAT, SKIN);
            // Intake face: 16 wide starting at centre - 8, so it is centred on the pod just behind
            // its front section at z -62.
            pod.add(DARK, s * 48f - 8, -15.5f, -60.5f, 16, 4, 1);
            pod.add(SKIN_UNDER, s * 48f - 9, -16.5f, -61.5f, 18, 1, 2);
            // Exhaust face at z 44.5, just ahead of the last section at z 45.
            pod.add(DARK, s * 48f - 8, -11, 44.5f, 16, 4, 1);
            // Spans x 30 to 66 or -66 to -30, which is 36 wide and centred on the pod line of ±48.
            pod.add(SKIN_UNDER, s > 0 ? 30 : -66, YC - 3.6f, 46, 36, 0.6f, 26);
            ac.addOrReplaceChild(L ? "left_intake" : "right_intake", pod.builder, PartPose.ZERO);
            ac.addOrReplaceChild(L ? "bay_interior_left" : "bay_interior_right",
                    new Boxes(9740 + s).add(DARK, L ? 4 : -34, 4, -30, 30, 5, 50).builder, PartPose.ZERO);
            // The pivot sits at x = ±34, and the box runs inboard 30 from it, so the door covers
            // the bay at x 4 to 34 (mirrored) and turns about its outboard edge.
            ac.addOrReplaceChild(L ? "main_bay_door_left" : "main_bay_door_right",
                    new Boxes(9744 + s).add(SKIN_UNDER, L ? -30 : 0, 0, 0, 30, 1, 50).builder, PartPose.offset(34 * s, 9, -30));
        }
        // Crew station recessed in the centre-section deck; crew sit two abreast.
        Boxes c = new Boxes(9760);
        c.add(DARK, -18, 1, -112, 36, 1, 22);
        c.add(CONSOLE, -18, -8, -113, 36, 5, 2);
        for (int s = -1; s <= 1; s += 2) {
            // Seats 6 wide, offset by s*7 - 3, so they are centred at x = ±7.
            c.add(DARK, s * 7.0f - 3, -2, -96, 6, 4, 6);
            c.add(DARK, s * 7.0f - 3, -12, -91, 6, 10, 1.6f);
        }
        ac.addOrReplaceChild("cockpit", c.builder, PartPose.ZERO);
        // Wing markings: one 16x16 decal per side.
        Boxes m = new Boxes(9765);
        m.decal(0, 0, 142, YC - 5.2f, 12, 16, 0, 16);
        m.decal(1, 0, -158, YC - 5.2f, 12, 16, 0, 16);
        ac.addOrReplaceChild("markings", m.builder, PartPose.ZERO);
        // Landing gear: twin-wheel nose leg + four-wheel main legs.
        Boxes g = new Boxes(9770);
        // The strut is 18 tall, and the wheels are placed at y 18 so they sit at its foot.
        g.add(GEAR, -1.2f, 0, -1.2f, 2.4f, 18, 2.4f);
        F35LightningModel.wheel(g, 2.2f, 18, 0, 4, 2);
        F35LightningModel.wheel(g, -2.2f, 18, 0, 4, 2);
        ac.addOrReplaceChild("front_gear", g.builder, PartPose.offset(0, 9, -70));
        for (int s = -1; s <= 1; s += 2) {
            Boxes mg = new Boxes(9772 + s);
            mg.add(GEAR, -1.6f, 0, -1.6f, 3.2f, 20, 3.2f);
            mg.add(GEAR, -3, 19, -6, 6, 1.5f, 12);
            // Four wheels at x ±3 and z ±5 under the bogie plate at y 19.
            for (float dx : new float[]{-3, 3}) {
                F35LightningModel.wheel(mg, dx, 20, -5, 5, 2.5f);
                F35LightningModel.wheel(mg, dx, 20, 5, 5, 2.5f);
            }
            ac.addOrReplaceChild(s > 0 ? "left_gear" : "right_gear", mg.builder, PartPose.offset(68 * s, 6, 10));
        }
        // Crew canopy: staggered glazing over the recessed cockpit.
        Boxes gl = new Boxes(9780);
        for (int i = 0; i < 4; i++) {
            // Strips step up 3 and aft 2 per row (y -18, -21, -24, -27); each is 3 high, so the
            // rows stack with no vertical gap.
            gl.add(GLASS, -18, YC - 16 - 3.0f * i, -114.5f + 2 * i, 36, 3, 2);
        }
        // Added to root rather than to airframe, so a pose set on airframe does not move the
        // canopy.
        root.addOrReplaceChild("canopy", gl.builder, PartPose.ZERO);
        // Navigation and beacon lights.
        AircraftParts.lights(root, 9790, 291, YC, 62, -4, 104, YC - 25, -60, 10, 0, 27, -70, new float[]{48, -9, 45.6f, 7, 2}, new float[]{-48, -9, 45.6f, 7, 2});
        // The texture size is 512 by 512.
        return LayerDefinition.create(mesh, 512, 512);
    }
}
