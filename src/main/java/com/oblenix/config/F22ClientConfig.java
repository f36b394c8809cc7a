/*
 * Defines each client option as a static ConfigSpec entry, built once in the static initializer
 * and gathered into SPEC. The builder's push and pop calls place entries under the sections
 * controls, flight_style (with a nested custom section), camera, hud, models, realism, cockpit and
 * sound. Their full keys therefore read like flight_style.custom.rate, and each comment call
 * attaches to the next push or define. Until outside code binds the entries, each field returns
 * its default and SPEC reports not loaded. realism combines the loaded state, a boolean option and
 * the intensity entry into one float factor.
 */
package com.oblenix.config;

/**
 * Client-side settings.
 */
public final class F22ClientConfig {
    /**
     * Holds the entries in definition order, which follows the statements of the static block
     * below.
     */
    public static final ConfigSpec SPEC;

    public static final ConfigSpec.DoubleValue MOUSE_SENSITIVITY;
    public static final ConfigSpec.BooleanValue INVERT_PITCH;
    public static final ConfigSpec.DoubleValue STICK_CENTERING;
    public static final ConfigSpec.DoubleValue CAMERA_SHAKE;
    public static final ConfigSpec.DoubleValue CHASE_CAMERA_DISTANCE;
    public static final ConfigSpec.DoubleValue FAR_CAMERA_DISTANCE;
    public static final ConfigSpec.BooleanValue SPEED_FOV_EFFECT;
    public static final ConfigSpec.BooleanValue HUD_ENABLED;
    public static final ConfigSpec.StringValue HUD_LAYOUT;
    public static final ConfigSpec.StringValue HUD_COLOR;
    public static final ConfigSpec.StringValue SPEED_UNIT;
    public static final ConfigSpec.BooleanValue REALISTIC_MODELS;
    public static final ConfigSpec.BooleanValue KILL_CAM;
    public static final ConfigSpec.DoubleValue ENGINE_VOLUME;
    public static final ConfigSpec.BooleanValue HIDE_VANILLA_HOTBAR;
    public static final ConfigSpec.DoubleValue REALISM_INTENSITY;
    public static final ConfigSpec.BooleanValue CANOPY_ANIMATION;
    public static final ConfigSpec.BooleanValue BOARDING_ANIMATION;
    public static final ConfigSpec.BooleanValue REDOUT;
    public static final ConfigSpec.BooleanValue TOUCHDOWN_EFFECTS;
    public static final ConfigSpec.BooleanValue DAMAGE_ALARM;
    public static final ConfigSpec.BooleanValue EJECTION_CAMERA;
    public static final ConfigSpec.BooleanValue CRASH_CAMERA;
    public static final ConfigSpec.BooleanValue MFD_ENABLED;
    public static final ConfigSpec.StringValue MFD_COLOR;
    public static final ConfigSpec.BooleanValue LOCK_TONE;
    public static final ConfigSpec.BooleanValue PILOT_HANDS;
    public static final ConfigSpec.BooleanValue CAUTION_LIGHTS;
    public static final ConfigSpec.DoubleValue CANOPY_REFLECTIONS;
    public static final ConfigSpec.DoubleValue PANEL_VIBRATION;
    public static final ConfigSpec.StringValue FLIGHT_STYLE;
    public static final ConfigSpec.StringValue CONTROL_MODE;
    public static final ConfigSpec.DoubleValue MOUSE_AIM_SENSITIVITY;
    public static final ConfigSpec.DoubleValue INSTRUCTOR_G_LIMIT;
    public static final ConfigSpec.BooleanValue INSTRUCTOR_STALL_PROTECTION;
    public static final ConfigSpec.BooleanValue MOUSE_AIM_CAMERA;
    public static final ConfigSpec.DoubleValue CUSTOM_RATE;
    public static final ConfigSpec.DoubleValue CUSTOM_RESPONSE;
    public static final ConfigSpec.DoubleValue CUSTOM_ENERGY_BLEED;
    public static final ConfigSpec.DoubleValue CUSTOM_STALL_SPEED;
    public static final ConfigSpec.DoubleValue CUSTOM_STALL_SEVERITY;
    public static final ConfigSpec.DoubleValue CUSTOM_STABILITY;
    public static final ConfigSpec.DoubleValue CUSTOM_THRUST;
    public static final ConfigSpec.DoubleValue CUSTOM_TURN_BITE;

    static {
        // Each entry receives the section path that is current at its define call, so the order of
        // push, define and pop here fixes every full key.
        ConfigSpec.Builder b = new ConfigSpec.Builder();

        // No comment precedes this push, so the controls section comment is empty.
        b.push("controls");
        MOUSE_SENSITIVITY = b.comment("Mouse to stick deflection sensitivity.").defineInRange("mouseSensitivity", 1.0, 0.05, 5.0);
        INVERT_PITCH = b.comment("Invert the pitch axis (mouse up = nose down, like a real stick).").define("invertPitch", false);
        // Clamped to 0 through 1 on parse; 0.14 is what get returns until a value is bound or set.
        STICK_CENTERING = b.comment("How quickly the virtual stick returns to centre when the mouse stops (0-1).").defineInRange("stickCentering", 0.14, 0.0, 1.0);
        b.pop();

        // The comment is consumed by push as the section comment of flight_style, not by the style
        // entry that follows.
        b.comment("Flight style: how your own jet flies and is controlled (also in game: key K). The server can disable it.").push("flight_style");
        // Stored as a plain string: parse only trims and strips quotes, so nothing in the spec
        // checks the value against the names listed.
        FLIGHT_STYLE = b.comment("CLASSIC (the mod's model), ARCADE, REALISTIC, SIMULATOR (like War Thunder's AB / RB / SB) or CUSTOM (values below).").define("style", "CLASSIC");
        CONTROL_MODE = b.comment("PRESET (follow the style: mouse aim for ARCADE and REALISTIC), STICK (mouse = virtual stick) or MOUSE_AIM (mouse moves an aim point, an instructor flies the jet to it).").define("controlMode", "PRESET");
        MOUSE_AIM_SENSITIVITY = b.comment("Mouse aim: how fast the mouse moves the aim point.").defineInRange("mouseAimSensitivity", 1.0, 0.1, 5.0);
        // Parsed values outside 2 to 15 are clamped, so 20 becomes 15.0 and 1 becomes 2.0.
        INSTRUCTOR_G_LIMIT = b.comment("Mouse aim: the instructor never pulls more than this many G.").defineInRange("instructorGLimit", 9.0, 2.0, 15.0);
        INSTRUCTOR_STALL_PROTECTION = b.comment("Mouse aim: the instructor eases off the stick before the jet stalls.").define("instructorStallProtection", true);
        MOUSE_AIM_CAMERA = b.comment("Mouse aim: in the chase views the camera looks where you aim (not where the nose points).").define("mouseAimCamera", true);
        // Nested inside flight_style, so these keys read flight_style.custom.rate and so on.
        b.comment("Multipliers used by the CUSTOM style (1.0 = classic).").push("custom");
        // Each multiplier defaults to 1.0 but has its own range, so a parsed 0.1 for rate becomes
        // 0.3, while 0.1 for energyBleed is kept.
        CUSTOM_RATE = b.comment("Pitch / roll / yaw rate.").defineInRange("rate", 1.0, 0.3, 2.5);
        CUSTOM_RESPONSE = b.comment("How quickly the airframe follows the controls (rotational inertia).").defineInRange("response", 1.0, 0.3, 2.5);
        CUSTOM_ENERGY_BLEED = b.comment("Speed lost in turns (0 = none).").defineInRange("energyBleed", 1.0, 0.0, 3.0);
        CUSTOM_STALL_SPEED = b.comment("Stall speed.").defineInRange("stallSpeed", 1.0, 0.5, 1.5);
        CUSTOM_STALL_SEVERITY = b.comment("How hard stalls bite (above 1.5 a wing drops).").defineInRange("stallSeverity", 1.0, 0.0, 3.0);
        CUSTOM_STABILITY = b.comment("Automatic wing levelling with the stick centred (0 = none).").defineInRange("stability", 1.0, 0.0, 4.0);
        CUSTOM_THRUST = b.comment("Engine acceleration (top speed is unchanged).").defineInRange("thrust", 1.0, 0.5, 2.0);
        CUSTOM_TURN_BITE = b.comment("How quickly the flight path follows the nose (low = the jet slides).").defineInRange("turnBite", 1.0, 0.5, 2.0);
        // The two pops close custom and then flight_style; without both, the camera entries would
        // be nested under flight_style.
        b.pop();
        b.pop();

        b.push("camera");
        CAMERA_SHAKE = b.comment("Camera vibration intensity (0 disables it).")
                .defineInRange("cameraShake", 1.0, 0.0, 3.0);
        // Defined without a comment call, so its comment is the empty string. Its range is not
        // tied to that of farCameraDistance.
        CHASE_CAMERA_DISTANCE = b.defineInRange("chaseCameraDistance", 16.0, 4.0, 64.0);
        FAR_CAMERA_DISTANCE = b.defineInRange("farCameraDistance", 30.0, 4.0, 96.0);
        SPEED_FOV_EFFECT = b.comment("Slightly widen the field of view at high speed.").define("speedFovEffect", true);
        b.pop();

        b.push("hud");
        // Full key hud.enabled. The builder does not reject repeated keys, so keys stay distinct
        // only through the combination of section and name.
        HUD_ENABLED = b.define("enabled", true);
        HUD_LAYOUT = b.comment("FULL shows every panel; COMPACT hides the side panels and the sonar scope (until a ping). Also in game: key J.").define("layout", "FULL");
        // Kept as text: nothing in the spec checks the hex form, though parse removes enclosing
        // quotes.
        HUD_COLOR = b.comment("HUD symbology colour as RRGGBB hex.").define("color", "7CFFB2");
        SPEED_UNIT = b.comment("Speed units on the HUD: KMH, MPH, KNOTS or BLOCKS (blocks per second). Also in game: key K.").define("speedUnit", "KMH");
        HIDE_VANILLA_HOTBAR = b.comment("Hide the vanilla hotbar / crosshair while piloting.").define("hideVanillaHotbar", true);
        b.pop();

        b.push("models");
        REALISTIC_MODELS = b.comment("Full detail vehicle models: insignia, cockpit interiors, antennas and deck fittings. Turn off for speed.").define("realisticModels", true);
        KILL_CAM = b.comment("After a kill the camera swings out for two seconds to show your aircraft with the burning wreck behind it.").define("killCam", true);
        b.pop();

        // This comment becomes the realism section comment; the boolean entries below are meant to
        // be passed to realism together with REALISM_INTENSITY.
        b.comment("1.9.0 realism effects (client only).").push("realism");
        // Within 0 to 2, this is the value that realism returns for an enabled option once SPEC is
        // loaded.
        REALISM_INTENSITY = b.comment("Strength of the realism effects below (0 = off, 1 = normal).").defineInRange("intensity", 1.0, 0.0, 2.0);
        CANOPY_ANIMATION = b.comment("The canopy opens when parked and closes smoothly after boarding.").define("canopyAnimation", true);
        BOARDING_ANIMATION = b.comment("The pilot climbs into the seat with a short animation.").define("boardingAnimation", true);
        REDOUT = b.comment("Red vignette (redout) under negative G.").define("redout", true);
        TOUCHDOWN_EFFECTS = b.comment("Tyre smoke, suspension squash and a jolt on touchdown.").define("touchdownEffects", true);
        DAMAGE_ALARM = b.comment("Cockpit alarm and a camera jolt when the aircraft is hit or badly damaged.").define("damageAlarm", true);
        EJECTION_CAMERA = b.comment("Third person camera while riding the ejection seat and parachute.").define("ejectionCamera", true);
        CRASH_CAMERA = b.comment("Brief slow-motion crash camera: debris fly slowly while the camera looks at the blast.").define("crashCamera", true);
        b.pop();

        // This comment becomes the cockpit section comment rather than the comment of the mfd
        // entry.
        b.comment("1.10.0 cockpit (client only).").push("cockpit");
        MFD_ENABLED = b.comment("Two multifunction displays beside the flight display of modern jets (keys , . and ;).").define("mfd", true);
        MFD_COLOR = b.comment("Symbology colour of the multifunction displays (hex RGB).").define("mfdColor", "5CFF7A");
        LOCK_TONE = b.comment("Missile seeker tone while tracking and locked.").define("lockTone", true);
        PILOT_HANDS = b.comment("The pilot's hands on the stick and throttle, following the controls (cockpit view).").define("pilotHands", true);
        CAUTION_LIGHTS = b.comment("Blinking master caution / warning lamps for damage or low fuel.").define("cautionLights", true);
        CANOPY_REFLECTIONS = b.comment("Strength of the faint glare on the windscreen (0 disables it).").defineInRange("canopyReflections", 1.0, 0.0, 3.0);
        PANEL_VIBRATION = b.comment("Instrument panel shaking at high speed (0 disables it).").defineInRange("panelVibration", 1.0, 0.0, 3.0);
        b.pop();

        b.push("sound");
        // Neither this entry nor the sound section has a comment, so both carry the empty string.
        ENGINE_VOLUME = b.defineInRange("engineVolume", 1.0, 0.0, 2.0);
        b.pop();

        // Fixes the entry list; builder calls made after this would not reach SPEC.
        SPEC = b.build();
    }

    private F22ClientConfig() {
    }

    /** The realism intensity for an effect: 0 when the spec is not loaded or the option is off. */
    public static float realism(ConfigSpec.BooleanValue option) {
        // Example: with SPEC loaded, REDOUT true and intensity 1.5, the result is 1.5f. If SPEC is
        // not loaded, the option is never read, and a false option gives 0 at any intensity.
        return SPEC.isLoaded() && option.get() ? REALISM_INTENSITY.get().floatValue() : 0.0f;
    }
}
