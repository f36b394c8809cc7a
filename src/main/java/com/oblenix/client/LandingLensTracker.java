package com.oblenix.client;

import com.oblenix.block.entity.LandingLensBlockEntity;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.flight.AircraftMath;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Finds the nearest configured Landing Lens the jet is approaching and reports
 * its glide-slope (ball) and lineup deviation.
 */
public final class LandingLensTracker {

    private LandingLensTracker() {}

    /** Glide-slope degrees represented by one cell of the lens display. */
    public static final double DEGREES_PER_CELL = 0.45;

    public record Approach(double ball, double lineup, double distance, double headingOff) {}

    /**
     * Positions of lens block entities currently loaded on the client; membership is only changed
     * by onLensLoaded.
     */
    private static final Set<BlockPos> LENSES = new HashSet<>();

    /** Tracks lens block entities as they are loaded and unloaded on the client. */
    public static void onLensLoaded(BlockPos pos, boolean loaded) {
        // An immutable copy is stored so a mutable position passed in cannot change the set key
        // afterwards.
        if (loaded) LENSES.add(pos.immutable());
        else LENSES.remove(pos);
    }

    private static final double MIN_RANGE = 12.0;
    private static final double RANGE = 900.0;

    public static @Nullable Approach approach(AircraftEntity jet) {
        Level level = jet.level();
        Approach best = null;
        for (BlockPos pos : LENSES) {
            if (!(level.getBlockEntity(pos) instanceof LandingLensBlockEntity lens) || !lens.isConfigured())
                continue;

            double yaw = Math.toRadians(lens.approachYaw());
            // Unit vector along the approach for this yaw: yaw 0 points to +Z, yaw 90 to -X. side
            // is dir turned 90 degrees in the horizontal plane.
            Vec3 dir = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
            Vec3 side = new Vec3(-dir.z, 0, dir.x);
            Vec3 rel = jet.position().subtract(lens.touchdown());
            // The approaching jet is behind touchdown, so along is positive and counts blocks
            // short of touchdown.
            double along = -rel.dot(dir);
            // Only approaches from 12 to 900 blocks before touchdown count.
            if (along < MIN_RANGE || along > RANGE) continue;

            // Too far off the centerline or heading away from the approach: ignore this lens.
            double lineup = Math.toDegrees(Math.atan2(rel.dot(side), along));
            if (Math.abs(lineup) > 25) continue;
            // Elevation angle of the jet as seen from touchdown; 35 blocks up at 573 blocks out is
            // about 3.5 degrees, a ball of 0, and 4.4 degrees is 2 cells high.
            double glide = Math.toDegrees(Math.atan2(rel.y, along));
            double heading = Math.abs(Mth.wrapDegrees(AircraftMath.yawDegrees(jet.flight().orientation) - lens.approachYaw()));
            // The jet's heading must be within 40 degrees of the lens approach yaw.
            if (heading > 40) continue;

            // Ball is the deviation from a 3.5 degree glide path, in display cells.
            Approach candidate = new Approach((glide - 3.5) / DEGREES_PER_CELL, lineup, along, heading);
            // With several valid lenses, the one with the smallest along-track distance wins.
            if (best == null || candidate.distance < best.distance) best = candidate;
        }
        return best;
    }

    public static void clear() { LENSES.clear(); }
}
