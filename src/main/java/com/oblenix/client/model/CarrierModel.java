/*
 * Builds the baked mesh layer for an aircraft carrier. createLayer fills one "airframe" part
 * through hull, flightDeck, island and machinery, then adds bridge glass under a root-level
 * "canopy" part and lights, and returns a 512 by 512 layer. All parts share one frame in which
 * smaller y is higher: the deck top at -80 lies above the water at 0. The deck profile is wider
 * than the hull's 80 half-width, so the deck overhangs both sides.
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

/** Nimitz-class aircraft carrier. Hull is a station loft; the flight deck is built
 *  from slabs following a piecewise-linear half-width profile. */
public final class CarrierModel {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(ObleNixMod.id("nimitz_carrier"), "main");

    private CarrierModel() {}

    private static final float DEG = (float) (Math.PI / 180);
    private static final float DECK_Y = -80f; // flight deck top, water surface at y=0
    // Cross-section profile for the topsides.
    private static final float[][] FLARE = {{1f, 1f}, {0.97f, 0.5f}};

    // Hull stations: z, half-width, top and bottom.
    private static List<Loft.S> hullKeys() {
        // The station top is held at -72 throughout, which is where the 8-thick deck slab starting
        // at DECK_Y ends.
        return Loft.resample(16f,
                Loft.s(-666, 1, -72, 8), // bow
                Loft.s(-650, 14, -72, 26),
                Loft.s(-600, 40, -72, 38),
                Loft.s(-500, 64, -72, 44),
                Loft.s(-320, 78, -72, 44),
                Loft.s(300, 80, -72, 44),
                Loft.s(520, 76, -72, 40),
                Loft.s(630, 70, -72, 26),
                Loft.s(666, 66, -72, 16)); // stern
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        PartDefinition body = root.addOrReplaceChild("airframe", CubeListBuilder.create(), PartPose.ZERO);
        hull(body);
        flightDeck(body);
        island(body);
        machinery(body);

        PartDefinition canopy = root.addOrReplaceChild("canopy", CubeListBuilder.create(), PartPose.ZERO);
        ObleNixModel.Boxes glass = new ObleNixModel.Boxes(8080);
        // Each pane is 0.4 thick and lies on a face of an island block: the bridge block spans x
        // -151 to -109, so these cover its front at z -96 and its +X face at x -109.4 to -109.
        glass.add(F22TextureRegion.GLASS, -151f, -158f, -96f, 42f, 7f, 0.4f); // bridge
        glass.add(F22TextureRegion.GLASS, -109.4f, -158f, -96f, 0.4f, 7f, 60f);
        glass.add(F22TextureRegion.GLASS, -146f, -178f, -80f, 32f, 6f, 0.4f);  // pilot house
        glass.add(F22TextureRegion.GLASS, -114.4f, -178f, -80f, 0.4f, 6f, 40f);
        canopy.addOrReplaceChild("bridge_windows", glass.builder, PartPose.ZERO);

        AircraftParts.lights(root, 8090,
                150, -84, -200, -120, 650, -260, -134, -60, 80, -88, -660);
        return LayerDefinition.create(mesh, 512, 512);
    }

    /** Hull: topsides, waterline stripe, underbody and bow bulb, plus side fittings. */
    private static void hull(PartDefinition body) {
        ObleNixModel.Boxes hull = new ObleNixModel.Boxes(8001);
        List<Loft.S> centers = hullKeys();
        // Topsides keep each station's width and top but end at y -0.6, just above the waterline.
        List<Loft.S> tops = centers.stream().map(s -> new Loft.S(s.z(), s.hw(), s.top(), -0.6f)).toList();
        // Three more bands follow, each lower than the last: the stripe from -0.6 to 4, or to a
        // shallower bottom, then underbody from 4 down. They are scaled to 99.5% and 99% width so
        // they sit inside the topsides. Stations with a bottom of 4.2 or less are dropped from the
        // underbody, since they would give a band of almost no height or an inverted one.
        Loft.body(hull, tops, Loft.FLAT, F22TextureRegion.SKIN, FLARE, F22TextureRegion.SKIN);
        // Waterline stripe.
        Loft.body(hull, centers.stream().map(s -> new Loft.S(s.z(), s.hw() * 0.995f, -0.6f, Math.min(s.bottom(), 4f))).toList(),
                Loft.FLAT, F22TextureRegion.ACCENT, Loft.FLAT, F22TextureRegion.ACCENT);
        // Underbody below the stripe.
        Loft.body(hull, centers.stream().filter(s -> s.bottom() > 4.2f)
                        .map(s -> new Loft.S(s.z(), s.hw() * 0.99f, 4f, s.bottom())).toList(),
                Loft.FLAT, F22TextureRegion.SKIN_UNDER, Loft.BILGE, F22TextureRegion.SKIN_UNDER);
        // Bulb under the bow.
        Loft.body(hull,
                Loft.resample(6f, Loft.s(-676, 0.5f, 18, 26), Loft.s(-664, 9, 12, 38),
                        Loft.s(-630, 10, 14, 40), Loft.s(-600, 1, 22, 34)),
                Loft.ROUND, F22TextureRegion.SKIN_UNDER, Loft.ROUND, F22TextureRegion.SKIN_UNDER);

        for (int s : new int[]{-1, 1}) {
            hull.add(F22TextureRegion.SKIN_UNDER, s > 0 ? 76 : -78, 34, -200, 2, 3, 400);
            // These 0.4-thick panels span x 79.6 to 80, flush with the widest hull side, and y -62
            // to -44.
            hull.add(F22TextureRegion.DARK, s > 0 ? 79.6f : -80, DECK_Y + 18, -160, 0.4f, 18, 70);
            hull.add(F22TextureRegion.DARK, s > 0 ? 79.6f : -80, DECK_Y + 18, 220, 0.4f, 18, 60);
            hull.add(F22TextureRegion.DARK, s > 0 ? 34 : -37, DECK_Y + 20, -600, 3, 3, 3);
        }
        body.addOrReplaceChild("body", hull.builder, PartPose.ZERO);
    }

    /** Flight-deck half-width along the hull at deck top level. */
    private static float deckHalfWidth(float z) {
        float[][] waist = {{-664, 28}, {-620, 88}, {-520, 124}, {-340, 140},
                {0, 148}, {420, 148}, {600, 140}, {664, 120}};
        // Piecewise-linear interpolation between the stations.
        for (int i = 0; i < waist.length - 1; i++) {
            // The first segment whose end reaches z is used. For z = -570 that is -620 to -520,
            // with t = 0.5 and width 88 + 36 × 0.5 = 106. Below -664, t is negative and clamped to
            // 0, giving 28. Beyond 664 the loop falls through to 120.
            if (z <= waist[i + 1][0]) {
                float t = (z - waist[i][0]) / (waist[i + 1][0] - waist[i][0]);
                return waist[i][1] + (waist[i + 1][1] - waist[i][1]) * Math.max(0, t);
            }
        }
        return waist[waist.length - 1][1];
    }

    private static void flightDeck(PartDefinition body) {
        ObleNixModel.Boxes deck = new ObleNixModel.Boxes(8010);
        // Slabs start every 32 from -664, so the last starts at 648 and reaches 680, where the
        // profile returns 120.
        for (float z = -664; z < 664; z += 32f) {
            float hwL = deckHalfWidth(z), hwR = deckHalfWidth(z + 32);
            // The profile only rises and then falls, so the smaller end width never exceeds it
            // inside the slab. The first slab takes 28, not the 71.6 found at z -632.
            float hw = Math.min(hwL, hwR); // conservative → no overhang past the profile
            deck.add(F22TextureRegion.SKIN, -hw, DECK_Y, z, hw * 2, 8, 32);
            deck.tiled(F22TextureRegion.DECK, -hw + 1, DECK_Y - 0.4f, z, hw * 2 - 2, 0.4f, 32, 32f);
            // Only the width beyond x = ±76, inside the hull side, gets a 6-deep underside below y
            // -72. The limit of 82 skips strips under 6 wide.
            if (hw > 82) { // underside of the deck overhang
                deck.add(F22TextureRegion.SKIN_UNDER, 76, DECK_Y + 8, z, hw - 76, 6, 32);
                deck.add(F22TextureRegion.SKIN_UNDER, -hw, DECK_Y + 8, z, hw - 76, 6, 32);
            }
        }
        for (int s : new int[]{-1, 1}) // deck-edge rails
            deck.add(F22TextureRegion.METAL, s > 0 ? 147 : -149, DECK_Y + 1, -340, 2, 1, 760);
        body.addOrReplaceChild("flight_deck", deck.builder, PartPose.ZERO);

        ObleNixModel.Boxes marks = new ObleNixModel.Boxes(8011);
        for (int z = -600; z < 640; z += 48) // centerline dashes
            marks.decal(6, 0, -1, DECK_Y, z, 2, 0, 24);
        for (int s : new int[]{-1, 1}) { // bow catapult tracks and shuttles
            // Tracks are 2 wide, centred on x = ±30 and running from z -650 to -420. The 6-wide
            // shuttles sit at -430, ahead of the deflectors at -400.
            marks.add(F22TextureRegion.DARK, s * 30f - 1, DECK_Y - 0.7f, -650, 2, 0.3f, 230);
            marks.add(F22TextureRegion.METAL, s * 30f - 3, DECK_Y - 1.2f, -430, 6, 0.8f, 8);
        }
        // Arresting wires.
        for (int i = 0; i < 4; i++)
            marks.add(F22TextureRegion.METAL, -110, DECK_Y - 0.8f, 400 + i * 32, 220, 0.5f, 0.8f);
        // Outlines at the deck edge.
        for (float[] n : new float[][]{{-148, -300}, {-148, -150}, {-148, 300}, {108, 330}}) {
            marks.add(F22TextureRegion.DARK, n[0], DECK_Y - 0.7f, n[1], 40, 0.3f, 1);
            marks.add(F22TextureRegion.DARK, n[0], DECK_Y - 0.7f, n[1] + 64, 40, 0.3f, 1);
        }
        body.addOrReplaceChild("markings", marks.builder, PartPose.ZERO);

        // Jet blast deflectors.
        for (int s : new int[]{-1, 1}) {
            // The pivot is the plate's lower front edge, because the box spans y -1 to 0 and z 0
            // to 16 from it, so a rotation on this part tilts the plate about that edge.
            body.addOrReplaceChild("jbd_" + (s > 0 ? 0 : 1),
                    new ObleNixModel.Boxes(8012 + s)
                            .add(F22TextureRegion.METAL, -14, -1, 0, 28, 1, 16).builder,
                    PartPose.offset(s * 30f, DECK_Y - 0.2f, -400));
        }
    }

    private static void island(PartDefinition body) {
        ObleNixModel.Boxes island = new ObleNixModel.Boxes(8020);
        // Island sits on the -X deck edge.
        float ix = -150;
        // With ix = -150, 2 beyond the widest deck half-width of 148, the island overhangs the -X
        // edge.
        island.add(F22TextureRegion.SKIN, ix, -112, -100, 40, 32, 150);        // lower superstructure
        island.add(F22TextureRegion.SKIN, ix + 2, -150, -96, 38, 38, 120);     // main mass
        island.add(F22TextureRegion.SKIN, ix - 1, -166, -96, 42, 16, 64);      // bridge block
        island.add(F22TextureRegion.SKIN, ix + 4, -186, -80, 32, 20, 40);      // pilot house
        island.add(F22TextureRegion.DARK, ix + 3, -190, -81, 34, 4, 42);       // roof band
        // Stack and its cap.
        island.add(F22TextureRegion.SKIN, ix + 12, -230, -66, 8, 40, 8);
        island.add(F22TextureRegion.METAL, ix + 8, -250, -70, 16, 20, 16);
        // Side panel and mast.
        island.add(F22TextureRegion.DARK, ix, -150, -40, 1, 22, 16);
        island.add(F22TextureRegion.METAL, ix + 10, -280, -64, 4, 30, 4);
        // Fittings at the deck corners, fore and aft.
        for (float[] c : new float[][]{{75, -600}, {-85, -600}, {120, 600}, {-130, 600}}) {
            island.add(F22TextureRegion.METAL, c[0], DECK_Y + 2, c[1], 10, 8, 10);
            island.add(F22TextureRegion.DARK, c[0] + 2, DECK_Y - 4, c[1] + 2, 6, 6, 6);
        }
        body.addOrReplaceChild("island", island.builder, PartPose.ZERO);

        ObleNixModel.Boxes radar = new ObleNixModel.Boxes(8021)
                .add(F22TextureRegion.METAL, -1, -2, -1, 2, 2, 2)
                .add(F22TextureRegion.DARK, -14, -9, -1, 28, 7, 1.6f);
        // The pivot is the centre of the 2-unit hub, and the 28-wide antenna is symmetric about
        // it, so rotating the part spins it in place.
        body.addOrReplaceChild("radar", radar.builder, PartPose.offset(ix + 12, -254, -40));
    }

    /** Four propellers and the rudders. */
    private static void machinery(PartDefinition body) {
        float[] xs = {-56, -24, 24, 56};
        for (int i = 0; i < 4; i++) {
            Loft.propeller(body, "propeller_" + i, 8050 + i * 7, xs[i], 32, 600,
                    5, 16, 5, 30, 3, 6, F22TextureRegion.METAL, F22TextureRegion.METAL);
        }
        // Twin rudders aft of the propellers.
        ObleNixModel.Boxes rudder = new ObleNixModel.Boxes(8066);
        for (int s : new int[]{-1, 1})
            rudder.add(F22TextureRegion.SKIN_UNDER, s * 40 - 1, -12, 0, 2, 24, 16);
        // After the offset, the blades are centred on x = ±40 and span y 18 to 42 and z 626 to
        // 642, aft of the propellers at 600.
        body.addOrReplaceChild("ship_rudder", rudder.builder, PartPose.offset(0, 30, 626));
    }
}
