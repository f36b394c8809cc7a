/*
 * Shared string constants used as child part names when models such as `F18HornetModel` call
 * `addOrReplaceChild`. Since that call replaces an existing child of the same name, two parts
 * under one parent must not share a value. Some constants are not used by the Hornet model.
 */
package com.oblenix.client.model;

/**
 * Sutartiniai modelio daliu pavadinimai.
 */
public final class F22PartNames {
    /**
     * `AIRFRAME` and `CANOPY` are direct root children in `F18HornetModel`; `EMISSIVE` is not used
     * there.
     */
    public static final String AIRFRAME = "airframe";
    public static final String CANOPY = "canopy";
    public static final String EMISSIVE = "emissive";

    public static final String BODY = "body";
    public static final String COCKPIT = "cockpit";

    /**
     * Each left/right pair names mirrored parts. In the Hornet, the left entries are placed at
     * positive x and the right at negative x.
     */
    public static final String LEFT_FLAP = "left_flap";
    public static final String RIGHT_FLAP = "right_flap";
    public static final String LEFT_AILERON = "left_aileron";
    public static final String RIGHT_AILERON = "right_aileron";
    public static final String LEFT_SLAT = "left_slat";
    public static final String RIGHT_SLAT = "right_slat";
    public static final String LEFT_STABILATOR = "left_stabilator";
    public static final String RIGHT_STABILATOR = "right_stabilator";
    public static final String LEFT_TAIL = "left_tail";
    public static final String RIGHT_TAIL = "right_tail";
    public static final String LEFT_RUDDER = "left_rudder";
    public static final String RIGHT_RUDDER = "right_rudder";
    /**
     * `F18HornetModel` builds its nozzle parts with the literal names "nozzle_ring_0" and
     * "nozzle_ring_1", not with these constants.
     */
    public static final String LEFT_NOZZLE = "left_nozzle";
    public static final String RIGHT_NOZZLE = "right_nozzle";
    /**
     * These two values, "upper_petal" and "lower_petal", do not match their constant names, so a
     * text search for the constant name will not find the value.
     */
    public static final String NOZZLE_UPPER = "upper_petal";
    public static final String NOZZLE_LOWER = "lower_petal";
    public static final String LEFT_ENGINE_GLOW = "left_engine_glow";
    public static final String RIGHT_ENGINE_GLOW = "right_engine_glow";
    public static final String FRONT_GEAR = "front_gear";
    public static final String LEFT_GEAR = "left_gear";
    public static final String RIGHT_GEAR = "right_gear";
    /**
     * In the Hornet this is an empty group, and the four door names below are its children rather
     * than airframe children.
     */
    public static final String GEAR_DOORS = "gear_doors";
    public static final String FRONT_GEAR_DOOR_LEFT = "front_gear_door_left";
    public static final String FRONT_GEAR_DOOR_RIGHT = "front_gear_door_right";
    public static final String LEFT_GEAR_DOOR = "left_gear_door";
    public static final String RIGHT_GEAR_DOOR = "right_gear_door";
    public static final String LEFT_WEAPON_BAY = "left_weapon_bay";
    public static final String RIGHT_WEAPON_BAY = "right_weapon_bay";
    public static final String MAIN_BAY_DOOR_LEFT = "main_bay_door_left";
    public static final String MAIN_BAY_DOOR_RIGHT = "main_bay_door_right";
    public static final String LEFT_BAY_MISSILE = "left_bay_missile";
    public static final String RIGHT_BAY_MISSILE = "right_bay_missile";
    public static final String MAIN_BAY_MISSILE_LEFT = "main_bay_missile_left";
    public static final String MAIN_BAY_MISSILE_RIGHT = "main_bay_missile_right";
    /**
     * The Hornet wing panels use "left_wing_panel" and "right_wing_panel", so these values do not
     * name parts of that model.
     */
    public static final String LEFT_WING = "left_wing";
    public static final String RIGHT_WING = "right_wing";
    public static final String TAILHOOK = "tailhook";
    /**
     * Unlike the others, this value and `PROPELLER` end with an underscore.
     */
    public static final String STATION = "station_";
    public static final String PROPELLER = "propeller_";

    public static final String LEFT_GEAR_IN = "left_gear_in";
    public static final String RIGHT_GEAR_IN = "right_gear_in";
    public static final String LEFT_GEAR_OUT = "left_gear_out";
    public static final String RIGHT_GEAR_OUT = "right_gear_out";
    public static final String TAIL_GEAR = "tail_gear";

    public static final String RAMP = "ramp";
    public static final String CARGO_DOOR = "cargo_door";

    public static final String RADAR = "radar";

    public static final String GUN_TURRET = "gun_turret";
    public static final String GUN_BARREL = "gun_barrel";


    public static final String BOW_PLANES = "bow_planes";
    public static final String STERN_PLANES = "stern_planes";
    public static final String PERISCOPE = "periscope";

    public static final String SHIP_RUDDER = "ship_rudder";

    // Canard sparnai
    public static final String LEFT_CANARD = "left_canard";
    /**
     * Pairs with `LEFT_CANARD`; neither is used by the Hornet model.
     */
    public static final String RIGHT_CANARD = "right_canard";
    public static final String ELEVATOR = "elevator";

    // Navigacijos sviesos
    public static final String NAV_LIGHT_LEFT = "nav_light_left";
    public static final String NAV_LIGHT_RIGHT = "nav_light_right";
    public static final String TAIL_LIGHT = "tail_light";

    public static final String STROBE_TOP = "strobe_top";

    public static final String STROBE_BOTTOM = "strobe_bottom";
    public static final String LANDING_LIGHT = "landing_light";
    /**
     * In the Hornet this part is a child of `CANOPY`, not of the airframe.
     */
    public static final String HUD_GLASS = "hud_glass";

    /**
     * Holds constants only, so instantiation is blocked.
     */
    private F22PartNames() {
    }
}
