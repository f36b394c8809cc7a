/*
 * Declares every tunable F-22 setting as a static handle, then registers each one on a ConfigSpec
 * builder in a single static initializer, with its description, default and allowed range. The
 * values sit in named sections (flight, fuel, damage, weapons, ejection, sonic_boom, hud,
 * flight_style), each opened by a push and closed by a pop. After all handles are defined, the
 * builder yields SPEC. Other code reads a setting through its handle, so defaults and limits are
 * kept only in this class.
 */
package com.oblenix.config;

/**
 * All tunable values of the F-22.
 */
public final class F22Config {

    /**
     * Assigned only as the final step of the static block, once every handle below has been
     * defined on the builder.
     */
    public static final ConfigSpec SPEC;

    // --- Flight model (units: blocks per tick, ~1 b/t = 20 m/s) ---
    public static final ConfigSpec.DoubleValue MAX_SPEED;
    /**
     * With the defaults, the afterburner limit of 4.0 b/t (80 m/s) lies above the 3.2 b/t
     * supersonicSpeed default, while the 2.7 b/t military limit (54 m/s) lies below it.
     */
    public static final ConfigSpec.DoubleValue AFTERBURNER_MAX_SPEED;
    public static final ConfigSpec.DoubleValue LANDING_MODE_MAX_SPEED;
    public static final ConfigSpec.DoubleValue THRUST_ACCELERATION;
    public static final ConfigSpec.DoubleValue AFTERBURNER_THRUST_MULTIPLIER;
    public static final ConfigSpec.DoubleValue LOW_SPEED_THRUST_BOOST;
    public static final ConfigSpec.DoubleValue DRAG;
    public static final ConfigSpec.DoubleValue GRAVITY;
    public static final ConfigSpec.DoubleValue STALL_SPEED;
    public static final ConfigSpec.DoubleValue TAKEOFF_SPEED;
    public static final ConfigSpec.DoubleValue PITCH_RATE;
    public static final ConfigSpec.DoubleValue ROLL_RATE;
    public static final ConfigSpec.DoubleValue YAW_RATE;
    public static final ConfigSpec.DoubleValue CONTROL_RESPONSE;
    public static final ConfigSpec.DoubleValue THROTTLE_RATE;
    public static final ConfigSpec.DoubleValue BRAKE_STRENGTH;
    public static final ConfigSpec.DoubleValue GROUND_FRICTION;
    /**
     * At the defaults, 3 seconds ahead at the 4.0 b/t afterburner limit is 60 ticks × 4.0, about
     * 240 blocks of path.
     */
    public static final ConfigSpec.DoubleValue CHUNK_PRELOAD_SECONDS;

    // --- Fuel ---
    public static final ConfigSpec.DoubleValue FUEL_CAPACITY;
    public static final ConfigSpec.DoubleValue FUEL_IDLE_CONSUMPTION;       // units per tick at 0% throttle
    public static final ConfigSpec.DoubleValue FUEL_THROTTLE_CONSUMPTION;   // extra units per tick at 100% throttle
    public static final ConfigSpec.DoubleValue AFTERBURNER_FUEL_MULTIPLIER;
    /**
     * At the defaults one canister adds 3000 units, a quarter of the 12000-unit tank, so four
     * canisters fill an empty tank.
     */
    public static final ConfigSpec.DoubleValue FUEL_PER_ITEM;
    /**
     * At the defaults the warning threshold is 0.15 × 12000 = 1800 units.
     */
    public static final ConfigSpec.DoubleValue LOW_FUEL_WARNING;
    /**
     * At the defaults a new F-22 starts with 0.25 × 12000 = 3000 units, the same amount as one
     * canister.
     */
    public static final ConfigSpec.DoubleValue INITIAL_FUEL;

    // --- Damage ---
    public static final ConfigSpec.DoubleValue MAX_INTEGRITY;
    /**
     * With the defaults, impacts between this 0.9 b/t (18 m/s) and the 2.0 b/t catastrophic speed
     * fall in the band described as damaging but not outright fatal.
     */
    public static final ConfigSpec.DoubleValue COLLISION_SAFE_SPEED;
    public static final ConfigSpec.DoubleValue COLLISION_DAMAGE_MULTIPLIER;
    public static final ConfigSpec.DoubleValue EXPLOSION_DAMAGE_MULTIPLIER;
    public static final ConfigSpec.DoubleValue PROJECTILE_DAMAGE_MULTIPLIER;
    public static final ConfigSpec.DoubleValue ENGINE_DAMAGE_SHARE;
    public static final ConfigSpec.DoubleValue REPAIR_PER_KIT;
    /**
     * With the default 200 integrity, three kits restore 180 points, while the wrench at 8 per use
     * needs 25 uses to cover the full 200.
     */
    public static final ConfigSpec.DoubleValue WRENCH_REPAIR_AMOUNT;
    public static final ConfigSpec.DoubleValue CATASTROPHIC_IMPACT_SPEED;
    public static final ConfigSpec.DoubleValue CATASTROPHIC_EXPLOSION_POWER;
    public static final ConfigSpec.BooleanValue CATASTROPHIC_EXPLOSION_BREAKS_BLOCKS;
    public static final ConfigSpec.BooleanValue CATASTROPHIC_EXPLOSION_FIRE;
    /**
     * This flag and BASE_RAIDS are defined inside the "damage" group, so their keys live under
     * that section.
     */
    public static final ConfigSpec.BooleanValue GENERATE_AIRBASE;
    public static final ConfigSpec.BooleanValue BASE_RAIDS;

    // --- Weapons ---
    public static final ConfigSpec.DoubleValue CANNON_DAMAGE;
    /**
     * At 2 ticks per round the cannon fires 10 rounds per second, so the default 480-round
     * capacity lasts 960 ticks (48 s) of continuous fire.
     */
    public static final ConfigSpec.IntValue CANNON_FIRE_INTERVAL;
    public static final ConfigSpec.IntValue CANNON_CAPACITY;
    /**
     * At the defaults, four boxes of 120 rounds refill an empty 480-round cannon.
     */
    public static final ConfigSpec.IntValue ROUNDS_PER_AMMO_BOX;
    public static final ConfigSpec.DoubleValue CANNON_MUZZLE_VELOCITY;
    /**
     * At the defaults a round covers 7 b/t × 30 ticks = 210 blocks relative to the aircraft before
     * it expires.
     */
    public static final ConfigSpec.IntValue CANNON_ROUND_LIFETIME;
    public static final ConfigSpec.DoubleValue BASIC_MISSILE_DAMAGE;
    public static final ConfigSpec.DoubleValue BASIC_MISSILE_EXPLOSION_RADIUS;
    public static final ConfigSpec.DoubleValue ADVANCED_MISSILE_DAMAGE;
    public static final ConfigSpec.DoubleValue ADVANCED_MISSILE_EXPLOSION_RADIUS;
    public static final ConfigSpec.DoubleValue TORPEDO_DAMAGE;
    public static final ConfigSpec.DoubleValue TORPEDO_EXPLOSION_RADIUS;
    public static final ConfigSpec.BooleanValue MISSILES_BREAK_BLOCKS;
    /**
     * Declared among the weapon fields, but its value is defined under the flight_style group at
     * the end of the static block.
     */
    public static final ConfigSpec.BooleanValue ALLOW_FLIGHT_STYLES;
    /**
     * The default of 30 ticks is 1.5 seconds, and the range allows 0.
     */
    public static final ConfigSpec.IntValue MISSILE_COOLDOWN;
    public static final ConfigSpec.IntValue BASIC_MISSILE_CAPACITY;
    public static final ConfigSpec.IntValue ADVANCED_MISSILE_CAPACITY;

    // --- Ejection seat / parachute ---
    public static final ConfigSpec.DoubleValue PARACHUTE_DESCENT_SPEED;

    // --- Sonic boom ---
    public static final ConfigSpec.DoubleValue SUPERSONIC_SPEED;
    /**
     * The default gap of 0.25 b/t below supersonicSpeed keeps speed jitter around Mach 1 from
     * re-arming and firing repeated booms.
     */
    public static final ConfigSpec.DoubleValue SUBSONIC_REARM_SPEED;
    /**
     * The default of 200 ticks is 10 seconds.
     */
    public static final ConfigSpec.IntValue SONIC_BOOM_COOLDOWN;
    public static final ConfigSpec.IntValue SONIC_BOOM_EFFECT_DURATION;
    public static final ConfigSpec.DoubleValue SONIC_BOOM_SHOCKWAVE_RADIUS;
    public static final ConfigSpec.DoubleValue SONIC_BOOM_KNOCKBACK;

    // --- HUD conversion ---
    public static final ConfigSpec.DoubleValue SPEED_DISPLAY_FACTOR;
    public static final ConfigSpec.IntValue SEA_LEVEL;

    static {
        // Every handle below is created from this one builder, and SPEC is taken from it last.
        ConfigSpec.Builder b = new ConfigSpec.Builder();

        // Each section follows the same pattern: a comment and push open a named group, its values
        // are defined, and a pop closes it.
        b.comment("Flight model. Speeds in blocks/tick (1 b/t = 20 m/s, elytra cruise ~1.7 b/t).").push("flight");
        // defineInRange takes the key, the default, then the minimum and maximum allowed values.
        MAX_SPEED = b.comment("Maximum level-flight speed at full military throttle.")
                .defineInRange("maxSpeed", 2.7, 0.5, 8.0);
        AFTERBURNER_MAX_SPEED = b.comment("Maximum level-flight speed with afterburner engaged.")
                .defineInRange("afterburnerMaxSpeed", 4.0, 0.5, 10.0);
        LANDING_MODE_MAX_SPEED = b.comment("Speed limit applied by the landing mode autothrottle.")
                .defineInRange("landingModeMaxSpeed", 1.35, 0.3, 4.0);
        THRUST_ACCELERATION = b.comment("Engine acceleration at full throttle (b/t per tick).")
                .defineInRange("thrustAcceleration", 0.0135, 0.001, 0.2);
        // Worked check with the defaults: (4.0 / 2.7)² ≈ 2.19, so 2.4 meets the stated condition.
        // Raising afterburnerMaxSpeed to 4.5 would need about (4.5 / 2.7)² ≈ 2.78.
        AFTERBURNER_THRUST_MULTIPLIER = b.comment("Afterburner power: thrust multiplier while lit. Must be >= (afterburnerMaxSpeed/maxSpeed)^2 to actually reach afterburnerMaxSpeed.")
                .defineInRange("afterburnerThrustMultiplier", 2.4, 1.0, 6.0);
        LOW_SPEED_THRUST_BOOST = b.comment("Extra thrust multiplier applied near zero speed so the jet can get moving easily.")
                .defineInRange("lowSpeedThrustBoost", 2.2, 1.0, 5.0);
        DRAG = b.comment("Induced drag factor: how much speed is bled while turning / pulling. Parasitic drag is derived from thrust and maxSpeed.")
                .defineInRange("drag", 0.012, 0.0, 0.2);
        GRAVITY = b.comment("Gravity applied to the airframe (b/t per tick).")
                .defineInRange("gravity", 0.045, 0.0, 0.2);
        STALL_SPEED = b.comment("Below this airspeed the wings stop producing enough lift and control authority drops.")
                .defineInRange("stallSpeed", 0.85, 0.1, 4.0);
        TAKEOFF_SPEED = b.comment("Speed at which the jet can rotate and lift off.")
                .defineInRange("takeoffSpeed", 1.05, 0.1, 4.0);
        PITCH_RATE = b.comment("Maximum pitch rate at optimal speed (degrees per tick).")
                .defineInRange("pitchRate", 4.2, 0.1, 30.0);
        ROLL_RATE = b.comment("Maximum roll rate at optimal speed (degrees per tick).")
                .defineInRange("rollRate", 10.0, 0.1, 45.0);
        YAW_RATE = b.comment("Maximum rudder yaw rate (degrees per tick).")
                .defineInRange("yawRate", 1.6, 0.1, 15.0);
        CONTROL_RESPONSE = b.comment("How fast angular rates follow stick input (0-1). Lower = heavier, more inertia.")
                .defineInRange("controlResponse", 0.18, 0.01, 1.0);
        THROTTLE_RATE = b.comment("Throttle change per tick while holding the throttle keys (0-1 range).")
                .defineInRange("throttleRate", 0.02, 0.001, 0.5);
        BRAKE_STRENGTH = b.comment("Wheel brake / air brake deceleration factor.")
                .defineInRange("brakeStrength", 0.035, 0.0, 0.5);
        GROUND_FRICTION = b.comment("Rolling friction while on the ground with gear down.")
                .defineInRange("groundFriction", 0.004, 0.0, 0.5);
        CHUNK_PRELOAD_SECONDS = b.comment("How many seconds of flight path ahead of a fast piloted aircraft the server starts loading and generating with priority. 0 disables it.")
                .defineInRange("chunkPreloadSeconds", 3.0, 0.0, 10.0);
        // Each pop closes the group opened by the matching push, so the next push starts a sibling
        // section rather than a nested one.
        b.pop();

        b.comment("Fuel system. Fuel units are abstract; 1 unit ~ 1 tick of full military throttle.").push("fuel");
        // Defined without a preceding comment call, unlike most entries in this section.
        FUEL_CAPACITY = b.defineInRange("fuelCapacity", 12000.0, 100.0, 1_000_000.0);
        FUEL_IDLE_CONSUMPTION = b.comment("Fuel burned per tick with engine running at idle.")
                .defineInRange("idleConsumption", 0.12, 0.0, 100.0);
        // Per the two descriptions, full military throttle burns 0.12 + 0.9 = 1.02 units per tick.
        // A full 12000-unit tank then lasts about 11765 ticks, roughly 9.8 minutes.
        FUEL_THROTTLE_CONSUMPTION = b.comment("Additional fuel per tick at 100% throttle.")
                .defineInRange("throttleConsumption", 0.9, 0.0, 100.0);
        AFTERBURNER_FUEL_MULTIPLIER = b.comment("Consumption multiplier while afterburner is lit.")
                .defineInRange("afterburnerMultiplier", 4.5, 1.0, 50.0);
        FUEL_PER_ITEM = b.comment("Fuel added by one Jet Fuel canister.")
                .defineInRange("fuelPerItem", 3000.0, 1.0, 1_000_000.0);
        LOW_FUEL_WARNING = b.comment("Fraction of capacity below which the low fuel warning triggers.")
                .defineInRange("lowFuelWarning", 0.15, 0.0, 1.0);
        INITIAL_FUEL = b.comment("Fraction of fuel a freshly placed F-22 comes with.")
                .defineInRange("initialFuel", 0.25, 0.0, 1.0);
        b.pop();

        b.comment("Airframe damage").push("damage");
        // Defined without its own comment. The 100000 ceiling matches the repair amounts' ceiling.
        MAX_INTEGRITY = b.defineInRange("maxIntegrity", 200.0, 1.0, 100_000.0);
        COLLISION_SAFE_SPEED = b.comment("Impact speed (b/t) below which collisions cause no damage (small bumps with trees).")
                .defineInRange("collisionSafeSpeed", 0.9, 0.0, 10.0);
        COLLISION_DAMAGE_MULTIPLIER = b.comment("Damage per b/t of impact speed above the safe speed (squared curve).")
                .defineInRange("collisionDamageMultiplier", 55.0, 0.0, 10_000.0);
        EXPLOSION_DAMAGE_MULTIPLIER = b.defineInRange("explosionDamageMultiplier", 1.5, 0.0, 100.0);
        PROJECTILE_DAMAGE_MULTIPLIER = b.defineInRange("projectileDamageMultiplier", 0.6, 0.0, 100.0);
        ENGINE_DAMAGE_SHARE = b.comment("Fraction of airframe damage also applied to the engine.")
                .defineInRange("engineDamageShare", 0.5, 0.0, 1.0);
        REPAIR_PER_KIT = b.defineInRange("repairPerKit", 60.0, 0.0, 100_000.0);
        WRENCH_REPAIR_AMOUNT = b.comment("Integrity restored by each use of the repair wrench (the aircraft must be parked).")
                .defineInRange("wrenchRepairAmount", 8.0, 0.0, 100_000.0);
        // The minimum of 0.5 keeps this threshold above zero, while collisionSafeSpeed may be 0.
        CATASTROPHIC_IMPACT_SPEED = b.comment("Impact speed (b/t) at which a crash destroys the airframe outright, whatever its integrity.")
                .defineInRange("catastrophicImpactSpeed", 2.0, 0.5, 20.0);
        // The default of 6.0 is 1.5 times the TNT base of 4 given in the description, before any
        // fuel or munition bonus. A value of 0 disables the explosion.
        CATASTROPHIC_EXPLOSION_POWER = b.comment("Base power of the explosion when the F-22 is destroyed (TNT = 4). Remaining fuel and munitions make it bigger. 0 disables it.")
                .defineInRange("catastrophicExplosionPower", 6.0, 0.0, 16.0);
        // Boolean settings use define with only a key and a default, with no range.
        CATASTROPHIC_EXPLOSION_BREAKS_BLOCKS = b.comment("Whether the wreck explosion destroys blocks.")
                .define("catastrophicExplosionBreaksBlocks", true);
        CATASTROPHIC_EXPLOSION_FIRE = b.comment("Whether the wreck explosion starts fires.")
                .define("catastrophicExplosionFire", true);
        GENERATE_AIRBASE = b.comment("Build one military airbase per world near the first player (runway, hangars, tower).")
                .define("generateAirbase", true);
        BASE_RAIDS = b.comment("Enemy bombers now and then raid the airbase while a player is there (about once per day).")
                .define("baseRaids", true);
        b.pop();

        b.comment("Weapons").push("weapons");
        CANNON_DAMAGE = b.defineInRange("cannonDamage", 7.0, 0.0, 1000.0);
        CANNON_FIRE_INTERVAL = b.comment("Ticks between cannon rounds.")
                .defineInRange("cannonFireInterval", 2, 1, 100);
        // The cannon capacity and the per-box round count are independent ranges, so a box can
        // hold more than the cannon does.
        CANNON_CAPACITY = b.defineInRange("cannonCapacity", 480, 1, 100_000);
        ROUNDS_PER_AMMO_BOX = b.defineInRange("roundsPerAmmoBox", 120, 1, 100_000);
        CANNON_MUZZLE_VELOCITY = b.comment("Round speed relative to the aircraft (b/t).")
                .defineInRange("cannonMuzzleVelocity", 7.0, 1.0, 30.0);
        CANNON_ROUND_LIFETIME = b.comment("Ticks before a cannon round self-destructs (limits range).")
                .defineInRange("cannonRoundLifetime", 30, 1, 400);
        BASIC_MISSILE_DAMAGE = b.defineInRange("basicMissileDamage", 30.0, 0.0, 10_000.0);
        BASIC_MISSILE_EXPLOSION_RADIUS = b.defineInRange("basicMissileExplosionRadius", 3.0, 0.0, 16.0);
        ADVANCED_MISSILE_DAMAGE = b.defineInRange("advancedMissileDamage", 45.0, 0.0, 10_000.0);
        ADVANCED_MISSILE_EXPLOSION_RADIUS = b.defineInRange("advancedMissileExplosionRadius", 4.0, 0.0, 16.0);
        TORPEDO_DAMAGE = b.defineInRange("torpedoDamage", 80.0, 0.0, 10_000.0);
        TORPEDO_EXPLOSION_RADIUS = b.defineInRange("torpedoExplosionRadius", 5.0, 0.0, 16.0);
        MISSILES_BREAK_BLOCKS = b.comment("Whether missile warheads destroy blocks on impact.")
                .define("missileImpactBreaksBlocks", true);
        MISSILE_COOLDOWN = b.comment("Minimum ticks between missile launch requests.")
                .defineInRange("missileCooldown", 30, 0, 1200);
        // The range 0 to 16 allows a bay to be configured empty.
        BASIC_MISSILE_CAPACITY = b.comment("Side bays (short range IR missiles).")
                .defineInRange("basicMissileCapacity", 2, 0, 16);
        ADVANCED_MISSILE_CAPACITY = b.comment("Main ventral bay (radar-guided missiles).")
                .defineInRange("advancedMissileCapacity", 6, 0, 16);
        b.pop();

        b.comment("Ejection seat and parachute").push("ejection");
        PARACHUTE_DESCENT_SPEED = b.comment("Parachute sink rate in blocks per tick (0.2 b/t = 4 m/s).")
                .defineInRange("parachuteDescentSpeed", 0.18, 0.05, 1.0);
        b.pop();

        b.comment("Sonic boom").push("sonic_boom");
        // At the default, 3.2 b/t × the 383 display factor shows 1225.6 km/h on the HUD, matching
        // the hud section's Mach 1 note.
        SUPERSONIC_SPEED = b.comment("Speed (b/t) considered Mach 1. Crossing it upwards triggers the boom.")
                .defineInRange("supersonicSpeed", 3.2, 0.5, 20.0);
        // The range of this value is checked on its own, independent of supersonicSpeed.
        SUBSONIC_REARM_SPEED = b.comment("The boom re-arms only after dropping below this speed.")
                .defineInRange("subsonicRearmSpeed", 2.95, 0.1, 20.0);
        SONIC_BOOM_COOLDOWN = b.comment("Minimum ticks between two booms.")
                .defineInRange("cooldownTicks", 200, 0, 12000);
        SONIC_BOOM_EFFECT_DURATION = b.comment("Duration of the vapour cone / camera shake effect in ticks.")
                .defineInRange("effectDurationTicks", 30, 1, 400);
        // This value and the knockback below are defined without a comment of their own.
        SONIC_BOOM_SHOCKWAVE_RADIUS = b.defineInRange("shockwaveRadius", 10.0, 0.0, 64.0);
        SONIC_BOOM_KNOCKBACK = b.defineInRange("shockwaveKnockback", 0.8, 0.0, 10.0);
        b.pop();

        b.comment("Units shown on the HUD").push("hud");
        // Worked example at the default: the 2.7 b/t military limit shows 2.7 × 383 ≈ 1034 km/h,
        // and the 4.0 b/t afterburner limit shows 1532 km/h.
        SPEED_DISPLAY_FACTOR = b.comment("km/h shown per block/tick. Default maps supersonicSpeed to ~1225 km/h (Mach 1).")
                .defineInRange("speedDisplayFactor", 383.0, 1.0, 10_000.0);
        // The range of −1024 to 1024 allows any integer Y level in that span to be shown as 0 m.
        SEA_LEVEL = b.comment("Y level shown as 0 m altitude.")
                .defineInRange("seaLevel", 63, -1024, 1024);
        b.pop();

        // This is the last group. It holds only the server-side switch, while the style itself is
        // chosen in the client config.
        b.comment("Personal flight styles (arcade / realistic / simulator, War Thunder like). Each pilot picks one in the client config.").push("flight_style");
        ALLOW_FLIGHT_STYLES = b.comment("Let pilots fly with their own flight style and mouse aim. When false everybody flies the classic model with the virtual stick.")
                .define("allowPersonalFlightStyles", true);
        b.pop();

        // Built after the final pop, so the builder is back at its top level when SPEC is
        // produced.
        SPEC = b.build();
    }

    /**
     * The private constructor blocks instantiation, so the class only exposes its static handles.
     */
    private F22Config() {
    }
}
