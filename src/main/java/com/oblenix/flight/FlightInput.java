package com.oblenix.flight;

import net.minecraft.util.Mth;

/**
 * Raw pilot input for one tick.
 *
 * <p>Axes are normalised commands in [-1, 1]:
 * <ul>
 *   <li>{@code pitch}: +1 pulls the nose up</li>
 *   <li>{@code roll}: roll command</li>
 *   <li>{@code yaw}: rudder command</li>
 * </ul>
 * On the ground {@code roll} and {@code yaw} together act as the
 * nosewheel-steering command.</p>
 */
public record FlightInput(
        float pitch,
        float roll,
        float yaw,
        boolean throttleUp,
        boolean throttleDown,
        boolean afterburner) {

    public static final FlightInput NONE = new FlightInput(0.0F, 0.0F, 0.0F, false, false, false);

    public FlightInput withThrottle(boolean newThrottleUp) {
        return new FlightInput(pitch, roll, yaw, newThrottleUp, throttleDown, afterburner);
    }

    public FlightInput sanitized() {
        return new FlightInput(
                clampAxis(pitch),
                clampAxis(roll),
                clampAxis(yaw),
                throttleUp,
                throttleDown,
                afterburner);
    }

    private static float clampAxis(float v) {
        // NaN and infinities become 0 rather than a full-deflection extreme.
        return Float.isFinite(v) ? Mth.clamp(v, -1.0F, 1.0F) : 0.0F;
    }

    // ------------------------------------------------------------------------
    // Packaging
    // ------------------------------------------------------------------------
    //
    // Each axis in [-1, 1] is mapped to a signed byte so the three axes fit in
    // 24 bits of a single int, with a step of 1/127.

    /**
     * Pack the three analogue axes into an int (high byte unused).
     */
    public int packAxes() {
        // Masking keeps a negative byte from sign-extending into the other fields. For example, -1
        // becomes -127, which is stored as 0x81, and 0.5 rounds 63.5 up to 64.
        int p = Math.round(clampAxis(pitch) * 127.0F) & 0xFF;
        int r = Math.round(clampAxis(roll)  * 127.0F) & 0xFF;
        int y = Math.round(clampAxis(yaw)   * 127.0F) & 0xFF;
        // Pitch takes bits 16-23, roll bits 8-15 and yaw bits 0-7, so the top byte is always zero.
        return (p << 16) | (r << 8) | y;
    }

    /** Invert {@link #packAxes}. */
    public static float unpackPitch(int packed) { return ((byte) ((packed >> 16) & 0xFF)) / 127.0F; }
    /**
     * The cast to byte restores the sign, so 0x81 becomes -127 and unpacks to -1.0. A round trip
     * is off by at most 1/254.
     */
    public static float unpackRoll (int packed) { return ((byte) ((packed >> 8 ) & 0xFF)) / 127.0F; }
    public static float unpackYaw  (int packed) { return ((byte) ( packed        & 0xFF)) / 127.0F; }
}
