package com.oblenix.client.model;

import com.oblenix.ObleNixMod;
import com.oblenix.aircraft.AircraftType;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.phys.Vec3;

/**
 * The warbird airframe family: the propeller aircraft, each described by one
 * {@link Spec} row and built by the shared {@link #createLayer} builder.
 */
public final class WarbirdModel {

    /**
     * Degrees-to-radians factor. The wing table stores dihedral in degrees, and every use
     * multiplies by this before tan or a part rotation.
     */
    private static final float DEG = (float) (Math.PI / 180.0);

    /** Cross-section shape of the main fuselage loft. */
    private static final float[][] OVAL = { { 1.0f, 0.58f }, { 0.90f, 0.84f }, { 0.62f, 1.0f } };

    private WarbirdModel() {
    }

    /**
     * Everything that differs between one warbird and the next, in model units
     * (16 per block).
     *
     * @param body         fuselage section schedule, nose to tail
     * @param canopy       canopy section schedule
     * @param wing         {root x, span, root le z, root chord, tip le z, tip chord,
     *                     root y, dihedral (deg), thickness}
     * @param elliptic     true for an elliptic planform
     * @param stab         {root x, half span, le z, root chord, tip le z, tip chord, y}
     * @param fin          fin geometry for {@link Loft#fin}; {@code fin[2] + fin[3]}
     *                     is the rudder hinge z
     * @param prop         propeller and spinner geometry; {@code prop[2]} is the blade count
     * @param gear         {track, mainZ, wheelRadius, tailZ, tailWheelRadius, legTop}
     * @param gearOutwards true when the main wheel wells lie outboard of the legs
     * @param exhaust      {stubX, stubY, z, stubCount, spacing}
     * @param insignia     {wing marking size (0 = none), wing marking x, wing marking z,
     *                     fuselage marking z (0 = none)}
     * @param extra        type-specific details added to the fuselage boxes
     */
    public record Spec(
            AircraftType type,
            int seed,
            List<Loft.S> body,
            List<Loft.S> canopy,
            float[] wing,
            boolean elliptic,
            float[] stab,
            float[] fin,
            float[] prop,
            float[] gear,
            boolean gearOutwards,
            float[] exhaust,
            float[] insignia,
            Consumer<ObleNixModel.Boxes> extra
    ) {
        /**
         * Each spec row gets its own model layer, keyed by the aircraft type id, so every warbird
         * must have a distinct type id.
         */
        public ModelLayerLocation layer() {
            return new ModelLayerLocation(ObleNixMod.id(type.id), "main");
        }
    }

    /**
     * The instrument panel plane, placed from the pilot's eye section so that it
     * lines up with the console that {@link #createLayer} builds.
     */
    public static AircraftModels.DisplayPanel instrumentPanel(Spec spec) {
        Loft.S eye = eyeSection(spec);
        float h = 6.4f;
        // eyeSection stores its top as seat height minus 4.4, so adding 4.4 back gives the seat
        // eye height. The extra 3.4 must match the console top in createLayer; change both
        // together or the panel and the dash separate.
        float top = eye.top() + 4.4f + 3.4f; // glare top meets the dash here
        return new AircraftModels.DisplayPanel(0.0f, top, eye.z() - 9.3f, h);
    }

    /** North American P-51. */
    public static final Spec P51 = new Spec(
            AircraftType.P51_MUSTANG, 4000,
            Loft.resample(3.0f,
                    Loft.s(-46f, 3.6f, -6.4f, 0.6f), Loft.s(-40f, 5.2f, -8.0f, 3.0f),
                    Loft.s(-28f, 5.6f, -8.4f, 4.2f), Loft.s(-14f, 5.4f, -8.4f, 5.0f),
                    Loft.s(-2f, 5.0f, -8.2f, 6.0f),  Loft.s(10f, 4.6f, -7.2f, 6.0f),
                    Loft.s(24f, 3.8f, -5.6f, 5.4f),  Loft.s(38f, 2.8f, -4.4f, 4.6f),
                    Loft.s(50f, 1.8f, -3.2f, 3.6f),  Loft.s(58f, 0.8f, -2.2f, 2.4f)),
            Loft.resample(2.0f,
                    Loft.s(-10f, 2.6f, -8.4f, -7.8f), Loft.s(-5f, 4.0f, -13.0f, -8.0f),
                    Loft.s(2f, 4.6f, -16.4f, -8.0f),  Loft.s(10f, 4.4f, -16.6f, -7.6f),
                    Loft.s(18f, 3.0f, -12.8f, -7.0f), Loft.s(24f, 1.6f, -8.6f, -6.4f)),
            new float[] {
                    5.0f, 58.0f, -22.0f, 30.0f, -17.0f,   // root x, span, root le z, root chord, tip le z
                    14.0f, 3.0f, 5.0f, 3.2f               // tip chord, root y, dihedral, thickness
            },
            false,
            new float[] { 1.5f, 21.0f, 41.0f, 13.0f, 46.0f, 7.0f, -2.0f },
            new float[] { -3.5f, 20.0f, 38.0f, 16.0f, 50.0f, 8.0f },
            new float[] { -3.2f, -46.0f, 4.0f, 19.0f, 3.2f, 3.6f, 8.5f },
            // inward-retracting legs
            new float[] { 20.0f, -16.0f, 4.4f, 52.0f, 1.8f, 4.0f },
            false,
            new float[] { 5.6f, -6.4f, -41.0f, 6.0f, 2.2f },
            new float[] { 16f, 34f, -14f, 24f },
            b -> {
                // ventral scoop under the fuselage and its dark intake
                Loft.body(b, Loft.resample(3f,
                                Loft.s(0f, 3f, 5f, 9.6f), Loft.s(10f, 3.6f, 5f, 10.4f),
                                Loft.s(22f, 3.6f, 5f, 10.2f), Loft.s(32f, 2.6f, 5f, 7.6f)),
                        Loft.SQUARE, F22TextureRegion.SKIN_UNDER,
                        Loft.SQUARE, F22TextureRegion.SKIN_UNDER);
                b.add(F22TextureRegion.DARK, -2.6f, 6.6f, -0.6f, 5.2f, 3.0f, 1.0f);
                b.add(F22TextureRegion.SKIN_UNDER, -3.2f, 9.8f, -1.0f, 6.4f, 0.8f, 4.0f);
                // chin fairing under the nose with its dark opening
                b.add(F22TextureRegion.SKIN_UNDER, -2.2f, 2.4f, -44f, 4.4f, 2.6f, 14f);
                b.add(F22TextureRegion.DARK, -1.6f, 2.9f, -44.4f, 3.2f, 1.6f, 0.6f);
                b.add(F22TextureRegion.DARK, -3.0f, -8.6f, -40f, 6.0f, 0.4f, 30f);
                // three small dark boxes on each wing
                for (int s = -1; s <= 1; s += 2)
                    for (int i = 0; i < 3; i++) {
                        float x = 22f + i * 2.2f;
                        // Mirroring rule used for every paired box here: with box width d, the
                        // other side starts at -x - d. For example, x = 22 and width 1 spans
                        // 22..23, and its twin spans -23..-22.
                        b.add(F22TextureRegion.DARK, s > 0 ? x : -x - 1f, 3.6f, -22.6f, 1f, 1f, 1f);
                    }
            });

    /** Supermarine Spitfire — elliptic wing. */
    public static final Spec SPITFIRE = new Spec(
            AircraftType.SPITFIRE, 4200,
            Loft.resample(3.0f,
                    Loft.s(-44f, 3.8f, -6.4f, 1.6f), Loft.s(-36f, 5.0f, -7.6f, 3.6f),
                    Loft.s(-24f, 5.2f, -7.8f, 4.6f), Loft.s(-12f, 5.0f, -7.6f, 5.2f),
                    Loft.s(0f, 4.6f, -7.2f, 5.2f),   Loft.s(12f, 4.0f, -6.4f, 5.0f),
                    Loft.s(26f, 3.2f, -5.0f, 4.4f),  Loft.s(40f, 2.2f, -3.6f, 3.6f),
                    Loft.s(50f, 1.4f, -2.6f, 2.8f),  Loft.s(56f, 0.6f, -1.8f, 2.0f)),
            Loft.resample(2.0f,
                    Loft.s(-12f, 2.6f, -8.0f, -7.4f), Loft.s(-6f, 3.8f, -12.2f, -7.4f),
                    Loft.s(1f, 4.3f, -15.6f, -7.2f),  Loft.s(8f, 4.2f, -15.6f, -7.0f),
                    Loft.s(14f, 3.0f, -11.4f, -6.6f), Loft.s(20f, 1.6f, -8.0f, -6.0f)),
            new float[] { 4.5f, 58.5f, -22.0f, 29.0f, -18.0f, 5.0f, 3.5f, 6.0f, 3.0f },
            true,
            new float[] { 1.2f, 18.0f, 40.0f, 12.0f, 44.0f, 5.0f, -1.6f },
            new float[] { -3.0f, 19.0f, 38.0f, 15.0f, 47.0f, 6.0f },
            new float[] { -2.4f, -45.0f, 4.0f, 18.0f, 2.8f, 3.4f, 8.0f },
            new float[] { 9.4f, -18.0f, 4.0f, 50.0f, 1.6f, 4.4f },
            true,
            new float[] { 5.0f, -5.6f, -38.0f, 6.0f, 2.0f },
            new float[] { 16f, 36f, -12f, 24f },
            b -> {
                // radiator housings under each wing
                for (int s = -1; s <= 1; s += 2) {
                    // Width 8 gives 11..19 on one side and -19..-11 on the other, so the housings
                    // mirror.
                    float x = s > 0 ? 11f : -19f;
                    b.add(F22TextureRegion.SKIN_UNDER, x, 5.0f, -14.0f, 8.0f, 3.6f, 18f);
                    b.add(F22TextureRegion.DARK, x + 0.6f, 5.6f, -14.4f, 6.8f, 2.6f, 1.0f);
                    b.add(F22TextureRegion.SKIN_UNDER, x + 0.4f, 7.4f, 4.0f, 7.2f, 0.6f, 4.0f);
                }
                // chin fairing under the nose
                b.add(F22TextureRegion.SKIN_UNDER, -2f, 3.8f, -30f, 4f, 2.4f, 12f);
                // one barrel per wing
                for (int s = -1; s <= 1; s += 2)
                    b.add(F22TextureRegion.METAL, s > 0 ? 19.5f : -20.5f, 3.8f, -32f, 1f, 1f, 10f);
                // accent band around the rear fuselage
                Loft.body(b, Loft.resample(1.0f,
                                Loft.s(36f, 2.7f, -4.4f, 4.1f), Loft.s(40f, 2.3f, -3.7f, 3.7f)),
                        Loft.ROUND, F22TextureRegion.ACCENT, F22TextureRegion.ACCENT);
            });

    /** Messerschmitt Bf 109. */
    public static final Spec BF109 = new Spec(
            AircraftType.BF109, 4400,
            Loft.resample(3.0f,
                    Loft.s(-42f, 3.6f, -6.0f, 1.6f), Loft.s(-34f, 4.8f, -7.2f, 3.6f),
                    Loft.s(-22f, 5.0f, -7.6f, 4.6f), Loft.s(-10f, 4.8f, -7.6f, 5.0f),
                    Loft.s(2f, 4.4f, -7.0f, 5.0f),   Loft.s(14f, 3.8f, -6.0f, 4.8f),
                    Loft.s(28f, 3.0f, -4.6f, 4.2f),  Loft.s(40f, 2.0f, -3.4f, 3.4f),
                    Loft.s(53f, 0.8f, -2.0f, 2.4f)),
            Loft.resample(2.0f,
                    Loft.s(-12f, 2.8f, -7.8f, -7.2f), Loft.s(-8f, 3.8f, -11.6f, -7.2f),
                    Loft.s(-2f, 4.0f, -14.6f, -7.2f), Loft.s(6f, 3.8f, -14.6f, -7.0f),
                    Loft.s(10f, 3.4f, -13.6f, -6.6f)),
            new float[] { 4.5f, 51.0f, -20.0f, 25.0f, -15.0f, 11.0f, 3.5f, 6.5f, 2.8f },
            false,
            new float[] { 1.0f, 17.0f, 40.0f, 11.0f, 44.0f, 7.0f, -6.0f },
            new float[] { -2.5f, 17.0f, 38.0f, 14.0f, 46.0f, 7.0f },
            new float[] { -2.6f, -43.0f, 3.0f, 16.5f, 3.4f, 4.0f, 9.0f },
            new float[] { 11.5f, -16.0f, 4.0f, 48.0f, 1.6f, 4.2f },
            true,
            new float[] { 4.6f, -5.0f, -38.0f, 6.0f, 1.8f },
            new float[] { 16f, 30f, -12f, 22f },
            b -> {
                // radiators under each wing and the bulges on top of the cowl
                for (int s = -1; s <= 1; s += 2) {
                    // Width 8 gives 15..23 and -23..-15, which mirrors. The cowl bulge below pairs
                    // 2.4..4.8 with -4.8..-2.4 in the same way.
                    float x = s > 0 ? 15f : -23f;
                    b.add(F22TextureRegion.SKIN_UNDER, x, 4.8f, -10.0f, 8.0f, 3.2f, 14f);
                    b.add(F22TextureRegion.DARK, x + 0.6f, 5.4f, -10.4f, 6.8f, 2.2f, 1.0f);
                    b.add(F22TextureRegion.SKIN, s > 0 ? 2.4f : -4.8f, -8.0f, -32f, 2.4f, 1.6f, 6f);
                }
                // intake on the side of the cowl with its dark opening
                b.add(F22TextureRegion.SKIN, 4.4f, -5.6f, -32f, 1.6f, 2.4f, 6f);
                b.add(F22TextureRegion.DARK, 4.8f, -5.2f, -32.4f, 1.0f, 1.6f, 0.6f);
                // canopy frame hoops
                for (float z : new float[] { -9f, -3f, 3f }) {
                    b.add(F22TextureRegion.SKIN, -4.1f, -14.9f, z, 8.2f, 0.7f, 0.7f);
                    b.add(F22TextureRegion.SKIN, -4.1f, -14.4f, z, 0.5f, 7.0f, 0.7f);
                    // 3.6 + 0.5 = 4.1, so this post mirrors the one at -4.1.
                    b.add(F22TextureRegion.SKIN, 3.6f, -14.4f, z, 0.5f, 7.0f, 0.7f);
                }
                b.add(F22TextureRegion.SKIN, -0.35f, -15f, -9f, 0.7f, 0.6f, 18f); // top rail
                // tailplane bracing struts
                for (int s = -1; s <= 1; s += 2)
                    b.add(F22TextureRegion.GEAR, s > 0 ? 2f : -2.6f, -5.6f, 44f, 0.6f, 5f, 0.6f);
            });

    public static final Spec ZERO = new Spec(
            AircraftType.A6M_ZERO, 4600,
            Loft.resample(3.0f,
                    Loft.s(-46f, 6.6f, -9.0f, 4.0f),  Loft.s(-40f, 7.2f, -9.6f, 5.0f),
                    Loft.s(-32f, 7.0f, -9.4f, 5.4f),  Loft.s(-22f, 6.2f, -9.0f, 5.6f),
                    Loft.s(-10f, 5.8f, -8.6f, 5.6f),
                    Loft.s(4f, 5.2f, -8.0f, 5.4f),   Loft.s(18f, 4.4f, -6.6f, 5.0f),
                    Loft.s(32f, 3.4f, -5.0f, 4.4f),  Loft.s(44f, 2.2f, -3.6f, 3.6f),
                    Loft.s(51f, 0.8f, -2.0f, 2.4f)),
            Loft.resample(2.0f,
                    Loft.s(-12f, 3.0f, -9.0f, -8.4f), Loft.s(-7f, 4.2f, -13.2f, -8.4f),
                    Loft.s(0f, 4.6f, -16.6f, -8.2f),  Loft.s(10f, 4.4f, -16.4f, -8.0f),
                    Loft.s(20f, 3.4f, -13.2f, -7.4f), Loft.s(28f, 2.0f, -9.4f, -6.6f)),
            new float[] { 5.5f, 61.5f, -20.0f, 26.0f, -11.0f, 10.0f, 4.0f, 6.5f, 3.0f },
            false,
            new float[] { 1.5f, 21.0f, 40.0f, 12.0f, 44.0f, 7.0f, -2.0f },
            new float[] { -3.0f, 18.0f, 38.0f, 14.0f, 46.0f, 8.0f },
            new float[] { -2.4f, -47.0f, 3.0f, 15.5f, 3.0f, 2.6f, 6.0f },
            new float[] { 20.0f, -18.0f, 4.0f, 46.0f, 1.6f, 4.6f },
            false,
            new float[] { 6.4f, -2.0f, -36.0f, 2.0f, 3.0f },
            new float[] { 16f, 40f, -12f, 26f },
            b -> {
                // the radial engine cowling
                Loft.body(b, Loft.resample(1.5f,
                                Loft.s(-47f, 6.2f, -8.8f, 3.6f), Loft.s(-45f, 6.8f, -9.4f, 4.2f),
                                Loft.s(-36f, 6.6f, -9.2f, 4.0f)),
                        Loft.ROUND, F22TextureRegion.ACCENT, Loft.ROUND, F22TextureRegion.ACCENT);
                b.add(F22TextureRegion.DARK, -4.4f, -7f, -46.4f, 8.8f, 8.8f, 0.6f); // cowl face
                // seven cylinder heads in a ring inside the cowl
                for (int i = 0; i < 7; i++) {
                    // Seven heads spaced 2π/7 apart (about 51.4°) on a 4.2 radius ring centred 2.6
                    // above the axis. The -1.0 below centres each 2-unit box on its ring point.
                    double a = i * 2.0 * Math.PI / 7.0;
                    float x = (float) Math.cos(a) * 4.2f;
                    float y = -2.6f + (float) Math.sin(a) * 4.2f;
                    b.add(F22TextureRegion.METAL, x - 1.0f, y - 1.0f, -46.4f, 2f, 2f, 1f);
                }
                // one barrel per wing
                for (int s = -1; s <= 1; s += 2)
                    b.add(F22TextureRegion.METAL, s > 0 ? 24 : -25, 4.6f, -22, 1, 1, 6);
                // ventral fairing under the wing root
                Loft.body(b, Loft.resample(3.0f,
                                Loft.s(-14f, 0.6f, 5.4f, 6.6f), Loft.s(-8f, 2.6f, 5.4f, 10.4f),
                                Loft.s(6f, 3.0f, 5.4f, 11.0f), Loft.s(18f, 1.2f, 5.4f, 8.0f)),
                        Loft.ROUND, F22TextureRegion.SKIN_UNDER, Loft.ROUND, F22TextureRegion.SKIN_UNDER);
            });

    public static final Spec YAK3 = new Spec(
            AircraftType.YAK3, 4800,
            Loft.resample(3.0f,
                    Loft.s(-40f, 3.6f, -5.6f, 1.6f), Loft.s(-32f, 4.6f, -6.8f, 3.2f),
                    Loft.s(-20f, 4.8f, -7.2f, 4.2f), Loft.s(-8f, 4.6f, -7.2f, 4.8f),
                    Loft.s(4f, 4.2f, -6.6f, 5.0f),   Loft.s(16f, 3.6f, -5.6f, 4.6f),
                    Loft.s(30f, 2.8f, -4.2f, 4.0f),  Loft.s(42f, 1.8f, -3.0f, 3.2f),
                    Loft.s(50f, 0.6f, -1.8f, 2.0f)),
            Loft.resample(2.0f,
                    Loft.s(-12f, 2.4f, -7.4f, -6.8f), Loft.s(-6f, 3.6f, -11.4f, -7.0f),
                    Loft.s(0f, 4.0f, -14.6f, -7.0f),  Loft.s(8f, 3.8f, -14.6f, -6.8f),
                    Loft.s(14f, 2.6f, -10.4f, -6.2f), Loft.s(20f, 1.2f, -7.4f, -5.6f)),
            new float[] { 4.6f, 47.0f, -18.0f, 22.0f, -13.0f, 10.0f, 3.5f, 7.0f, 2.8f },
            false,
            new float[] { 1.2f, 16.0f, 38.0f, 11.0f, 42.0f, 6.0f, -1.6f },
            new float[] { -2.6f, 17.0f, 36.0f, 14.0f, 44.0f, 7.0f },
            new float[] { -2.2f, -40.0f, 3.0f, 16.0f, 3.0f, 3.0f, 7.5f },
            new float[] { 13.5f, -14.0f, 3.8f, 46.0f, 1.5f, 4.2f },
            false,
            new float[] { 4.4f, -5.0f, -36.0f, 6.0f, 1.8f },
            new float[] { 0f, 30f, -10f, 24f },
            b -> {
                // ventral radiator fairing and its dark intake
                Loft.body(b, Loft.resample(3f,
                                Loft.s(-6f, 2.6f, 4.6f, 8.4f), Loft.s(4f, 3.2f, 4.6f, 9.2f),
                                Loft.s(14f, 3.0f, 4.6f, 8.6f), Loft.s(22f, 2.2f, 4.6f, 6.6f)),
                        Loft.SQUARE, F22TextureRegion.SKIN_UNDER,
                        Loft.SQUARE, F22TextureRegion.SKIN_UNDER);
                b.add(F22TextureRegion.DARK, -2.2f, 5.6f, -6.4f, 4.4f, 2.6f, 1.0f);
                // dark openings under the wing roots and barrels on top of the cowl
                for (int s = -1; s <= 1; s += 2) {
                    b.add(F22TextureRegion.DARK, s > 0 ? 5f : -9f, 4.0f, -18.4f, 4f, 1.6f, 1.0f);
                    b.add(F22TextureRegion.METAL, s > 0 ? 1.2f : -2.2f, -6.8f, -40f, 1f, 1f, 8f);
                }
            });

    /**
     * Any type without its own case gets the P51 geometry.
     */
    public static Spec spec(AircraftType t) {
        return switch (t) {
            case SPITFIRE -> SPITFIRE;
            case BF109 -> BF109;
            case A6M_ZERO -> ZERO;
            case YAK3 -> YAK3;
            default -> P51;
        };
    }

    // =====================================================================
    //  Builder
    // =====================================================================

    public static LayerDefinition createLayer(Spec spec) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        PartDefinition air = root.addOrReplaceChild("airframe", CubeListBuilder.create(), PartPose.ZERO);

        // fuselage loft plus the type's own details
        int seed = spec.seed();
        AircraftType t = spec.type();
        // Spec seeds are 200 apart and the offsets added here stay below 100, so one type's part
        // seeds never reach the next type's range.
        ObleNixModel.Boxes fb = new ObleNixModel.Boxes(seed + 1);
        Loft.body(fb, spec.body(), OVAL, F22TextureRegion.SKIN, OVAL, F22TextureRegion.SKIN_UNDER);
        // The type details go into the same box list as the fuselage, so they become part of the
        // "body" part.
        spec.extra().accept(fb);
        // exhaust stubs — one row each side
        float[] ex = spec.exhaust();
        for (int s = -1; s <= 1; s += 2) {
            // The stub count is stored as a float and truncated here. A count of 0 draws no stubs.
            for (int i = 0; i < (int) ex[3]; i++) {
                float z = ex[2] + i * ex[4];
                // The -1.2 is the stub width, so the right-hand row is the exact mirror of the
                // left.
                fb.add(F22TextureRegion.METAL, s > 0 ? ex[0] : -ex[0] - 1.2f, ex[1], z,
                        1.2f, 1.0f, 1.4f);
            }
        }
        air.addOrReplaceChild("body", fb.builder, PartPose.ZERO);

        // cockpit interior; the glazing is the separate canopy part
        ObleNixModel.Boxes cb = new ObleNixModel.Boxes(seed + 2);
        Loft.S eye = eyeSection(spec);
        float floor = eye.bottom();
        cb.add(F22TextureRegion.DARK, -3.4f, floor, eye.z() - 12f, 6.8f, 1f, 22f); // floor
        // console below the instrument panel plane (see instrumentPanel)
        float eyeY = eye.top() + 4.4f;
        cb.add(F22TextureRegion.CONSOLE, -3.4f, eyeY + 3.4f, eye.z() - 11f,
                6.8f, Math.max(1f, floor - eyeY - 3.4f), 1.6f);
        cb.add(F22TextureRegion.DARK, -2.4f, eye.top() + 1.6f, eye.z() + 5f, 4.8f, floor - eye.top() - 1.6f, 1.6f); // back wall
        cb.add(F22TextureRegion.DARK, -1.8f, eye.top() + 0.6f, eye.z() + 5.4f, 3.6f, 1.2f, 1.2f); // seat back
        cb.add(F22TextureRegion.METAL, -0.5f, eyeY + 2f, eye.z() - 10.8f, 1f, 1.4f, 1f); // stick
        cb.add(F22TextureRegion.GLASS, -0.8f, eyeY + 0.6f, eye.z() - 10.6f, 1.6f, 1.4f, 0.1f);
        air.addOrReplaceChild("cockpit", cb.builder, PartPose.ZERO);

        // wings — one panel per side; aileron and flap are separate parts
        float[] w = spec.wing();
        for (int s = -1; s <= 1; s += 2) {
            boolean left = s > 0;
            String wn = left ? "left_wing_panel" : "right_wing_panel";
            air.addOrReplaceChild(wn,
                    Loft.wing(new ObleNixModel.Boxes(seed + 10 + s).meshPart(wn),
                            F22TextureRegion.SKIN, left, w[0], w[1], w[2], w[3], w[4], w[5], w[6], w[7], w[8],
                            2.5f, spec.elliptic()).builder, PartPose.ZERO);
            // both surfaces follow the dihedral
            float rise = (float) Math.tan(w[7] * DEG);
            // aileron: the outer part of the span, at the trailing edge
            float aIn = w[1] * 0.55f;
            float aTE = chordTE(spec, 0.75f);
            air.addOrReplaceChild(left ? "left_aileron" : "right_aileron",
                    new ObleNixModel.Boxes(seed + 14 + s)
                            .add(F22TextureRegion.SKIN, left ? 0f : -w[1] * 0.38f, -0.6f, 0f,
                                    w[1] * 0.38f, 1.2f, 4.5f).builder,
                    PartPose.offsetAndRotation((w[0] + aIn) * s, w[6] + 0.8f - rise * aIn,
                            aTE - 4.5f, 0f, 0f, -w[7] * DEG * s));
            // flap: the inner half
            float fTE = chordTE(spec, 0.25f);
            // The flap starts 1 unit outboard of the wing root and covers half the span. Its
            // height is taken at that inboard pivot; its trailing edge z comes from chordTE(spec, 0.25).
            air.addOrReplaceChild(left ? "left_flap" : "right_flap",
                    new ObleNixModel.Boxes(seed + 16 + s)
                            .add(F22TextureRegion.SKIN_UNDER, left ? 0f : -w[1] * 0.5f, 0f, 0f,
                                    w[1] * 0.5f, 0.6f, 5.0f).builder,
                    PartPose.offsetAndRotation((w[0] + 1f) * s, w[6] + w[8] - 0.6f - rise * 1f,
                            fTE - 5.2f, 0f, 0f, -w[7] * DEG * s));
        }

        // horizontal tail: slab + elevator
        float[] st = spec.stab();
        ObleNixModel.Boxes hb = new ObleNixModel.Boxes(seed + 20);
        // Stabilizer halves use zero dihedral and a fixed 1.6 thickness. Each call adds one side
        // into the same box list.
        Loft.wing(hb, F22TextureRegion.SKIN, true, st[0], st[1], st[2], st[3], st[4], st[5], st[6],
                0f, 1.6f, 2.5f, spec.elliptic());
        Loft.wing(hb, F22TextureRegion.SKIN, false, st[0], st[1], st[2], st[3], st[4], st[5], st[6],
                0f, 1.6f, 2.5f, spec.elliptic());
        air.addOrReplaceChild("tailplane", hb.builder, PartPose.ZERO);
        // the elevator hangs from the stabilizer's trailing edge
        float teZ = st[2] + st[3];
        ObleNixModel.Boxes eb = new ObleNixModel.Boxes(seed + 21);
        // One box spans both halves, out to 90% of the half span on each side of the centreline.
        eb.add(F22TextureRegion.SKIN, -(st[0] + st[1] * 0.9f), -0.5f, 0f,
                (st[0] + st[1] * 0.9f) * 2f, 1f, 4.5f);
        // Pulled 0.5 forward so the elevator overlaps the slab's trailing edge instead of leaving
        // a gap.
        air.addOrReplaceChild("elevator", eb.builder, PartPose.offset(0f, st[6] + 0.4f, teZ - 0.5f));

        // single fin; the rudder is its child, hinged at the fin's trailing edge
        float[] f = spec.fin();
        ObleNixModel.Boxes fb2 = Loft.fin(new ObleNixModel.Boxes(seed + 22),
                F22TextureRegion.SKIN, 0f, f[0], f[1], f[2], f[3], f[4], f[5], 1.6f, 2.5f);
        PartDefinition fin0 = air.addOrReplaceChild("left_tail", fb2.builder, PartPose.ZERO);
        float teZf = f[2] + f[3];
        // The rudder is a child of the fin part, so it follows any pose applied to the fin.
        fin0.addOrReplaceChild("left_rudder",
                new ObleNixModel.Boxes(seed + 23)
                        .add(F22TextureRegion.SKIN, -0.8f, -(f[1] + 2f), 0f, 1.6f, f[1] + 4f, 5.5f).builder,
                PartPose.offset(0f, f[0] + 2f, teZf - 1f));

        // propeller + spinner
        float[] p = spec.prop();
        // The blade count is truncated from its float slot.
        Loft.propeller(air, "propeller_0", seed + 30, 0f, p[0], p[1], (int) p[2], p[3], p[4],
                18f, p[5], p[6], F22TextureRegion.DARK, F22TextureRegion.ACCENT, true);

        // undercarriage
        gear(air, spec);

        // tail hook for carrier types
        if (t.hasTailhook()) {
            air.addOrReplaceChild("tailhook",
                    new ObleNixModel.Boxes(seed + 40)
                            .add(F22TextureRegion.METAL, -0.4f, -0.4f, 0f, 0.8f, 0.8f, 10f)
                            .add(F22TextureRegion.GEAR, -0.8f, -0.4f, 9f, 1.6f, 1.6f, 1.6f).builder,
                    PartPose.offset(0f, 2.6f, spec.body().get(spec.body().size() - 1).z() - 14f));
        }

        // markings
        float[] in = spec.insignia();
        ObleNixModel.Boxes mk = new ObleNixModel.Boxes(seed + 50);
        int cs = (int) in[0];
        // Height of the wing's top skin at the marking's x, dropped along the dihedral. The -0.15
        // lifts the decal just off the skin.
        float skinY = w[6] - (float) Math.tan(w[7] * DEG) * (in[1] - w[0]) - 0.15f;
        if (cs > 0) {
            // The marking is centred on (in[1], in[2]), for example cs = 16 at x = 34 spans x
            // 26..42.
            mk.decal(0, 0, in[1] - cs / 2f, skinY - 0.4f, in[2] - cs / 2f, cs, 0, cs);
        }
        // underside marking on the opposite wing
        float undersideX = Math.max(in[1], 30f);
        // This decal is 16 units square and centred on x = -undersideX, z = in[2]. It is drawn
        // whether or not cs is 0.
        mk.decal(1, 1, -undersideX - 8f, skinY + w[8] * 0.75f + 0.5f,
                in[2] - 8f, 16, 0, 16);
        // fuselage marking, both sides
        if (in[3] != 0f) {
            Loft.S sec = sectionAt(spec.body(), in[3]);
            // Uses the wider of the sections at in[3] and at in[3] - 5, plus 0.3, so the flat
            // decal stands clear of the skin over that stretch.
            float sx = Math.max(sec.hw(), sectionAt(spec.body(), in[3] - 5f).hw()) + 0.3f;
            // A 10×10 decal centred vertically on the section and spanning z from in[3] - 5 to
            // in[3] + 5.
            mk.decal(2, 2, sx, sec.centre() - 5f, in[3] - 5f, 0, 10, 10);
            mk.decal(2, 3, -sx, sec.centre() - 5f, in[3] - 5f, 0, 10, 10);
        }
        air.addOrReplaceChild("markings", mk.builder, PartPose.ZERO);

        // canopy — its own root-level part
        ObleNixModel.Boxes canopy = new ObleNixModel.Boxes(seed + 60);
        Loft.body(canopy, spec.canopy(), Loft.ROUND, F22TextureRegion.GLASS,
                Loft.FLAT, F22TextureRegion.GLASS);
        // The canopy is added under the root, not under "airframe", so it is a sibling of the
        // airframe part.
        root.addOrReplaceChild("canopy", canopy.builder, PartPose.ZERO);

        // position lights
        float tipX = w[0] + w[1] - 0.6f;
        // For the elliptic wing the light sits at 30% of the root chord. For the tapered wing it
        // sits at 40% of the tip chord.
        float tipZ = spec.elliptic() ? w[2] + w[3] * 0.3f : w[4] + w[5] * 0.4f;
        float tailZ = spec.body().get(spec.body().size() - 1).z();
        float tipY = w[6] - (float) Math.tan(w[7] * DEG) * w[1];
        AircraftParts.lights(root, seed + 70, tipX, tipY, tipZ - 0.75f, -2f, tailZ - 0.5f, -2f,
                0f, 1.0f, 0f, w[6] + 1.2f, w[2] + 1.0f,
                new float[] { ex[0] + 0.6f, ex[1] + 0.5f, ex[2] - 1f, 0.5f, 0.4f },
                new float[] { -ex[0] - 0.6f, ex[1] + 0.5f, ex[2] - 1f, 0.5f, 0.4f });

        // Every part's UVs must fit this 512×512 texture.
        return LayerDefinition.create(mesh, 512, 512);
    }

    // =====================================================================
    //  Undercarriage
    // =====================================================================

    private static void gear(PartDefinition air, Spec spec) {
        // legs are built to the true height of their axle so the aircraft sits
        // at the type's tail-dragger pitch
        AircraftType t = spec.type();
        float[] g = spec.gear();
        float track = g[0], mainZ = g[1], r = g[2], tailZ = g[3];
        float tr = g[4];
        float yoke = g[5];
        double rad = Math.toRadians(t.tailDraggerPitch);
        // cgHeight is in blocks; ×16 converts it to model units.
        float ground = (float) (t.cgHeight * 16.0);
        // Solves for the wheel-bottom height that lands on the ground plane after pitching by the
        // tail-dragger angle. For example, ground 32, mainZ -16 and a 10° pitch give (32 + 16 *
        // 0.1736) / 0.9848 ≈ 35.3.
        float mainBottom = (float) ((ground - mainZ * Math.sin(rad)) / Math.cos(rad));
        float tailBottom = (float) ((ground - tailZ * Math.sin(rad)) / Math.cos(rad));
        // Chosen so that yoke + legLen + r equals mainBottom, with the leg pivot offset by yoke
        // and the wheel placed at legLen + r.
        float legLen = mainBottom - r - yoke;
        // The gear part names depend on gearOutwards, so callers must look up the matching pair.
        String out = spec.gearOutwards() ? "left_gear_out" : "left_gear_in";

        for (int s = -1; s <= 1; s += 2) {
            ObleNixModel.Boxes b = new ObleNixModel.Boxes(spec.seed() + 80 + s);
            b.add(F22TextureRegion.GEAR, -0.8f, 0f, -0.8f, 1.6f, legLen, 1.6f);
            b.add(F22TextureRegion.METAL, -1f, legLen * 0.3f, -1f, 2f, legLen * 0.35f, 2f); // brace jack
            // leg fairing
            b.add(F22TextureRegion.SKIN_UNDER, s > 0 ? 0.9f : -1.5f, 0.5f, -2.6f, 0.6f, legLen * 0.85f, 5.2f);
            F35LightningModel.wheel(b, s > 0 ? -1f : 1f, legLen + r, 0f, r, 2.2f);
            air.addOrReplaceChild(s > 0 ? out : (spec.gearOutwards() ? "right_gear_out" : "right_gear_in"),
                    b.builder, PartPose.offset(track * s, yoke, mainZ));
        }
        // tail wheel: short strut and a small wheel, hung from the fuselage underside
        ObleNixModel.Boxes tb = new ObleNixModel.Boxes(spec.seed() + 85);
        Loft.S sec = sectionAt(spec.body(), tailZ);
        float tailTop = sec.bottom() - 0.5f;
        // Clamped to at least 1 so the strut keeps a positive height when the fuselage underside
        // reaches the tail wheel.
        float tailLen = Math.max(1f, tailBottom - tr - tailTop);
        tb.add(F22TextureRegion.GEAR, -0.5f, 0f, -0.5f, 1f, tailLen, 1f);
        F35LightningModel.wheel(tb, 0f, tailLen + tr, 0.6f, tr, 1.2f);
        air.addOrReplaceChild("tail_gear", tb.builder, PartPose.offset(0f, tailTop, tailZ));

        // wheel wells in the wing underside
        ObleNixModel.Boxes wb = new ObleNixModel.Boxes(spec.seed() + 86);
        float[] w = spec.wing();
        for (int s = -1; s <= 1; s += 2) {
            // The well is one leg length wide, lying outboard of the track when gearOutwards is
            // set and inboard otherwise. For P51 (track 20, inward) it spans 20 - legLen to 20.
            float out0 = spec.gearOutwards() ? track : track - legLen;
            float out1 = spec.gearOutwards() ? track + legLen : track;
            // The wing underside height at the well's mid-span, dropped along the dihedral. The
            // -0.4 keeps the well just proud of the skin.
            float y = w[6] + w[8] - 0.4f - (float) Math.tan(w[7] * DEG) * ((out0 + out1) / 2f - w[0]);
            wb.add(F22TextureRegion.DARK, s > 0 ? out0 : -out1, y, mainZ - r - 0.5f,
                    out1 - out0, 0.5f, r * 2f + 1f);
        }
        air.addOrReplaceChild("gear_doors", wb.builder, PartPose.ZERO);
    }

    // =====================================================================
    //  Geometry helpers
    // =====================================================================

    /** Trailing-edge z of the wing at span fraction {@code t}. */
    private static float chordTE(Spec spec, float t) {
        float[] w = spec.wing();
        if (spec.elliptic()) {
            // The elliptic chord factor is sqrt(1 - t²), floored at sqrt(0.04) = 0.2 so the tip
            // never reaches zero chord. At t = 0.75 the factor is about 0.661.
            float e = (float) Math.sqrt(Math.max(0.04, 1.0 - t * t));
            float chord = Math.max(w[5], w[3] * e);
            float quarter = w[2] + w[3] * 0.25f + (w[4] - w[2]) * t;
            // SPITFIRE at t = 0.75: chord 29 * 0.661 ≈ 19.2, quarter-chord -22 + 7.25 + 3 =
            // -11.75, so the trailing edge is ≈ 2.64.
            return quarter + chord * 0.75f;
        }
        // Straight taper: the leading edge plus the chord, each interpolated linearly. P51 at t =
        // 0.75 gives -18.25 + 18 = -0.25.
        return w[2] + (w[4] - w[2]) * t + w[3] + (w[5] - w[3]) * t;
    }

    /**
     * Linear interpolation between neighbouring sections. The list must be ordered nose to tail by
     * z and must not be empty.
     */
    static Loft.S sectionAt(List<Loft.S> body, float z) {
        for (int i = 0; i < body.size() - 1; i++) {
            Loft.S a = body.get(i), c = body.get(i + 1);
            if (z >= a.z() && z <= c.z()) {
                // The floor of 1e-3 avoids dividing by zero when two sections share a z.
                float t = (z - a.z()) / Math.max(1e-3f, c.z() - a.z());
                return new Loft.S(z, a.hw() + (c.hw() - a.hw()) * t, a.top() + (c.top() - a.top()) * t,
                        a.bottom() + (c.bottom() - a.bottom()) * t);
            }
        }
        // Outside the covered range the nearest end section is returned unchanged, keeping its own
        // z rather than the requested one. A one-section list always returns that section.
        return body.get(z < body.get(0).z() ? 0 : body.size() - 1);
    }

    private static Loft.S eyeSection(Spec spec) {
        Vec e = new Vec(spec.type().seats.get(0));
        Loft.S body = sectionAt(spec.body(), e.z);
        // Built as (z, hw, top, bottom): top is eye height minus 4.4 and bottom is 1.2 below the
        // fuselage top line. createLayer and instrumentPanel add the 4.4 back.
        return new Loft.S(e.z, body.hw(), e.y - 4.4f, body.top() + 1.2f);
    }

    /** Seat position converted to model units. */
    private record Vec(float y, float z) {
        /**
         * Seat coordinates are in blocks. Scaling by 16 converts them to model units, and the
         * negation flips y and z into model space.
         */
        Vec(Vec3 v) { this((float) (-v.y * 16.0), (float) (-v.z * 16.0)); }
    }
}
