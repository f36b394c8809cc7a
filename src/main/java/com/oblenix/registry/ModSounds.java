/*
 * Registers the mod's sound events, one static RegEntry per sound. Each entry comes from the
 * private register helper, which passes Platform.register a supplier that builds a variable-range
 * SoundEvent from the entry's name. The registration calls happen as the static fields initialise,
 * so none run until the class loads. The empty init method lets callers force that load. A sound
 * is read back through the entry's get, id or holder.
 */
package com.oblenix.registry;

import com.oblenix.ObleNixMod;
import com.oblenix.platform.Platform;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;

public final class ModSounds {

    /**
     * The string serves as both the registry path and, via ObleNixMod.id, the SoundEvent's own id,
     * so the two always match. Renaming it changes the registered id.
     */
    public static final RegEntry<SoundEvent> ENGINE_START = register("engine_start");
    public static final RegEntry<SoundEvent> ENGINE_SHUTDOWN = register("engine_shutdown");
    public static final RegEntry<SoundEvent> ENGINE_LOW = register("engine_low");
    public static final RegEntry<SoundEvent> ENGINE_HIGH = register("engine_high");
    public static final RegEntry<SoundEvent> AFTERBURNER_LOOP = register("afterburner_loop");
    public static final RegEntry<SoundEvent> AFTERBURNER_IGNITE = register("afterburner_ignite");
    public static final RegEntry<SoundEvent> WIND_LOOP = register("wind_loop");
    public static final RegEntry<SoundEvent> LANDING_GEAR = register("landing_gear");
    public static final RegEntry<SoundEvent> LANDING_GEAR_LOCK = register("landing_gear_lock");
    public static final RegEntry<SoundEvent> WEAPON_BAY_OPEN = register("weapon_bay_open");
    public static final RegEntry<SoundEvent> WEAPON_BAY_CLOSE = register("weapon_bay_close");
    public static final RegEntry<SoundEvent> MISSILE_LAUNCH = register("missile_launch");
    public static final RegEntry<SoundEvent> MISSILE_FLIGHT = register("missile_flight");
    public static final RegEntry<SoundEvent> CANNON_FIRE = register("cannon_fire");
    public static final RegEntry<SoundEvent> CANNON_SPIN_DOWN = register("cannon_spin_down");
    public static final RegEntry<SoundEvent> CANNON_IMPACT = register("cannon_impact");
    public static final RegEntry<SoundEvent> CANNON_EMPTY = register("cannon_empty");
    public static final RegEntry<SoundEvent> SONIC_BOOM = register("sonic_boom");
    public static final RegEntry<SoundEvent> FUEL_WARNING = register("fuel_warning");
    public static final RegEntry<SoundEvent> STALL_WARNING = register("stall_warning");
    public static final RegEntry<SoundEvent> WEAPON_SELECT = register("weapon_select");
    public static final RegEntry<SoundEvent> RADIO_STATIC = register("radio_static");
    public static final RegEntry<SoundEvent> REFUEL = register("refuel");
    public static final RegEntry<SoundEvent> RELOAD = register("reload");

    /**
     * Java runs these initialisers top to bottom, so entries reach Platform.register in
     * declaration order.
     */
    public static final RegEntry<SoundEvent> IMPACT = register("impact");
    public static final RegEntry<SoundEvent> EJECTION_SEAT_FIRE = register("ejection_seat_fire");
    public static final RegEntry<SoundEvent> PARACHUTE_OPEN = register("parachute_open");
    public static final RegEntry<SoundEvent> SEAT_INSTALL = register("seat_install");
    public static final RegEntry<SoundEvent> CATASTROPHIC_EXPLOSION = register("catastrophic_explosion");
    public static final RegEntry<SoundEvent> EXPLOSION_FAR = register("explosion_far");
    public static final RegEntry<SoundEvent> HANGAR_PACK = register("hangar_pack");
    public static final RegEntry<SoundEvent> HANGAR_DEPLOY = register("hangar_deploy");
    public static final RegEntry<SoundEvent> WING_SWEEP = register("wing_sweep");
    public static final RegEntry<SoundEvent> TAILHOOK = register("tailhook");
    public static final RegEntry<SoundEvent> ARRESTED_LANDING = register("arrested_landing");
    public static final RegEntry<SoundEvent> FLARE_DISPENSE = register("flare_dispense");
    public static final RegEntry<SoundEvent> MISSILE_WARNING = register("missile_warning");
    public static final RegEntry<SoundEvent> CATAPULT_LAUNCH = register("catapult_launch");
    public static final RegEntry<SoundEvent> CARRIER_HORN = register("carrier_horn");

    // --- Traditional aircraft ---
    public static final RegEntry<SoundEvent> PROP_ENGINE = register("prop_engine");
    public static final RegEntry<SoundEvent> TURBOPROP_ENGINE = register("turboprop_engine");
    public static final RegEntry<SoundEvent> HELICOPTER_ROTOR = register("helicopter_rotor");

    // --- Naval / submarine ---
    public static final RegEntry<SoundEvent> SHIP_ENGINE = register("ship_engine");
    public static final RegEntry<SoundEvent> SUBMARINE_MOTOR = register("submarine_motor");
    public static final RegEntry<SoundEvent> SONAR_PING = register("sonar_ping");
    public static final RegEntry<SoundEvent> DIVE_ALARM = register("dive_alarm");
    public static final RegEntry<SoundEvent> TORPEDO_LAUNCH = register("torpedo_launch");
    public static final RegEntry<SoundEvent> NAVAL_GUN = register("naval_gun");

    // --- Ground equipment ---
    public static final RegEntry<SoundEvent> CARGO_RAMP = register("cargo_ramp");
    public static final RegEntry<SoundEvent> REPAIR_WRENCH = register("repair_wrench");
    public static final RegEntry<SoundEvent> TOW_BAR = register("tow_bar");
    public static final RegEntry<SoundEvent> FUEL_PUMP = register("fuel_pump");

    /**
     * The siren sits outside the labelled groups but registers the same way through register.
     */
    public static final RegEntry<SoundEvent> AIR_RAID_SIREN = register("air_raid_siren");

    /**
     * The SoundEvent is built inside a supplier, so its construction happens whenever
     * Platform.register invokes that supplier, not while the field itself initialises.
     */
    private static RegEntry<SoundEvent> register(String name) {
        // A variable-range event has no fixed audible distance; the range follows the volume used
        // when it is played. The lambda captures name, so each supplier builds the event for its
        // own id.
        return Platform.register(Registries.SOUND_EVENT, name, () -> SoundEvent.createVariableRangeEvent(ObleNixMod.id(name)));
    }

    /** Triggers static initialisation. */
    public static void init() {}

    /**
     * The class only holds static entries, so the private constructor keeps it from being
     * instantiated.
     */
    private ModSounds() {}
}
