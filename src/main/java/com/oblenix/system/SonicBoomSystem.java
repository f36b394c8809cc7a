package com.oblenix.system;

import com.oblenix.config.F22Config;

/**
 * Detects the speed crossing the supersonic threshold. Crossing back down below the lower
 * {@link F22Config#SUBSONIC_REARM_SPEED} arms the next crossing. Between those two thresholds nothing fires, so hovering "in
 * the gap" near mach cannot produce a series of booms.
 */
public final class SonicBoomSystem {
    /** Consecutive supersonic ticks required before a crossing fires. Filters single-tick speed spikes. */
    public static final int CONFIRM_TICKS = 4;

    private boolean armed = true;
    private int supersonicTicks;
    private int cooldown;

    /** @return {@code true} the tick a sonic boom should be emitted. */
    public boolean tick(final double speed) {
        // The cooldown counts down on every tick, whether or not the system is armed, so it can
        // run out during a supersonic stretch.
        if (cooldown > 0) {
            cooldown--;
        }

        final var supersonic = F22Config.SUPERSONIC_SPEED.get();
        // Clamp below the threshold so a misconfigured re-arm speed can never prevent re-arming at all.
        final var rearm = Math.min(F22Config.SUBSONIC_REARM_SPEED.get(), supersonic - 0.01D);
        if (armed) {
            if (speed >= supersonic) {
                supersonicTicks++;
                if (supersonicTicks >= CONFIRM_TICKS) {
                    armed = false;
                    supersonicTicks = 0;
                    // A crossing inside the cooldown still disarms and resets the count. That boom
                    // is dropped, and the next one needs a fall below the re-arm speed first.
                    if (cooldown <= 0) {
                        cooldown = F22Config.SONIC_BOOM_COOLDOWN.get();
                        return true;
                    }
                }
            } else {
                supersonicTicks = 0;
            }
        } else if (speed < rearm) {
            armed = true;
        }
        return false;
    }

    /**
     * This stays true after a crossing until the speed falls below the re-arm speed, not just
     * below the supersonic speed.
     */
    public boolean isSupersonic() {
        return !this.armed;
    }
}
