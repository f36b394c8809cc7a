package com.oblenix.client.input;

import com.oblenix.ObleNixMod;
import com.oblenix.platform.ClientPlatform;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/** All client keybinds, registered under one category in the controls menu. */
public final class F22KeyMappings {

    /** Controls-menu category shared by every key below. */
    public static final KeyMapping.Category CATEGORY =
            KeyMapping.Category.register(ObleNixMod.id("controls"));
    /** Builds a keyboard binding under the mod's category. */
    private static KeyMapping key(String name, int glfwKey) {
        return ClientPlatform.aircraftKey(
                "key.oblenix." + name, InputConstants.Type.KEYBOARD, glfwKey, CATEGORY
        );
    }
    public static final KeyMapping THROTTLE_UP = key("throttle_up", 26);
    public static final KeyMapping THROTTLE_DOWN = key("throttle_down", 22);
    public static final KeyMapping YAW_LEFT = key("yaw_left", 4);
    public static final KeyMapping YAW_RIGHT = key("yaw_right", 7);
    public static final KeyMapping CLIMB = key("climb", 44);
    public static final KeyMapping DESCEND = key("descend", 225);
    public static final KeyMapping LANDING_GEAR = key("landing_gear", 21);
    public static final KeyMapping AFTERBURNER = key("afterburner", 9);
    public static final KeyMapping CYCLE_WEAPON = key("cycle_weapon", 10);
    public static final KeyMapping CAMERA = key("camera", 6);
    public static final KeyMapping ENGINE = key("engine", 17);
    public static final KeyMapping EJECT = key("eject", 25);
    public static final KeyMapping TAILHOOK = key("tailhook", 11);
    public static final KeyMapping FLARES = key("flares", 27);
    /** Fire is bound to a mouse button rather than a keyboard key. */
    public static final KeyMapping FIRE = ClientPlatform.aircraftKey(
            "key.oblenix.fire", InputConstants.Type.MOUSE, 1, CATEGORY
    );
    public static final KeyMapping FLIGHT_STYLE = key("flight_style", 14);

    public static final KeyMapping SONAR = key("sonar", 5);

    public static final KeyMapping HUD_LAYOUT = key("hud_layout", 13);

    public static final KeyMapping SMOKE = key("smoke", 16);

    public static final KeyMapping CHAFF = key("chaff", 29);

    public static final KeyMapping ECM = key("ecm", 24);

    public static final KeyMapping NIGHT_VISION = key("night_vision", 18);

    public static final KeyMapping PILOT_GEAR = key("pilot_gear", 25);

    public static final KeyMapping MFD_LEFT = key("mfd_left", 54);
    public static final KeyMapping MFD_RIGHT = key("mfd_right", 55);
    public static final KeyMapping MFD_OPTION = key("mfd_option", 51);

    /**
     * Every binding declared above, including the mouse-bound FIRE.
     */
    public static final List<KeyMapping> ALL = List.of(
            THROTTLE_UP, THROTTLE_DOWN, YAW_LEFT, YAW_RIGHT, CLIMB, DESCEND,
            LANDING_GEAR, AFTERBURNER, CYCLE_WEAPON, CAMERA, ENGINE, EJECT,
            TAILHOOK, FLARES, FIRE, FLIGHT_STYLE, SONAR, HUD_LAYOUT, SMOKE, CHAFF, ECM, NIGHT_VISION,
            PILOT_GEAR, MFD_LEFT, MFD_RIGHT, MFD_OPTION
    );

    /**
     * Drains pending clicks from every binding outside this mod's category that is bound to
     * the same key as one of {@link #COMMAND_KEYS}, so those presses don't also trigger the
     * other action.
     */
    public static void drainVanillaClicks(Minecraft client) {
        // COMMAND_KEYS is declared below but set during class initialisation, so it is filled
        // before any call. Keys left out of it, like throttle and yaw, keep their clicks in other
        // categories.
        for (KeyMapping vanilla : client.options.keyMappings) {
            // Our own bindings are skipped so their clicks stay queued for this mod.
            if (vanilla.getCategory().equals(CATEGORY)) continue;
            for (KeyMapping ours : COMMAND_KEYS) {
                // Unbound vanilla bindings never count as sharing a key with ours. consumeClick
                // removes one queued click per call, so looping drains them all.
                if (!vanilla.isUnbound() && ClientPlatform.boundKey(vanilla).equals(ClientPlatform.boundKey(ours))) {
                    while (vanilla.consumeClick()) ;
                }
            }
        }
    }

    /** Keys whose duplicates in other categories get their clicks drained. */
    public static final List<KeyMapping> COMMAND_KEYS = List.of(
            LANDING_GEAR, AFTERBURNER, CYCLE_WEAPON, CAMERA, ENGINE, EJECT,
            TAILHOOK, FLARES, FIRE, SONAR, HUD_LAYOUT, SMOKE, CHAFF, ECM, MFD_LEFT, MFD_RIGHT, MFD_OPTION
    );

    /**
     * Holds only constants and static helpers, so it is never instantiated.
     */
    private F22KeyMappings() {
    }

}
