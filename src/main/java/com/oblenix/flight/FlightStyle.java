package com.oblenix.flight;

import com.oblenix.config.F22ClientConfig;
import com.oblenix.config.F22Config;

import java.util.Locale;

/**
 * Client-side flight feel. A style adjusts how directly input becomes rotation and how draggy or
 * forgiving the air is, through a set of scale factors applied to the flight model.
 *
 * <ul>
 *   <li>{@code CLASSIC} — the default; every scale factor is 1.</li>
 *   <li>{@code ARCADE} — snappier rates and response, less energy bleed, milder stalls, more
 *       stability assist, more thrust and turn bite.</li>
 *   <li>{@code REALISTIC} — slightly softer response, more energy bleed, deeper stalls, less
 *       assist.</li>
 *   <li>{@code SIMULATOR} — the softest response of the fixed presets, no assist, the most energy
 *       bleed and the deepest stalls.</li>
 *   <li>{@code CUSTOM} — the individual {@code custom*} settings in {@link
 *       com.oblenix.config.F22ClientConfig}.</li>
 * </ul>
 */
public record FlightStyle(Preset preset,
                          double rateScale,
                          double responseScale,
                          double energyBleed,
                          double stallSpeedScale,
                          double stallSeverity,
                          double stabilityAssist,
                          double thrustScale,
                          double turnBite) {
    /** Predefined flight feels; {@code CUSTOM} reads the player's own config values instead. */
    public enum Preset {
        CLASSIC, ARCADE, REALISTIC, SIMULATOR, CUSTOM;

        /** Lower-case key of this preset. */
        public String key() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }

        /**
         * Whitespace and case are ignored. Any name that matches no preset falls back to CLASSIC
         * rather than failing. A null string is not accepted, because trim() throws on it.
         */
        public static Preset parse(String s) {
            for (Preset p : values()) {
                if (p.name().equalsIgnoreCase(s.trim())) return p;
            }
            return CLASSIC;
        }

        /**
         * The control mode a preset suggests when the player hasn't chosen one explicitly:
         * arcade and realistic default to mouse aim, the rest to stick flight. An explicit
         * {@code controlMode} always wins over this.
         */
        public ControlMode defaultControlMode() {
            // CLASSIC, SIMULATOR and CUSTOM all suggest STICK.
            return (this == ARCADE || this == REALISTIC) ? ControlMode.MOUSE_AIM : ControlMode.STICK;
        }
    }

    /**
     * How a pilot's mouse and keys map to control input.
     *
     * <ul>
     *   <li>{@code STICK} — direct stick flight.</li>
     *   <li>{@code MOUSE_AIM} — the mouse defines a target direction and {@link Instructor} flies
     *       the airframe toward it.</li>
     * </ul>
     */
    public enum ControlMode {
        STICK, MOUSE_AIM;

        /**
         * Only the two exact names match, in any case. null means "no explicit choice", and
         * localControlMode() then falls back to the preset's default. A null argument throws on
         * trim().
         */
        public static ControlMode parse(String s) {
            String v = s.trim();
            if (v.equalsIgnoreCase("STICK")) return STICK;
            if (v.equalsIgnoreCase("MOUSE_AIM")) return MOUSE_AIM;
            // Unknown or unset value: callers fall back to the preset's default.
            return null;
        }
    }

    /** The plain baseline feel. */
    public static final FlightStyle CLASSIC = new FlightStyle(Preset.CLASSIC, 1, 1, 1, 1, 1, 1, 1, 1);
    /** Snappier and more forgiving, with more thrust and turn bite. */
    public static final FlightStyle ARCADE = new FlightStyle(Preset.ARCADE, 1.4, 2.0, 0.4, 0.75, 0.35, 2.5, 1.3, 1.75);
    /** Slightly softer response, more drag-sensitive, deeper stalls. */
    public static final FlightStyle REALISTIC = new FlightStyle(Preset.REALISTIC, 1.0, 0.85, 1.6, 1.1, 1.5, 0.5, 1.0, 0.85);
    /** Softest response, no assist, the deepest stalls. */
    public static final FlightStyle SIMULATOR = new FlightStyle(Preset.SIMULATOR, 0.95, 0.7, 2.0, 1.15, 2.2, 0.0, 1.0, 0.75);

    /** Resolve a preset. {@code CUSTOM} reads the live client config. */
    public static FlightStyle of(Preset preset) {
        // The fixed presets return shared constants. CUSTOM builds a new record on every call, so
        // config edits apply the next time a style is resolved. A null preset throws here.
        return switch (preset) {
            case ARCADE -> ARCADE;
            case REALISTIC -> REALISTIC;
            case SIMULATOR -> SIMULATOR;
            case CUSTOM -> custom();
            default -> CLASSIC;
        };
    }

    /**
     * Config values pass through exactly as read; no range is enforced in this method.
     */
    private static FlightStyle custom() {
        return new FlightStyle(Preset.CUSTOM,
                F22ClientConfig.CUSTOM_RATE.get(),
                F22ClientConfig.CUSTOM_RESPONSE.get(),
                F22ClientConfig.CUSTOM_ENERGY_BLEED.get(),
                F22ClientConfig.CUSTOM_STALL_SPEED.get(),
                F22ClientConfig.CUSTOM_STALL_SEVERITY.get(),
                F22ClientConfig.CUSTOM_STABILITY.get(),
                F22ClientConfig.CUSTOM_THRUST.get(),
                F22ClientConfig.CUSTOM_TURN_BITE.get());
    }

    /**
     * The server may forbid flight styles entirely; when it does, everyone flies {@link #CLASSIC}
     * regardless of what their client prefers. Styles are allowed while the server config is not loaded.
     */
    public static boolean allowedByServer() {
        // Short-circuit order matters: ALLOW_FLIGHT_STYLES is only read once the server spec
        // reports it is loaded.
        return !F22Config.SPEC.isLoaded() || F22Config.ALLOW_FLIGHT_STYLES.get();
    }

    /** The style a client should actually fly with, after the server's policy is applied. */
    public static FlightStyle localPilot() {
        // The server policy is checked before the client's preference is even read.
        if (!allowedByServer()) return CLASSIC;
        return of(Preset.parse(F22ClientConfig.FLIGHT_STYLE.get()));
    }

    /**
     * The control mode a client should actually fly with, after the server's policy is applied
     * (servers that disallow flight styles also force {@link ControlMode#STICK}). An explicit
     * {@code controlMode} config value wins; otherwise the active preset suggests a default.
     */
    public static ControlMode localControlMode() {
        // Precedence is server ban first, then an explicit controlMode, then the preset's
        // suggestion.
        if (!allowedByServer()) return ControlMode.STICK;
        ControlMode chosen = ControlMode.parse(F22ClientConfig.CONTROL_MODE.get());
        if (chosen != null) return chosen;
        return Preset.parse(F22ClientConfig.FLIGHT_STYLE.get()).defaultControlMode();
    }

    /** Whether this style is the unmodified baseline. */
    public boolean isClassic() {
        // Record equals also compares the preset, so a CUSTOM style whose factors are all exactly
        // 1 fails the first test but passes the second. Comparison is exact: a factor of 1.0001
        // counts as modified.
        return equals(CLASSIC) || (rateScale == 1 && responseScale == 1 && energyBleed == 1 && stallSpeedScale == 1 && stallSeverity == 1 && stabilityAssist == 1 && thrustScale == 1 && turnBite == 1);
    }
}
