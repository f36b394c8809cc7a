package com.oblenix.client.model;

import com.oblenix.aircraft.AircraftType;
import com.oblenix.weapon.Loadout;
import com.oblenix.weapon.MissileType;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** Shared weapon stations, weapon variants, hull lights, and engine petals. */
public final class AircraftParts {
    private AircraftParts() { }

    /**
     * Adds the aircraft's weapon stations and, for configurable stations, a "variant" child for
     * every other wing store that {@code Loadout} may mount there.
     */
    public static void stations(PartDefinition airframe, AircraftType type, int seed) {
        for (int i = 0; i < type.stations.size(); i++) {
            AircraftType.Station station = type.stations.get(i);
            airframe.addOrReplaceChild("station_" + i,
                    ObleNixModel.missile(new ObleNixModel.Boxes(seed + i), station.missile(), 0).builder,
                    PartPose.offset(station.x(), station.y(), station.z()));
            // Every variant sits at the same offset as its station and is built with the same
            // seed, so all stores at a station overlap.
            if (Loadout.configurable(type, i)) {
                for (MissileType store : Loadout.WING_STORES) {
                    // The store the station already mounts is shown by station_i itself, so it
                    // gets no variant child.
                    if (store == station.missile()) continue;
                    airframe.addOrReplaceChild(variant(i, store),
                            ObleNixModel.missile(new ObleNixModel.Boxes(seed + i), store, 0).builder,
                            PartPose.offset(station.x(), station.y(), station.z()));
                }
            }
        }
    }

    /** Id of the part child displaying {@code store} at {@code station}. */
    public static String variant(int station, MissileType store) {
        // Must match the names created in stations(); for example, station 2 with store id "x"
        // gives "station_2_x".
        return "station_" + station + "_" + store.id;
    }

    /**
     * Adds the "emissive" child with the running lights and engine-glow faces.
     * {@code nozzles} are {cx, cy, cz, halfW, halfH} per engine.
     */
    public static void lights(PartDefinition root, int seed, float tipX, float tipY, float tipZ,
                              float tailY, float tailZ, float strobeTopY, float strobeTopZ,
                              float strobeBottomY, float strobeBottomZ, float landingY, float landingZ,
                              float[]... nozzles) {
        PartDefinition emissive = root.addOrReplaceChild("emissive", CubeListBuilder.create(), PartPose.ZERO);
        // Boxes are centred on their coordinates by subtracting half of their 1.5 width. The right
        // light mirrors the left across x = 0.
        emissive.addOrReplaceChild("nav_light_left",
                new ObleNixModel.Boxes(seed).add(F22TextureRegion.LIGHT, tipX - 0.75f, tipY - 0.75f, tipZ, 1.5f, 1.5f, 2.0f).builder, PartPose.ZERO);
        emissive.addOrReplaceChild("nav_light_right",
                new ObleNixModel.Boxes(seed + 1).add(F22TextureRegion.LIGHT, -tipX - 0.75f, tipY - 0.75f, tipZ, 1.5f, 1.5f, 2.0f).builder, PartPose.ZERO);
        emissive.addOrReplaceChild("tail_light",
                new ObleNixModel.Boxes(seed + 2).add(F22TextureRegion.LIGHT, -0.75f, tailY, tailZ, 1.5f, 1.0f, 1.0f).builder, PartPose.ZERO);
        emissive.addOrReplaceChild("strobe_top",
                new ObleNixModel.Boxes(seed + 3).add(F22TextureRegion.LIGHT, -1.0f, strobeTopY, strobeTopZ, 2.0f, 1.0f, 2.0f).builder, PartPose.ZERO);
        emissive.addOrReplaceChild("strobe_bottom",
                new ObleNixModel.Boxes(seed + 4).add(F22TextureRegion.LIGHT, -1.0f, strobeBottomY, strobeBottomZ, 2.0f, 1.0f, 2.0f).builder, PartPose.ZERO);
        emissive.addOrReplaceChild("landing_light",
                new ObleNixModel.Boxes(seed + 5).add(F22TextureRegion.LIGHT, -0.75f, landingY, landingZ, 1.5f, 1.0f, 1.5f).builder, PartPose.ZERO);
        String[] engineNames = {"left_engine_glow", "right_engine_glow"};
        // Only the first two nozzles get a glow, and any extra nozzles are ignored.
        for (int i = 0; i < nozzles.length && i < engineNames.length; i++) {
            float[] n = nozzles[i];
            // The glow spans the full nozzle rectangle; halfW 3 at cx 0 gives x from -3 to 3. It
            // sits 0.1 behind cz so it does not z-fight the nozzle.
            emissive.addOrReplaceChild(engineNames[i],
                    new ObleNixModel.Boxes(seed + 6 + i).add(F22TextureRegion.LIGHT,
                            n[0] - n[3], n[1] - n[4], n[2] + 0.1f, n[3] * 2f, n[4] * 2f, 0.3f).builder, PartPose.ZERO);
        }
    }

    /**
     * A ring of {@code count} metal petals around a nozzle, each placed on the circle of the
     * given radius and rotated about the nozzle axis.
     */
    public static void nozzlePetals(PartDefinition airframe, String name, int seed,
                                    float x, float y, float z, float radius, int count, float length) {
        PartDefinition ring = airframe.addOrReplaceChild(name, CubeListBuilder.create(), PartPose.offset(x, y, z));
        // This is the arc length per petal, widened 15% so neighbours overlap without gaps. Radius
        // 4 with 12 petals gives 2π·4/12 ≈ 2.09, widened to ≈ 2.41.
        float segment = (float) (Math.PI * 2.0 * radius / count) * 1.15f;
        for (int i = 0; i < count; i++) {
            float angle = (float) (Math.PI * 2.0 * i / count);
            // Box runs along +Z (the nozzle axis); the rotation about Z turns it to its place on the ring.
            ring.addOrReplaceChild("petal_" + i,
                    new ObleNixModel.Boxes(seed + i).add(F22TextureRegion.METAL,
                            -segment / 2.0f, -0.5f, 0.0f, segment, 0.5f, length).builder,
                    PartPose.offsetAndRotation(
                            radius * (float) Math.sin(angle), -radius * (float) Math.cos(angle), 0.0f,
                            0.0f, 0.0f, angle));
        }
    }

    /**
     * Each strip is {x, z, length}. The right side maps x to -x-width so that the box mirrors [x,
     * x+width]. Returns the same boxes for chaining.
     */
    public static ObleNixModel.Boxes strips(ObleNixModel.Boxes boxes, F22TextureRegion region,
                                              boolean left, float y, float thickness, float width, float[][] strips) {
        for (float[] s : strips) boxes.add(region, left ? s[0] : -s[0] - width, y, s[1], width, thickness, s[2]);
        return boxes;
    }
}
