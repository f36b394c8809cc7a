package com.oblenix.client.model;

import com.oblenix.ObleNixMod;

import java.util.List;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Arleigh Burke-class guided-missile destroyer. Origin at the top-centre of
 * the deck, bow toward −Z, stern toward +Z.
 */
public final class ArleighBurkeModel {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ObleNixMod.id("arleigh_burke"), "main");

    /**
     * PartPose angles are in radians.
     */
    private static final float DEG = (float) Math.PI / 180F;

    private static final float[][] FLARE = {{1.0F, 1.0F}, {0.96F, 0.55F}};

    private ArleighBurkeModel() {}

    /** Hull section keys from the bow (−Z) to the transom (+Z). */
    private static List<Loft.S> hullKeys() {
        return Loft.resample(8F,
                // z      hw    top    bottom
                Loft.s(-310,  .6f, -38f, 2f),     // bow
                Loft.s(-302, 6.0f, -37.6f, 16f),
                Loft.s(-284, 15.0f, -36.6f, 22f),
                Loft.s(-252, 25.0f, -34.4f, 24f),
                Loft.s(-200, 33.6f, -31.0f, 25f),
                Loft.s(-120, 38.6f, -28.0f, 25f),
                Loft.s(-40, 40.0f,  -26.4f, 25f),
                Loft.s(60,  39.6f, -24.6f, 25f),
                Loft.s(150, 37.2f, -22.4f, 23f),
                Loft.s(230, 33.4f, -20.6f, 19f),
                Loft.s(290, 30.4f, -20.0f, 13f),
                Loft.s(310, 29.4f, -20.0f, 10f)); // transom top
    }

    /** Hull lofted shell: topside, dark boot-topping band and underside. */
    private static void hull(PartDefinition airframe) {
        ObleNixModel.Boxes b = new ObleNixModel.Boxes(7001);
        List<Loft.S> keys = hullKeys();
        // Topside: from the deck edge down to just above the waterline.
        List<Loft.S> topside = keys.stream()
                .map(k -> new Loft.S(k.z(), k.hw(),
                        k.top(), Math.max(k.top() + .5f, -0.6f))).toList();
        // Boot-topping band around the waterline, slightly narrower than the topside.
        List<Loft.S> boot = keys.stream()
                .map(k -> new Loft.S(k.z(), k.hw() * 0.995f, -0.6f,
                        Math.min(k.bottom(), 3.0f))).toList();
        // Underside below the band, only where the hull reaches deeper than it.
        List<Loft.S> under = keys.stream().filter(k -> k.bottom() > 3.2f)
                .map(k -> new Loft.S(k.z(), k.hw() * 0.99f, 3.0f, k.bottom())).toList();
        Loft.body(b, topside, Loft.FLAT, F22TextureRegion.SKIN,
                FLARE, F22TextureRegion.SKIN);
        Loft.body(b, boot, Loft.FLAT, F22TextureRegion.ACCENT,
                Loft.FLAT, F22TextureRegion.ACCENT);
        Loft.body(b, under, Loft.FLAT, F22TextureRegion.SKIN_UNDER,
                Loft.BILGE, F22TextureRegion.SKIN_UNDER);

        // Rounded dome under the bow, below the waterline.
        Loft.body(b, Loft.resample(4f,
                Loft.s(-300, .5f, 20f, 24f),
                Loft.s(-290, 6.0f, 14f, 34f),
                Loft.s(-262, 7f, 16f, 37.6f),
                Loft.s(-236, 1f, 20f, 30f)),
                Loft.ROUND, F22TextureRegion.SKIN_UNDER,
                Loft.ROUND, F22TextureRegion.SKIN_UNDER);
        for (int s = -1; s <= 1; s += 2) {
            // x is the box's minimum corner, so a 2-wide strip at 33 spans 33..35 and is mirrored
            // by −35..−33.
            float dx = s > 0 ? 33f : -35f;
            b.add(F22TextureRegion.SKIN_UNDER, dx, 20f, -80f, 2f, 2f, 140f);
            b.add(F22TextureRegion.SKIN, s > 0 ? 0f : -1f, -30f, -300f, 1f, 1f, 1f);
            b.add(F22TextureRegion.DARK, s > 0 ? 18.5f : -19.5f, -28f, -278f, 1f, 3f, 3f);
        }
        // The plate spans x −24..24 and z 308..316, reaching past the last hull key at 310.
        b.add(F22TextureRegion.SKIN_UNDER, -24f, 12f, 308f, 48f, 1.4f, 8f); // transom
        // Deck plating between each pair of hull keys.
        for (int i = 0; i < keys.size() - 1; i++) {
            Loft.S a = keys.get(i), c = keys.get(i + 1);
            // The plate is inset 0.6 from the narrower of the two sections. Sections 1 unit wide
            // or less, near the bow point, get no plate.
            float hw = Math.min(a.hw(), c.hw()) - 0.6f;
            // Math.min picks the higher deck edge, since −Y is up. The 0.4-thick plate sits on top
            // of it.
            if (hw > 1f) b.tiled(F22TextureRegion.DECK,
                    -hw, Math.min(a.top(), c.top()) - .4f, a.z(), hw * 2f, .4f,
                    c.z() - a.z(), 20f);
        }
        b.add(F22TextureRegion.SKIN, -22f, -38f, -212f, 44f, 4f, 2f);
        // addOrReplaceChild replaces any existing child of the same name, so every part name under
        // airframe must be unique.
        airframe.addOrReplaceChild("body", b.builder, PartPose.ZERO);

        ObleNixModel.Boxes m = new ObleNixModel.Boxes(7002);
        m.decal(6, 0, -1.5f, -21.1f, 230, 3, 0, 30);
        m.decal(6, 0, -1.5f, -21.1f, 262, 3, 0, 30);
        airframe.addOrReplaceChild("markings", m.builder, PartPose.ZERO);
    }

    /**
     * Forward superstructure: deckhouse, array faces, bridge with wings,
     * mast and rotating radar.
     */
    private static void forwardSuperstructure(PartDefinition airframe) {
        ObleNixModel.Boxes b = new ObleNixModel.Boxes(7010);

        // Lower and upper deckhouse levels.
        Loft.body(b, Loft.resample(4f,
                Loft.s(-150,  22f, -46f, -30f),
                Loft.s(-136, 30f, -50f, -30f),
                Loft.s( -60, 32f, -50f, -28f),
                Loft.s( -40, 26f, -48f, -28f)),
                Loft.FLAT, F22TextureRegion.SKIN, Loft.FLAT, F22TextureRegion.SKIN);
        Loft.body(b, Loft.resample(4f,
                Loft.s(-134, 22f, -66f, -50f),
                Loft.s(-126, 26f, -66f, -50f),
                Loft.s( -70, 26f, -66f, -50f),
                Loft.s( -58, 20f, -62f, -50f)),
                Loft.FLAT, F22TextureRegion.SKIN, Loft.FLAT, F22TextureRegion.SKIN);

        // Four array faces at the deckhouse corners, angled 45° fore and aft.
        for (int s = -1; s <= 1; s += 2) {
            // The yaw sign flips with the side and again between the fore and aft pair, so the
            // four faces mirror each other across both axes.
            spyFace(airframe, s > 0 ? "spy_fl" : "spy_fr", s * 21.6f, -59f, -124.6f, -45f * s);
            spyFace(airframe, s > 0 ? "spy_al" : "spy_ar", s * 21.6f, -59f, -63.4f, 45f * s);
        }

        // Bridge: roof, floor, sill and head bands around the windows, with
        // mullions, and bridge wings with railings on both sides.
        float z0 = -130f, z1 = -96f, hw = 28f, floor = -66f, roof = -84f, sillTop = -71f, headTop = -80f;
        b.add(F22TextureRegion.SKIN, -hw, roof, z0, hw * 2f, 2f, z1 - z0);
        b.add(F22TextureRegion.DARK, -hw + 1f, floor - .6f, z0 + 1f, hw * 2f - 2f, .6f, z1 - z0 - 2f);
        // The sill band fills −71..−66 and the head band below fills −82..−80. The 9-tall gap
        // between them is the window opening.
        b.add(F22TextureRegion.SKIN, -hw, sillTop, z0, hw * 2f, floor - sillTop, 1.4f);
        b.add(F22TextureRegion.SKIN, -hw, roof + 2f, z0, hw * 2f, headTop - roof - 2f, 1.4f);
        // The rear wall is solid from roof to floor, with no window gap.
        b.add(F22TextureRegion.SKIN, -hw, roof, z1 - 1.4f, hw * 2f, floor - roof, 1.4f);
        for (int s = -1; s <= 1; s += 2) {
            float x = s > 0 ? hw - 1.4f : -hw;
            b.add(F22TextureRegion.SKIN, x, sillTop, z0, 1.4f, floor - sillTop, z1 - z0);
            b.add(F22TextureRegion.SKIN, x, roof + 2f, z0, 1.4f, headTop - roof - 2f, z1 - z0);
            // Mullions every 8 starting at z0 + 8 land at −122, −114, −106 and −98.
            for (float z = z0 + 8f; z < z1; z += 8f) b.add(F22TextureRegion.SKIN, x, headTop, z, 1.4f, sillTop - headTop, .8f);
            // Wing decks span 28..41 and −41..−28, outboard of the 28 half-width.
            b.tiled(F22TextureRegion.DECK, s > 0 ? hw : -hw - 13f, floor - .6f, -112f, 13f, 1.2f, 14f, 14f);
            // The railing sits on the outer edge of the 13-wide wing: 40.4..41 on one side and
            // −41..−40.4 on the other.
            b.add(F22TextureRegion.GEAR, s > 0 ? hw + 12.4f : -hw - 13f, floor - 4.6f, -112f, .6f, 4f, 14f);
        }
        // Front mullions at x = −20, −12, −4, 4, 12 and 20.
        for (float x = -hw + 8f; x < hw; x += 8f) b.add(F22TextureRegion.SKIN, x, headTop, z0, .8f, sillTop - headTop, 1.4f);
        b.add(F22TextureRegion.CONSOLE, -20f, -70f, z0 + 2f, 40f, 4f, 3f); // helm console
        b.add(F22TextureRegion.DARK, -2f, -70f, -112f, 4f, 4f, 4f);      // compass
        // Mast legs, pole and yards.
        for (int s = -1; s <= 1; s += 2)
            b.add(F22TextureRegion.METAL, s * 7f - 1f, -132f, -100f, 2f, 48f, 2f);
        b.add(F22TextureRegion.METAL, -1f, -150f, -96f, 2f, 66f, 2f);
        b.add(F22TextureRegion.METAL, -24f, -128f, -98f, 48f, 1.4f, 1.4f);
        b.add(F22TextureRegion.METAL, -14f, -140f, -98f, 28f, 1.2f, 1.2f);
        // Masthead housing and top pole.
        b.add(F22TextureRegion.SKIN, -4f, -158f, -100f, 8f, 8f, 8f);
        b.add(F22TextureRegion.SKIN, -1.5f, -170f, -98f, 3f, 12f, 3f);
        airframe.addOrReplaceChild("forward_superstructure", b.builder, PartPose.ZERO);

        // Radar on its own part so it can spin about local Y.
        ObleNixModel.Boxes radar = new ObleNixModel.Boxes(7011);
        // The hub is centred on the part origin, so spinning about Y keeps it in place.
        radar.add(F22TextureRegion.METAL, -1f, -2f, -1f, 2f, 2f, 2f);          // hub
        radar.add(F22TextureRegion.DARK, -9f, -4.6f, -1f, 18f, 2.6f, 1.4f);    // face bar
        airframe.addOrReplaceChild("radar", radar.builder, PartPose.offset(0f, -142f, -99f));
    }

    /** One array face, placed at (x, y, z) and yawed by yawDeg about Y. */
    private static void spyFace(PartDefinition airframe, String name,
                                float x, float y, float z, float yawDeg) {
        // String.hashCode may be negative and Java's % keeps the dividend's sign, so this seed can
        // fall anywhere from 6963 to 7061.
        ObleNixModel.Boxes b = new ObleNixModel.Boxes(7012 + name.hashCode() % 50);
        b.add(F22TextureRegion.SKIN, -10f, -10f, 0f, 20f, 20f, 3f);
        b.add(F22TextureRegion.METAL, -7f, -7f, -.8f, 14f, 14f, 1.6f);
        b.add(F22TextureRegion.METAL, -8.4f, -4.6f, -.8f, 16.8f, 9.2f, 1.6f);
        b.add(F22TextureRegion.METAL, -4.6f, -8.4f, -.8f, 9.2f, 16.8f, 1.6f);
        airframe.addOrReplaceChild(name, b.builder, PartPose.offsetAndRotation(x, y, z, 0f, yawDeg * DEG, 0f));
    }

    /** Aft superstructure: deckhouse, hangar block, mast and side rails. */
    private static void aftSuperstructure(PartDefinition airframe) {
        ObleNixModel.Boxes b = new ObleNixModel.Boxes(7020);
        Loft.body(b, Loft.resample(4f,
                Loft.s( 60,  18f, -50f, -24f),
                Loft.s( 70,  26f, -54f, -24f),
                Loft.s(130,  28f, -54f, -22f),
                Loft.s(140,  22f, -48f, -22f)),
                Loft.FLAT, F22TextureRegion.SKIN, Loft.FLAT, F22TextureRegion.SKIN);
        Loft.body(b, Loft.resample(4f,
                Loft.s(196, 30f, -46f, -21f),
                Loft.s(240, 32f, -46f, -20.6f)),
                Loft.FLAT, F22TextureRegion.SKIN, Loft.FLAT, F22TextureRegion.SKIN);
        // Two doors on the aft face of the block.
        for (int s = -1; s <= 1; s += 2) {
            // Doors span 3..27 and −27..−3, just aft of the block face at z = 240.
            b.add(F22TextureRegion.DARK, s > 0 ? 3f : -27f, -42f, 240.1f, 24f, 21f, .4f);
            b.add(F22TextureRegion.GEAR, s > 0 ? 3f : -27f, -43f, 240.2f, 24f, .8f, .4f);
        }
        // Aft mast and yard.
        b.add(F22TextureRegion.METAL, -1f, -110f, 96f, 2f, 56f, 2f);
        b.add(F22TextureRegion.METAL, -14f, -96f, 96.6f, 28f, 1.2f, 1.2f);
        for (int s = -1; s <= 1; s += 2)
            b.add(F22TextureRegion.GEAR, s > 0 ? 30f : -33f, -21f, 244f, 3f, .4f, 62f);
        airframe.addOrReplaceChild("aft_superstructure", b.builder, PartPose.ZERO);
    }

    /** Weapons: missile cells, CIWS mounts, midships deck gear and the main gun. */
    private static void weapons(PartDefinition airframe) {
        ObleNixModel.Boxes b = new ObleNixModel.Boxes(7030);
        // 4 rows × 8 columns gives 32 cells, and the aft call's 8 × 8 gives 64.
        vls(b, -206f, -32f, 4, 8);   // forward 32-cell block
        vls(b, 150f, -23f, 8, 8);    // aft 64-cell block
        ciws(b, 0f, -50f, -146f);     // forward CIWS
        ciws(b, 0f, -54f, 132f);      // aft CIWS
        // Midships deck equipment on both sides.
        for (int s = -1; s <= 1; s += 2) {
            // Left-side boxes start at −(4 + i·3.2) − 3, so i = 0 spans −7..−4 and mirrors
            // 4..7 on the right.
            for (int i = 0; i < 4; i++) b.add(F22TextureRegion.SKIN, s > 0 ? 4f + i * 3.2f : -7f - i * 3.2f, -34f, 8f, 3f, 3f, 20f);
            b.add(F22TextureRegion.METAL, s > 0 ? 28f : -34f, -30f, 22f, 6f, 4f, 12f);
            b.add(F22TextureRegion.SKIN_UNDER, s > 0 ? 30f : -40f, -34f, -14f, 10f, 5f, 26f);
            b.add(F22TextureRegion.GEAR, s > 0 ? 34f : -35f, -42f, -12f, 1f, 8f, 1f);
            b.add(F22TextureRegion.GEAR, s > 0 ? 34f : -35f, -42f, 10f, 1f, 8f, 1f);
        }
        airframe.addOrReplaceChild("weapons", b.builder, PartPose.ZERO);

        // Main gun: the turret and the barrel are separate parts so the turret
        // can traverse and the barrel elevate.
        ObleNixModel.Boxes mount = new ObleNixModel.Boxes(7031).meshPart("gun_turret");
        Loft.body(mount, Loft.resample(2f, Loft.s(-12f, 5f, -9f, 0f), Loft.s(-4f, 9f, -10f, 0f),
                        Loft.s(8f, 9f, -10f, 0f), Loft.s(12f, 6f, -8f, 0f)),
                Loft.SQUARE, F22TextureRegion.SKIN, Loft.FLAT, F22TextureRegion.SKIN);
        mount.add(F22TextureRegion.SKIN, -10f, -1f, -10f, 20f, 1f, 22f); // base plate
        // The barrel is a child of the turret, so it follows the turret's traverse and adds its
        // own elevation.
        PartDefinition turret = airframe.addOrReplaceChild("gun_turret", mount.builder,
                PartPose.offset(0f, -35.2f, -252f));
        ObleNixModel.Boxes barrel = new ObleNixModel.Boxes(7032);
        // The cradle spans −2..2 around the barrel pivot, so the barrel rotates about the cradle's
        // centre. The barrel runs toward −Z, the bow.
        barrel.add(F22TextureRegion.METAL, -1.6f, -1.6f, -2f, 3.2f, 3.2f, 4f);   // cradle
        barrel.add(F22TextureRegion.METAL, -1f, -1f, -32f, 2f, 2f, 30f);          // barrel
        barrel.add(F22TextureRegion.DARK, -1.2f, -1.2f, -32.4f, 2.4f, 2.4f, .6f);
        turret.addOrReplaceChild("gun_barrel", barrel.builder, PartPose.offset(0f, -5f, -10f));
    }

    /** VLS cell block, top-down: dark coaming plus one small hatch per cell. */
    private static void vls(ObleNixModel.Boxes b, float z0, float y, int rows, int cols) {
        float cell = 3f;
        // This centres the block on the keel. 8 columns of 3 give x0 = −12, and the coaming is
        // 25.2 wide.
        float x0 = -cols * cell / 2f;
        b.add(F22TextureRegion.DARK, x0 - .6f, y - .2f, z0 - .6f,
                cols * cell + 1.2f, .6f, rows * cell + 1.2f);      // coaming
        // Each hatch is inset 0.3 on every side, leaving a 2.4 square with 0.6 gaps between cells.
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < cols; c++)                          // cells
                b.add(F22TextureRegion.SKIN, x0 + c * cell + .3f, y - .4f, z0 + r * cell + .3f,
                        cell - .6f, .4f, cell - .6f);
    }

    /** CIWS mount: base, housing and barrel. */
    private static void ciws(ObleNixModel.Boxes b, float x, float y, float z) {
        b.add(F22TextureRegion.SKIN, x - 3f, y - 4f, z - 3f, 6f, 4f, 6f);
        b.add(F22TextureRegion.GEAR, x - 2.6f, y - 12f, z - 2.6f, 5.2f, 8f, 5.2f); // housing
        b.add(F22TextureRegion.METAL, x - .8f, y - 7f, z - 10f, 1.6f, 1.6f, 8f); // barrel
    }

    /** Funnels, shafts, propellers and rudders. */
    private static void machinery(PartDefinition airframe) {
        ObleNixModel.Boxes b = new ObleNixModel.Boxes(7040);
        // Two funnels, each with a dark exhaust opening and two outlets on top.
        for (float z : new float[]{-40f, 40f}) {
            Loft.body(b, Loft.resample(3f, Loft.s(z - 16f, 13f, -82f, -40f),
                            Loft.s(z, 17f, -86f, -40f), Loft.s(z + 16f, 13f, -82f, -40f)),
                    Loft.FLAT, F22TextureRegion.SKIN, Loft.FLAT, F22TextureRegion.SKIN);
            // The opening sits 0.6 above the funnel top at −86.
            b.add(F22TextureRegion.DARK, -12f, -86.6f, z - 12f, 24f, .6f, 24f);
            // Outlets span 3.5..8.5 and −8.5..−3.5 on each funnel.
            for (int s = -1; s <= 1; s += 2) b.add(F22TextureRegion.METAL, s * 6f - 2.5f, -90f, z - 5f, 5f, 4f, 10f);
        }
        airframe.addOrReplaceChild("funnels", b.builder, PartPose.ZERO);
        // Twin shafts with five-blade propellers; shafts pitched 6°.
        for (int s = -1; s <= 1; s += 2) {
            float x = 16.8f * s;
            Loft.propeller(airframe, "propeller_" + (s > 0 ? 0 : 1), 7050 + (s > 0 ? 0 : 7),
                    x, 26.4f, 272f, 5, 10f, 3.2f, 30f, 2f, 4f, F22TextureRegion.METAL, F22TextureRegion.METAL);
            airframe.addOrReplaceChild(s > 0 ? "shaft_l" : "shaft_r",
                    new ObleNixModel.Boxes(7064 + s).add(F22TextureRegion.METAL, -.8f, -.8f, -60f, 1.6f, 1.6f, 60f).builder,
                    PartPose.offsetAndRotation(x, 26.4f, 272f, DEG * 6f, 0F, 0F));
        }
        // Rudders: flat fins below the waterline, one behind each propeller.
        ObleNixModel.Boxes rudder = new ObleNixModel.Boxes(7066);
        for (int s = -1; s <= 1; s += 2)
            rudder.add(F22TextureRegion.SKIN_UNDER, s*16.8f - .8f, -8f, 0f, 1.6f, 16f, 10f);
        airframe.addOrReplaceChild("ship_rudder", rudder.builder, PartPose.offset(0f, 24f, 286f));
    }


    /** Translucent bridge windows. */
    private static void bridgeGlass(PartDefinition canopy) {
        ObleNixModel.Boxes g = new ObleNixModel.Boxes(7080);
        // Front pane.
        g.add(F22TextureRegion.GLASS, -27.6f, -80f, -129.6f, 55.2f, 9f, .4f);
        // Side panes.
        g.add(F22TextureRegion.GLASS, 27f, -80f, -129.6f, .4f, 9f, 33f);
        // Panes fill the window openings between the head and sill bands, −80..−71. Side panes sit
        // at 27..27.4 and −27.4..−27.
        g.add(F22TextureRegion.GLASS, -27.4f, -80f, -129.6f, .4f, 9f, 33f);
        canopy.addOrReplaceChild("bridge_windows", g.builder, PartPose.ZERO);
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition airframe = root.addOrReplaceChild("airframe", CubeListBuilder.create(), PartPose.ZERO);
        hull(airframe);
        forwardSuperstructure(airframe);
        aftSuperstructure(airframe);
        weapons(airframe);
        machinery(airframe);
        PartDefinition canopy = root.addOrReplaceChild("canopy", CubeListBuilder.create(), PartPose.ZERO);
        bridgeGlass(canopy);

        AircraftParts.lights(root, 7090, 40.5f,
                -71f, -110f, -26f, 309f,
                -160f, -104f,
                -60f, 40f, -36f, -300f);

        // The 512 × 512 size must match the texture these regions index into.
        return LayerDefinition.create(mesh, 512, 512);
    }
}
