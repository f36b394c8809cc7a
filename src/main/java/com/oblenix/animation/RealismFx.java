package com.oblenix.animation;

import net.minecraft.util.Mth;

/**
 * <p>Stateless helpers for cosmetic realism effects: canopy, boarding camera climb,
 * redout, touchdown impulse, damage alarm and hit shake. Each function is a
 * deterministic map from its inputs to an offset or level.
 */
public final class RealismFx {

    /** Ticks after boarding before the canopy closes on the ground. */
    public static final int BOARDING_TICKS = 30;

    /** Ticks of the boarding camera-rise ease. */
    public static final int CLIMB_TICKS = 14;

    /** Peak canopy opening angle, in degrees. */
    public static final float CANOPY_OPEN_DEGREES = 38.0F;

    /** Crash slow-motion factor. */
    public static final float CRASH_SLOW_MOTION = 0.35F;

    private RealismFx() {
    }

    /**
     * The canopy's target openness: open (1.0) on the ground at a speed of at most 0.15,
     * unless a crew has been aboard for at least {@link #BOARDING_TICKS}; closed (0.0)
     * otherwise.
     *
     * @param onGround                whether the aircraft is on the ground
     * @param speed                   airspeed
     * @param crewed                  whether anyone is aboard
     * @param ticksSinceBoardingClock ticks since the boarding (large when no boarding
     *                                is recorded)
     */
    public static float canopyTarget(boolean onGround, double speed, boolean crewed, int ticksSinceBoardingClock) {
        // Airborne, or faster than 0.15, the canopy closes regardless of crew.
        if (!onGround || speed > 0.15) {
            return 0.0F;
        }
        // An empty aircraft stays open, and so does one whose crew boarded fewer than 30 ticks
        // ago.
        if (!crewed || ticksSinceBoardingClock < BOARDING_TICKS) {
            return 1.0F;
        }
        return 0.0F;
    }

    /**
     * Camera height offset for the boarding climb: starts {@code 0.9} blocks down at
     * boarding and eases to zero over {@link #CLIMB_TICKS}. Outside that window
     * (including negative elapsed ticks) the offset is zero.
     */
    public static double climbOffset(int ticksSinceBoarding) {
        if (ticksSinceBoarding < 0 || ticksSinceBoarding >= CLIMB_TICKS) {
            return 0.0;
        }
        float remaining = 1.0F - (float) ticksSinceBoarding / CLIMB_TICKS;
        // The ease is quadratic. At tick 7 remaining is 0.5, giving -0.9 * 0.25 = -0.225.
        return -0.9 * remaining * remaining;
    }

    /**
     * The redout overlay strength for a load factor: zero down to -1.5 g, fading in
     * linearly to full strength at -4 g.
     *
     * @param verticalG the vertical load factor
     */
    public static float redout(double verticalG) {
        // Example: -3 g gives (3 - 1.5) / 2.5 = 0.6.
        return Mth.clamp((float) ((-verticalG - 1.5) / 2.5), 0.0F, 1.0F);
    }

    /**
     * The touchdown impulse for a landing: zero at or below a sink rate of 0.04,
     * full at 0.4 and above.
     *
     * @param impactSpeed descent rate at contact (negated vertical velocity)
     */
    public static float touchdownImpulse(double impactSpeed) {
        // Example: a sink rate of 0.22 gives (0.22 - 0.04) / 0.36 = 0.5.
        return Mth.clamp((float) ((impactSpeed - 0.04) / 0.36), 0.0F, 1.0F);
    }

    /**
     * The damage alarm level: 0 quiet, 1 caution below 50 % of the worse of integrity
     * and engine health, 2 warning below 25 %.
     */
    public static int alarmLevel(float integrity, float engineHealth) {
        float worst = Math.min(integrity, engineHealth);
        // Exactly 0.25 counts as a caution, and exactly 0.5 is quiet.
        return worst < 0.25F ? 2 : worst < 0.5F ? 1 : 0;
    }

    /**
     * The alarm cadence: every 8 ticks for a warning, every 24 for a caution.
     * {@code Integer.MAX_VALUE} for level 0 means the alarm effectively never fires.
     */
    public static int alarmInterval(int alarmLevel) {
        // Negative levels also get Integer.MAX_VALUE.
        return alarmLevel >= 2 ? 8 : alarmLevel == 1 ? 24 : Integer.MAX_VALUE;
    }

    /**
     * The view-shake amplitude for a hit that knocked {@code integrityLost} off the
     * airframe: zero when nothing was lost, otherwise 0.25 plus 8× the loss, capped at 2.
     */
    public static float hitShake(float integrityLost) {
        // A negative loss is treated as no loss.
        if (integrityLost <= 0.0F) {
            return 0.0F;
        }
        // Example: a loss of 0.1 gives 1.05. The cap of 2 is reached at a loss of about 0.22.
        return Math.min(2.0F, 0.25F + integrityLost * 8.0F);
    }
}
