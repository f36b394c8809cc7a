package com.oblenix.flight;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Weather as experienced in the cockpit: a slowly turning wind that drifts aircraft (hovering ones
 * more), rain and thunder turbulence that is stronger near the ground, and thunderstorm shears.
 * Everything keys off vanilla's own clock and rain/thunder levels, so the sky and the physics
 * agree about what the weather is.
 */
public final class Weather {
    private Weather() {
    }

    /** Game time of the last storm shear (set by {@link #apply}); {@code Long.MIN_VALUE} if none yet. */
    public static long lastJolt = Long.MIN_VALUE;

    /**
     * The air mass moving over the terrain, as a horizontal block-per-tick vector. Direction
     * turns 2.1 radians per Minecraft day (starting toward +X) with a slow wobble; speed idles at
     * a light breeze and gathers with rain and thunder.
     */
    public static Vec3 wind(Level level) {
        // Keyed to game time, so every airframe in the level sees the same wind on the same tick.
        double t = level.getGameTime();
        // Example: one day of 24000 ticks turns the base direction 2.1 rad. The wobble adds up to
        // ±0.6 rad with a period of about 37700 ticks.
        double angle = t / 24000.0D * 2.1D + Math.sin(t / 6000.0D) * 0.6D;
        // Idle breeze with a slow ±0.12 variation; rain and thunder stack on top.
        double strength = 0.20
                + 0.12 * Math.sin(t / 3100.0D)
                + level.getRainLevel(1.0F) * 0.30
                + level.getThunderLevel(1.0F) * 0.55;
        // Angle 0 blows toward +X.
        return new Vec3(Math.cos(angle) * strength, 0.0, Math.sin(angle) * strength);
    }

    /**
     * The wind's horizontal speed in knots, for the HUD: one block per tick is 20 m/s, and knots
     * are 1.944× m/s.
     */
    public static double windKnots(Level level) {
        // Example: a 0.2 block-per-tick breeze is 4 m/s, about 7.8 knots.
        return wind(level).length() * 20.0D * 1.944D;
    }

    /** Compass degrees the wind blows FROM (aviation reporting convention). */
    public static double windFromDegrees(Level level) {
        Vec3 w = wind(level);
        // Blowing toward -Z gives 0 and toward +X gives 90. Adding 180 converts this to the
        // direction blown from, wrapped into 0…360.
        double towards = Math.toDegrees(Math.atan2(w.x, -w.z)); // 0 = -Z (north), clockwise
        return Mth.positiveModulo(towards + 180.0D, 360.0D);
    }

    /** How lively the air is, 0 (calm) … 1. */
    public static double turbulence(Level level) {
        // Rain alone reaches 0.35, and thunder supplies the remaining 0.65.
        return Math.min(1.0D, level.getRainLevel(1.0F) * 0.35D + level.getThunderLevel(1.0F) * 0.65D);
    }

    /**
     * One tick of weather acting on one airframe. {@code hovering} aircraft drift more with the
     * wind and also get their commanded attitude knocked by gusts.
     */
    public static void apply(Level level, FlightState s, double heightAboveGround, boolean hovering, RandomSource random) {
        // Steady drift with the wind.
        Vec3 wind = wind(level);
        // Hovering airframes take 2.2× the drift. A 0.2 breeze adds 0.0035 per tick to a hover.
        double drag = hovering ? 0.0176D : 0.008D;
        s.velocity = s.velocity.add(wind.x * drag, 0.0D, wind.z * drag);

        double turbulence = turbulence(level);
        // In calm air only the drift applies. Shears need thunder above 0.3, which already puts
        // turbulence near 0.2, so this early exit never skips one.
        if (turbulence <= 0.01D) {
            return;
        }
        // Gusts grow stronger close to the ground.
        double low = 1.0D + 0.8D * Mth.clamp(1.0D - heightAboveGround / 40.0D, 0.0D, 1.0D);
        double gust = turbulence * low;
        // At full turbulence on the ground, gust is 1.8 and a gust lands on 63% of ticks.
        if (random.nextFloat() < 0.35F * gust) {
            // The vertical kick is up to ±0.045 × gust.
            s.velocity = s.velocity.add(0.0D, (random.nextDouble() - 0.5) * 0.09 * gust, 0.0D);
            // Where attitude is rebuilt from heel and trim each tick, this rotation alone does not
            // persist, hence the hovering case below.
            s.orientation.rotateZ((float) Math.toRadians((random.nextDouble() - 0.5) * 2.6 * gust))
                    .rotateX((float) Math.toRadians((random.nextDouble() - 0.5) * 1.4 * gust))
                    .normalize();
            if (hovering) {
                // Hovering aircraft hold a commanded attitude, so knock that too.
                s.heel += (random.nextDouble() - 0.5) * 5.0 * gust;
                s.trim += (random.nextDouble() - 0.5) * 2.5 * gust;
            }
        }

        // A storm shear: a sharp vertical jolt plus a nasty roll.
        double storm = level.getThunderLevel(1.0F);
        // At full thunder a shear has a 2.5% chance per tick, about one every 40 ticks.
        if (storm > 0.3D && random.nextFloat() < 0.025F * storm) {
            // Example: 40% of shears lift by 0.16 × storm; the other 60% drop by 0.24 × storm.
            s.velocity = s.velocity.add(0.0, (random.nextFloat() < 0.4F ? 0.16 : -0.24) * storm, 0.0);
            s.orientation.rotateZ((float) Math.toRadians((random.nextDouble() - 0.5) * 14.0 * storm))
                    .rotateX((float) Math.toRadians((random.nextDouble() - 0.5) * 6.0 * storm))
                    .normalize();
            if (hovering) {
                s.heel += (random.nextDouble() - 0.5) * 16.0 * storm;
            }
            // Set on every shear, whichever airframe it struck.
            Weather.lastJolt = level.getGameTime();
        }
    }

}
