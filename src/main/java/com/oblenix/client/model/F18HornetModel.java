/*
 * Builds the Minecraft layer mesh for the Hornet. `createLayer` first creates an empty airframe
 * group under the root; each private builder then fills one `Boxes` collector and passes its
 * builder to `addOrReplaceChild` under that group. Flaps, ailerons, slats, rudders, stabilators,
 * gear, doors and hook are separate children, each with its own pivot pose. The canopy and lights
 * are attached to the root rather than the airframe. Every box samples `F22TextureRegion` areas of
 * a single 512-square texture.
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
 * F/A-18 Super Hornet modelio sluoksnis: fiuzeliazas, kabina, sparnai, uodega, vaziuokle,
 * kablys, ginklu stoteles ir kabinos stogelis. Tik geometrija/texture coords.
 */
public final class F18HornetModel {

    /**
     * The layer is named by the mod id path plus "main"; registering and baking this layer must
     * use this same location object's values.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(ObleNixMod.id("f18_super_hornet"), "main");
    /**
     * Degrees-to-radians factor, since `PartPose` rotations are in radians; for example 20 * DEG
     * is about 0.349.
     */
    private static final float DEG = (float) (Math.PI / 180.0F);

    /**
     * Only static members, so no instance is ever needed.
     */
    private F18HornetModel() {
    }

    /**
     * The airframe group must exist before the builders run because they all attach to it. Canopy
     * and lights go on the root, so they are siblings of the airframe and do not inherit any pose
     * given to it. Both nozzle ring calls use centres x ±8.5, z 101, which is where the rear
     * engine lofts in `body` end.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition airframe = root.addOrReplaceChild(F22PartNames.AIRFRAME, CubeListBuilder.create(), PartPose.ZERO);
        body(airframe);
        cockpit(airframe);
        wings(airframe);
        tail(airframe);
        gear(airframe);
        hook(airframe);
        AircraftParts.stations(airframe, AircraftType.F18_SUPER_HORNET, 600);
        AircraftParts.nozzlePetals(airframe, "nozzle_ring_0", 950, 8.5F, 0.0F, 101.0F, 4.2F, 10, 3.5F);
        AircraftParts.nozzlePetals(airframe, "nozzle_ring_1", 970, -8.5F, 0.0F, 101.0F, 4.2F, 10, 3.5F);
        canopy(root);
        // The two trailing arrays repeat the nozzle centres (±8.5, 0, 101) used for the nozzle
        // petals.
        AircraftParts.lights(root, 700, 72.0F, 0.0F, 6.0F, -3.0F, 93.0F, -12.0F, -10.0F, 9.0F, 20.0F, 7.5F, -60.0F,
                new float[]{8.5F, 0.0F, 101.0F, 4.0F, 4.0F}, new float[]{-8.5F, 0.0F, 101.0F, 4.0F, 4.0F});
        // `TEXTURE_SIZE` is passed for both width and height. Every region in `F22TextureRegion`
        // lies inside 512 × 512.
        return LayerDefinition.create(mesh, F22TextureRegion.TEXTURE_SIZE, F22TextureRegion.TEXTURE_SIZE);
    }

    /**
     * Produces the fixed, unposed fuselage as one child. A centre loft runs from z -106 to 56 and
     * a second, lower loft runs from z -44 to 50. Per-side intakes, engines and strakes follow,
     * then three unmirrored centre-line boxes.
     */
    private static void body(PartDefinition airframe) {
        ObleNixModel.Boxes b = new ObleNixModel.Boxes(801);
        Loft.body(b, Loft.resample(3.0F,
                        Loft.s(-106.0F, 0.6F, -1.2F, 0.6F), Loft.s(-98.0F, 3.2F, -3.6F, 2.8F),
                        Loft.s(-88.0F, 5.4F, -5.6F, 4.6F), Loft.s(-76.0F, 7.0F, -7.4F, 6.2F),
                        Loft.s(-60.0F, 8.0F, -8.0F, 7.0F), Loft.s(-44.0F, 10.0F, -8.2F, 7.6F),
                        Loft.s(-10.0F, 11.0F, -8.0F, 7.8F), Loft.s(30.0F, 11.0F, -7.6F, 7.6F),
                        Loft.s(56.0F, 10.0F, -7.0F, 7.0F)),
                Loft.ROUND, F22TextureRegion.SKIN, Loft.SQUARE, F22TextureRegion.SKIN_UNDER);
        Loft.body(b, Loft.resample(4.0F,
                        Loft.s(-44.0F, 3.0F, -10.0F, -7.0F), Loft.s(-10.0F, 5.0F, -10.4F, -7.0F),
                        Loft.s(24.0F, 4.4F, -9.6F, -6.8F), Loft.s(50.0F, 2.6F, -8.0F, -6.6F)),
                Loft.ROUND, F22TextureRegion.SKIN, Loft.FLAT, F22TextureRegion.SKIN);
        // s = +1 builds the left side and s = -1 the right. A right-hand box starts at -(leftX +
        // width): the 10-wide box at x 10 covers 10..20, and its mirror at -20 covers -20..-10.
        for (int s = -1; s <= 1; s += 2) {
            Loft.wing(b, F22TextureRegion.SKIN, s > 0, 7.0F, 15.0F, -72.0F, 64.0F, -44.0F, 36.0F, -1.0F, 0.0F, 2.0F, 2.5F, false);
            b.add(F22TextureRegion.SKIN_UNDER, s > 0 ? 10.0F : -20.0F, 1.0F, -40.0F, 10.0F, 10.0F, 36.0F);
            b.add(F22TextureRegion.DARK, s > 0 ? 11.0F : -19.0F, 2.0F, -40.5F, 8.0F, 8.0F, 1.0F);
            b.add(F22TextureRegion.SKIN_UNDER, s > 0 ? 9.5F : -20.5F, 0.5F, -42.0F, 11.0F, 1.0F, 3.0F);
            // Each engine is two lofts at x = s * 8.5. The skin section runs from z 50 to 90 and a
            // metal section from z 90 to 101, so the pieces meet at z 90.
            Loft.body(b, s * 8.5F, Loft.resample(3.0F, Loft.s(50.0F, 6.6F, -6.6F, 6.6F), Loft.s(76.0F, 6.0F, -6.0F, 6.0F), Loft.s(90.0F, 5.2F, -5.2F, 5.2F)),
                    Loft.SQUARE, F22TextureRegion.SKIN, Loft.ROUND, F22TextureRegion.SKIN_UNDER);
            Loft.body(b, s * 8.5F, Loft.resample(2.0F, Loft.s(90.0F, 5.0F, -5.0F, 5.0F), Loft.s(101.0F, 4.4F, -4.4F, 4.4F)),
                    Loft.ROUND, F22TextureRegion.METAL, Loft.ROUND, F22TextureRegion.METAL);
            b.add(F22TextureRegion.DARK, s > 0 ? 5.0F : -12.0F, -3.0F, 100.6F, 7.0F, 6.0F, 0.5F);
            b.add(F22TextureRegion.SKIN, s > 0 ? 10.5F : -22.0F, -1.0F, -8.0F, 11.5F, 2.0F, 46.0F);
            b.add(F22TextureRegion.SKIN_UNDER, s > 0 ? 33.0F : -35.0F, 1.0F, 4.0F, 2.0F, 4.0F, 14.0F);
            b.add(F22TextureRegion.SKIN_UNDER, s > 0 ? 47.0F : -49.0F, 1.0F, 8.0F, 2.0F, 4.0F, 14.0F);
            b.add(F22TextureRegion.SKIN_UNDER, s > 0 ? 59.0F : -61.0F, 1.0F, 12.0F, 2.0F, 4.0F, 12.0F);
            b.add(F22TextureRegion.METAL, s > 0 ? 70.5F : -72.0F, -0.75F, 6.0F, 1.5F, 1.5F, 20.0F);
            // This dark patch spans x 14..26 and z 10..26 on the left, the same area the main gear
            // door covers in `gear`.
            b.add(F22TextureRegion.DARK, s > 0 ? 14.0F : -26.0F, 10.5F, 10.0F, 12.0F, 1.0F, 16.0F);
        }
        // Centre-line boxes sit outside the loop, so each one is added only once, spanning x -3..3
        // or -1..1.
        b.add(F22TextureRegion.SKIN, -3.0F, -4.0F, 56.0F, 6.0F, 8.0F, 26.0F);
        b.add(F22TextureRegion.DARK, -1.0F, -6.0F, -92.0F, 2.0F, 1.0F, 4.0F);
        // This dark patch spans x -3..3 and z -72..-58, the area closed by the two front gear
        // doors.
        b.add(F22TextureRegion.DARK, -3.0F, 6.5F, -72.0F, 6.0F, 1.0F, 14.0F);
        airframe.addOrReplaceChild(F22PartNames.BODY, b.builder, PartPose.ZERO);
    }

    /**
     * Cockpit interior in plain airframe coordinates with a zero pose. The two side rails are 1
     * wide at x -6 and 5, so they cover -6..-5 and 5..6 symmetrically.
     */
    private static void cockpit(PartDefinition airframe) {
        ObleNixModel.Boxes b = new ObleNixModel.Boxes(802);
        b.add(F22TextureRegion.DARK, -5.0F, -7.0F, -78.0F, 10.0F, 1.0F, 34.0F);
        b.add(F22TextureRegion.CONSOLE, -5.5F, -11.0F, -76.0F, 11.0F, 4.0F, 3.0F);
        b.add(F22TextureRegion.DARK, -2.5F, -9.0F, -60.0F, 5.0F, 2.0F, 6.0F);
        b.add(F22TextureRegion.DARK, -2.5F, -15.2F, -54.0F, 5.0F, 6.2F, 2.0F);
        b.add(F22TextureRegion.DARK, -2.0F, -16.6F, -54.3F, 4.0F, 1.4F, 2.4F);
        b.add(F22TextureRegion.SKIN, -6.0F, -7.0F, -82.0F, 1.0F, 1.0F, 40.0F);
        b.add(F22TextureRegion.SKIN, 5.0F, -7.0F, -82.0F, 1.0F, 1.0F, 40.0F);
        airframe.addOrReplaceChild(F22PartNames.COCKPIT, b.builder, PartPose.ZERO);
    }

    /**
     * Each wing panel is built by `Loft.wing` with the side flag true for left and false for
     * right. The movable surfaces follow, each hinged at its pivot.
     */
    private static void wings(PartDefinition airframe) {
        airframe.addOrReplaceChild("left_wing_panel",
                Loft.wing(new ObleNixModel.Boxes(810).meshPart("left_wing_panel"), F22TextureRegion.SKIN,
                        true, 22.0F, 48.0F, -8.0F, 46.0F, 10.0F, 20.0F, -1.0F, -3.0F, 2.6F, 3.0F, false).builder, PartPose.ZERO);
        airframe.addOrReplaceChild("right_wing_panel",
                Loft.wing(new ObleNixModel.Boxes(811).meshPart("right_wing_panel"), F22TextureRegion.SKIN,
                        false, 22.0F, 48.0F, -8.0F, 46.0F, 10.0F, 20.0F, -1.0F, -3.0F, 2.6F, 3.0F, false).builder, PartPose.ZERO);
        ObleNixModel.Boxes m = new ObleNixModel.Boxes(818);
        m.decal(0, 0, 40.0F, 0.2F, 6.0F, 16, 0, 16);
        m.decal(1, 1, -56.0F, 2.8F, 6.0F, 16, 0, 16);
        airframe.addOrReplaceChild("markings", m.builder, PartPose.ZERO);

        // `te` is the y-rotation in radians shared by flaps and ailerons, and the right side uses
        // -te to mirror it. The left flap box starts at its pivot x 22 and runs 26 outward to 48,
        // which is the aileron pivot. Yawing that 26-long flap by te shifts its tip by about 26 ·
        // sin(te) ≈ 5.3 in z, which gives 37 − 5.3 ≈ 31.6 for the aileron's z.
        float te = 0.20594886F;
        airframe.addOrReplaceChild(F22PartNames.LEFT_FLAP, new ObleNixModel.Boxes(812)
                .add(F22TextureRegion.SKIN, 0.0F, -1.0F, 0.0F, 26.0F, 2.0F, 7.0F).builder,
                PartPose.offsetAndRotation(22.0F, 0.0F, 37.0F, 0.0F, te, 0.0F));
        // Right-hand surfaces put the box on the negative side of the pivot (-26..0 here) so it
        // extends outboard from x -22.
        airframe.addOrReplaceChild(F22PartNames.RIGHT_FLAP, new ObleNixModel.Boxes(813)
                .add(F22TextureRegion.SKIN, -26.0F, -1.0F, 0.0F, 26.0F, 2.0F, 7.0F).builder,
                PartPose.offsetAndRotation(-22.0F, 0.0F, 37.0F, 0.0F, -te, 0.0F));
        airframe.addOrReplaceChild(F22PartNames.LEFT_AILERON, new ObleNixModel.Boxes(814)
                .add(F22TextureRegion.SKIN, 0.0F, -1.0F, 0.0F, 22.0F, 2.0F, 6.0F).builder,
                PartPose.offsetAndRotation(48.0F, 0.0F, 31.6F, 0.0F, te, 0.0F));
        airframe.addOrReplaceChild(F22PartNames.RIGHT_AILERON, new ObleNixModel.Boxes(815)
                .add(F22TextureRegion.SKIN, -22.0F, -1.0F, 0.0F, 22.0F, 2.0F, 6.0F).builder,
                PartPose.offsetAndRotation(-48.0F, 0.0F, 31.6F, 0.0F, -te, 0.0F));
        // The slats use yaw `le` with the opposite sign to `te`. Their boxes run z -3..0, so each
        // slat lies ahead of its hinge at z -8.
        float le = 0.35953784F;
        airframe.addOrReplaceChild(F22PartNames.LEFT_SLAT, new ObleNixModel.Boxes(816)
                .add(F22TextureRegion.SKIN, 0.0F, -0.8F, -3.0F, 51.0F, 1.6F, 3.0F).builder,
                PartPose.offsetAndRotation(22.0F, 0.0F, -8.0F, 0.0F, -le, 0.0F));
        airframe.addOrReplaceChild(F22PartNames.RIGHT_SLAT, new ObleNixModel.Boxes(817)
                .add(F22TextureRegion.SKIN, -51.0F, -0.8F, -3.0F, 51.0F, 1.6F, 3.0F).builder,
                PartPose.offsetAndRotation(-22.0F, 0.0F, -8.0F, 0.0F, le, 0.0F));
    }

    /**
     * Fins sit at x ±12, y -8, z 40 and are rolled ±20° about z. `Loft.beginPose` receives the
     * same values as the `PartPose`, so both must change together. Each rudder is a child of its
     * fin, so it inherits the fin's tilt, and its offset (0, -4, 29) is in the fin's frame.
     */
    private static void tail(PartDefinition airframe) {
        for (int s = -1; s <= 1; s += 2) {
            Loft.beginPose(12 * s, -8, 40.0F, 0, 0, 20.0F * DEG * s);
            // 820 + s yields 819 for the right fin and 821 for the left.
            ObleNixModel.Boxes fin = Loft.fin(new ObleNixModel.Boxes(820 + s), F22TextureRegion.SKIN,
                    0.0F, 0.0F, 36.0F, 0.0F, 38.0F, 25.0F, 8.0F, 2.0F, 3.0F);
            Loft.endPose();
            PartDefinition tail = airframe.addOrReplaceChild(s > 0 ? F22PartNames.LEFT_TAIL : F22PartNames.RIGHT_TAIL,
                    fin.builder, PartPose.offsetAndRotation(12 * s, -8, 40.0F, 0, 0, 20.0F * DEG * s));
            tail.addOrReplaceChild(s > 0 ? F22PartNames.LEFT_RUDDER : F22PartNames.RIGHT_RUDDER,
                    new ObleNixModel.Boxes(830 + s).add(F22TextureRegion.SKIN, -1.1F, -22.0F, 0.0F, 2.2F, 22.0F, 7.0F).builder,
                    PartPose.offset(0, -4, 29.0F));
        }
        // Stabilators are built from x 0 outward and then placed by offset at x ±15, z 86, with no
        // rotation.
        airframe.addOrReplaceChild(F22PartNames.LEFT_STABILATOR,
                Loft.wing(new ObleNixModel.Boxes(840).meshPart(F22PartNames.LEFT_STABILATOR), F22TextureRegion.SKIN,
                        true, 0.0F, 30.0F, -16.0F, 30.0F, -2.0F, 12.0F, -1.0F, 0.0F, 2.0F, 3.0F, false).builder,
                PartPose.offset(15, -1, 86.0F));
        airframe.addOrReplaceChild(F22PartNames.RIGHT_STABILATOR,
                Loft.wing(new ObleNixModel.Boxes(841).meshPart(F22PartNames.RIGHT_STABILATOR), F22TextureRegion.SKIN,
                        false, 0.0F, 30.0F, -16.0F, 30.0F, -2.0F, 12.0F, -1.0F, 0.0F, 2.0F, 3.0F, false).builder,
                PartPose.offset(-15, -1, 86.0F));
    }

    /**
     * Model y grows downward, so each strut hangs from its pivot and its tire starts at the
     * strut's lower end. The nose strut is 12 long with tires at y 12; the main struts are 8 long
     * with tires at y 8.
     */
    private static void gear(PartDefinition airframe) {
        ObleNixModel.Boxes nose = new ObleNixModel.Boxes(870);
        nose.add(F22TextureRegion.GEAR, -1.0F, 0.0F, -1.0F, 2.0F, 12.0F, 2.0F);
        nose.add(F22TextureRegion.GEAR, -0.5F, 3.0F, -3.0F, 1.0F, 1.0F, 6.0F);
        nose.add(F22TextureRegion.TIRE, -3.5F, 12.0F, -3.5F, 2.5F, 7.0F, 7.0F);
        nose.add(F22TextureRegion.TIRE, 1.0F, 12.0F, -3.5F, 2.5F, 7.0F, 7.0F);
        airframe.addOrReplaceChild(F22PartNames.FRONT_GEAR, nose.builder, PartPose.offset(0, 7, -66.0F));
        for (int s = -1; s <= 1; s += 2) {
            ObleNixModel.Boxes main = new ObleNixModel.Boxes(880 + s);
            main.add(F22TextureRegion.GEAR, -1.0F, 0.0F, -1.0F, 2.0F, 8.0F, 2.0F);
            main.add(F22TextureRegion.GEAR, -1.5F, 4.0F, -4.0F, 3.0F, 1.0F, 4.0F);
            main.add(F22TextureRegion.TIRE, -2.5F, 8.0F, -4.5F, 5.0F, 7.0F, 9.0F);
            airframe.addOrReplaceChild(s > 0 ? F22PartNames.LEFT_GEAR : F22PartNames.RIGHT_GEAR, main.builder, PartPose.offset(20 * s, 11, 18.0F));
        }
        // The empty, zero-pose group holds all four doors, so a single transform on it moves them
        // together.
        PartDefinition doors = airframe.addOrReplaceChild(F22PartNames.GEAR_DOORS, CubeListBuilder.create(), PartPose.ZERO);
        // The left box spans -3..0 from pivot x 3, giving x 0..3; the right spans 0..3 from pivot
        // x -3, giving x -3..0. The two doors meet on the centre line with hinges at their outer
        // edges.
        doors.addOrReplaceChild(F22PartNames.FRONT_GEAR_DOOR_LEFT, new ObleNixModel.Boxes(890).add(F22TextureRegion.SKIN_UNDER, -3.0F, 0.0F, 0.0F, 3.0F, 1.0F, 14.0F).builder,
                PartPose.offset(3.0F, 6.5F, -72.0F));
        doors.addOrReplaceChild(F22PartNames.FRONT_GEAR_DOOR_RIGHT, new ObleNixModel.Boxes(891).add(F22TextureRegion.SKIN_UNDER, 0.0F, 0.0F, 0.0F, 3.0F, 1.0F, 14.0F).builder,
                PartPose.offset(-3.0F, 6.5F, -72.0F));
        // Boxes extend inboard from pivots at x ±26, so they cover 14..26 and -26..-14 with hinges
        // at the outboard edges.
        doors.addOrReplaceChild(F22PartNames.LEFT_GEAR_DOOR, new ObleNixModel.Boxes(892).add(F22TextureRegion.SKIN_UNDER, -12.0F, 0.0F, 0.0F, 12.0F, 1.0F, 16.0F).builder,
                PartPose.offset(26.0F, 10.5F, 10.0F));
        doors.addOrReplaceChild(F22PartNames.RIGHT_GEAR_DOOR, new ObleNixModel.Boxes(893).add(F22TextureRegion.SKIN_UNDER, 0.0F, 0.0F, 0.0F, 12.0F, 1.0F, 16.0F).builder,
                PartPose.offset(-26.0F, 10.5F, 10.0F));
    }

    /**
     * The hook is a 22-long rod from its pivot at (0, 4, 72), with a wider tip piece at z
     * 20..22.5.
     */
    private static void hook(PartDefinition airframe) {
        ObleNixModel.Boxes b = new ObleNixModel.Boxes(895);
        b.add(F22TextureRegion.GEAR, -0.75F, 0.0F, 0.0F, 1.5F, 1.5F, 22.0F);
        b.add(F22TextureRegion.MISSILE_DETAIL, -1.5F, 0.5F, 20.0F, 3.0F, 2.0F, 2.5F);
        airframe.addOrReplaceChild(F22PartNames.TAILHOOK, b.builder, PartPose.offset(0, 4, 72.0F));
    }

    /**
     * The canopy is built on the root, so posing it does not depend on the airframe. Its glass
     * loft runs from z -82 to -34, and the frame bar sits at z -74.6.
     */
    private static void canopy(PartDefinition root) {
        ObleNixModel.Boxes b = new ObleNixModel.Boxes(920);
        Loft.body(b, Loft.resample(2.0F,
                        Loft.s(-82.0F, 2.6F, -8.0F, -7.2F), Loft.s(-74.0F, 4.6F, -12.6F, -7.2F),
                        Loft.s(-64.0F, 5.6F, -16.4F, -7.2F), Loft.s(-54.0F, 5.6F, -17.2F, -7.2F),
                        Loft.s(-44.0F, 4.8F, -14.6F, -7.6F), Loft.s(-34.0F, 3.2F, -11.0F, -8.0F)),
                Loft.ROUND, F22TextureRegion.GLASS, Loft.FLAT, F22TextureRegion.GLASS);
        b.add(F22TextureRegion.SKIN, -4.8F, -13.4F, -74.6F, 9.6F, 1.0F, 1.0F);
        PartDefinition canopy = root.addOrReplaceChild(F22PartNames.CANOPY, b.builder, PartPose.ZERO);
        // The HUD pane is a child of the canopy, so it follows any canopy pose.
        canopy.addOrReplaceChild(F22PartNames.HUD_GLASS, new ObleNixModel.Boxes(921).add(F22TextureRegion.LIGHT, -2.0F, -15.5F, -70.2F, 4.0F, 3.0F, 0.2F).builder, PartPose.ZERO);
    }
}
