/*
 * Builds Minecraft model layers for four submarines, each described by a Spec record of loft
 * sections and small number arrays. createLayer reads a Spec and adds parts under an "airframe"
 * child: lofted hull and saddle tanks, deck with tower and the spec's extra boxes, periscope, an
 * optional turret with a barrel child, dive planes, rudder, one or two screws with shafts, and
 * then lights and an empty canopy on the root. Each box group is seeded from the spec's seed plus
 * a fixed offset. spec() maps an aircraft type to its Spec.
 */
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

/**
 * Constructive models for the four submarines, all built on {@link Loft} from one shared pipeline.
 */
public final class SubmarineModel {
    /**
     * Degrees-to-radians factor (π / 180).
     */
    private static final float DEG = 0.017453292f;
    /** Cross-section profile of the squared-off upper casing. */
    private static final float[][] CASING = {{1.0f, 0.45f}, {0.8f, 0.75f}, {0.52f, 1.0f}};

    /**
     * Only static specs and factory methods live here, so instances are never needed.
     */
    private SubmarineModel() {}

    /**
     * Everything that distinguishes one submarine from another; {@link #createLayer} turns it into a mesh.
     */
    public record Spec(AircraftType type, int seed,
                       List<Loft.S> hull, List<Loft.S> saddle, float saddleX,
                       float[] deck, List<Loft.S> tower,
                       float[] gun, float gunCalibre,
                       float[] planes, float[] screws,
                       Consumer<ObleNixModel.Boxes> extra) {
        /**
         * Each type gets its own layer location, keyed by the type's id, with the layer name
         * "main".
         */
        public ModelLayerLocation layer() {
            return new ModelLayerLocation(ObleNixMod.id(type.id), "main");
        }
    }

    // ===================================================================== Type VII U-boat

    public static final Spec TYPE_VII = new Spec(AircraftType.TYPE_VII_UBOAT, 6000,
            // `hull` — bow -134 -> stern +134
            Loft.resample(6f, Loft.s(-134f, 0.6f, -9f, 6f), Loft.s(-128f, 3f, -7.6f, 10f), Loft.s(-116f, 6f, -6f, 14f),
                    Loft.s(-96f, 8.4f, -5f, 17f), Loft.s(-60f, 9.4f, -4.6f, 18.6f), Loft.s(0f, 9.6f, -4.6f, 19f),
                    Loft.s(50f, 9.2f, -4.6f, 18.6f), Loft.s(84f, 7.4f, -4.8f, 16f), Loft.s(110f, 4.4f, -5f, 12f),
                    Loft.s(128f, 1.8f, -5.4f, 8f), Loft.s(134f, 0.8f, -5.6f, 5f)),
            // `saddle` — side saddle tanks, mirrored at ±saddleX
            Loft.resample(6f, Loft.s(-60f, 0.8f, -1f, 6f), Loft.s(-46f, 3.2f, -2f, 12f), Loft.s(-10f, 3.6f, -2f, 13f),
                    Loft.s(30f, 3.2f, -2f, 12f), Loft.s(46f, 0.8f, -1f, 6f)),
            10.2f,
            // `deck` — z start / z end / half-width / top
            new float[]{-126f, 118f, 3.4f, -5.2f},
            // `tower` — conning tower
            Loft.resample(2f, Loft.s(-30f, 1.2f, -14f, -5f), Loft.s(-26f, 4.6f, -17.6f, -5f), Loft.s(-18f, 5.6f, -18.4f, -5f),
                    Loft.s(-2f, 5.2f, -18.4f, -5f), Loft.s(6f, 4.8f, -16.4f, -5f), Loft.s(14f, 4.6f, -14.4f, -5f),
                    Loft.s(22f, 2f, -12.6f, -5f)),
            // `gun` — z / y (y of 0 means no gun), calibre
            new float[]{-61f, -5f}, 0.9f,
            // `planes` — bow z / y / half-span, stern z / y / half-span
            new float[]{-112f, 6f, 9f, 120f, 7f, 8f},
            // `screws` — x offset (0 = single centre screw) / y / z, radius
            new float[]{4.4f, 10f, 126f, 3.6f},
            b -> {
                // Extra boxes go into the deck group in createLayer, so they share that part and
                // its seed.
                b.add(F22TextureRegion.SKIN, -0.6f, -14f, -134f, 1.2f, 6f, 5f);
                b.add(F22TextureRegion.GEAR, -0.2f, -12f, -120f, 0.4f, 7f, 0.4f);
                b.add(F22TextureRegion.DARK, 3.8f, -16.4f, 6f, 0.4f, 2f, 14f);
                b.add(F22TextureRegion.DARK, -4.2f, -16.4f, 6f, 0.4f, 2f, 14f);
                b.add(F22TextureRegion.METAL, -0.6f, -20f, 10f, 1.2f, 2.6f, 3.4f);
                b.add(F22TextureRegion.METAL, -0.15f, -22.6f, 11.2f, 0.3f, 3f, 0.3f);
            });

    // ===================================================================== Gato

    public static final Spec GATO = new Spec(AircraftType.GATO_SUBMARINE, 6200,
            // `hull` — bow -190 -> stern +190
            Loft.resample(7f, Loft.s(-190f, 0.6f, -8f, 4f), Loft.s(-182f, 4f, -7f, 10f), Loft.s(-164f, 9f, -6f, 16f),
                    Loft.s(-130f, 14f, -5.4f, 20f), Loft.s(-60f, 16.4f, -5.2f, 21f), Loft.s(30f, 16.6f, -5.2f, 21f),
                    Loft.s(100f, 14.6f, -5.2f, 19f), Loft.s(150f, 9f, -5.6f, 14f), Loft.s(178f, 3.6f, -6f, 8f),
                    Loft.s(190f, 0.8f, -6.2f, 4f)),
            // `saddle` — none
            List.of(), 0f,
            new float[]{-180f, 176f, 4.6f, -5.8f},
            Loft.resample(2f, Loft.s(-44f, 2f, -14f, -5.6f), Loft.s(-38f, 5f, -21f, -5.6f), Loft.s(-20f, 6f, -22f, -5.6f),
                    Loft.s(0f, 5.6f, -22f, -5.6f), Loft.s(10f, 4.8f, -18f, -5.6f), Loft.s(20f, 3.6f, -14f, -5.6f)),
            new float[]{-85f, -5.8f}, 0.8f,
            new float[]{-168f, 3f, 12f, 172f, 9f, 10f},
            new float[]{7f, 13f, 180f, 4.4f},
            b -> {
                // Three thin masts stepping down from z -16 to z 0, plus a short post near the
                // front of the tower at z -40.
                b.add(F22TextureRegion.METAL, -1f, -34f, -16f, 2f, 12f, 2f);
                b.add(F22TextureRegion.METAL, -1f, -32f, -8f, 2f, 10f, 2f);
                b.add(F22TextureRegion.METAL, -0.8f, -30f, 0f, 1.6f, 8f, 1.6f);
                b.add(F22TextureRegion.METAL, -0.5f, -26f, -40f, 1f, 4.2f, 1f);
                b.add(F22TextureRegion.GEAR, -0.4f, -24f, -42f, 0.8f, 0.8f, 5f);
                b.add(F22TextureRegion.GEAR, -0.4f, -21f, 14f, 0.8f, 0.8f, 5f);
                // s = -1 then 1 gives one row per side; 28 strips at z -150, -140 … 120, ten
                // apart.
                for (int s = -1; s <= 1; s += 2) {        // row of dark strips along each hull side
                    for (int i = 0; i < 28; i++) {
                        // Port strips start at -15.2 and are 0.2 wide, so they span -15.2 to -15.0
                        // and mirror the starboard span 15.0 to 15.2.
                        b.add(F22TextureRegion.DARK, s > 0 ? 15f : -15.2f, -3.6f, -150 + i * 10, 0.2f, 1.4f, 3.6f);
                    }
                }
            });

    // ===================================================================== T-class

    public static final Spec T_CLASS = new Spec(AircraftType.T_CLASS_SUBMARINE, 6400,
            // `hull` — bow -168 -> stern +168
            Loft.resample(6f, Loft.s(-168f, 0.6f, -7f, 4f), Loft.s(-162f, 5f, -6.4f, 12f), Loft.s(-146f, 10f, -5.6f, 16f),
                    Loft.s(-110f, 12.4f, -5f, 17.6f), Loft.s(-40f, 14.6f, -4.8f, 18f), Loft.s(40f, 14.6f, -4.8f, 18f),
                    Loft.s(100f, 11.6f, -4.8f, 16f), Loft.s(140f, 6f, -5.2f, 11f), Loft.s(162f, 2f, -5.4f, 6f),
                    Loft.s(168f, 0.8f, -5.6f, 3f)),
            // `saddle` — none
            List.of(), 0f,
            new float[]{-160f, 156f, 4f, -5.4f},
            Loft.resample(2f, Loft.s(-26f, 2f, -12f, -5f), Loft.s(-20f, 5.4f, -19.4f, -5f), Loft.s(-6f, 6.2f, -20.2f, -5f),
                    Loft.s(12f, 5.8f, -20f, -5f), Loft.s(22f, 4.6f, -16.4f, -5f), Loft.s(30f, 2.4f, -12.6f, -5f)),
            new float[]{-38f, -11f}, 1f,
            new float[]{-150f, 2f, 11f, 156f, 8f, 9f},
            new float[]{6.6f, 11f, 160f, 4f},
            b -> {
                // The loop runs for s = -1 and 1, lofting each fairing once per side at x = ±9 and
                // ±13.
                for (int s = -1; s <= 1; s += 2) {
                    // mirrored side fairings forward and amidships
                    Loft.body(b, s * 9f, Loft.resample(4f, Loft.s(-150f, 0.6f, 2f, 4f), Loft.s(-140f, 3f, -0.6f, 6f),
                            Loft.s(-120f, 3f, -0.6f, 6f), Loft.s(-104f, 0.8f, 1f, 4f)),
                            Loft.ROUND, F22TextureRegion.SKIN, Loft.ROUND, F22TextureRegion.SKIN);
                    Loft.body(b, s * 13f, Loft.resample(4f, Loft.s(-14f, 0.6f, -3f, -1f), Loft.s(-8f, 2.4f, -4f, 0.6f),
                            Loft.s(18f, 2.4f, -4f, 0.6f), Loft.s(26f, 0.8f, -3f, -1f)),
                            Loft.ROUND, F22TextureRegion.SKIN, Loft.ROUND, F22TextureRegion.SKIN);
                    // Starting x 7.6 or -10.4 with width 2.8 gives spans 7.6–10.4 and -10.4–-7.6,
                    // both centred on the ±9 forward fairing.
                    b.add(F22TextureRegion.DARK, s > 0 ? 7.6f : -10.4f, 0.4f, -150.4f, 2.8f, 2.8f, 0.6f);
                }
                // Flat plate over the forward part of the tower, 8 wide and 12 deep from z -44.
                b.add(F22TextureRegion.SKIN, -4f, -11.4f, -44f, 8f, 1f, 12f);
                b.add(F22TextureRegion.METAL, -0.8f, -26f, -2f, 1.6f, 6f, 1.6f);
                b.add(F22TextureRegion.METAL, -0.6f, -25f, 6f, 1.2f, 5f, 1.2f);
                // Tall thin posts near bow and stern, at z -150 and z 150.
                b.add(F22TextureRegion.GEAR, -0.2f, -20f, -150f, 0.4f, 14f, 0.4f);
                b.add(F22TextureRegion.GEAR, -0.2f, -18f, 150f, 0.4f, 12f, 0.4f);
            });

    // ===================================================================== I-201

    public static final Spec I201 = new Spec(AircraftType.I201_SUBMARINE, 6600,
            // `hull` — bow -158 -> stern +158
            Loft.resample(6f, Loft.s(-158f, 1f, 6f, 12f), Loft.s(-150f, 7f, 0f, 18f), Loft.s(-130f, 12f, -3f, 20f),
                    Loft.s(-90f, 15f, -4f, 21.6f), Loft.s(-20f, 16.4f, -4.4f, 22f), Loft.s(50f, 16f, -4.4f, 21.6f),
                    Loft.s(100f, 12.4f, -4f, 19f), Loft.s(136f, 6.4f, -1f, 15f), Loft.s(154f, 2f, 3f, 10f),
                    Loft.s(158f, 0.8f, 5f, 8f)),
            List.of(), 0f,
            new float[]{-140f, 120f, 3f, -4.2f},
            Loft.resample(2f, Loft.s(-42f, 1f, -8f, -4f), Loft.s(-36f, 3.6f, -16f, -4f), Loft.s(-26f, 4.6f, -20.4f, -4f),
                    Loft.s(-6f, 4.6f, -20.8f, -4f), Loft.s(10f, 3.8f, -18f, -4f), Loft.s(24f, 1.6f, -10f, -4f)),
            // no deck gun
            new float[]{0f, 0f}, 0f,
            new float[]{-140f, 6f, 9f, 150f, 10f, 10f},
            // a single centre screw
            new float[]{0f, 13f, 160f, 5f},
            b -> {
                // Metal boxes atop the tower, with a thin rod running forward from z -28.
                b.add(F22TextureRegion.METAL, -1.6f, -22.6f, -24f, 3.2f, 1.8f, 4f);
                b.add(F22TextureRegion.METAL, -0.3f, -23.4f, -28f, 0.6f, 0.6f, 6f);
                b.add(F22TextureRegion.METAL, -0.8f, -25f, 2f, 1.6f, 4.2f, 3f);
            });

    // ===================================================================== one pipeline

    public static Spec spec(AircraftType type) {
        // Any type not listed, including TYPE_VII_UBOAT and non-submarine types, falls back to
        // TYPE_VII.
        return switch (type) {
            case GATO_SUBMARINE -> GATO;
            case T_CLASS_SUBMARINE -> T_CLASS;
            case I201_SUBMARINE -> I201;
            default -> TYPE_VII;
        };
    }

    /**
     * Every child created here has no cubes of its own beyond its Boxes builder, and placement
     * comes only from each PartPose offset.
     */
    public static LayerDefinition createLayer(Spec x) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition airframe = root.addOrReplaceChild("airframe", CubeListBuilder.create(), PartPose.ZERO);
        // Offsets s+1 to s+8, s+10 and s+16 for screws, s+30 and s+31 for shafts, and s+40 for
        // lights keep seeds distinct within a spec; specs start 200 apart, so their ranges do not
        // overlap.
        int s = x.seed();

        // pressure hull, split at y = 4: squared-off casing above, rounded hull below
        ObleNixModel.Boxes b = new ObleNixModel.Boxes(s + 1);
        // Each upper section keeps its top and has its bottom clamped to at most 4, but never
        // above top+0.2. For Type VII at z 0 (top -4.6, bottom 19) that gives -4.6..4. A section
        // whose top is at or below 3.8 gets half-width 0. For the I-201 bow (top 6, bottom 12)
        // that gives zero width and bottom 6.2.
        List<Loft.S> upper = x.hull().stream()
                .map(c -> new Loft.S(c.z(), c.top() < 3.8f ? c.hw() : 0f, c.top(), Math.max(c.top() + 0.2f, Math.min(c.bottom(), 4f))))
                .toList();
        // Each lower section keeps its bottom and takes its top as max(top, min(bottom-0.1, 4)).
        // Type VII at z 0 gives 4..19. The I-201 bow keeps its whole 6..12 span because its top
        // already lies below the split. The Gato bow (bottom 4) becomes a thin 3.9..4 slice.
        List<Loft.S> lower = x.hull().stream()
                .map(c -> new Loft.S(c.z(), c.hw(), Math.max(c.top(), Math.min(c.bottom() - 0.1f, 4f)), c.bottom()))
                .toList();
        // The upper half passes CASING where the lower half passes Loft.SQUARE, and the lower half
        // uses the underside skin on both faces.
        Loft.body(b, upper, CASING, F22TextureRegion.SKIN, Loft.SQUARE, F22TextureRegion.SKIN);
        Loft.body(b, lower, Loft.SQUARE, F22TextureRegion.SKIN_UNDER, Loft.ROUND, F22TextureRegion.SKIN_UNDER);
        // The emptiness check sits inside the loop, so boats with no saddle list add nothing. Type
        // VII lofts its tanks at x = ±10.2.
        for (int i = -1; i <= 1; i += 2) {           // saddle tanks on both sides, if any
            if (!x.saddle().isEmpty()) {
                Loft.body(b, i * x.saddleX(), x.saddle(), Loft.ROUND, F22TextureRegion.SKIN,
                        Loft.ROUND, F22TextureRegion.SKIN_UNDER);
            }
        }
        airframe.addOrReplaceChild("body", b.builder, PartPose.ZERO);

        // superstructure: deck planking and conning tower
        ObleNixModel.Boxes deck = new ObleNixModel.Boxes(s + 2);
        float[] dk = x.deck();
        // Planking spans -hw..+hw across, sits 0.6 thick directly above the deck top, and runs
        // from deck start for end-start. For Type VII that is x -3.4..3.4, y -5.8..-5.2, z -126
        // for 244.
        deck.tiled(F22TextureRegion.DECK, -dk[2], dk[3] - 0.6f, dk[0], dk[2] * 2f, 0.6f,
                dk[1] - dk[0], 20f);
        // The tower is lofted into the deck group, so it shares that part with the planking and
        // extras.
        Loft.body(deck, x.tower(), Loft.SQUARE, F22TextureRegion.SKIN, Loft.FLAT, F22TextureRegion.SKIN);
        // The middle entry of the tower list supplies the bridge height and the widths used below
        // and for the light positions.
        Loft.S widest = x.tower().get(x.tower().size() / 2);
        float topY = widest.top();
        Loft.S stackLo = x.tower().get(0), stackHi = x.tower().get(x.tower().size() - 1);
        // The bridge floor is 1.5× that half-width wide, starting 4 behind the first tower
        // section. Its depth is capped at 18: Type VII's span of 52 gives min(18, 42) = 18.
        deck.add(F22TextureRegion.DECK, -widest.hw() * 0.75f, topY - 0.05f, stackLo.z() + 4f,
                widest.hw() * 1.5f, 0.3f, Math.min(18f, stackHi.z() - stackLo.z() - 10f));
        // A rim 0.8 tall at the forward end, 0.3 wider than the middle section on each side.
        deck.add(F22TextureRegion.SKIN, -widest.hw() - 0.3f, topY - 0.8f, stackLo.z() + 3f,
                widest.hw() * 2f + 0.6f, 0.8f, 1f);
        x.extra().accept(deck);
        airframe.addOrReplaceChild("deck", deck.builder, PartPose.ZERO);

        // periscope, centred on the tower
        ObleNixModel.Boxes peri = new ObleNixModel.Boxes(s + 3);
        // Midpoint of the first and last tower sections. The periscope offset below uses it, so
        // all its boxes are relative to the tower's top and middle.
        float stackZ = (stackLo.z() + stackHi.z()) * 0.5f;
        peri.add(F22TextureRegion.METAL, -0.6f, -8f, 0f, 1.2f, 28f, 1.2f);
        peri.add(F22TextureRegion.METAL, -0.9f, -9f, -0.3f, 1.8f, 1.6f, 1.8f);
        peri.add(F22TextureRegion.GLASS, -0.4f, -8.6f, -0.5f, 0.8f, 0.8f, 0.3f);
        // A second, thinner mast beside the main one, offset to x 1.6 and z 3.
        peri.add(F22TextureRegion.METAL, 1.6f, -6f, 3f, 1f, 26f, 1f);
        airframe.addOrReplaceChild("periscope", peri.builder, PartPose.offset(0f, topY, stackZ));

        // deck gun: a turret with a barrel child; a y of 0 means the boat has none
        float[] gun = x.gun();
        // A gun y of exactly 0 is the no-gun marker, so I-201's {0, 0} skips the whole turret. A
        // gun at y = 0 cannot be expressed.
        if (gun[1] != 0f) {
            float cal = x.gunCalibre();
            ObleNixModel.Boxes mount = new ObleNixModel.Boxes(s + 4);
            mount.add(F22TextureRegion.METAL, -1.6f, -2.6f, -1.6f, 3.2f, 2.6f, 3.2f);
            mount.add(F22TextureRegion.SKIN, -2.4f, -5.2f, -1f, 0.6f, 3f, 3f);
            mount.add(F22TextureRegion.SKIN, 1.8f, -5.2f, -1f, 0.6f, 3f, 3f);
            mount.add(F22TextureRegion.SKIN, -2.4f, -5.8f, -2.2f, 4.8f, 3.6f, 0.4f);
            PartDefinition turret = airframe.addOrReplaceChild("gun_turret", mount.builder,
                    PartPose.offset(0f, gun[1], gun[0]));
            ObleNixModel.Boxes barrel = new ObleNixModel.Boxes(s + 5);
            barrel.add(F22TextureRegion.METAL, -1.3f, -1.3f, -1f, 2.6f, 2.6f, 4f);
            // The barrel is a cal×cal square, centred, running from z -13 to -1. A darker ring 0.4
            // larger and 0.6 deep starts at -13.4. Being a turret child, it moves with the turret.
            barrel.add(F22TextureRegion.METAL, -cal / 2f, -cal / 2f, -13f, cal, cal, 12f);
            barrel.add(F22TextureRegion.DARK, -cal / 2f - 0.2f, -cal / 2f - 0.2f, -13.4f, cal + 0.4f, cal + 0.4f,
                    0.6f);
            turret.addOrReplaceChild("gun_barrel", barrel.builder, PartPose.offset(0f, -4f, 0f));
        }

        // dive planes and rudder
        float[] pl = x.planes();
        ObleNixModel.Boxes bow = new ObleNixModel.Boxes(s + 6);
        // The box spans -half-span to +half-span: Type VII's 9 gives an 18-wide plane, 5 deep,
        // centred on the bow position.
        bow.add(F22TextureRegion.SKIN, -pl[2], -0.4f, -2.5f, pl[2] * 2f, 0.8f, 5f);
        airframe.addOrReplaceChild("bow_planes", bow.builder, PartPose.offset(0f, pl[1], pl[0]));
        ObleNixModel.Boxes stern = new ObleNixModel.Boxes(s + 7);
        stern.add(F22TextureRegion.SKIN_UNDER, -pl[5], -0.4f, -3f, pl[5] * 2f, 0.8f, 6f);
        airframe.addOrReplaceChild("stern_planes", stern.builder, PartPose.offset(0f, pl[4], pl[3]));
        ObleNixModel.Boxes rudder = new ObleNixModel.Boxes(s + 8);
        // The rudder uses the stern planes' y and sits 3 further along z; it is 10 tall, from -5
        // to +5 about that point.
        rudder.add(F22TextureRegion.SKIN_UNDER, -0.4f, -5f, 0f, 0.8f, 10f, 6f);
        airframe.addOrReplaceChild("ship_rudder", rudder.builder, PartPose.offset(0f, pl[4], pl[3] + 3f));

        // screws: a single centre screw when no x offset is given, otherwise a mirrored pair
        float[] sc = x.screws();
        // An x offset of exactly 0 selects one shaft; any other value selects two.
        int shafts = sc[0] == 0f ? 1 : 2;
        for (int i = 0; i < shafts; i++) {
            // With two shafts, i = 0 takes +x and i = 1 takes -x, so Type VII gets screws at ±4.4.
            float side = shafts == 1 ? 0f : (i == 0 ? sc[0] : -sc[0]);
            // A single screw passes 7 for this argument, a pair passes 3. Propeller seeds are s+10
            // and s+16.
            Loft.propeller(airframe, "propeller_" + i, s + 10 + i * 6, side, sc[1], sc[2],
                    shafts == 1 ? 7 : 3, sc[3], 2.4f, 30f, 0.9f, 2.4f, F22TextureRegion.METAL, F22TextureRegion.METAL);
            // The shaft box runs from z -14 to 0 relative to the screw position, so it extends 14
            // toward the bow from the screw.
            airframe.addOrReplaceChild("shaft_" + i, new ObleNixModel.Boxes(s + 30 + i)
                    .add(F22TextureRegion.METAL, -0.4f, -0.4f, -14f, 0.8f, 0.8f, 14f).builder,
                    PartPose.offset(side, sc[1], sc[2]));
        }

        // navigation lights
        float tipX = widest.hw() + 0.2f;
        // The last hull section's z is the stern end, 134 for Type VII, so the stern light sits at
        // z 132.
        float sternZ = x.hull().get(x.hull().size() - 1).z();
        // Lights are attached to the root, not to the airframe part.
        AircraftParts.lights(root, s + 40, tipX, topY + 4f, stackZ - 6f,
                -6f, sternZ - 2f, topY - 4f, stackZ, 6f, 0f, 0f, 0f);
        // The canopy part has no cubes, so it renders nothing; it only makes a part of that name
        // exist on the root.
        root.addOrReplaceChild("canopy", CubeListBuilder.create(), PartPose.ZERO);
        // All parts share one 512×512 texture.
        return LayerDefinition.create(mesh, 512, 512);
    }
}
