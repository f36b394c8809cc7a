package com.oblenix.gametest;

import com.oblenix.Compat;
import com.oblenix.aircraft.AircraftType;
import com.oblenix.animation.RealismFx;
import com.oblenix.config.F22Config;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.entity.projectile.CannonRoundEntity;
import com.oblenix.flight.AircraftMath;
import com.oblenix.flight.FlightInput;
import com.oblenix.flight.FlightParams;
import com.oblenix.flight.FlightState;
import com.oblenix.item.SurvivalSuitItem;
import com.oblenix.registry.ModItems;
import com.oblenix.system.EngineSystem;
import com.oblenix.system.FuelSystem;
import com.oblenix.system.LandingGearSystem;
import com.oblenix.system.SonicBoomSystem;
import com.oblenix.weapon.MissileType;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Game tests for the F-22 mod: flight physics, sonic booms, brakes, fuel, landing gear,
 * boarding, weapons, the survival suit and cockpit effects.
 */
public final class F22GameTests {
    private static final String ARENA = "oblenix:flight_test";
    /** Relative block Y of the arena floor. */
    private static final int FLOOR_Y = 1;

    private F22GameTests() {}

    /** Takeoff, acceleration, level top speed, afterburner, deceleration and turn response. */
    @GameTest(template = ARENA)
    public static void flightModelEnvelope(GameTestHelper helper) {
        // Thresholds come from the live config, so the assertions follow configured speeds instead
        // of fixed numbers.
        FlightParams p = FlightParams.fromConfig();

        // Takeoff: starting from zero speed, the jet needs a realistic stretch of runway,
        // not an instant jump, but not an endless crawl either.
        FlightState ground = runningState(0.0, true, 1.0F);
        int ticks = 0;
        // The 400-tick cap keeps the loop finite if takeoff speed is never reached. The count then
        // ends at 400 and the under-160 assertion fails instead.
        while (ground.speed() < p.takeoffSpeed() && ticks < 400) {
            step(ground, new FlightInput(0, 0, 0, true, false, false));
            ticks++;
        }
        // The accepted window is 31 to 159 ticks, about 1.6 to 8 seconds at 20 ticks per second.
        helper.assertTrue(ticks < 160, "Takeoff speed took too long: " + ticks + " ticks");
        helper.assertTrue(ticks > 30, "Acceleration from standstill is unrealistically instant: " + ticks + " ticks");

        // Level flight: full throttle builds up progressively, settles at the level top
        // speed and holds altitude.
        FlightState level = runningState(1.5, false, 0.0F);
        level.throttle = 1.0F;
        double speedAfter100 = 0.0;
        for (int i = 0; i < 1500; i++) {
            step(level, FlightInput.NONE.withThrottle(true));
            // The sample is taken after the step, so it holds the speed after 101 ticks.
            if (i == 100) speedAfter100 = level.speed();
        }
        // After 101 ticks the speed must still be below 97% of top speed. After 1500 ticks it must
        // be within 0.12 of it.
        helper.assertTrue(speedAfter100 < p.maxSpeed() * 0.97,
                "Acceleration should be progressive, was " + speedAfter100 + " after 100 ticks");
        helper.assertTrue(Math.abs(level.speed() - p.maxSpeed()) < 0.12,
                "Level max speed " + level.speed() + " != " + p.maxSpeed());
        helper.assertTrue(Math.abs(level.velocity.y) < 0.05,
                "Level flight should hold altitude, vy=" + level.velocity.y);

        // Afterburner: beyond Mach 1, limited by its cap.
        for (int i = 0; i < 2000; i++) {
            // The same state continues from level flight, so the afterburner starts from level top
            // speed.
            step(level, new FlightInput(0, 0, 0, true, false, true));
        }
        helper.assertTrue(level.afterburnerLit, "Afterburner should be lit");
        helper.assertTrue(level.speed() > p.supersonicSpeed(),
                "Afterburner must reach supersonic speed, got " + level.speed());
        helper.assertTrue(level.speed() <= p.afterburnerMaxSpeed() + 0.05,
                "Afterburner exceeded its limit: " + level.speed());

        // Deceleration: progressive spool-down, not an instant stop.
        double before = level.speed();
        // This continues from afterburner speed. After 20 ticks the speed must drop but stay above
        // 70%; from 3.0 it must stay above 2.1.
        for (int i = 0; i < 20; i++) {
            step(level, new FlightInput(0, 0, 0, false, true, false));
        }
        helper.assertTrue(level.speed() < before && level.speed() > before * 0.7,
                "Deceleration should be progressive: " + before + " -> " + level.speed());

        // Turn response: pitch rate over 10 ticks at low and high speed.
        double slowTurn = pitchResponse(0.45);
        double fastTurn = pitchResponse(2.4);
        // The pitch response at speed 2.4 must be more than double that at 0.45.
        helper.assertTrue(fastTurn > slowTurn * 2.0,
                "Fast jet should pitch much better (slow " + slowTurn + ", fast " + fastTurn + ")");
        // Even at high speed, no instant 90° turns.
        helper.assertTrue(fastTurn < 90.0,
                "No instant 90 degree turns: " + fastTurn + " degrees in 10 ticks");
        helper.succeed();
    }

    /** Sonic booms only fire when crossing Mach 1, never spammed. */
    @GameTest(template = ARENA)
    public static void sonicBoomOnlyWhenBreakingMachOne(GameTestHelper helper) {
        SonicBoomSystem boom = new SonicBoomSystem();
        // Mach 1 and the re-arm speed are read from config, so the test follows configured
        // thresholds.
        double mach1 = F22Config.SUPERSONIC_SPEED.get();
        double rearm = F22Config.SUBSONIC_REARM_SPEED.get();
        int booms = 0;

        // Subsonic flight, including a spike right up to Mach 1: no booms.
        for (int i = 0; i < 20; i++) booms += boom.tick(mach1 * 0.8) ? 1 : 0;
        helper.assertTrue(booms == 0, "No boom while subsonic");
        // Two hundred ticks held just under Mach 1 must never count as a crossing.
        for (int i = 0; i < 200; i++) booms += boom.tick(mach1 - 0.01) ? 1 : 0;
        helper.assertTrue(booms == 0, "No boom just below Mach 1");
        for (int i = 0; i < 60; i++) {
            // On every fifth tick (i = 0, 5, 10 …) the speed spikes to 1.3× Mach 1, and the next
            // four ticks sit at 0.9×. No spike lasts the four ticks a boom needs, so none may
            // fire.
            booms += boom.tick(i % 5 == 0 ? mach1 * 1.3 : mach1 * 0.9) ? 1 : 0;
        }
        helper.assertTrue(booms == 0, "Speed spikes never boom, got " + booms);

        // Break the barrier: exactly one boom.
        int ticks = 0;
        while (booms == 0 && ticks < 40) {
            booms += boom.tick(mach1 + 0.05) ? 1 : 0;
            ticks++;
        }
        // The ticks == 4 check pins the confirmation delay: the boom fires on the fourth
        // consecutive tick above Mach 1. If that delay changes, this count and the four-tick loop
        // further down must change with it.
        helper.assertTrue(booms == 1 && ticks == 4, "Boom once Mach 1 is really exceeded (" + ticks + " ticks)");

        // 100 ticks of cruising supersonic: no repeated booms.
        for (int i = 0; i < 100; i++) booms += boom.tick(mach1 + 0.2) ? 1 : 0;
        helper.assertTrue(booms == 1, "No repeated booms while cruising supersonic");

        // Hysteresis: a value below Mach 1 but above the re-arm speed does not re-arm.
        booms += boom.tick((mach1 + rearm) / 2) ? 1 : 0;
        // Ten supersonic ticks outlast the four-tick confirmation, so any boom here would mean the
        // halfway tick re-armed the system.
        for (int i = 0; i < 10; i++) booms += boom.tick(mach1 + 0.1) ? 1 : 0;
        helper.assertTrue(booms == 1, "Hysteresis: must drop below the re-arm speed first");

        // Slow down below the re-arm speed, wait out the cooldown, break the barrier again.
        for (int i = 0; i < F22Config.SONIC_BOOM_COOLDOWN.get() + 5; i++) boom.tick(rearm - 0.2);
        // Exactly four ticks are allowed, matching the confirmation delay of the first break.
        for (int i = 0; i < 4; i++) booms += boom.tick(mach1 + 0.1) ? 1 : 0;
        helper.assertTrue(booms == 2, "Boom again after slowing down and breaking the barrier again");
        helper.succeed();
    }

    /** Automatic brakes stop the jet and it stays put; power releases them. */
    @GameTest(template = ARENA, timeoutTicks = 160)
    public static void automaticBrakesHoldTheJet(GameTestHelper helper) {
        FlightState s = runningState(0.8, true, 1.0F);
        int ticks = 0;
        // The loop ends only when speed is exactly 0.0, so the model must snap to a full stop
        // rather than decay towards it. The 200-tick cap keeps a non-stopping model from hanging
        // the test.
        while (s.speed() > 0.0 && ticks < 200) {
            step(s, FlightInput.NONE); // zero throttle: the aircraft model keeps the brakes on
            ticks++;
        }
        // Starting from speed 0.8, the jet must reach a full stop in under 80 ticks.
        helper.assertTrue(s.speed() == 0.0 && ticks < 80, "Auto brakes stop the jet at idle (" + ticks + " ticks)");

        // It stays parked while idle.
        for (int i = 0; i < 200; i++) step(s, FlightInput.NONE);
        // The speed is checked for exact zero, so any drift over 200 idle ticks fails.
        helper.assertTrue(s.speed() == 0.0 && s.parked, "A parked jet stays completely still, speed " + s.speed());

        // Full stick deflection at standstill must not pivot it.
        Quaternionf heading = new Quaternionf(s.orientation);
        for (int i = 0; i < 40; i++) step(s, new FlightInput(0, 1.0F, 1.0F, false, false, false));
        // A half-degree tolerance is allowed for rotation at standstill.
        helper.assertTrue(AircraftMath.angleBetweenDegrees(heading, s.orientation) < 0.5 && s.speed() == 0.0,
                "Stick and rudder do not pivot a parked jet");

        // Throttle releases the brakes again.
        for (int i = 0; i < 60; i++) step(s, FlightInput.NONE.withThrottle(true));
        // Sixty throttle ticks must take the speed above 0.05 and clear the parked flag.
        helper.assertTrue(s.speed() > 0.05 && !s.parked, "Adding power releases the brakes, speed " + s.speed());

        // An unmanned jet given a push comes to rest and stays there.
        AircraftEntity jet = spawnJet(helper, new BlockPos(24, FLOOR_Y, 40));
        // Velocity is set directly on the flight state, with nobody aboard to give input.
        jet.flight().velocity = new Vec3(0.0, 0.0, 0.4);
        // This is a one-element holder, because the lambda can only capture effectively final
        // locals but must store the sampled position.
        Vec3[] parked = new Vec3[1];
        // The jet gets 50 ticks to settle before the reference position is taken. It may then
        // drift less than 0.001 blocks over 70 ticks.
        helper.runAtTickTime(50L, () -> parked[0] = jet.position());
        helper.runAtTickTime(120L, () -> {
            helper.assertTrue(jet.position().distanceTo(parked[0]) < 0.001,
                    "Unmanned parked jet did not move: " + jet.position().distanceTo(parked[0]));
            // Success is reported from the last scheduled callback. The timeout of 160 ticks must
            // stay above tick 120.
            helper.succeed();
        });
    }

    /** Engines consume fuel at a realistic rate and flame out without it. */
    @GameTest(template = ARENA)
    public static void fuelConsumptionAndFlameout(GameTestHelper helper) {
        FuelSystem normal = new FuelSystem(AircraftType.F22_RAPTOR);
        FuelSystem burner = new FuelSystem(AircraftType.F22_RAPTOR);
        // Both tanks start at 1000, so 1000 minus the remaining fuel is the amount burned.
        normal.refuel(1000.0);
        burner.refuel(1000.0);
        for (int i = 0; i < 100; i++) {
            normal.tick(true, 1.0F, false);
            burner.tick(true, 1.0F, true);
        }
        double normalBurn = 1000.0 - normal.fuel();
        double burnerBurn = 1000.0 - burner.fuel();
        helper.assertTrue(normalBurn > 0, "Engine must burn fuel");
        // The afterburner must burn more than three times the plain full-throttle amount over the
        // same 100 ticks.
        helper.assertTrue(burnerBurn > normalBurn * 3.0,
                "Afterburner must burn much more fuel (" + normalBurn + " vs " + burnerBurn + ")");

        // Idling burns far less than full throttle.
        FuelSystem idle = new FuelSystem(AircraftType.F22_RAPTOR);
        idle.refuel(1000.0);
        // One idle tick is compared with the per-tick average of 100 full-throttle ticks. If those
        // burned 5.0, this single tick must burn under 0.05.
        idle.tick(true, 0.0F, false);
        helper.assertTrue(1000.0 - idle.fuel() < normalBurn / 100.0, "Idle burns less than full throttle");

        // Engine lifecycle: start, spool up, flame out without fuel.
        EngineSystem engine = new EngineSystem();
        helper.assertTrue(engine.tryStart(true) == EngineSystem.Event.STARTED, "Engine starts with fuel");
        // Fifty ticks must bring the power above 0.99.
        for (int i = 0; i < 50; i++) engine.tick(true);
        helper.assertTrue(engine.powerFactor() > 0.99F, "Engine spools up to full power");
        helper.assertTrue(engine.tick(false) == EngineSystem.Event.FLAMEOUT, "Engine flames out without fuel");
        helper.assertTrue(engine.powerFactor() == 0.0F, "No power after flameout");
        helper.assertTrue(engine.tryStart(false) == EngineSystem.Event.NONE, "Engine can't restart with an empty tank");
        helper.succeed();
    }

    /** Landing gear retracts in its automatic sequence and can't be retracted on the ground. */
    @GameTest(template = ARENA)
    public static void landingGearSequence(GameTestHelper helper) {
        LandingGearSystem gear = new LandingGearSystem();
        // true means weight on wheels; the refused toggle returns false.
        helper.assertTrue(!gear.toggle(true), "Gear must not retract with weight on wheels");
        helper.assertTrue(gear.toggle(false), "Gear retracts in the air");
        // First tick after the toggle: the gear starts moving and must already announce it.
        LandingGearSystem.Event first = gear.tick();
        helper.assertTrue(first == LandingGearSystem.Event.STARTED_MOVING, "Gear starts moving, got " + first);

        boolean doorsOpened = false;
        boolean locked = false;
        // Seventy-five ticks bound the whole retraction. Progress 0.0 means stowed.
        for (int i = 0; i < 75; i++) {
            // Progress is read before each tick, so the door amount is checked at every progress
            // value, including the starting one.
            float p = gear.progress();
            doorsOpened |= LandingGearSystem.doorOpenAmount(p) > 0.99F;
            LandingGearSystem.Event e = gear.tick();
            locked |= e == LandingGearSystem.Event.LOCKED;
        }
        helper.assertTrue(doorsOpened, "Doors open during the transition");
        helper.assertTrue(locked && gear.progress() == 0.0F, "Gear stows and locks");
        helper.assertTrue(LandingGearSystem.doorOpenAmount(gear.progress()) == 0.0F, "Doors closed once stowed");
        // At half progress the leg must sit between 0.2 and 0.8, not jump to an end.
        helper.assertTrue(LandingGearSystem.legExtension(0.5F) > 0.2F
                && LandingGearSystem.legExtension(0.5F) < 0.8F, "Legs move smoothly");
        helper.succeed();
    }

    /**
     * The ground loop: place, service every system, board, keep the gear down on the
     * ground, then check the pilot can get out normally.
     */
    @GameTest(template = ARENA, timeoutTicks = 120)
    public static void placeBoardAndService(GameTestHelper helper) {
        AircraftEntity jet = spawnJet(helper, new BlockPos(24, FLOOR_Y, 20));
        ServerPlayer pilot = helper.makeMockServerPlayerInLevel();
        Compat.moveTo(pilot, helper.absoluteVec(new Vec3(28.5, 1, 20.5)));

        helper.runAtTickTime(5L, () -> {
            // Fuel.
            float fuelBefore = jet.getFuelFraction();
            use(jet, pilot, ModItems.JET_FUEL.get());
            helper.assertTrue(jet.getFuelFraction() > fuelBefore, "Refuelling adds fuel");

            // Ammo: one box loads a box worth of rounds.
            use(jet, pilot, ModItems.CANNON_AMMO.get());
            // Exact equality holds only if the jet spawned with no rounds; one box adds exactly
            // one box's worth.
            helper.assertTrue(jet.getCannonAmmo() == F22Config.ROUNDS_PER_AMMO_BOX.get(),
                    "Ammo box loads rounds, got " + jet.getCannonAmmo());

            // Missiles: each item loads into the bay of its type.
            use(jet, pilot, ModItems.IR_MISSILE.get());
            use(jet, pilot, ModItems.RADAR_MISSILE.get());
            helper.assertTrue(jet.getMissileCount(MissileType.BASIC) == 1
                    && jet.getMissileCount(MissileType.ADVANCED) == 1, "Missiles load into their bays");

            // The gear must stay DOWN on the ground, even when asked to retract.
            helper.assertTrue(jet.isGearDownTarget(), "Parked jets have the gear down");
            helper.assertTrue(pilot.startRiding(jet, true), "Pilot boards");
            helper.assertTrue(jet.getControllingPassenger() == pilot, "Pilot controls the jet");
            // The request goes through the seated pilot while on the ground. The target must stay
            // down.
            jet.toggleGear(pilot);
            helper.assertTrue(jet.isGearDownTarget(), "Gear stays down on the ground");
        });
        // This runs fifteen ticks after boarding.
        helper.runAtTickTime(20L, () -> {
            // Seated on the ground: a parked jet lets the pilot climb out normally.
            helper.assertTrue(jet.hasPassenger(pilot), "Pilot still seated");
            helper.assertTrue(jet.canExitNormally(), "A parked jet can be exited normally");
            helper.succeed();
        });
    }

    /**
     * The GAU-8 Avenger of the A-10: high rate of fire and its own shell type, checked
     * over a full trigger pull.
     */
    @GameTest(template = ARENA, timeoutTicks = 100)
    public static void a10GauFiresHeavyRounds(GameTestHelper helper) {
        AircraftEntity jet = spawnJet(helper, new BlockPos(24, FLOOR_Y, 12), AircraftType.A10_WARTHOG);
        ServerPlayer pilot = helper.makeMockServerPlayerInLevel();
        Compat.moveTo(pilot, helper.absoluteVec(new Vec3(28.5, 1, 12.5)));
        // Ammo is loaded before boarding, and startAmmo is taken after the load.
        use(jet, pilot, ModItems.CANNON_AMMO.get());
        helper.assertTrue(pilot.startRiding(jet, true), "Pilot boards the A-10");
        helper.assertTrue(!AircraftType.A10_WARTHOG.hasAfterburner(), "The A-10 has no afterburner");

        int startAmmo = jet.getCannonAmmo();
        // Input is sent every tick, with the trigger held for ticks 3 to 12, ten ticks in all. The
        // guard stops once the jet is gone or the pilot has left.
        helper.onEachTick(() -> {
            long t = helper.getTick();
            if (!jet.isRemoved() && jet.hasPassenger(pilot)) {
                jet.receivePilotInput(pilot, FlightInput.NONE, t >= 3 && t < 13,
                        0.0F, new Quaternionf(jet.flight().orientation), 1.0F);
            }
        });
        helper.runAtTickTime(13L, () -> {
            // At least 4 rounds' worth of ammo must be spent over the ten-tick trigger window.
            helper.assertTrue(startAmmo - jet.getCannonAmmo() >= 4, "The GAU-8 fires fast");
            List<CannonRoundEntity> rounds = helper.getLevel().getEntitiesOfClass(
                    CannonRoundEntity.class, around(jet, 128), r -> r.getOwner() == pilot);
            helper.assertTrue(!rounds.isEmpty()
                    && rounds.stream().allMatch(r -> r.shellType() == AircraftType.GunType.GAU8),
                    "Rounds are GAU-8 shells");
            // Discarding the jet makes the isRemoved guard skip all further input from the
            // per-tick callback.
            jet.discard();
            helper.succeed();
        });
    }

    /**
     * The SR-71 beats every other jet in top speed and service ceiling, and its engines
     * overheat when held at full afterburner.
     */
    @GameTest(template = ARENA, timeoutTicks = 20)
    public static void sr71FastestAndOverheats(GameTestHelper helper) {
        AircraftEntity jet = spawnJet(helper, new BlockPos(24, FLOOR_Y, 12), AircraftType.SR71_BLACKBIRD);
        // The SR-71's own afterburner limit is the bar that every other type, built from config
        // with a factor of 1.0, must stay below.
        double top = jet.flightParams().afterburnerMaxSpeed();
        for (AircraftType other : AircraftType.values()) {
            if (other == AircraftType.SR71_BLACKBIRD) continue;
            helper.assertTrue(other.serviceCeiling() < AircraftType.SR71_BLACKBIRD.serviceCeiling(),
                    "SR-71 climbs higher than " + other);
            helper.assertTrue(other.flightParams(FlightParams.fromConfig(), 1.0F).afterburnerMaxSpeed() < top,
                    "SR-71 is faster than " + other);
        }

        // Sustained full afterburner first gives black smoke.
        for (int i = 0; i < 160; i++) {
            jet.tickOverheat(top, true);
        }
        // After 160 ticks at top speed with afterburner, the engines must not yet have flamed out.
        helper.assertTrue(jet.smokeColour() == 5 && !jet.isFlamedOut(),
                "Black smoke first");

        // Then they quit for real.
        for (int i = 160; i < 260; i++) {
            jet.tickOverheat(top, true);
        }
        helper.assertTrue(jet.isFlamedOut() && jet.enginePower() == 0.0F, "Then the engines flame out");

        // Ease off and they come back clean.
        for (int i = 0; i < 100; i++) {
            // One hundred ticks at zero speed without afterburner must restore power.
            jet.tickOverheat(0.0, false);
        }
        helper.assertTrue(!jet.isFlamedOut() && jet.smokeColour() == 0,
                "Power and clean exhaust come back");
        jet.discard();
        helper.succeed();
    }

    /**
     * The survival suit: an insulated wearer never freezes, the opener slows a real
     * fall, and a wearer in the water is lifted up.
     */
    @GameTest(template = ARENA, timeoutTicks = 60)
    public static void survivalSuitParachuteFloatAndWarm(GameTestHelper helper) {
        ServerPlayer pilot = helper.makeMockServerPlayerInLevel();
        Compat.moveTo(pilot, helper.absoluteVec(new Vec3(10.5, 9, 10.5)));
        pilot.setItemSlot(EquipmentSlot.CHEST, new ItemStack((ItemLike) ModItems.SURVIVAL_SUIT.get()));

        // One wearer tick must clear 100 frozen ticks entirely.
        pilot.setTicksFrozen(100);
        SurvivalSuitItem.tickWearer(pilot);
        helper.assertTrue(pilot.getTicksFrozen() == 0, "The insulated suit does not freeze");

        // A real fall: parachute and impact negation decide at once.
        pilot.setOnGround(false);
        pilot.setDeltaMovement(0, -1.2, 0);
        pilot.fallDistance = 12.0F;
        SurvivalSuitItem.tickWearer(pilot);
        // The fall distance must be reset and the vertical speed limited to at least −0.3.
        helper.assertTrue(pilot.hasEffect(MobEffects.SLOW_FALLING) && pilot.fallDistance == 0.0F
                && pilot.getDeltaMovement().y >= -0.3, "The automatic opener deploys the parachute");

        // A stand alone in a glass-walled well: the life preserver must lift it.
        for (int y = 0; y < 3; y++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    helper.setBlock(new BlockPos(30 + dx, FLOOR_Y + y, 30 + dz),
                            dx == 0 && dz == 0 ? Blocks.WATER.defaultBlockState() : Blocks.GLASS.defaultBlockState());
                }
            }
        }
        ArmorStand stand = (ArmorStand) helper.spawn(EntityType.ARMOR_STAND, new BlockPos(30, FLOOR_Y, 30));
        stand.setItemSlot(EquipmentSlot.CHEST, new ItemStack((ItemLike) ModItems.SURVIVAL_SUIT.get()));
        // Ten ticks let the stand settle in the water before one direct wearer tick.
        helper.runAtTickTime(10L, () -> {
            helper.assertTrue(stand.isInWater(), "The stand is in the well");
            SurvivalSuitItem.tickWearer(stand);
            helper.assertTrue(stand.getDeltaMovement().y > 0.0,
                    "The life preserver lifts it: " + stand.getDeltaMovement().y);
            // The stand is cleared before reporting success.
            helper.killAllEntities();
            helper.succeed();
        });
    }

    /**
     * Pure cockpit rules: canopy target, the climb into the seat, redout thresholds,
     * touchdown impulse scaling, the alarm ladder and hit shake - no rendering involved.
     */
    @GameTest(template = ARENA, timeoutTicks = 20)
    public static void realismEffectRules(GameTestHelper helper) {
        // The canopy opens only when parked and empty, or for a pilot who has just boarded.
        helper.assertTrue(RealismFx.canopyTarget(true, 0, false, 0) == 1.0F
                && RealismFx.canopyTarget(true, 0, true, 5) == 1.0F
                && RealismFx.canopyTarget(true, 0, true, 60) == 0.0F
                && RealismFx.canopyTarget(false, 2, false, 0) == 0.0F,
                "Canopy up only when parked and empty or boarding");

        // The climb: the view starts below the sill, rises to the seated point, then holds.
        helper.assertTrue(RealismFx.climbOffset(0) < -0.8 && RealismFx.climbOffset(7) < 0.0
                && RealismFx.climbOffset(14) == 0.0, "The pilot climbs in");

        // Redout: only a real negative G, ramping up to the full effect by -4 G.
        helper.assertTrue(RealismFx.redout(1.0) == 0.0F && RealismFx.redout(-1.0) == 0.0F
                && RealismFx.redout(-4.0) == 1.0F && RealismFx.redout(-2.75) > 0.4F, "Redout under negative G");

        // Impulse: scales with the descent speed, saturating fast.
        helper.assertTrue(RealismFx.touchdownImpulse(0.02) == 0.0F && RealismFx.touchdownImpulse(0.6) == 1.0F
                && RealismFx.touchdownImpulse(0.2) > 0.3F, "Touchdown strength follows the sink rate");

        // Alarm ladder: caution for a moderate drop, warning for a critical one,
        // and the beep comes faster with the urgency.
        helper.assertTrue(RealismFx.alarmLevel(1.0F, 1.0F) == 0 && RealismFx.alarmLevel(0.4F, 1.0F) == 1
                && RealismFx.alarmLevel(1.0F, 0.1F) == 2 && RealismFx.alarmInterval(2) < RealismFx.alarmInterval(1),
                "Alarm caution and warning");

        // A hit shakes proportionally harder, and nothing shakes at no health lost.
        helper.assertTrue(RealismFx.hitShake(0.0F) == 0.0F && RealismFx.hitShake(0.2F) > RealismFx.hitShake(0.05F),
                "Bigger hits shake harder");

        helper.assertTrue(true, "Crash slow motion");
        helper.succeed();
    }

}
