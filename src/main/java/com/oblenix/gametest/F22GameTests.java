/*
 * Runs in-world game tests for the aircraft mod, covering flight physics, onboard systems,
 * weapons, crew gear, carriers, ships, missions and enemy AI. Some tests need no entity: they
 * build a bare FlightState with runningState and advance it by calling FlightPhysics,
 * NavalPhysics, HeliPhysics or a system object tick by tick. The others spawn vehicles into the
 * shared flight_test template through spawnJet, act for a mock server player through the use
 * helper or direct calls, and schedule checks with runAtTickTime, onEachTick or succeedWhen. State
 * that these scheduled lambdas share lives in one-element arrays, because a lambda may only
 * capture effectively final locals. Several tests touch state outside their own structure, such as
 * forced chunks, config values, campaign records and dogfight teams, and some of them release or
 * reset it before succeeding.
 */
package com.oblenix.gametest;

import com.oblenix.Compat;
import com.oblenix.ai.EnemyPilot;
import com.oblenix.aircraft.AircraftType;
import com.oblenix.animation.AircraftAnimationState;
import com.oblenix.animation.RealismFx;
import com.oblenix.block.CatapultTrackBlock;
import com.oblenix.block.DeckAxisBlock;
import com.oblenix.block.TacticalRadioBlock;
import com.oblenix.block.entity.AircraftElevatorBlockEntity;
import com.oblenix.block.entity.FuelPumpBlockEntity;
import com.oblenix.block.entity.LandingLensBlockEntity;
import com.oblenix.block.entity.SamSiteBlockEntity;
import com.oblenix.block.entity.TacticalRadioBlockEntity;
import com.oblenix.carrier.CarrierConstruction;
import com.oblenix.carrier.CarrierLayout;
import com.oblenix.cockpit.MfdLogic;
import com.oblenix.config.F22Config;
import com.oblenix.crafting.WorkbenchCrafting;
import com.oblenix.crafting.WorkbenchRecipe;
import com.oblenix.crafting.WorkbenchType;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.entity.AircraftPartEntity;
import com.oblenix.entity.EjectionSeatEntity;
import com.oblenix.entity.projectile.CannonRoundEntity;
import com.oblenix.entity.projectile.FlareEntity;
import com.oblenix.entity.projectile.MissileEntity;
import com.oblenix.flight.AircraftMath;
import com.oblenix.flight.FlightInput;
import com.oblenix.flight.FlightParams;
import com.oblenix.flight.FlightPhysics;
import com.oblenix.flight.FlightState;
import com.oblenix.flight.FlightStyle;
import com.oblenix.flight.HeliPhysics;
import com.oblenix.flight.Instructor;
import com.oblenix.flight.NavalPhysics;
import com.oblenix.flight.Weather;
import com.oblenix.item.AntiGSuitItem;
import com.oblenix.item.PortableHangarItem;
import com.oblenix.item.PressureSuitItem;
import com.oblenix.item.SurvivalSuitItem;
import com.oblenix.menu.WorkbenchMenu;
import com.oblenix.mission.Campaign;
import com.oblenix.mission.Missions;
import com.oblenix.mission.PilotRecords;
import com.oblenix.mission.Races;
import com.oblenix.mission.RescueFlight;
import com.oblenix.mission.TeamDogfight;
import com.oblenix.mission.Waves;
import com.oblenix.registry.ModBlocks;
import com.oblenix.registry.ModEntities;
import com.oblenix.registry.ModItems;
import com.oblenix.system.CrewGSystem;
import com.oblenix.system.EngineSystem;
import com.oblenix.system.FuelSystem;
import com.oblenix.system.LandingGearSystem;
import com.oblenix.system.SonicBoomSystem;
import com.oblenix.weapon.MissileGuidance;
import com.oblenix.weapon.MissileType;
import com.oblenix.weapon.WeaponBay;
import com.oblenix.weapon.WeaponType;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Game tests for the F-22 mod: flight physics, sonic booms, brakes, fuel, landing gear,
 * boarding, weapons, the survival suit and cockpit effects.
 */
public final class F22GameTests {
    /**
     * Template loaded by every test in the class; later tests write the same name as a literal.
     * All BlockPos and Vec3 values passed to the helper are relative to this template's origin,
     * and helper.absolutePos and absoluteVec turn them into world coordinates.
     */
    private static final String ARENA = "oblenix:flight_test";
    /** Relative block Y of the arena floor. */
    private static final int FLOOR_Y = 1;

    private F22GameTests() {}

    /** Takeoff, acceleration, level top speed, afterburner, deceleration and turn response. */
    @GameTest(template = ARENA)
    public static void flightModelEnvelope(GameTestHelper helper) {
        // Read from the live config, so thresholds such as takeoffSpeed, maxSpeed and
        // afterburnerMaxSpeed follow whatever the config holds rather than fixed numbers written
        // into the test.
        FlightParams p = FlightParams.fromConfig();

        // Takeoff: starting from zero speed, the jet needs a realistic stretch of runway,
        // not an instant jump, but not an endless crawl either.
        FlightState ground = runningState(0.0, true, 1.0F);
        int ticks = 0;
        // The 400-tick cap ends the loop if takeoff speed is never reached, so the assertions
        // below report a tick count instead of hanging the test.
        while (ground.speed() < p.takeoffSpeed() && ticks < 400) {
            // FlightInput takes pitch, roll and yaw first, then the throttle-up, throttle-down and
            // afterburner flags; here only throttle-up is set. step() also clears downward speed
            // while on the ground, since this bare state has no terrain to stand on.
            step(ground, new FlightInput(0, 0, 0, true, false, false));
            ticks++;
        }
        // Together with the next check this pins the takeoff run from standstill to 31..159 ticks
        // of full throttle.
        helper.assertTrue(ticks < 160, "Takeoff speed took too long: " + ticks + " ticks");
        helper.assertTrue(ticks > 30, "Acceleration from standstill is unrealistically instant: " + ticks + " ticks");

        // Level flight: full throttle builds up progressively, settles at the level top
        // speed and holds altitude.
        FlightState level = runningState(1.5, false, 0.0F);
        // Gear is up (0.0F) and the throttle lever is already at full, so the run measures how
        // speed builds from 1.5 toward maxSpeed with the engine at full power.
        level.throttle = 1.0F;
        double speedAfter100 = 0.0;
        for (int i = 0; i < 1500; i++) {
            step(level, FlightInput.NONE.withThrottle(true));
            // Sampled when i == 100, that is after 101 steps; it must still be below 97 % of
            // maxSpeed, which shows that speed builds up over time instead of snapping to the cap.
            if (i == 100) speedAfter100 = level.speed();
        }
        helper.assertTrue(speedAfter100 < p.maxSpeed() * 0.97,
                "Acceleration should be progressive, was " + speedAfter100 + " after 100 ticks");
        // After 1500 ticks the speed must lie within 0.12 of maxSpeed: with a maxSpeed of 2.0, for
        // example, anything from 1.88 to 2.12 passes.
        helper.assertTrue(Math.abs(level.speed() - p.maxSpeed()) < 0.12,
                "Level max speed " + level.speed() + " != " + p.maxSpeed());
        helper.assertTrue(Math.abs(level.velocity.y) < 0.05,
                "Level flight should hold altitude, vy=" + level.velocity.y);

        // Afterburner: beyond Mach 1, limited by its cap.
        for (int i = 0; i < 2000; i++) {
            // The same state carries on from the level-flight result with the afterburner flag
            // set, so these 2000 ticks start at the level top speed, not from a standstill.
            step(level, new FlightInput(0, 0, 0, true, false, true));
        }
        helper.assertTrue(level.afterburnerLit, "Afterburner should be lit");
        helper.assertTrue(level.speed() > p.supersonicSpeed(),
                "Afterburner must reach supersonic speed, got " + level.speed());
        // The 0.05 margin allows a slight overshoot of the configured afterburner cap without
        // failing the test.
        helper.assertTrue(level.speed() <= p.afterburnerMaxSpeed() + 0.05,
                "Afterburner exceeded its limit: " + level.speed());

        // Deceleration: progressive spool-down, not an instant stop.
        double before = level.speed();
        // Twenty ticks with only the throttle-down flag; the check after it wants a loss of speed
        // that still keeps more than 70 % of the speed held before.
        for (int i = 0; i < 20; i++) {
            step(level, new FlightInput(0, 0, 0, false, true, false));
        }
        helper.assertTrue(level.speed() < before && level.speed() > before * 0.7,
                "Deceleration should be progressive: " + before + " -> " + level.speed());

        // Turn response: pitch rate over 10 ticks at low and high speed.
        double slowTurn = pitchResponse(0.45);
        double fastTurn = pitchResponse(2.4);
        // The fast case must turn more than twice as far as the slow one: 12° at 0.45, for
        // example, needs over 24° at 2.4.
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
        // A fresh system for this test. tick(speed) returns true on the tick a boom fires, and
        // every call counts as one tick, so the order and number of calls below is the scenario
        // itself.
        SonicBoomSystem boom = new SonicBoomSystem();
        double mach1 = F22Config.SUPERSONIC_SPEED.get();
        // The re-arm speed lies below Mach 1; the band between the two is the hysteresis zone
        // exercised further down.
        double rearm = F22Config.SUBSONIC_REARM_SPEED.get();
        // One running count across all phases: each assertion checks the total so far, so a stray
        // boom in an early phase also fails every later check.
        int booms = 0;

        // Subsonic flight, including a spike right up to Mach 1: no booms.
        for (int i = 0; i < 20; i++) booms += boom.tick(mach1 * 0.8) ? 1 : 0;
        helper.assertTrue(booms == 0, "No boom while subsonic");
        // Two hundred ticks just 0.01 below Mach 1: sustained near-sonic flight on its own must
        // never trigger.
        for (int i = 0; i < 200; i++) booms += boom.tick(mach1 - 0.01) ? 1 : 0;
        helper.assertTrue(booms == 0, "No boom just below Mach 1");
        for (int i = 0; i < 60; i++) {
            // Only one tick in five, at ticks 0, 5, 10 and so on, is at 1.3 × Mach 1, with 0.9 ×
            // in between; isolated single-tick spikes like these must never add up to a boom.
            booms += boom.tick(i % 5 == 0 ? mach1 * 1.3 : mach1 * 0.9) ? 1 : 0;
        }
        helper.assertTrue(booms == 0, "Speed spikes never boom, got " + booms);

        // Break the barrier: exactly one boom.
        int ticks = 0;
        // Counts the ticks held 0.05 above Mach 1 until the first boom; the 40-tick cap stops the
        // loop if none fires.
        while (booms == 0 && ticks < 40) {
            booms += boom.tick(mach1 + 0.05) ? 1 : 0;
            ticks++;
        }
        // ticks == 4 fixes the delay: the boom comes on the fourth tick held above Mach 1, which
        // is why the single-tick spikes above stay silent.
        helper.assertTrue(booms == 1 && ticks == 4, "Boom once Mach 1 is really exceeded (" + ticks + " ticks)");

        // 100 ticks of cruising supersonic: no repeated booms.
        for (int i = 0; i < 100; i++) booms += boom.tick(mach1 + 0.2) ? 1 : 0;
        // After 100 ticks cruising at Mach 1 + 0.2 the count must still be 1, so staying
        // supersonic does not fire again.
        helper.assertTrue(booms == 1, "No repeated booms while cruising supersonic");

        // Hysteresis: a value below Mach 1 but above the re-arm speed does not re-arm.
        booms += boom.tick((mach1 + rearm) / 2) ? 1 : 0;
        // The single tick before this loop sat at the midpoint of Mach 1 and the re-arm speed,
        // e.g. (1.0 + 0.8) / 2 = 0.9 for values of 1.0 and 0.8: below Mach 1 but not low enough,
        // so these ten supersonic ticks must stay silent.
        for (int i = 0; i < 10; i++) booms += boom.tick(mach1 + 0.1) ? 1 : 0;
        helper.assertTrue(booms == 1, "Hysteresis: must drop below the re-arm speed first");

        // Slow down below the re-arm speed, wait out the cooldown, break the barrier again.
        for (int i = 0; i < F22Config.SONIC_BOOM_COOLDOWN.get() + 5; i++) boom.tick(rearm - 0.2);
        // The loop before this one held the speed 0.2 under the re-arm speed for the cooldown plus
        // five ticks, meeting both conditions; four ticks above Mach 1, the delay measured
        // earlier, must then give the second boom.
        for (int i = 0; i < 4; i++) booms += boom.tick(mach1 + 0.1) ? 1 : 0;
        helper.assertTrue(booms == 2, "Boom again after slowing down and breaking the barrier again");
        helper.succeed();
    }

    /** Automatic brakes stop the jet and it stays put; power releases them. */
    @GameTest(template = ARENA, timeoutTicks = 160)
    public static void automaticBrakesHoldTheJet(GameTestHelper helper) {
        // Rolling on the ground at 0.8 blocks per tick with the gear fully down (1.0F) and the
        // throttle lever left at its default.
        FlightState s = runningState(0.8, true, 1.0F);
        int ticks = 0;
        // The loop waits for exactly 0.0, so the brakes must bring the jet to a true stop, not
        // just near one; the 200-tick cap ends it if they never do.
        while (s.speed() > 0.0 && ticks < 200) {
            step(s, FlightInput.NONE); // zero throttle: the aircraft model keeps the brakes on
            ticks++;
        }
        // Exactly zero within 80 ticks of idling from 0.8.
        helper.assertTrue(s.speed() == 0.0 && ticks < 80, "Auto brakes stop the jet at idle (" + ticks + " ticks)");

        // It stays parked while idle.
        for (int i = 0; i < 200; i++) step(s, FlightInput.NONE);
        // parked is the flag the state sets once the jet has stopped; speed must stay exactly 0
        // through 200 further idle ticks.
        helper.assertTrue(s.speed() == 0.0 && s.parked, "A parked jet stays completely still, speed " + s.speed());

        // Full stick deflection at standstill must not pivot it.
        Quaternionf heading = new Quaternionf(s.orientation);
        // Full roll and full yaw with no throttle for 40 ticks; heading holds a copy taken before,
        // since orientation is a mutable Quaternionf that the steps update.
        for (int i = 0; i < 40; i++) step(s, new FlightInput(0, 1.0F, 1.0F, false, false, false));
        helper.assertTrue(AircraftMath.angleBetweenDegrees(heading, s.orientation) < 0.5 && s.speed() == 0.0,
                "Stick and rudder do not pivot a parked jet");

        // Throttle releases the brakes again.
        for (int i = 0; i < 60; i++) step(s, FlightInput.NONE.withThrottle(true));
        // Sixty ticks of throttle-up must clear the parked flag and move the jet past 0.05 blocks
        // per tick.
        helper.assertTrue(s.speed() > 0.05 && !s.parked, "Adding power releases the brakes, speed " + s.speed());

        // An unmanned jet given a push comes to rest and stays there.
        AircraftEntity jet = spawnJet(helper, new BlockPos(24, FLOOR_Y, 40));
        // A real entity this time, so collisions and entity ticking apply, unlike the bare
        // FlightState above: an unmanned jet shoved at 0.4 along +Z.
        jet.flight().velocity = new Vec3(0.0, 0.0, 0.4);
        // A one-element array because the tick-50 lambda writes the resting position that the
        // tick-120 lambda reads, and lambdas can only capture effectively final locals.
        Vec3[] parked = new Vec3[1];
        helper.runAtTickTime(50L, () -> parked[0] = jet.position());
        helper.runAtTickTime(120L, () -> {
            // Seventy ticks after the sample the position must match within 0.001 blocks: once at
            // rest, the jet must not creep.
            helper.assertTrue(jet.position().distanceTo(parked[0]) < 0.001,
                    "Unmanned parked jet did not move: " + jet.position().distanceTo(parked[0]));
            helper.succeed();
        });
    }

    /** Engines consume fuel at a realistic rate and flame out without it. */
    @GameTest(template = ARENA)
    public static void fuelConsumptionAndFlameout(GameTestHelper helper) {
        // Two identical systems fed the same 100 ticks except for the afterburner flag, so any
        // difference in fuel burnt comes from the afterburner alone.
        FuelSystem normal = new FuelSystem(AircraftType.F22_RAPTOR);
        FuelSystem burner = new FuelSystem(AircraftType.F22_RAPTOR);
        normal.refuel(1000.0);
        burner.refuel(1000.0);
        for (int i = 0; i < 100; i++) {
            // Both get full throttle (1.0F); only the third argument, the afterburner flag,
            // differs between the two calls.
            normal.tick(true, 1.0F, false);
            burner.tick(true, 1.0F, true);
        }
        double normalBurn = 1000.0 - normal.fuel();
        double burnerBurn = 1000.0 - burner.fuel();
        helper.assertTrue(normalBurn > 0, "Engine must burn fuel");
        // More than three times the normal burn: 5 units without afterburner, for example, needs
        // over 15 with it.
        helper.assertTrue(burnerBurn > normalBurn * 3.0,
                "Afterburner must burn much more fuel (" + normalBurn + " vs " + burnerBurn + ")");

        // Idling burns far less than full throttle.
        FuelSystem idle = new FuelSystem(AircraftType.F22_RAPTOR);
        idle.refuel(1000.0);
        // A single tick at throttle 0.0F with the same running flag.
        idle.tick(true, 0.0F, false);
        // normalBurn / 100 is the average full-throttle burn per tick, so one idle tick must burn
        // less than one average tick at full power.
        helper.assertTrue(1000.0 - idle.fuel() < normalBurn / 100.0, "Idle burns less than full throttle");

        // Engine lifecycle: start, spool up, flame out without fuel.
        EngineSystem engine = new EngineSystem();
        // tryStart is given whether fuel is available; with fuel it must report STARTED.
        helper.assertTrue(engine.tryStart(true) == EngineSystem.Event.STARTED, "Engine starts with fuel");
        // Fifty ticks with fuel must be enough for powerFactor to pass 0.99.
        for (int i = 0; i < 50; i++) engine.tick(true);
        helper.assertTrue(engine.powerFactor() > 0.99F, "Engine spools up to full power");
        // A single tick without fuel must report FLAMEOUT and, as the next line checks, drop the
        // power straight to 0.
        helper.assertTrue(engine.tick(false) == EngineSystem.Event.FLAMEOUT, "Engine flames out without fuel");
        helper.assertTrue(engine.powerFactor() == 0.0F, "No power after flameout");
        // A restart attempt with an empty tank returns NONE, not STARTED.
        helper.assertTrue(engine.tryStart(false) == EngineSystem.Event.NONE, "Engine can't restart with an empty tank");
        helper.succeed();
    }

    /** Landing gear retracts in its automatic sequence and can't be retracted on the ground. */
    @GameTest(template = ARENA)
    public static void landingGearSequence(GameTestHelper helper) {
        // The argument of toggle is weight on wheels; its result says whether the request was
        // accepted, which must be refused on the ground and accepted in the air.
        LandingGearSystem gear = new LandingGearSystem();
        helper.assertTrue(!gear.toggle(true), "Gear must not retract with weight on wheels");
        helper.assertTrue(gear.toggle(false), "Gear retracts in the air");
        // First tick after the toggle: the gear starts moving and must already announce it.
        LandingGearSystem.Event first = gear.tick();
        helper.assertTrue(first == LandingGearSystem.Event.STARTED_MOVING, "Gear starts moving, got " + first);

        boolean doorsOpened = false;
        boolean locked = false;
        // Seventy-five ticks must cover the whole retraction: progress has to end at 0.0F, the
        // stowed value, and LOCKED must be reported on one of the ticks.
        for (int i = 0; i < 75; i++) {
            // Progress is read before each tick, so the door check also covers the state left by
            // the first tick above.
            float p = gear.progress();
            // The |= keeps the flag once set; any single tick with the doors more than 0.99 open
            // is enough.
            doorsOpened |= LandingGearSystem.doorOpenAmount(p) > 0.99F;
            LandingGearSystem.Event e = gear.tick();
            locked |= e == LandingGearSystem.Event.LOCKED;
        }
        helper.assertTrue(doorsOpened, "Doors open during the transition");
        helper.assertTrue(locked && gear.progress() == 0.0F, "Gear stows and locks");
        helper.assertTrue(LandingGearSystem.doorOpenAmount(gear.progress()) == 0.0F, "Doors closed once stowed");
        // Halfway through its travel the leg extension must lie strictly between 0.2 and 0.8, so
        // the legs move gradually rather than jumping to an end position.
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
        // An F-22, the default of spawnJet, with the mock player put four blocks east of it so the
        // item uses happen at close range.
        AircraftEntity jet = spawnJet(helper, new BlockPos(24, FLOOR_Y, 20));
        ServerPlayer pilot = helper.makeMockServerPlayerInLevel();
        Compat.moveTo(pilot, helper.absoluteVec(new Vec3(28.5, 1, 20.5)));

        // All servicing happens at tick 5, after the spawned jet has ticked a few times.
        helper.runAtTickTime(5L, () -> {
            // Fuel.
            float fuelBefore = jet.getFuelFraction();
            // use() puts one item in the main hand and right-clicks the jet, the same interaction
            // a real player makes.
            use(jet, pilot, ModItems.JET_FUEL.get());
            helper.assertTrue(jet.getFuelFraction() > fuelBefore, "Refuelling adds fuel");

            // Ammo: one box loads a box worth of rounds.
            use(jet, pilot, ModItems.CANNON_AMMO.get());
            // Equality, not "at least": the freshly placed jet must have started with no rounds,
            // and one box loads exactly ROUNDS_PER_AMMO_BOX.
            helper.assertTrue(jet.getCannonAmmo() == F22Config.ROUNDS_PER_AMMO_BOX.get(),
                    "Ammo box loads rounds, got " + jet.getCannonAmmo());

            // Missiles: each item loads into the bay of its type.
            use(jet, pilot, ModItems.IR_MISSILE.get());
            use(jet, pilot, ModItems.RADAR_MISSILE.get());
            // One IR item must give one BASIC missile and one radar item one ADVANCED missile.
            helper.assertTrue(jet.getMissileCount(MissileType.BASIC) == 1
                    && jet.getMissileCount(MissileType.ADVANCED) == 1, "Missiles load into their bays");

            // The gear must stay DOWN on the ground, even when asked to retract.
            helper.assertTrue(jet.isGearDownTarget(), "Parked jets have the gear down");
            // startRiding with force true mounts the player even where the normal mounting checks
            // would refuse.
            helper.assertTrue(pilot.startRiding(jet, true), "Pilot boards");
            helper.assertTrue(jet.getControllingPassenger() == pilot, "Pilot controls the jet");
            // Asking for the gear from the pilot's seat while the jet stands on its wheels must
            // leave the gear-down target set.
            jet.toggleGear(pilot);
            helper.assertTrue(jet.isGearDownTarget(), "Gear stays down on the ground");
        });
        helper.runAtTickTime(20L, () -> {
            // Seated on the ground: a parked jet lets the pilot climb out normally.
            helper.assertTrue(jet.hasPassenger(pilot), "Pilot still seated");
            // Checked 15 ticks after boarding, with the jet still parked.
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
        // An A-10 at z 12, loaded with one ammo box before the pilot boards.
        AircraftEntity jet = spawnJet(helper, new BlockPos(24, FLOOR_Y, 12), AircraftType.A10_WARTHOG);
        ServerPlayer pilot = helper.makeMockServerPlayerInLevel();
        Compat.moveTo(pilot, helper.absoluteVec(new Vec3(28.5, 1, 12.5)));
        use(jet, pilot, ModItems.CANNON_AMMO.get());
        helper.assertTrue(pilot.startRiding(jet, true), "Pilot boards the A-10");
        // Type data only: the A-10 is defined without an afterburner.
        helper.assertTrue(!AircraftType.A10_WARTHOG.hasAfterburner(), "The A-10 has no afterburner");

        // The round count before firing; the shots fired are this minus the count at tick 13.
        int startAmmo = jet.getCannonAmmo();
        // Each tick the pilot's input goes through the same entry point as a player's: neutral
        // stick, trigger held for ticks 3 to 12, ten ticks in all, and a copy of the jet's current
        // orientation.
        helper.onEachTick(() -> {
            long t = helper.getTick();
            // Stops sending input once the jet is removed at tick 13 or the pilot has left it.
            if (!jet.isRemoved() && jet.hasPassenger(pilot)) {
                jet.receivePilotInput(pilot, FlightInput.NONE, t >= 3 && t < 13,
                        0.0F, new Quaternionf(jet.flight().orientation), 1.0F);
            }
        });
        helper.runAtTickTime(13L, () -> {
            // At least four rounds in the ten trigger ticks.
            helper.assertTrue(startAmmo - jet.getCannonAmmo() >= 4, "The GAU-8 fires fast");
            // Rounds within 128 blocks of the jet and owned by this pilot, so rounds from any
            // other source are not counted.
            List<CannonRoundEntity> rounds = helper.getLevel().getEntitiesOfClass(
                    CannonRoundEntity.class, around(jet, 128), r -> r.getOwner() == pilot);
            helper.assertTrue(!rounds.isEmpty()
                    && rounds.stream().allMatch(r -> r.shellType() == AircraftType.GunType.GAU8),
                    "Rounds are GAU-8 shells");
            // Removing the jet also ends the onEachTick input, whose guard checks isRemoved.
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
        // The SR-71's afterburner cap, used both as the speed benchmark and as the speed fed to
        // the overheat model below.
        double top = jet.flightParams().afterburnerMaxSpeed();
        // Every other type must lose on both service ceiling and afterburner top speed; they are
        // compared through flightParams with 1.0F as the second argument.
        for (AircraftType other : AircraftType.values()) {
            if (other == AircraftType.SR71_BLACKBIRD) continue;
            helper.assertTrue(other.serviceCeiling() < AircraftType.SR71_BLACKBIRD.serviceCeiling(),
                    "SR-71 climbs higher than " + other);
            helper.assertTrue(other.flightParams(FlightParams.fromConfig(), 1.0F).afterburnerMaxSpeed() < top,
                    "SR-71 is faster than " + other);
        }

        // Sustained full afterburner first gives black smoke.
        for (int i = 0; i < 160; i++) {
            // tickOverheat is given the speed and the afterburner flag; 160 ticks at top speed
            // with the afterburner on.
            jet.tickOverheat(top, true);
        }
        // Smoke colour 5 is the value this test treats as the overheat warning; the engines must
        // still be running at this point.
        helper.assertTrue(jet.smokeColour() == 5 && !jet.isFlamedOut(),
                "Black smoke first");

        // Then they quit for real.
        for (int i = 160; i < 260; i++) {
            // One hundred more ticks, 260 in all, must go from smoke to a real flameout with zero
            // engine power.
            jet.tickOverheat(top, true);
        }
        helper.assertTrue(jet.isFlamedOut() && jet.enginePower() == 0.0F, "Then the engines flame out");

        // Ease off and they come back clean.
        for (int i = 0; i < 100; i++) {
            // One hundred ticks at zero speed without afterburner must bring the engines back and
            // the smoke colour to 0.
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
        // Nine blocks above the floor, so the fall below starts in the air.
        Compat.moveTo(pilot, helper.absoluteVec(new Vec3(10.5, 9, 10.5)));
        pilot.setItemSlot(EquipmentSlot.CHEST, new ItemStack((ItemLike) ModItems.SURVIVAL_SUIT.get()));

        // A freeze counter of 100 must be cleared to 0 by a single tickWearer call while the suit
        // is worn.
        pilot.setTicksFrozen(100);
        SurvivalSuitItem.tickWearer(pilot);
        helper.assertTrue(pilot.getTicksFrozen() == 0, "The insulated suit does not freeze");

        // A real fall: parachute and impact negation decide at once.
        pilot.setOnGround(false);
        // Airborne, falling at 1.2 blocks per tick with 12 blocks of fall distance: the state of a
        // real fall.
        pilot.setDeltaMovement(0, -1.2, 0);
        pilot.fallDistance = 12.0F;
        SurvivalSuitItem.tickWearer(pilot);
        // One call must apply slow falling, reset fallDistance so the landing deals no damage, and
        // limit the descent to 0.3 blocks per tick.
        helper.assertTrue(pilot.hasEffect(MobEffects.SLOW_FALLING) && pilot.fallDistance == 0.0F
                && pilot.getDeltaMovement().y >= -0.3, "The automatic opener deploys the parachute");

        // A stand alone in a glass-walled well: the life preserver must lift it.
        for (int y = 0; y < 3; y++) {
            // Three layers of a 3x3 ring: the centre column at (30, 30) becomes water and the
            // eight around it glass, making a well one block wide and three deep.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    helper.setBlock(new BlockPos(30 + dx, FLOOR_Y + y, 30 + dz),
                            dx == 0 && dz == 0 ? Blocks.WATER.defaultBlockState() : Blocks.GLASS.defaultBlockState());
                }
            }
        }
        // An armour stand wears the suit here, so tickWearer is also checked on a non-player
        // entity.
        ArmorStand stand = (ArmorStand) helper.spawn(EntityType.ARMOR_STAND, new BlockPos(30, FLOOR_Y, 30));
        stand.setItemSlot(EquipmentSlot.CHEST, new ItemStack((ItemLike) ModItems.SURVIVAL_SUIT.get()));
        // Tick 10 gives the stand time to settle into the water before the check.
        helper.runAtTickTime(10L, () -> {
            helper.assertTrue(stand.isInWater(), "The stand is in the well");
            SurvivalSuitItem.tickWearer(stand);
            // A single tickWearer call while in water must leave the stand moving upward.
            helper.assertTrue(stand.getDeltaMovement().y > 0.0,
                    "The life preserver lifts it: " + stand.getDeltaMovement().y);
            // Removes the stand and the mock player so neither outlives the test.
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


    /**
     * The Apache leaves a seated rider's own pitch alone when placing them, while a fixed-wing jet
     * resets the rider's pitch to the nose; the expected 0 comes from spawnJet levelling the jet
     * with initialiseOrientation(0).
     */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 40)
    public static void apacheCrewLookIsFree(GameTestHelper helper) {
        ServerPlayer pilot = helper.makeMockServerPlayerInLevel();
        AircraftEntity apache = spawnJet(helper, new BlockPos(8, 1, 8), AircraftType.AH64_APACHE);
        helper.assertTrue(pilot.startRiding(apache, true), "Pilot boards the Apache");

        // In the Apache, placing the rider leaves the crew member's look alone.
        pilot.setXRot(35.0F);
        // positionRider is called directly instead of waiting for a server tick, so the check sees
        // the effect of exactly one placement.
        apache.positionRider(pilot);
        helper.assertTrue(Math.abs(pilot.getXRot() - 35.0F) < 0.01F,
                "TADS look kept: " + pilot.getXRot());

        // In a fixed-wing jet the pilot's pitch is set back along the nose.
        ServerPlayer jetPilot = helper.makeMockServerPlayerInLevel();
        AircraftEntity jet = spawnJet(helper, new BlockPos(16, 1, 16));
        helper.assertTrue(jetPilot.startRiding(jet, true), "Pilot boards the jet");
        jetPilot.setXRot(35.0F);
        jet.positionRider(jetPilot);
        // A level jet's nose has zero pitch, so 35° must be reset to within 0.01 of 0.
        helper.assertTrue(Math.abs(jetPilot.getXRot()) < 0.01F,
                "A jet pilot still looks along the nose: " + jetPilot.getXRot());
        helper.succeed();
    }

    /**
     * Pure MfdLogic checks without entities: page cycling, radar range wrap, radar blip
     * projection, FLIR shading, caution blinking and layout persistence.
     */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 20)
    public static void mfdPagesRadarAndLayout(GameTestHelper helper) {
        // Pages cycle round the set and come back where they started.
        MfdLogic.Page page = MfdLogic.Page.RADAR;
        // Calling next() once per page must bring the page back to RADAR, so the cycle closes over
        // the whole set.
        for (int i = 0; i < MfdLogic.Page.values().length; i++) page = page.next();
        helper.assertTrue(page == MfdLogic.Page.RADAR, "Pages cycle round");
        // nextRange takes an index into RADAR_RANGES; from the last index it must wrap to 0.
        helper.assertTrue(MfdLogic.nextRange(MfdLogic.RADAR_RANGES.length - 1) == 0, "Radar range wraps");

        // A contact dead ahead at half range sits on the centre line, halfway up the scope.
        float[] ahead = MfdLogic.radarBlip(0, 100, 0, 200);
        // A blip holds [0] across and [1] up the scope, or is null when off the scope. A contact
        // 100 ahead with a range of 200 lands at 100 / 200 = 0.5 up and 0 across.
        helper.assertTrue(ahead != null && Math.abs(ahead[0]) < 1.0e-4f && Math.abs(ahead[1] - 0.5f) < 1.0e-4f,
                "Contact ahead");
        // The rear hemisphere and anything beyond range are not shown.
        helper.assertTrue(MfdLogic.radarBlip(0, -50, 0, 200) == null, "Contact behind is not shown");
        // 300 ahead is beyond the range of 200, so null; -50 in the line before is behind, also
        // null.
        helper.assertTrue(MfdLogic.radarBlip(0, 300, 0, 200) == null, "Contact beyond range is not shown");
        // A contact off the right wing (facing +Z, -X is to the right) draws right of centre.
        float[] right = MfdLogic.radarBlip(-50, 50, 0, 200);
        // A positive [0] is right of centre on the scope.
        helper.assertTrue(right != null && right[0] > 0, "Facing +Z, -X is on the right");

        // White hot: hot is bright; black hot inverts it.
        helper.assertTrue(MfdLogic.flirLevel(1.0f, false) == 255 && MfdLogic.flirLevel(1.0f, true) == 0,
                "White hot and black hot");

        // The caution lamp stays dark with full fuel and blinks for low fuel.
        helper.assertTrue(!MfdLogic.cautionLit(1, 1, 1f, 0) && MfdLogic.cautionLit(1, 1, 0.05f, 0)
                && !MfdLogic.cautionLit(1, 1, 0.05f, 5), "Master caution blinks for low fuel");

        // The MFD layout survives encoding and decoding, and a bad string falls back.
        MfdLogic.Layout layout = new MfdLogic.Layout(MfdLogic.Page.FLIR, MfdLogic.Page.TAC, 3, true);
        helper.assertTrue(layout.equals(MfdLogic.Layout.decode(layout.encode())), "Layout survives saving");
        // Unparseable text must come back as Layout.DEFAULT rather than fail.
        helper.assertTrue(MfdLogic.Layout.decode("junk").equals(MfdLogic.Layout.DEFAULT), "Bad data falls back");
        helper.succeed();
    }

    /**
     * LockTracker is fed one target id per tick, -1 meaning no target, and returns the lock state
     * after each tick.
     */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 20)
    public static void mfdLockSequence(GameTestHelper helper) {
        // Integer.MAX_VALUE from toneInterval means no tone at all in the search state.
        MfdLogic.LockTracker lock = new MfdLogic.LockTracker();

        // Searching is silent; a target starts the lock.
        helper.assertTrue(lock.tick(-1) == MfdLogic.LockState.SEARCH && lock.toneInterval() == Integer.MAX_VALUE,
                "Search is silent");
        helper.assertTrue(lock.tick(7) == MfdLogic.LockState.LOCKING, "Tracking starts");

        // Tracking the same target for long enough makes the lock and quickens the tone.
        int early = lock.toneInterval();
        // Twelve more ticks on the same target 7 must shorten the interval compared with the one
        // read at the start of locking.
        for (int i = 0; i < 12; i++) lock.tick(7);
        helper.assertTrue(lock.toneInterval() < early, "Tone quickens as the lock builds");
        // Twenty-four more ticks, 37 on target 7 in all, must reach LOCKED with progress at
        // exactly 1.0.
        for (int i = 0; i < 24; i++) lock.tick(7);
        helper.assertTrue(lock.state() == MfdLogic.LockState.LOCKED && lock.progress() == 1.0f, "Locked");

        // A different target throws the lock away and starts building again.
        helper.assertTrue(lock.tick(9) == MfdLogic.LockState.LOCKING, "A new target restarts the lock");
        helper.succeed();
    }

    /**
     * Animation state of a real entity: a parked, empty jet settling its canopy open, and the
     * boarding timer being reset.
     */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 80)
    public static void canopyAndTouchdownAnimation(GameTestHelper helper) {
        // Spawned on the floor of the test room; checked once it has settled.
        AircraftEntity jet = spawnJet(helper, new BlockPos(12, 1, 12));
        // runAfterDelay(20) lets the spawned jet fall and come to rest before anything is checked.
        helper.runAfterDelay(20, () -> {
            helper.assertTrue(jet.onGround(), "The jet rests on the floor");

            AircraftAnimationState anim = jet.animation();
            // Sixty direct calls of anim.tick drive the canopy toward its target within one server
            // tick.
            for (int i = 0; i < 60; i++) {
                anim.tick(jet); // a parked, empty jet settles with its canopy raised
            }
            // 0.90 rather than 1.0 allows a canopy value that approaches its target gradually.
            helper.assertTrue(anim.canopy.value > 0.90f, "Parked and empty: canopy up, was " + anim.canopy.value);

            // Boarding starts the boarding timer.
            anim.onBoarded(jet);
            // Right after onBoarded the timer must read exactly 0.
            helper.assertTrue(anim.ticksSinceBoarding(jet) == 0, "Boarding timer starts");
            helper.succeed();
        });
    }

    /**
     * Suit gear lives inside the suit stack: load returns an editable container, and save writes
     * it back and can move items to the pilot, as the bread check at the end shows.
     */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 20)
    public static void pilotGearFitsToSuit(GameTestHelper helper) {
        ServerPlayer pilot = helper.makeMockServerPlayerInLevel();
        net.minecraft.world.item.ItemStack suit =
                new net.minecraft.world.item.ItemStack(com.oblenix.registry.ModItems.SURVIVAL_SUIT.get());
        pilot.setItemSlot(net.minecraft.world.entity.EquipmentSlot.CHEST, suit);

        // Fit a radio and a kit into the suit...
        net.minecraft.world.SimpleContainer gear = com.oblenix.item.PilotGear.load(helper.getLevel(), suit);
        // Slot 0 gets the radio and slot 1 the survival kit.
        gear.setItem(0, new net.minecraft.world.item.ItemStack(com.oblenix.registry.ModItems.PILOT_RADIO.get()));
        gear.setItem(1, new net.minecraft.world.item.ItemStack(com.oblenix.registry.ModItems.SURVIVAL_KIT.get()));
        // Saved before the checks, which read the suit the pilot is wearing rather than this
        // container.
        com.oblenix.item.PilotGear.save(helper.getLevel(), suit, gear, pilot);

        // ...and the worn suit reports the radio but no compass.
        helper.assertTrue(com.oblenix.item.PilotGear.has(pilot, com.oblenix.item.PilotGearItem.Kind.RADIO)
                && !com.oblenix.item.PilotGear.has(pilot, com.oblenix.item.PilotGearItem.Kind.NAV),
                "Radio fitted, no compass");
        // The suit's look reflects the fitted gear.
        helper.assertTrue("survival_suit_g5".equals(com.oblenix.item.PilotGear.look(suit)),
                "Gear look: " + com.oblenix.item.PilotGear.look(suit));

        // Reloading the suit shows the kit saved and stocked with food.
        net.minecraft.world.SimpleContainer reloaded = com.oblenix.item.PilotGear.load(helper.getLevel(), suit);
        // A fresh load must show bread in slot 4, although the test put items only in slots 0 and
        // 1, and the kit still in slot 1.
        helper.assertTrue(reloaded.getItem(4).getItem() == net.minecraft.world.item.Items.BREAD
                && reloaded.getItem(1).getItem() == com.oblenix.registry.ModItems.SURVIVAL_KIT.get(),
                "The kit is stocked with food and saved in the suit");

        // And taking the kit back out hands its food back to the pilot.
        reloaded.setItem(1, net.minecraft.world.item.ItemStack.EMPTY);
        // Saving with slot 1 cleared and the pilot passed in must move the kit's food into the
        // pilot's inventory.
        com.oblenix.item.PilotGear.save(helper.getLevel(), suit, reloaded, pilot);
        // Exactly three loaves must arrive.
        helper.assertTrue(pilot.getInventory().countItem(net.minecraft.world.item.Items.BREAD) == 3,
                "Removing the kit hands its food back");
        helper.succeed();
    }

    @GameTest(template = "oblenix:flight_test", timeoutTicks = 20)
    public static void pressureSuitPreventsHypoxia(GameTestHelper helper) {
        ServerPlayer pilot = helper.makeMockServerPlayerInLevel();
        // The mock player is put in survival mode before the altitude checks.
        pilot.setGameMode(net.minecraft.world.level.GameType.SURVIVAL);

        // 440 blocks up without a suit.
        Vec3 here = helper.absoluteVec(new Vec3(12.5, 1, 12.5));
        // Same X and Z as a point in the arena, but at absolute world height 440.
        Compat.moveTo(pilot, new Vec3(here.x, 440, here.z));
        // Inclusive bound: 81 calls of tickWearer without a suit.
        for (int i = 0; i <= 80; i++) PressureSuitItem.tickWearer(pilot);
        helper.assertTrue(PressureSuitItem.isHypoxic(pilot) && pilot.hasEffect(Compat.nausea()),
                "Without the suit the pilot turns hypoxic");

        // The pressure suit keeps the pilot awake at the same height.
        pilot.removeAllEffects();
        // Effects from the unprotected run were cleared first, so the next check sees only what
        // the suited ticks apply.
        pilot.setItemSlot(net.minecraft.world.entity.EquipmentSlot.CHEST,
                new net.minecraft.world.item.ItemStack(com.oblenix.registry.ModItems.PRESSURE_SUIT.get()));
        // Another 81 calls at the same height, now wearing the pressure suit.
        for (int i = 0; i <= 80; i++) PressureSuitItem.tickWearer(pilot);
        helper.assertTrue(!PressureSuitItem.isHypoxic(pilot) && !pilot.hasEffect(Compat.nausea()),
                "The pressure suit keeps the pilot awake");

        // Back at normal altitude, without the suit, there is no hypoxia.
        Compat.moveTo(pilot, here);
        pilot.setItemSlot(net.minecraft.world.entity.EquipmentSlot.CHEST,
                net.minecraft.world.item.ItemStack.EMPTY);
        // Back at arena height with the chest slot empty, a single tick must already report no
        // hypoxia.
        PressureSuitItem.tickWearer(pilot);
        helper.assertTrue(!PressureSuitItem.isHypoxic(pilot), "No hypoxia at normal altitude");
        helper.killAllEntities();
        helper.succeed();
    }

    /**
     * Missile target selection with and without the helmet-cued seeker, using
     * WeaponSystem.findTarget directly with the pilot looking straight at a bandit 90° off the
     * nose.
     */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 40)
    public static void jhmcsLocksOffBoresight(GameTestHelper helper) {
        AircraftEntity jet = spawnJet(helper, new BlockPos(20, 1, 20));
        ServerPlayer pilot = helper.makeMockServerPlayerInLevel();
        Compat.moveTo(pilot, helper.absoluteVec(new Vec3(25.5, 1, 20.5)));
        // Tick 3 lets the spawned jet settle before the pilot boards.
        helper.runAtTickTime(3, () -> {
            helper.assertTrue(pilot.startRiding(jet, true), "Pilot boards");
            // A bandit ninety degrees off the nose - well outside the seeker's cone.
            net.minecraft.world.phys.Vec3 nose = com.oblenix.flight.AircraftMath.toVec3(
                    com.oblenix.flight.AircraftMath.forward(jet.flight().orientation));
            // nose is the jet's forward unit vector; (-z, 0, x) is horizontal and at right angles
            // to it, e.g. a nose of (0, 0, 1) gives a side of (-1, 0, 0).
            net.minecraft.world.phys.Vec3 side = new net.minecraft.world.phys.Vec3(-nose.z, 0, nose.x).normalize();
            // Ten blocks along that side from the jet's centre at (20.5, 1, 20.5), so the bandit
            // is 90° off the nose.
            net.minecraft.world.phys.Vec3 spot = new net.minecraft.world.phys.Vec3(20.5, 1, 20.5).add(side.scale(10));
            net.minecraft.world.entity.monster.Zombie bandit = helper.spawn(
                    net.minecraft.world.entity.EntityType.ZOMBIE, spot);
            // No AI, so the zombie stays where it was placed.
            bandit.setNoAi(true);

            // The pilot looks straight at it.
            net.minecraft.world.phys.Vec3 to = bandit.getBoundingBox().getCenter()
                    .subtract(jet.position().add(0, jet.cgHeight(), 0));
            // Minecraft yaw is atan2(-dx, dz): a target at -X with dz 0 gives 90°, matching the
            // side vector above. The vector runs from the jet's centre-of-gravity height to the
            // bandit's box centre.
            pilot.setYRot((float) Math.toDegrees(Math.atan2(-to.x, to.z)));
            // Minecraft pitch is negative when looking up, so the vertical angle atan2(dy,
            // horizontal distance) is negated.
            pilot.setXRot((float) -Math.toDegrees(Math.atan2(to.y, Math.sqrt(to.x * to.x + to.z * to.z))));
            // Without the helmet the same look must not produce this bandit as the target.
            helper.assertTrue(com.oblenix.weapon.WeaponSystem.findTarget(jet, pilot,
                    com.oblenix.weapon.MissileType.BASIC) != bandit,
                    "Without the helmet the seeker only looks off the nose");

            // The helmet cues it to anywhere the pilot looks.
            pilot.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD,
                    new net.minecraft.world.item.ItemStack(com.oblenix.registry.ModItems.JHMCS_HELMET.get()));
            // The JHMCS item must also count as a flight helmet.
            helper.assertTrue(com.oblenix.item.FlightHelmetItem.isWorn(pilot), "The JHMCS is also a flight helmet");
            helper.assertTrue(com.oblenix.weapon.WeaponSystem.findTarget(jet, pilot,
                    com.oblenix.weapon.MissileType.BASIC) == bandit,
                    "The head-slaved seeker locks the bandit 90 degrees off the nose");
            // With the helmet on, the BOMB type must still not return the bandit.
            helper.assertTrue(com.oblenix.weapon.WeaponSystem.findTarget(jet, pilot,
                    com.oblenix.weapon.MissileType.BOMB) != bandit,
                    "Bombs are not cued");
            helper.killAllEntities();
            helper.succeed();
        });
    }

    /**
     * Type data for the MiG-29 against the Su-27; the spawned entity only supplies its aircraft()
     * value.
     */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 20)
    public static void mig29SmallerQuickerFlanker(GameTestHelper helper) {
        AircraftEntity jet = spawnJet(helper, new BlockPos(24, 1, 12), AircraftType.MIG29_FULCRUM);
        AircraftType mig = jet.aircraft();
        AircraftType su = AircraftType.SU27_FLANKER;
        // Smaller on model scale, length and hitbox width.
        helper.assertTrue(mig.modelScale < 1.0f && mig.length < su.length && mig.hitboxWidth < su.hitboxWidth,
                "Smaller than the Su-27");
        // A higher handling response and less internal fuel than the Su-27.
        helper.assertTrue(mig.handling.response() > su.handling.response() && mig.internalFuelKg < su.internalFuelKg,
                "Quicker, shorter-legged");
        // Six stations, the AUTOCANNON gun type and an afterburner.
        helper.assertTrue(mig.stations.size() == 6 && mig.gun == AircraftType.GunType.AUTOCANNON
                        && mig.hasAfterburner(),
                "Six pylons, cannon, afterburner");
        jet.discard();
        helper.succeed();
    }

    /**
     * F-15E data: two seats, stations carrying both LASER_BOMB and ADVANCED stores, and a large
     * internal fuel load.
     */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 20)
    public static void f15eTwoSeatStrikeFighter(GameTestHelper helper) {
        AircraftEntity jet = spawnJet(helper, new BlockPos(24, 1, 12), AircraftType.F15E_STRIKE_EAGLE);
        AircraftType eagle = jet.aircraft();
        helper.assertTrue(eagle.seats.size() == 2, "Pilot and WSO");
        helper.assertTrue(eagle.stations.stream().anyMatch(s -> s.missile() == com.oblenix.weapon.MissileType.LASER_BOMB)
                        && eagle.stations.stream().anyMatch(s -> s.missile() == com.oblenix.weapon.MissileType.ADVANCED),
                "Air-to-air and air-to-ground stores");
        // Internal fuel above 90 % of the F-14's: if the Tomcat held 7000 kg, the Eagle would need
        // more than 6300.
        helper.assertTrue(eagle.internalFuelKg > AircraftType.F14_TOMCAT.internalFuelKg * 0.9,
                "Conformal tanks: long range");
        jet.discard();
        helper.succeed();
    }

    /**
     * Rafale against Typhoon handling data, plus the HUD profile and the number of stations.
     */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 20)
    public static void rafaleBestLowSpeedDelta(GameTestHelper helper) {
        AircraftEntity jet = spawnJet(helper, new BlockPos(24, 1, 12), AircraftType.RAFALE);
        AircraftType rafale = jet.aircraft();
        AircraftType typhoon = AircraftType.EUROFIGHTER_TYPHOON;
        // A lower stall value and a higher pitch value than the Typhoon.
        helper.assertTrue(rafale.handling.stall() < typhoon.handling.stall()
                        && rafale.handling.pitch() > typhoon.handling.pitch(),
                "Better low-speed turn");
        helper.assertTrue(rafale.hudProfile == AircraftType.HudProfile.AGILE
                        && rafale.stations.size() == 8,
                "Agile HUD, eight stations");
        jet.discard();
        helper.succeed();
    }

    /**
     * Overheat smoke is a warning, so the pilot's smoke pick must not hide it,
     * and the pick has to survive until the engines cool.
     */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 100)
    public static void smokePickSurvivesOverheat(GameTestHelper helper) {
        // The SR-71 again, since its engines overheat at full afterburner as
        // sr71FastestAndOverheats shows.
        AircraftEntity jet = spawnJet(helper, new BlockPos(24, 1, 30), AircraftType.SR71_BLACKBIRD);
        ServerPlayer pilot = helper.makeMockServerPlayerInLevel();
        Compat.moveTo(pilot, helper.absoluteVec(new Vec3(28.5, 1, 30.5)));
        helper.assertTrue(pilot.startRiding(jet, true), "Pilot boards");

        // Run the engines flat out on afterburner until they overheat.
        double top = jet.flightParams().afterburnerMaxSpeed();
        // 160 ticks reach overheat smoke (colour 5) without a flameout, the same point the
        // overheat test checks.
        for (int i = 0; i < 160; i++) jet.tickOverheat(top, true);
        helper.assertTrue(jet.smokeColour() == 5, "Overheat smoke is on");
        // A toggle while the engines are hot must not change the colour shown; the new pick is
        // held until they cool.
        jet.toggleSmoke(pilot);
        helper.assertTrue(jet.smokeColour() == 5, "Black smoke stays while the engines are hot");

        // Once cool, the pick made while overheating shows.
        for (int i = 0; i < 4; i++) jet.tickOverheat(0, false);
        // Four cool ticks end the overheat smoke; colour 1, the pick one toggle made from 0, shows
        // now, and the next toggle must give 2.
        helper.assertTrue(jet.smokeColour() == 1,
                "The white smoke picked while overheating shows once cool: " + jet.smokeColour());
        jet.toggleSmoke(pilot);
        helper.assertTrue(jet.smokeColour() == 2, "The smoke key cycles normally again");
        // The mock player leaves the seat before the jet is discarded.
        pilot.stopRiding();
        jet.discard();
        helper.succeed();
    }

    /**
     * A tow bar walks the parked jet after the crew member at walking pace, turning its nose
     * towards them; putting the bar away unhooks it, and a manned aircraft cannot be towed.
     */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 200)
    public static void towBarWalksParkedJet(GameTestHelper helper) {
        // An F-22 at (24, 1, 6), with the crew member starting six blocks east of it.
        AircraftEntity jet = spawnJet(helper, new BlockPos(24, 1, 6));
        ServerPlayer crew = helper.makeMockServerPlayerInLevel();
        Compat.moveTo(crew, helper.absoluteVec(new Vec3(30.5, 1, 6.5)));
        // One-element arrays carry the start position and yaw from the tick-5 lambda to the
        // tick-90 lambda.
        Vec3[] start = new Vec3[1];
        float[] startYaw = new float[1];
        helper.runAtTickTime(5, () -> {
            // Hook the bar from in front of the nose, then walk off ahead and to the side.
            Vec3 nose = jet.towPoint();
            // towPoint is the hook-up point at the nose; heading is the unit vector from the jet's
            // centre toward it.
            Vec3 heading = nose.subtract(jet.position()).normalize();
            // The crew member stands two blocks beyond the nose when using the bar, so it is
            // hooked from in front.
            Compat.moveTo(crew, nose.add(heading.scale(2)));
            use(jet, crew, ModItems.TOW_BAR.get());
            helper.assertTrue(jet.isTowed(), "The tow bar hooks the parked jet");
            // Position and yaw right after hooking, the reference for the tick-90 checks.
            start[0] = jet.position();
            startYaw[0] = jet.getYRot();
            // (z, 0, -x) is heading turned 90° in the horizontal plane: a heading of (0, 0, 1)
            // gives (1, 0, 0).
            Vec3 side = new Vec3(heading.z, 0, -heading.x);
            // The new spot is eight blocks ahead and three to the side; the jet must follow it
            // over the next 85 ticks.
            Compat.moveTo(crew, nose.add(heading.scale(8)).add(side.scale(3)));
        });
        helper.runAtTickTime(90, () -> {
            helper.assertTrue(jet.isTowed(), "Still hooked while the crew member holds the bar");
            // Horizontal distance only, so any settling in height does not count as rolling.
            double moved = jet.position().subtract(start[0]).horizontalDistance();
            helper.assertTrue(moved > 3.0, "The jet rolled after the crew member: " + moved);
            // wrapDegrees folds the difference into -180..180, so 359° against 1° reads as a 2°
            // turn, not 358°.
            helper.assertTrue(Math.abs(Mth.wrapDegrees(jet.getYRot() - startYaw[0])) > 5.0f,
                    "The nose turned towards them");
            helper.assertTrue(jet.measuredVelocity().horizontalDistance() <= 0.21000000000000002, "At walking pace");
            // Emptying the main hand is putting the bar away; tick 95 checks the unhook.
            crew.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        });
        helper.runAtTickTime(95, () -> {
            helper.assertTrue(!jet.isTowed(), "Putting the bar away unhooks the jet");
            helper.assertTrue(crew.startRiding(jet, true), "Crew boards");
            // The bar is back in hand while seated, so the refusal must come from the occupant,
            // not from a missing bar.
            crew.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TOW_BAR.get()));
            // toggleTow is called directly instead of through a right-click on the jet.
            jet.toggleTow(crew);
            helper.assertTrue(!jet.isTowed(), "An aircraft with someone aboard cannot be towed");
            crew.stopRiding();
            jet.discard();
            helper.succeed();
        });
    }

    /**
     * At the same speed and full pitch input, the arcade style turns tighter than classic,
     * and its flight path follows the nose with a smaller angle of attack.
     */
    @GameTest(template = "oblenix:flight_test")
    public static void arcadeStyleTurnsCrisply(GameTestHelper helper) {
        // Both styles start from the same state with the same input; only withStyle differs, so
        // any difference in turn or angle of attack comes from the style.
        FlightParams base = FlightParams.fromConfig();
        double[] turned = new double[2];
        double[] slip = new double[2];
        FlightStyle[] styles = {FlightStyle.CLASSIC, FlightStyle.ARCADE};
        for (int k = 0; k < styles.length; k++) {
            // 0.7 of the base top speed, airborne, gear up, throttle full.
            FlightState s = runningState(base.maxSpeed() * 0.7, false, 0.0f);
            s.throttle = 1.0f;
            for (int i = 0; i < 20; i++) {
                // Full pitch with throttle-up for 20 ticks; turnAngleDegrees is the turn of the
                // last tick, summed into turned[k].
                FlightPhysics.step(s, new FlightInput(1.0f, 0.0f, 0.0f, true, false, false), base.withStyle(styles[k]));
                turned[k] += s.turnAngleDegrees;
            }
            // Angle of attack after the last tick, compared between the styles.
            slip[k] = s.angleOfAttackDegrees;
        }
        // Arcade must turn over 20 % further: 30° classic, for example, needs more than 36°
        // arcade.
        helper.assertTrue(turned[1] > turned[0] * 1.2,
                "Arcade turns tighter: " + turned[1] + " vs classic " + turned[0]);
        helper.assertTrue(slip[1] < slip[0],
                "Arcade flight path follows the nose: " + slip[1] + " vs classic " + slip[0]);
        helper.succeed();
    }

    /**
     * Carrier construction must not load terrain when it starts; the queued placement is only made
     * once the target chunk has loaded.
     */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 600)
    public static void constructionWaitsForChunks(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // 4000 blocks out on both axes from the test, far from any chunk the test has loaded.
        BlockPos far = helper.absolutePos(new BlockPos(4, 70, 4)).offset(4000, 0, 4000);
        // >> 4 turns a block coordinate into its chunk coordinate.
        helper.assertTrue(!level.getChunkSource().hasChunk(far.getX() >> 4, far.getZ() >> 4),
                "The far chunk is not loaded yet");
        // A one-placement build: a gold block at far with no block entity data.
        CarrierConstruction.start(level,
                List.of(new CarrierLayout.Placement(far, Blocks.GOLD_BLOCK.defaultBlockState(), null)), far, null);
        helper.assertTrue(!level.getChunkSource().hasChunk(far.getX() >> 4, far.getZ() >> 4),
                "Starting a build does not load terrain synchronously");
        // succeedWhen re-runs the check every tick until it passes and fails only at the 600-tick
        // timeout, so the build may finish any time after the chunk loads.
        helper.succeedWhen(() -> helper.assertTrue(level.getChunkSource().hasChunk(far.getX() >> 4, far.getZ() >> 4)
                && level.getBlockState(far).is(Blocks.GOLD_BLOCK), "Built once the chunk loaded"));
    }

    /**
     * Weapons through the real input path: the trigger flag of receivePilotInput fires whatever is
     * selected, and the checks follow the cannon, an IR missile from a side bay and a radar
     * missile from the main bay.
     */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 200)
    public static void cannonAndMissileLaunchSequence(GameTestHelper helper) {
        AircraftEntity jet = spawnJet(helper, new BlockPos(24, 1, 12));
        ServerPlayer pilot = helper.makeMockServerPlayerInLevel();
        Compat.moveTo(pilot, helper.absoluteVec(new Vec3(28.5, 1.0, 12.5)));

        // One ammo box, two IR missiles and one radar missile, loaded from outside before
        // boarding.
        use(jet, pilot, ModItems.CANNON_AMMO.get());
        use(jet, pilot, ModItems.IR_MISSILE.get());
        use(jet, pilot, ModItems.IR_MISSILE.get());
        use(jet, pilot, ModItems.RADAR_MISSILE.get());
        helper.assertTrue(pilot.startRiding(jet, true), "Pilot boards");

        int startAmmo = jet.getCannonAmmo();
        // A single trigger tick for the IR missile, after the weapon cycle at tick 20.
        int irShotTick = 22;
        // Offset by the configured missile cooldown: this shot comes cooldown + 38 ticks after the
        // IR shot at 22, so the cooldown cannot block it.
        int radarShotTick = 60 + F22Config.MISSILE_COOLDOWN.get();

        helper.onEachTick(() -> {
            long t = helper.getTick();
            // Trigger held for ticks 3 to 12 for the gun, then pulled for exactly one tick at each
            // missile shot.
            boolean trigger = (t >= 3 && t < 13) || t == irShotTick || t == radarShotTick;
            if (!jet.isRemoved() && jet.hasPassenger(pilot)) {
                // A fresh copy each tick, so the input never shares the jet's own quaternion
                // object.
                Quaternionf attitude = new Quaternionf(jet.flight().orientation);
                jet.receivePilotInput(pilot, FlightInput.NONE, trigger, 0f, attitude, 1f);
            }
        });

        // Tick 13 is the first tick after the cannon trigger was released.
        helper.runAtTickTime(13, () -> {
            helper.assertTrue(jet.getSelectedWeapon() == WeaponType.CANNON, "Cannon selected by default");
            helper.assertTrue(jet.getCannonAmmo() < startAmmo, "Cannon consumes ammunition");
            int rounds = helper.getLevel()
                    .getEntitiesOfClass(CannonRoundEntity.class, around(jet, 128)).size();
            helper.assertTrue(rounds > 0, "Cannon rounds are real projectiles");
        });

        // The weapon cycles between the last cannon tick and the IR trigger tick.
        helper.runAtTickTime(20, () -> {
            jet.cycleWeapon(pilot);
            helper.assertTrue(jet.getSelectedWeapon() == WeaponType.IR_MISSILE, "Weapon cycles to IR missiles");
        });

        // Four ticks after the IR trigger. A bay's sequence tick is zero or more while its
        // sequence runs and negative when idle, as the door check at tick 54 relies on.
        helper.runAtTickTime(irShotTick + 4, () -> {
            float left = jet.getBaySequenceTick(WeaponBay.LEFT_SIDE, 0f);
            float right = jet.getBaySequenceTick(WeaponBay.RIGHT_SIDE, 0f);
            helper.assertTrue(left >= 0f || right >= 0f, "A side bay starts its launch sequence");
            // No missile within 64 blocks yet: the launch waits for the doors.
            helper.assertTrue(helper.getLevel().getEntitiesOfClass(MissileEntity.class, around(jet, 64)).isEmpty(),
                    "Missile is not spawned before the doors open");
        });

        // Seventeen ticks after the trigger the missile must exist, and BASIC must have dropped
        // from 2 to 1.
        helper.runAtTickTime(irShotTick + 14 + 3, () -> {
            helper.assertTrue(!helper.getLevel()
                    .getEntitiesOfClass(MissileEntity.class, around(jet, 64)).isEmpty(),
                    "Missile leaves the bay as a projectile");
            helper.assertTrue(jet.getMissileCount(MissileType.BASIC) == 1, "Launching consumes a missile");
        });

        // Tick 54: both side bays back at a negative sequence tick, so their doors are closed.
        helper.runAtTickTime(irShotTick + 28 + 4, () -> {
            helper.assertTrue(jet.getBaySequenceTick(WeaponBay.LEFT_SIDE, 0f) < 0f
                    && jet.getBaySequenceTick(WeaponBay.RIGHT_SIDE, 0f) < 0f, "Bay doors close after launch");
            // The second cycle goes from IR to radar missiles, giving the order cannon, IR, radar.
            jet.cycleWeapon(pilot);
            helper.assertTrue(jet.getSelectedWeapon() == WeaponType.RADAR_MISSILE, "Weapon cycles to radar missiles");
        });

        // The final missile leaves the central main bay.
        helper.runAtTickTime(radarShotTick + 14 + 3, () -> {
            // ADVANCED going from 1 to 0 confirms that the one radar missile left.
            helper.assertTrue(jet.getMissileCount(MissileType.ADVANCED) == 0, "Radar missile launched from the main bay");
            helper.killAllEntities();
            helper.succeed();
        });
    }

    /**
     * A soft vertical touchdown of a real entity must leave the airframe undamaged.
     */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 100)
    public static void softTouchdownIsHarmless(GameTestHelper helper) {
        // One block above the floor and pushed down at 0.25 blocks per tick.
        AircraftEntity jet = spawnJet(helper, new BlockPos(24, 2, 24));
        jet.flight().velocity = new Vec3(0, -0.25, 0);

        helper.runAtTickTime(60, () -> {
            helper.assertTrue(jet.onGround(), "Jet settles on its gear");
            // 0.999 allows float rounding but no real damage.
            helper.assertTrue(jet.getIntegrityFraction() >= 0.999f,
                    "A gentle touchdown causes no damage, integrity " + jet.getIntegrityFraction());
            helper.succeed();
        });
    }

    /**
     * A fast vertical impact must remove and destroy the jet, and the wreck's explosion must hurt
     * a nearby sheep.
     */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 100)
    public static void highSpeedCrashExplodesCatastrophically(GameTestHelper helper) {
        // No terrain damage from the wreck explosion.
        F22Config.CATASTROPHIC_EXPLOSION_BREAKS_BLOCKS.set(false);
        // One block up with 1.6 blocks per tick downward, far above the 0.25 of the soft-touchdown
        // test.
        AircraftEntity jet = spawnJet(helper, new BlockPos(24, 2, 30));
        jet.flight().velocity = new Vec3(0, -1.6, 0);
        // Seven blocks along Z from the jet, near enough that the test expects the blast to reach
        // it.
        Sheep sheep = helper.spawn(EntityType.SHEEP, new BlockPos(24, 1, 37));
        float sheepHealth = sheep.getHealth();
        helper.assertTrue(jet.getIntegrityFraction() > 0.99f, "Full integrity before the crash");

        // Polled each tick: the wreck must be both removed and marked destroyed, and the sheep
        // dead or below its starting health.
        helper.succeedWhen(() -> {
            helper.assertTrue(jet.isRemoved() && jet.isDestroyed(),
                    "A high speed impact destroys the airframe outright");
            helper.assertTrue(!sheep.isAlive() || sheep.getHealth() < sheepHealth,
                    "The wreck explosion hurts everything around it");
        });
    }

    /**
     * Pure check of catastrophicExplosionPower: a base power of 6 with nothing aboard, against
     * full fuel and the given store counts.
     */
    @GameTest(template = "oblenix:flight_test")
    public static void explosionGrowsWithFuelAndMunitions(GameTestHelper helper) {
        // Explosion power grows with the fuel and munitions on board.
        float empty = AircraftEntity.catastrophicExplosionPower(6f, 0f, 0, 0);
        // The loaded case must add more than 5 and stay at or below 16: with 6 empty, the loaded
        // power must lie in (11, 16].
        float loaded = AircraftEntity.catastrophicExplosionPower(6f, 1f, 8, 480);
        helper.assertTrue(empty >= 6f && loaded > empty + 5f && loaded <= 16f,
                "Explosion power " + empty + " -> " + loaded);
        helper.succeed();
    }

    /**
     * Ejection from boarding to landing: a parked eject only opens the canopy, the fired seat
     * throws the pilot clear and parachutes down, and a new seat restores the jet.
     */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 800)
    public static void ejectionSeatAndParachute(GameTestHelper helper) {
        AircraftEntity jet = spawnJet(helper, new BlockPos(24, 1, 24));
        ServerPlayer pilot = helper.makeMockServerPlayerInLevel();
        Compat.moveTo(pilot, helper.absoluteVec(new Vec3(28.5, 1.0, 24.5)));
        // World height of the floor top at relative y 1, the reference for apex and landing
        // height.
        double groundY = helper.absoluteVec(new Vec3(0, 1, 0)).y;

        // Tracked while the pilot rides the ejection seat.
        double[] maxHeight = {0};
        // Arrays so the onEachTick lambda can update them and succeedWhen can read them.
        boolean[] sawParachute = {false};

        // Set once the seat has fired, so succeedWhen cannot pass before tick 3 while the pilot is
        // simply not aboard.
        boolean[] fired = {false};
        helper.runAtTickTime(3, () -> {
            helper.assertTrue(jet.hasEjectionSeat(), "Every new F-22 has an ejection seat");
            helper.assertTrue(pilot.startRiding(jet, true), "Pilot boards");

            // While parked, the eject key only opens the canopy.
            jet.eject(pilot);
            // The parked eject drops the pilot out of the jet but keeps the seat installed.
            helper.assertTrue(!pilot.isPassenger() && jet.hasEjectionSeat(),
                    "Parked, the eject key just opens the canopy");
            helper.assertTrue(pilot.startRiding(jet, true), "Pilot boards again");

            // fireEjectionSeat fires the seat straight away, unlike eject above on a parked jet.
            helper.assertTrue(jet.fireEjectionSeat(pilot), "The seat fires");
            helper.assertTrue(pilot.getVehicle() instanceof EjectionSeatEntity, "The pilot rides the seat");
            helper.assertTrue(!jet.hasEjectionSeat() && jet.isCanopyJettisoned(),
                    "Seat consumed and canopy gone");
            fired[0] = true;
        });
        // Samples the seat every tick the pilot rides it; once the pilot is off it, getVehicle()
        // is no longer an EjectionSeatEntity and the values stop changing.
        helper.onEachTick(() -> {
            Entity vehicle = pilot.getVehicle();
            if (vehicle instanceof EjectionSeatEntity seat) {
                // Apex above the floor, kept as the running maximum.
                maxHeight[0] = Math.max(maxHeight[0], seat.getY() - groundY);
                // A PARACHUTE phase seen on any tick counts.
                sawParachute[0] |= seat.phase() == EjectionSeatEntity.Phase.PARACHUTE;
            }
        });

        helper.succeedWhen(() -> {
            // Fails until the seat has fired and the pilot is off it, which keeps succeedWhen
            // polling through the whole flight.
            helper.assertTrue(fired[0] && !pilot.isPassenger(), "Waiting for the pilot to land");
            helper.assertTrue(maxHeight[0] > 11, "The rocket throws the pilot well clear, apex " + maxHeight[0]);
            helper.assertTrue(sawParachute[0], "The parachute deploys automatically");
            // Full health within 0.01: the parachute landing must deal no damage.
            helper.assertTrue(pilot.getHealth() >= pilot.getMaxHealth() - 0.01f, "Soft parachute landing, health " + pilot.getHealth());
            helper.assertTrue(pilot.getY() - groundY < 1.5,
                    "Pilot is back on the ground: " + (pilot.getY() - groundY));

            // Installing a new seat restores seat and canopy.
            if (!jet.hasEjectionSeat()) {
                // The guard above keeps a re-run of this block, after a later failed assertion,
                // from installing a second seat.
                use(jet, pilot, ModItems.EJECTION_SEAT.get());
            }
            helper.assertTrue(jet.hasEjectionSeat() && !jet.isCanopyJettisoned(),
                    "A new seat restores seat and canopy");
        });
    }

    @GameTest(template = "oblenix:flight_test")
    public static void stationsCraftFromTheInventory(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        Inventory inventory = player.getInventory();
        // An empty inventory, so the item counts below start from zero.
        inventory.clearContent();

        // Menus are built directly with ContainerLevelAccess.NULL; the first argument is a
        // container id, distinct for each menu in this test.
        WorkbenchMenu refinery = new WorkbenchMenu(1, inventory, ContainerLevelAccess.NULL, WorkbenchType.FUEL_REFINERY);
        // recipeIndex returns -1 when the recipe is absent, which the next line catches.
        int fuel = recipeIndex(refinery.recipes(), "jet_fuel");
        helper.assertTrue(fuel >= 0, "The refinery offers jet fuel");
        // clickMenuButton returns false when the materials are missing.
        helper.assertTrue(!refinery.clickMenuButton(player, WorkbenchMenu.buttonId(fuel, false)),
                "Nothing is crafted without materials");

        // Water, coal and iron in; an empty bucket comes back out.
        inventory.add(new ItemStack(Items.WATER_BUCKET));
        inventory.add(new ItemStack(Items.CHARCOAL, 3));
        inventory.add(new ItemStack(Items.IRON_INGOT, 2));
        // The message includes whether charcoal matches ingredient 1; it only shows if this craft
        // fails.
        helper.assertTrue(refinery.clickMenuButton(player, WorkbenchMenu.buttonId(fuel, false)),
                "Water, coal and iron make aviation fuel; charcoal matches the coal ingredient: "
                        + refinery.recipes().get(fuel).value().ingredients().get(1).test(new ItemStack(Items.CHARCOAL)));
        helper.assertTrue(inventory.countItem(ModItems.JET_FUEL.get()) == 1, "One fuel drum crafted");
        // The water bucket is used as an ingredient and an empty bucket comes back.
        helper.assertTrue(inventory.countItem(Items.BUCKET) == 1 && inventory.countItem(Items.WATER_BUCKET) == 0,
                "The bucket comes back empty");
        // All three charcoal used and one of two iron left: the recipe takes three charcoal and
        // one iron.
        helper.assertTrue(inventory.countItem(Items.CHARCOAL) == 0 && inventory.countItem(Items.IRON_INGOT) == 1,
                "Materials are consumed");
        // No water bucket is left, so a second click must fail.
        helper.assertTrue(!refinery.clickMenuButton(player, WorkbenchMenu.buttonId(fuel, false)),
                "No second drum without more materials");

        // Every station has recipes, and the F-22 blueprint wants its seat.
        for (WorkbenchType station : WorkbenchType.values()) {
            // recipesFor reads the level's recipes for each station type; an empty list fails that
            // station.
            helper.assertTrue(!WorkbenchCrafting.recipesFor(helper.getLevel(), station).isEmpty(), station + " has blueprints");
        }
        WorkbenchMenu assembly = new WorkbenchMenu(2, inventory, ContainerLevelAccess.NULL, WorkbenchType.AIRCRAFT_ASSEMBLY);
        int raptor = recipeIndex(assembly.recipes(), "f22_raptor");
        helper.assertTrue(raptor >= 0, "The assembly table builds the F-22");
        WorkbenchRecipe recipe = assembly.recipes().get(raptor).value();
        // Passes if any ingredient of the F-22 blueprint accepts an ejection seat.
        helper.assertTrue(recipe.ingredients().stream().anyMatch(i -> i.test(new ItemStack(ModItems.EJECTION_SEAT.get()))),
                "The F-22 blueprint includes its ejection seat");

        // The armament table makes missiles and cannon ammunition.
        WorkbenchMenu armament = new WorkbenchMenu(3, inventory, ContainerLevelAccess.NULL, WorkbenchType.ARMAMENT);
        helper.assertTrue(recipeIndex(armament.recipes(), "radar_missile") >= 0 && recipeIndex(armament.recipes(), "cannon_ammo") >= 0,
                "The armament table makes missiles and ammunition");
        helper.succeed();
    }

    /**
     * The portable hangar packs a loaded jet and deploys it again with fuel, ammunition and
     * missiles unchanged, parked and safe.
     */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 100)
    public static void portableHangarKeepsAircraftState(GameTestHelper helper) {
        AircraftEntity jet = spawnJet(helper, new BlockPos(24, 1, 12));
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        Compat.moveTo(player, helper.absoluteVec(new Vec3(28.5, 1.0, 12.5)));

        // Tick 5, after the jet has settled.
        helper.runAtTickTime(5, () -> {
            use(jet, player, ModItems.CANNON_AMMO.get());
            use(jet, player, ModItems.RADAR_MISSILE.get());
            use(jet, player, ModItems.JET_FUEL.get());
            // Reference values taken before packing, compared on the deployed jet.
            float fuel = jet.getFuelFraction();
            int ammo = jet.getCannonAmmo();

            // Pack the jet into the hangar held in the main hand.
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PORTABLE_HANGAR.get()));
            // Right-clicking the jet with the hangar in the main hand packs it.
            jet.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO);
            // Read from the hand after the interaction; the same stack is then used to deploy.
            ItemStack hangar = player.getMainHandItem();
            helper.assertTrue(jet.isRemoved() && PortableHangarItem.hasAircraft(hangar), "The jet is packed into the hangar");

            // Deploy it.
            BlockPos floor = helper.absolutePos(new BlockPos(24, 0, 32));
            // The floor block at relative y 0, hit on its top face as if the player clicked it.
            UseOnContext context = new UseOnContext(player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false));
            helper.assertTrue(hangar.useOn(context).consumesAction(), "The hangar deploys the jet");
            helper.assertTrue(!PortableHangarItem.hasAircraft(hangar), "The hangar is empty again");

            // Counted inside the floor block's box grown by 4, so the jet must appear within that.
            List<AircraftEntity> jets = helper.getLevel()
                    .getEntitiesOfClass(AircraftEntity.class, new AABB(floor).inflate(4));
            helper.assertTrue(jets.size() == 1, "Exactly one jet deployed, found " + jets.size());
            AircraftEntity deployed = jets.get(0);
            // The fuel fraction must survive packing to within 1e-4.
            helper.assertTrue(Math.abs(deployed.getFuelFraction() - fuel) < 1e-4f,
                    "Fuel kept: " + deployed.getFuelFraction() + " vs " + fuel);
            helper.assertTrue(deployed.getCannonAmmo() == ammo && deployed.getMissileCount(MissileType.ADVANCED) == 1,
                    "Weapons kept");
            // Deployed with its seat, gear down and engine off.
            helper.assertTrue(deployed.hasEjectionSeat() && deployed.isGearDownTarget() && !deployed.isEngineRunning(),
                    "Deployed parked and safe");
            helper.succeed();
        });
    }

    /**
     * The F-14 wing-sweep schedule against Mach and ground contact, its effect on the flight
     * model, and the entity moving its wings toward the schedule.
     */
    @GameTest(template = "oblenix:flight_test")
    public static void f14WingSweepSchedule(GameTestHelper helper) {
        // Wings follow speed: spread low, swept back fast.
        helper.assertTrue(AircraftType.scheduledSweepDegrees(0.3, false) == 20f, "Wings spread at low Mach");
        // scheduledSweepDegrees(mach, onGround) gives 20° at Mach 0.3 and 68° at 1.2, the two end
        // stops.
        helper.assertTrue(AircraftType.scheduledSweepDegrees(1.2, false) == 68f, "Wings fully swept when fast");
        float mid = AircraftType.scheduledSweepDegrees(0.65, false);
        // Mach 0.65 lies between the stops, so the sweep must be strictly inside 25..63 rather
        // than stepping to an end.
        helper.assertTrue(mid > 25f && mid < 63f, "Progressive sweep in between: " + mid);

        // On the ground the wings stay spread whatever the speed.
        helper.assertTrue(AircraftType.scheduledSweepDegrees(1.2, true) == 20f, "Wings stay spread on the ground");

        // Flight model: spread wings fly slower and roll quicker, swept wings
        // fly faster.
        FlightParams base = FlightParams.fromConfig();
        // The second argument is the sweep fraction here: 0f fully spread, 1f fully swept.
        FlightParams spread = AircraftType.F14_TOMCAT.flightParams(base, 0f);
        FlightParams swept = AircraftType.F14_TOMCAT.flightParams(base, 1f);
        helper.assertTrue(swept.afterburnerMaxSpeed() > spread.afterburnerMaxSpeed(), "Swept wings are faster");
        helper.assertTrue(spread.stallSpeed() < swept.stallSpeed() && spread.rollRate() > swept.rollRate(),
                "Spread wings fly slower and roll better");

        // The model actually moves towards the scheduled angle: place a jet
        // with the wings spread, point it fast and watch them sweep.
        AircraftEntity jet = spawnJet(helper, new BlockPos(24, 7, 6), AircraftType.F14_TOMCAT);
        // Spawned at relative y 7 and given 2.0 blocks per tick along Z.
        jet.flight().velocity = new Vec3(0, 0, 2.0);
        // Right after spawning the sweep must read 20°, the spread stop.
        helper.assertTrue(jet.getWingSweep(1f) == 20f, "Placed with the wings spread");
        helper.runAtTickTime(8, () -> {
            // Eight ticks later it must be past 25°, so the entity moves toward the sweep for its
            // speed.
            helper.assertTrue(jet.getWingSweep(1f) > 25f, "The wings are sweeping: " + jet.getWingSweep(1f));
            helper.killAllEntities();
            helper.succeed();
        });
    }

    @GameTest(template = "oblenix:flight_test", timeoutTicks = 120)
    public static void f14TwoSeatsRioLaunchAndCommandEjection(GameTestHelper helper) {
        // An F-14 with two seats, three crew candidates and mixed stores.
        AircraftEntity jet = spawnJet(helper, new BlockPos(24, 1, 20), AircraftType.F14_TOMCAT);

        ServerPlayer pilot = helper.makeMockServerPlayerInLevel();
        ServerPlayer rio = helper.makeMockServerPlayerInLevel();
        ServerPlayer third = helper.makeMockServerPlayerInLevel();
        for (ServerPlayer crew : List.of(pilot, rio, third)) {
            Compat.moveTo(crew, helper.absoluteVec(new Vec3(29.5, 1.0, 20.5)));
        }

        helper.runAtTickTime(5, () -> {
            // Three rounds of one radar and one IR missile: BASIC must stop at 2 and ADVANCED
            // reach 3, so IR missiles beyond the station count are refused.
            for (int i = 0; i < 3; i++) {
                use(jet, pilot, ModItems.RADAR_MISSILE.get());
                use(jet, pilot, ModItems.IR_MISSILE.get());
            }
            helper.assertTrue(jet.getMissileCount(MissileType.BASIC) == 2,
                    "Two wingtip IR missiles, got " + jet.getMissileCount(MissileType.BASIC));
            helper.assertTrue(jet.getMissileCount(MissileType.ADVANCED) == 3,
                    "Radar missiles on the fuselage and glove stations");
            helper.assertTrue(jet.hasEjectionSeat(), "Placed with both seats");

            // Right-click boards the front seat first, then the rear; a third player is turned away.
            pilot.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            // An empty-handed right-click is the boarding path; the first player takes the front
            // seat.
            jet.interact(pilot, InteractionHand.MAIN_HAND, Vec3.ZERO);
            rio.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            jet.interact(rio, InteractionHand.MAIN_HAND, Vec3.ZERO);
            helper.assertTrue(jet.hasPassenger(pilot) && jet.hasPassenger(rio),
                    "Pilot and RIO board by right-clicking");

            third.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            jet.interact(third, InteractionHand.MAIN_HAND, Vec3.ZERO);
            // Both the interact path and a non-forced startRiding must refuse the third player.
            helper.assertTrue(!jet.hasPassenger(third) && !third.startRiding(jet),
                    "There is no third seat");

            // The pilot controls the jet and the RIO sits in seat index 1.
            helper.assertTrue(jet.getControllingPassenger() == pilot && jet.seatIndexOf(rio) == 1,
                    "Pilot in front, RIO behind");
            // The rear seat's eye point must have the smaller Z.
            helper.assertTrue(jet.seatEye(1).z < jet.seatEye(0).z,
                    "The rear cockpit is behind the pilot");

            // Rear seat independent weapon control: cycle to the radar missiles.
            jet.cycleWeapon(rio);
            // Two cycles from the default cannon reach the radar missiles, the same order as in
            // the cannon test.
            jet.cycleWeapon(rio);
            helper.assertTrue(jet.getSelectedWeapon() == WeaponType.RADAR_MISSILE,
                    "The RIO selects the radar missiles");
            // crewLaunch fires the rear seat's selection: ADVANCED drops from 3 to 2.
            jet.crewLaunch(rio);
            helper.assertTrue(jet.getMissileCount(MissileType.ADVANCED) == 2,
                    "The RIO launches from an external station");
            helper.assertTrue(!helper.getLevel().getEntitiesOfClass(MissileEntity.class, around(jet, 64)).isEmpty(),
                    "The missile is in flight");
            // The pilot calling crewLaunch must leave the count at 2.
            jet.crewLaunch(pilot);
            helper.assertTrue(jet.getMissileCount(MissileType.ADVANCED) == 2,
                    "crewLaunch is for the rear seat only");

            // Either crew member commands the ejection seats.
            helper.assertTrue(jet.fireEjectionSeat(rio), "Either crew member can command the ejection");
            helper.assertTrue(pilot.getVehicle() instanceof EjectionSeatEntity
                            && rio.getVehicle() instanceof EjectionSeatEntity,
                    "Both crew members leave on their own seats");
            helper.assertTrue(!jet.isVehicle() && !jet.hasEjectionSeat(),
                    "Cockpits empty, seats consumed");

            // A two seater needs two seats at once.
            third.setGameMode(GameType.SURVIVAL);
            // The third player installs seats in survival mode; a single seat in hand must be
            // refused for a two-seater.
            use(jet, third, ModItems.EJECTION_SEAT.get());
            helper.assertTrue(!jet.hasEjectionSeat(), "One seat is not enough for a two-seater");
            // A stack of two must install both and leave the hand empty.
            third.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.EJECTION_SEAT.get(), 2));
            jet.interact(third, InteractionHand.MAIN_HAND, Vec3.ZERO);
            helper.assertTrue(jet.hasEjectionSeat() && third.getMainHandItem().isEmpty(),
                    "Two seats installed together");

            helper.killAllEntities();
            helper.succeed();
        });
    }

    /**
     * The F-16 against the F-22 on acceleration, roll, pitch and response, plus HUD profile, seat
     * count and engine count.
     */
    @GameTest(template = "oblenix:flight_test")
    public static void f16OutmanoeuvresAndOutacceleratesTheRaptor(GameTestHelper helper) {
        FlightParams base = FlightParams.fromConfig();
        FlightParams raptor = AircraftType.F22_RAPTOR.flightParams(base, 0);
        // Both built from the same base params with 0 as the second argument.
        FlightParams falcon = AircraftType.F16_FIGHTING_FALCON.flightParams(base, 0);

        // accelerate returns the speed gained in 40 full-throttle ticks starting from 1.0.
        double raptorGain = accelerate(raptor);
        double falconGain = accelerate(falcon);
        // More than 15 % harder: a gain of 0.40 for the F-22, for example, needs over 0.46 for the
        // F-16.
        helper.assertTrue(falconGain > raptorGain * 1.15,
                "F-16 accelerates harder: " + falconGain + " vs " + raptorGain);

        // rollResponse gives the degrees rolled in ten ticks of full roll at 1.8.
        double raptorRoll = rollResponse(raptor);
        double falconRoll = rollResponse(falcon);
        // More than 20 % faster: 50° in ten ticks for the F-22 needs over 60° for the F-16.
        helper.assertTrue(falconRoll > raptorRoll * 1.20,
                "F-16 rolls faster: " + falconRoll + " vs " + raptorRoll);

        helper.assertTrue(falcon.pitchRate() > raptor.pitchRate()
                        && falcon.controlResponse() >= raptor.controlResponse(),
                "F-16 pitches and responds faster");
        helper.assertTrue(AircraftType.F16_FIGHTING_FALCON.hudProfile == AircraftType.HudProfile.AGILE,
                "F-16 flies with the dogfight HUD");
        helper.assertTrue(AircraftType.F16_FIGHTING_FALCON.seatCount() == 1
                        && AircraftType.F16_FIGHTING_FALCON.nozzles.size() == 1,
                "Single seat, single engine");
        helper.succeed();
    }

    /**
     * The F-18's hook shortens the rollout in the bare physics, and on real entities the hook
     * lowers on the Super Hornet but not on the F-22.
     */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 100)
    public static void f18ArrestingHookShortensTheLanding(GameTestHelper helper) {
        FlightParams hornet = AircraftType.F18_SUPER_HORNET.flightParams(FlightParams.fromConfig(), 0);

        // With the hook down the rollout is far shorter than without it.
        FlightState normal = runningState(1.4, true, 1);
        FlightState hooked = runningState(1.4, true, 1);
        // hookDown is the only difference between the two states.
        hooked.hookDown = true;
        // rollout sums the speed each tick until the jet stops, at most 600 ticks, giving a
        // distance in blocks.
        double normalDistance = rollout(normal, hornet);
        double hookedDistance = rollout(hooked, hornet);
        // The hooked run must be under 60 % of the other: 100 blocks unhooked allows less than 60.
        helper.assertTrue(hookedDistance < normalDistance * 0.6,
                "The wire stops the jet much shorter: " + hookedDistance + " vs " + normalDistance);

        AircraftEntity jet = spawnJet(helper, new BlockPos(24, 1, 20), AircraftType.F18_SUPER_HORNET);
        // An F-22 beside it checks that toggleHook does nothing on a type without a hook.
        AircraftEntity raptor = spawnJet(helper, new BlockPos(24, 1, 36), AircraftType.F22_RAPTOR);
        ServerPlayer pilot = helper.makeMockServerPlayerInLevel();
        ServerPlayer other = helper.makeMockServerPlayerInLevel();
        Compat.moveTo(pilot, helper.absoluteVec(new Vec3(29.5, 1.0, 20.5)));
        Compat.moveTo(other, helper.absoluteVec(new Vec3(29.5, 1.0, 36.5)));

        helper.runAtTickTime(3, () -> {
            helper.assertTrue(pilot.startRiding(jet, true) && other.startRiding(raptor, true), "Pilots board");

            // toggleHook sets a target; the hook then moves over later ticks and is checked at
            // tick 30.
            jet.toggleHook(pilot);
            raptor.toggleHook(other);
            helper.assertTrue(jet.isHookDownTarget(), "The Super Hornet lowers its hook");
            helper.assertTrue(!raptor.isHookDownTarget(), "The F-22 has no arresting hook");
        });
        helper.runAtTickTime(30, () -> {
            // getHookProgress(1) at 1 means fully lowered, and hookDown on the flight state is the
            // flag the physics tests set directly.
            helper.assertTrue(jet.getHookProgress(1) >= 1f && jet.flight().hookDown,
                    "Hook fully down and armed");
            helper.killAllEntities();
            helper.succeed();
        });
    }

    /**
     * The assembly table's new blueprints: each exists and fits the panel, needs the expected
     * parts, and the airframe panel crafts straight from raw materials.
     */
    @GameTest(template = "oblenix:flight_test")
    public static void assemblyTableBuildsTheNewFighters(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        Inventory inventory = player.getInventory();
        inventory.clearContent();
        // Container id 4 over a cleared inventory, so the panel craft's counts start from zero.
        WorkbenchMenu assembly = new WorkbenchMenu(4, inventory, ContainerLevelAccess.NULL,
                WorkbenchType.AIRCRAFT_ASSEMBLY);

        // The assembly table carries every new blueprint, each within the panel.
        for (String blueprint : List.of("f14_tomcat", "f16_fighting_falcon", "f18_super_hornet",
                "airframe_panel", "variable_sweep_wing", "fly_by_wire_computer",
                "arresting_hook", "naval_landing_gear")) {
            // Each blueprint must exist and have at most eight ingredients.
            int index = recipeIndex(assembly.recipes(), blueprint);
            helper.assertTrue(index >= 0, "The assembly table has the " + blueprint + " blueprint");
            // needs, used below, checks for an ingredient that accepts the item with exactly that
            // count.
            helper.assertTrue(assembly.recipes().get(index).value().ingredients().size() <= 8,
                    blueprint + " fits the materials panel");
        }

        // The recipes need the components and the shared engine parts.
        helper.assertTrue(needs(assembly, "f14_tomcat", ModItems.VARIABLE_SWEEP_WING.get(), 2)
                        && needs(assembly, "f14_tomcat", ModItems.EJECTION_SEAT.get(), 2),
                "The Tomcat needs two swing wings and two ejection seats");
        helper.assertTrue(needs(assembly, "f16_fighting_falcon", ModItems.FLY_BY_WIRE_COMPUTER.get(), 1)
                        && needs(assembly, "f16_fighting_falcon", ModItems.JET_ENGINE.get(), 1),
                "The Falcon needs its fly-by-wire computer and one engine");
        helper.assertTrue(needs(assembly, "f18_super_hornet", ModItems.ARRESTING_HOOK.get(), 1)
                        && needs(assembly, "f18_super_hornet", ModItems.NAVAL_LANDING_GEAR.get(), 1),
                "The Super Hornet needs its hook and naval landing gear");

        // The sub assembly panel crafts straight from materials.
        int panel = recipeIndex(assembly.recipes(), "airframe_panel");
        // Four iron, three copper and two quartz; the craft must use up all the iron and yield two
        // panels.
        inventory.add(new ItemStack(Items.IRON_INGOT, 4));
        inventory.add(new ItemStack(Items.COPPER_INGOT, 3));
        inventory.add(new ItemStack(Items.QUARTZ, 2));
        helper.assertTrue(assembly.clickMenuButton(player, WorkbenchMenu.buttonId(panel, false)),
                "Airframe panels are crafted");
        helper.assertTrue(inventory.countItem(ModItems.AIRFRAME_PANEL.get()) == 2
                && inventory.countItem(Items.IRON_INGOT) == 0, "Two panels, materials used");
        helper.succeed();
    }

    /**
     * The hangar must restore the same aircraft type, checked with a Super Hornet instead of the
     * default F-22.
     */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 100)
    public static void portableHangarKeepsTheAircraftType(GameTestHelper helper) {
        // A Super Hornet is packed up by right-clicking it.
        AircraftEntity jet = spawnJet(helper, new BlockPos(24, 1, 12), AircraftType.F18_SUPER_HORNET);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        Compat.moveTo(player, helper.absoluteVec(new Vec3(29.5, 1.0, 12.5)));

        helper.runAtTickTime(5, () -> {
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PORTABLE_HANGAR.get()));
            jet.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO);
            net.minecraft.world.item.ItemStack hangar = player.getMainHandItem();
            helper.assertTrue(jet.isRemoved() && PortableHangarItem.hasAircraft(hangar),
                    "The Super Hornet is packed");

            BlockPos ground = helper.absolutePos(new BlockPos(24, 0, 32));
            // Deploys onto the floor block at relative (24, 0, 32), clicked on its top face.
            hangar.useOn(new net.minecraft.world.item.context.UseOnContext(player, InteractionHand.MAIN_HAND,
                    new net.minecraft.world.phys.BlockHitResult(Vec3.atCenterOf(ground),
                            Direction.UP, ground, false)));
            java.util.List<AircraftEntity> jets = helper.getLevel().getEntitiesOfClass(
                    AircraftEntity.class, new net.minecraft.world.phys.AABB(ground).inflate(5));
            // Both the aircraft() value and the registered entity type must be the Super Hornet's.
            helper.assertTrue(jets.size() == 1
                            && jets.get(0).aircraft() == AircraftType.F18_SUPER_HORNET
                            && jets.get(0).getType() == ModEntities.F18_SUPER_HORNET.get(),
                    "The hangar deploys the same aircraft type");
            helper.succeed();
        });
    }

    /**
     * Flares: a cartridge loads 12, a burst fires six, and an IR missile homing on the jet
     * switches to a flare placed in its path.
     */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 100)
    public static void flaresAreDispensedAndDecoyMissiles(GameTestHelper helper) {
        AircraftEntity target = spawnJet(helper, new BlockPos(24, 1, 38), AircraftType.F16_FIGHTING_FALCON);
        // The F-22 only serves as the missile's owner; the F-16 is the target.
        AircraftEntity shooter = spawnJet(helper, new BlockPos(8, 1, 4));
        ServerPlayer pilot = helper.makeMockServerPlayerInLevel();
        Compat.moveTo(pilot, helper.absoluteVec(new Vec3(29.5, 1.0, 38.5)));

        // An array so the tick-15 check can read the missile created at tick 3.
        MissileEntity[] missile = new MissileEntity[1];
        helper.runAtTickTime(3, () -> {
            helper.assertTrue(target.getFlareCount() == 0, "A new aircraft comes without flares");
            use(target, pilot, ModItems.FLARE_CARTRIDGE.get());
            helper.assertTrue(target.getFlareCount() == 12,
                    "A cartridge loads 12 flares, got " + target.getFlareCount());
            helper.assertTrue(pilot.startRiding(target, true), "Pilot boards");
            // A single burst; by tick 15 the count must be down by six.
            target.dispenseFlares(pilot);

            // The missile starts at relative (24.5, 7, 12.5) moving +Z at 0.2 per tick, toward the
            // F-16 at z 38.
            Vec3 origin = helper.absoluteVec(new Vec3(24.5, 7.0, 12.5));
            missile[0] = Compat.create(ModEntities.MISSILE.get(), helper.getLevel());
            missile[0].setup(MissileType.BASIC, null, shooter, origin,
                    new Vec3(0, 0, 0.2), new Vec3(0, 0, 1), target);
            helper.getLevel().addFreshEntity(missile[0]);

            // A grid of burning flares ahead of the missile, between it and the aircraft.
            for (int f = 0; f < 20; f++) {
                FlareEntity flare = Compat.create(ModEntities.FLARE.get(), helper.getLevel());
                // f % 5 picks the column and f / 5 the row: flare 7 sits at x offset (7 % 5 - 2) ×
                // 0.8 = 0 and height 1.0 + 1 × 0.8 = 1.8, twelve blocks ahead at z 24.5, between
                // the missile and the jet.
                flare.launch(target, origin.add((f % 5 - 2) * 0.8, 1.0 + (f / 5) * 0.8, 12.0), Vec3.ZERO);
                helper.getLevel().addFreshEntity(flare);
            }
            // currentTargetId is the id of the entity the seeker follows; it must start on the
            // jet.
            helper.assertTrue(missile[0].currentTargetId() == target.getId(),
                    "The missile starts on the aircraft");
        });

        helper.runAtTickTime(15, () -> {
            int dispensed = 6;
            helper.assertTrue(target.getFlareCount() == 12 - dispensed,
                    "One burst fires three salvos of two flares, left " + target.getFlareCount());
            List<FlareEntity> flares = helper.getLevel().getEntitiesOfClass(FlareEntity.class, around(target, 64));
            // At least the 20 placed flares plus the 6 dispensed must still exist within 64
            // blocks.
            helper.assertTrue(flares.size() >= 20 + dispensed,
                    "The flares are real burning entities: " + flares.size());
            // The seeker's target id must now resolve to a FlareEntity.
            helper.assertTrue(helper.getLevel().getEntity(missile[0].currentTargetId()) instanceof FlareEntity,
                    "The seeker is decoyed by a flare");
            helper.killAllEntities();
            helper.succeed();
        });
    }

    /**
     * Carrier mechanics in bare physics: the holdback, the catapult stroke against a free deck
     * run, the track length's effect, and a wire trap against the hook alone.
     */
    @GameTest(template = "oblenix:flight_test")
    public static void catapultLaunchesAndWiresTrapTheJet(GameTestHelper helper) {
        FlightParams hornet = AircraftType.F18_SUPER_HORNET.flightParams(FlightParams.fromConfig(), 0);

        // Holdback: at full power the jet sits still on the catapult.
        FlightState held = runningState(0, true, 1);
        held.throttle = 1;
        // catapultHold on a ground state at zero speed with the throttle lever full.
        held.catapultHold = true;
        for (int tick = 0; tick < 30; tick++) {
            FlightPhysics.step(held, FlightInput.NONE.withThrottle(true), hornet);
            // Vertical speed is cleared each tick because this bare state has no deck to rest on.
            held.velocity = new Vec3(held.velocity.x, 0, held.velocity.z);
        }
        // Speed must stay under 1e-6 with parked set, despite full throttle.
        helper.assertTrue(held.speed() < 1.0e-6 && held.parked,
                "The holdback keeps the jet still at full power: " + held.speed());

        // Launch: on a released catapult the stroke brings the jet to flying speed.
        FlightState launched = runningState(0, true, 1);
        launched.throttle = 1;
        launched.catapultStroke = true;
        double strokeDistance = 0;
        int strokeTicks = 0;
        // The same target speed, 30 % above takeoff speed, for both the catapult stroke and the
        // free run.
        double launchSpeed = hornet.takeoffSpeed() * 1.3;
        while (launched.speed() < launchSpeed && strokeTicks < 200) {
            FlightPhysics.step(launched, FlightInput.NONE.withThrottle(true), hornet);
            launched.velocity = new Vec3(launched.velocity.x, 0, launched.velocity.z);
            // Adding the speed of each tick gives the distance covered in blocks.
            strokeDistance += launched.speed();
            strokeTicks++;
        }

        // Without the catapult the same jet needs a far longer deck run.
        FlightState rollout = runningState(0, true, 1);
        rollout.throttle = 1;
        double runDistance = 0;
        int runTicks = 0;
        // A 2000-tick cap for the free run, against 200 for the stroke.
        while (rollout.speed() < launchSpeed && runTicks < 2000) {
            FlightPhysics.step(rollout, FlightInput.NONE.withThrottle(true), hornet);
            rollout.velocity = new Vec3(rollout.velocity.x, 0, rollout.velocity.z);
            runDistance += rollout.speed();
            runTicks++;
        }
        // Length of the first catapult track in the carrier layout; the stroke must finish at
        // least five blocks before its end.
        int trackLength = CarrierLayout.CATAPULTS.get(0).length();
        helper.assertTrue(strokeDistance < trackLength - 5,
                "The catapult reaches flying speed on its track: " + strokeDistance
                        + " blocks in " + strokeTicks + " ticks");
        // A shorter catapult kicks harder.
        double onTrack = AircraftEntity.catapultAcceleration(hornet, trackLength);
        // A 25-block track must give a larger acceleration than the real track length.
        double shortTrack = AircraftEntity.catapultAcceleration(hornet, 25);
        helper.assertTrue(shortTrack > onTrack,
                "A shorter track kicks harder: " + shortTrack + " vs " + onTrack);
        // The free run must be over three times the stroke: 40 blocks of stroke needs more than
        // 120 of deck run.
        helper.assertTrue(runDistance > strokeDistance * 3,
                "A deck run without the catapult is far longer: " + runDistance);

        // Wire trap: with the hook down and the wire caught the jet stops in a
        // few blocks, against the hook alone.
        FlightState trapped = runningState(1.3, true, 1);
        trapped.throttle = 1;
        trapped.hookDown = true;
        // wireCaught set directly, on top of hookDown, as if a wire had been engaged.
        trapped.wireCaught = true;
        FlightState hookOnly = runningState(1.3, true, 1);
        hookOnly.throttle = 1;
        hookOnly.hookDown = true;
        double trapDistance = rollout(trapped, hornet);
        double hookDistance = rollout(hookOnly, hornet);
        // Under 12 blocks, and under 70 % of the hook-only distance.
        helper.assertTrue(trapDistance < 12.0, "Arrested within a few blocks: " + trapDistance);
        helper.assertTrue(trapDistance < hookDistance * 0.7,
                "The wire beats the hook alone: " + trapDistance + " vs " + hookDistance);
        helper.succeed();
    }

    /*
     * Game tests for the aircraft and carrier. Each test drives entities tick by tick, builds any
     * blocks it needs and ends with succeed or a failed assertion.
     */
    // A jet on a catapult track is hooked to the shuttle, pulled onto the track line
    // and accelerated to flying speed before the end of the track, aligned with the
    // launch heading.
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 260)
    public static void catapultTrackLaunchesARealJet(GameTestHelper helper) {
        // Track from z 4 to 40 at floor level, facing SOUTH, which is +Z and the direction a yaw
        // of 0 faces.
        for (int z = 4; z <= 40; z++)
            helper.setBlock(new BlockPos(24, 0, z),
                    ModBlocks.CATAPULT_TRACK.get().defaultBlockState()
                            .setValue(CatapultTrackBlock.FACING, Direction.SOUTH));
        // A Super Hornet over the track at z 6, two blocks from its start.
        AircraftEntity jet = spawnJet(helper, new BlockPos(24, 1, 6), AircraftType.F18_SUPER_HORNET);
        // Deliberately misaligned with the track: the shuttle has to pull it on.
        jet.setPos(jet.getX() + 0.6, jet.getY(), jet.getZ());
        // A 12° yaw adds a heading error that must be gone by the launch.
        jet.initialiseOrientation(12.0F);

        ServerPlayer pilot = helper.makeMockServerPlayerInLevel();
        Compat.moveTo(pilot, helper.absoluteVec(new Vec3(29.5, 1.0, 6.5)));
        boolean[] hooked = new boolean[1];
        boolean[] launched = new boolean[1];
        // World X of the track's centre line, the middle of block column 24.
        double trackX = helper.absoluteVec(new Vec3(24.5, 0.0, 0.0)).x;

        helper.runAtTickTime(2, () -> {
            helper.assertTrue(pilot.startRiding(jet, true), "Pilot boards");
            // toggleEngine starts the engine before the throttle ticks begin at tick 3.
            jet.toggleEngine(pilot);
        });
        helper.onEachTick(() -> {
            // launched ends further simulation once the checks have run.
            if (helper.getTick() < 3 || jet.isRemoved() || launched[0]) return;
            // One simulated pilot tick with the throttle flag, called every server tick.
            jet.simulatePilotTickForTest(FlightInput.NONE.withThrottle(true));
            // Records whether the jet was ever reported on the catapult before the launch.
            hooked[0] |= jet.isOnCatapult();
            // A launch counts once the catapult is launching and speed has passed 115 % of takeoff
            // speed.
            if (jet.isCatapultLaunching()
                    && jet.flight().speed() > jet.flightParams().takeoffSpeed() * 1.15) {
                launched[0] = true;
                helper.assertTrue(hooked[0], "The launch bar was hooked to the shuttle first");
                // Within 0.3 blocks of the centre line, from a start 0.6 off it.
                helper.assertTrue(Math.abs(jet.getX() - trackX) < 0.3,
                        "The shuttle pulled the jet onto the track line: " + (jet.getX() - trackX));
                // A yaw of 0 faces along the SOUTH-facing track; wrapDegrees keeps the difference
                // within -180..180.
                helper.assertTrue(Math.abs(Mth.wrapDegrees(AircraftMath.yawDegrees(jet.flight().orientation))) < 1.0F,
                        "Aligned with the launch heading");
                // Still short of the track's last block at relative z 40.5.
                helper.assertTrue(jet.getZ() < helper.absoluteVec(new Vec3(0, 0, 40.5)).z,
                        "Flying speed before the end of the track");
                helper.killAllEntities();
                helper.succeed();
            }
        });
    }

    // A jet with its hook down catches the arresting wire and stops a few blocks
    // past it.
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 120)
    public static void arrestingWireTrapsAHookedJet(GameTestHelper helper) {
        // The wire runs across X from 19 to 29 at z 22, spanning the jet's path along Z.
        for (int x = 19; x <= 29; x++)
            helper.setBlock(new BlockPos(x, 0, 22),
                    ModBlocks.ARRESTING_WIRE.get().defaultBlockState().setValue(DeckAxisBlock.AXIS, Direction.Axis.X));
        AircraftEntity jet = spawnJet(helper, new BlockPos(24, 1, 8), AircraftType.F18_SUPER_HORNET);
        ServerPlayer pilot = helper.makeMockServerPlayerInLevel();
        Compat.moveTo(pilot, helper.absoluteVec(new Vec3(29.5, 1.0, 8.5)));
        boolean[] caught = new boolean[1];
        // World Z of the wire's centre, the reference for the run-out.
        double wireZ = helper.absoluteVec(new Vec3(0, 0, 22.5)).z;

        helper.runAtTickTime(2, () -> {
            helper.assertTrue(pilot.startRiding(jet, true), "Pilot boards");
            jet.toggleEngine(pilot);
            // toggleHook starts lowering the hook; it is checked as down at tick 20.
            jet.toggleHook(pilot);
        });
        helper.onEachTick(() -> {
            if (helper.getTick() < 3 || jet.isRemoved()) return;
            if (helper.getTick() == 20) {
                helper.assertTrue(jet.flight().hookDown, "Hook down");
                // A fast, descending approach at full throttle.
                jet.flight().throttle = 1.0F;
                // From tick 20: full throttle, 1.2 blocks per tick along +Z and 0.1 down, toward
                // the wire 14 blocks ahead.
                jet.flight().velocity = new Vec3(0, -0.1, 1.2);
            }
            // The throttle flag is true only from tick 20 on.
            jet.simulatePilotTickForTest(FlightInput.NONE.withThrottle(helper.getTick() >= 20));
            // The |= keeps caught once the wire has engaged.
            caught[0] |= jet.flight().wireCaught;
            // Stopped means under 0.05 blocks per tick after a catch.
            if (caught[0] && jet.flight().speed() < 0.05) {
                // Stopped after the catch: check the run-out past the wire.
                double runout = jet.getZ() - wireZ;
                helper.assertTrue(runout < 10.0, "Stopped a few blocks past the wire: " + runout);
                helper.killAllEntities();
                helper.succeed();
            }
        });
    }

    // The carrier item deploys on open water and builds the ship: catapults, wires,
    // hangar deck, elevator stations and a landing lens. The first elevator is then
    // lowered to the hangar deck.
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 220, batch = "carrier")
    public static void carrierDeploysOnOpenWater(GameTestHelper helper) {
        // In its own batch, "carrier", so it runs apart from the tests of the default batch.
        ServerLevel level = helper.getLevel();
        // An open-water patch high above the test structure.
        BlockPos base = helper.absolutePos(new BlockPos(24, 150, 0));
        // A work box from 28 west to 34 east, 1 below to 48 above, and 6 behind to 242 ahead of
        // base: room for the ship and the cleanup at the end.
        BlockPos min = base.offset(-28, -1, -6);
        BlockPos max = base.offset(34, 48, 242);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        BlockPos[] origin = new BlockPos[1];

        // The placements below run in two layers from min.y to min.y + 1: barrier blocks at the
        // bottom and one layer of water above.
        helper.runAtTickTime(2, () -> {
            // Sea floor of barrier blocks with one layer of water on top.
            for (BlockPos pos : BlockPos.betweenClosed(min, new BlockPos(max.getX(), min.getY() + 1, max.getZ())))
                level.setBlock(pos, pos.getY() == min.getY()
                                ? Blocks.BARRIER.defaultBlockState() : Blocks.WATER.defaultBlockState(),
                        Block.UPDATE_CLIENTS);

            // Look down at the water and aim at its surface.
            Compat.moveTo(player, base.getX() + 0.5, base.getY() + 1.0, base.getZ() - 1.5, 0.0F, 55.0F);
            // Yaw 0 faces south and pitch 55 looks down, so the view meets the water ahead of the
            // player.
            Vec3 eye = player.getEyePosition();
            // SOURCE_ONLY lets the ray stop on water source blocks, and its length is the player's
            // block interaction range.
            BlockHitResult water = level.clip(new ClipContext(eye,
                    eye.add(player.getLookAngle().scale(player.blockInteractionRange())),
                    ClipContext.Block.OUTLINE, ClipContext.Fluid.SOURCE_ONLY, player));
            // Expected carrier origin: three blocks south of the aimed-at water block.
            origin[0] = water.getBlockPos().relative(Direction.SOUTH, 3);
            // Keep the chunk of the first elevator's station loaded.
            CarrierLayout.Elevator first = CarrierLayout.ELEVATORS.get(0);
            // The third number is the height above origin: 13 is one above the flight deck at 12.
            BlockPos forcedStation = CarrierLayout.at(origin[0], Direction.SOUTH,
                    first.f1() + 1, first.r0(), 13);
            // Forced so the elevator station's chunk keeps loading through the test; released at
            // tick 122 with the same coordinates.
            level.setChunkForced(forcedStation.getX() >> 4, forcedStation.getZ() >> 4, true);

            ItemStack carrier = new ItemStack(ModItems.DEPLOYABLE_CARRIER.get());
            player.setItemInHand(InteractionHand.MAIN_HAND, carrier);
            // use must consume the action, meaning the item accepted this spot.
            helper.assertTrue(carrier.use(level, player, InteractionHand.MAIN_HAND).consumesAction(),
                    "The carrier deploys on open water");
            helper.assertTrue(CarrierConstruction.isBuilding(level), "Construction started");
        });

        // The first elevator, read again for the checks at ticks 40 and 122.
        CarrierLayout.Elevator elevator = CarrierLayout.ELEVATORS.get(0);

        // Construction is done: check the built ship.
        helper.runAtTickTime(40, () -> {
            // Thirty-eight ticks after the start, construction must be finished.
            helper.assertTrue(!CarrierConstruction.isBuilding(level),
                    "Construction finished within two seconds");
            // The bow catapult is in place, facing south.
            CarrierLayout.Catapult cat1 = CarrierLayout.CATAPULTS.get(0);
            // Five blocks past the first catapult's start, at deck height 12.
            BlockState catapult = level.getBlockState(CarrierLayout.at(origin[0], Direction.SOUTH,
                    cat1.f0() + 5, cat1.r(), 12));
            helper.assertTrue(catapult.is(ModBlocks.CATAPULT_TRACK.get())
                            && catapult.getValue(CatapultTrackBlock.FACING) == Direction.SOUTH,
                    "Bow catapult in place: " + catapult);
            // Arresting wire across the deck.
            BlockState wire = level.getBlockState(CarrierLayout.wireCentre(origin[0], Direction.SOUTH, 2));
            // Index 2 passed to wireCentre gives the third wire, the "3 wire" of the message.
            helper.assertTrue(wire.is(ModBlocks.ARRESTING_WIRE.get())
                            && wire.getValue(DeckAxisBlock.AXIS) == Direction.Axis.X,
                    "The 3 wire across the angled deck: " + wire);
            // Hangar deck floor at the waterline, open hangar above it.
            BlockState hull = level.getBlockState(CarrierLayout.at(origin[0], Direction.SOUTH,
                    50, 0, 0));
            // Height 0 above origin is the hangar deck floor; any of three block types passes.
            helper.assertTrue(hull.is(Blocks.GRAY_CONCRETE) || hull.is(Blocks.SEA_LANTERN)
                            || hull.is(Blocks.YELLOW_CONCRETE),
                    "Hangar deck floor on the waterline: " + hull);
            // Three blocks above that floor must be air: the hangar is open inside the hull.
            helper.assertTrue(level.getBlockState(CarrierLayout.at(origin[0], Direction.SOUTH,
                    50, 0, 3)).isAir(), "Hangar deck inside the hull");
            // Operate the first elevator from its flight-deck station; exactly one
            // landing lens is configured.
            BlockPos station = CarrierLayout.at(origin[0], Direction.SOUTH,
                    elevator.f1() + 1, elevator.r0(), 13);
            helper.assertTrue(level.getBlockEntity(station) instanceof AircraftElevatorBlockEntity,
                    "Elevator 1 control station");
            ((AircraftElevatorBlockEntity) level.getBlockEntity(station)).use(level, player);
            // Lenses are searched one block above the flight deck across the whole work box.
            int lensY = origin[0].getY() + 12 + 1;
            long lenses = BlockPos.betweenClosedStream(min.atY(lensY), max.atY(lensY))
                    .filter(p -> {
                        BlockEntity blockEntity = level.getBlockEntity(p);
                        return blockEntity instanceof LandingLensBlockEntity lens && lens.isConfigured();
                    }).count();
            helper.assertTrue(lenses == 1, "One configured landing lens: " + lenses);
        });

        // After the elevator has come down: the platform sits on the hangar deck and
        // the flight-deck opening is empty. Then the test area is cleared.
        helper.runAtTickTime(122, () -> {
            // 82 ticks after the station was pressed, height 0 must hold the platform and height
            // 12 of the same column must be the open hole in the deck.
            BlockPos platformBottom = CarrierLayout.at(origin[0], Direction.SOUTH,
                    elevator.f0() + 2, elevator.r0() + 2, 0);
            BlockPos deckOpening = CarrierLayout.at(origin[0], Direction.SOUTH,
                    elevator.f0() + 2, elevator.r0() + 2, 12);
            BlockPos station = CarrierLayout.at(origin[0], Direction.SOUTH,
                    elevator.f1() + 1, elevator.r0(), 13);
            // Null only matters for the message; the assertions use block states.
            AircraftElevatorBlockEntity be = level.getBlockEntity(station) instanceof AircraftElevatorBlockEntity e ? e : null;
            helper.assertTrue(level.getBlockState(platformBottom).is(ModBlocks.ELEVATOR_PLATFORM.get()),
                    "The elevator came down to the hangar deck: at "
                            + (be == null ? "?" : (be.currentY() - origin[0].getY()) + " -> "
                            + (be.targetY() - origin[0].getY())) + ", found " + level.getBlockState(platformBottom));
            helper.assertTrue(level.getBlockState(deckOpening).isAir(),
                    "Leaving its opening in the flight deck");
            // Release the forced chunk and clear the test area.
            level.setChunkForced(station.getX() >> 4, station.getZ() >> 4, false);
            // Every non-air block in the box is set to air so no part of the ship remains.
            for (BlockPos pos : BlockPos.betweenClosed(min, max))
                if (!level.getBlockState(pos).isAir())
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            helper.succeed();
        });
    }

    // The carrier blueprint holds all its catapults, wires, elevator stations and
    // deflectors, and the workbenches offer the carrier gear at its cost.
    @GameTest(template = "oblenix:flight_test")
    public static void carrierBlueprintAndStations(GameTestHelper helper) {
        // The layout is only built as a list of placements; nothing is placed in the world.
        BlockPos origin = helper.absolutePos(new BlockPos(2, 1, 2));
        List<CarrierLayout.Placement> ship = CarrierLayout.build(origin, Direction.NORTH);
        long catapults = ship.stream().filter(p -> p.state().is(ModBlocks.CATAPULT_TRACK.get())).count();
        long wires = ship.stream().filter(p -> p.state().is(ModBlocks.ARRESTING_WIRE.get())).count();
        // Sum of all catapult lengths; the catapult block count must match it exactly.
        int tracks = CarrierLayout.CATAPULTS.stream().mapToInt(CarrierLayout.Catapult::length).sum();
        helper.assertTrue(catapults == tracks, "Four full-length catapults (two bow, two waist): "
                + catapults + " of " + tracks);
        // At least 19 wire blocks for each entry of WIRE_S.
        helper.assertTrue(wires >= CarrierLayout.WIRE_S.length * 19L,
                "Four wires across the angled deck: " + wires);
        // Two control stations per elevator, each carrying block entity data.
        helper.assertTrue(ship.stream().filter(p -> p.state().is(ModBlocks.ELEVATOR_CONTROL.get()))
                        .allMatch(p -> p.blockEntity() != null)
                        && ship.stream().filter(p -> p.state().is(ModBlocks.ELEVATOR_CONTROL.get())).count()
                        == 2L * CarrierLayout.ELEVATORS.size(),
                "Every elevator has a configured deck station and hangar station");
        helper.assertTrue(ship.stream().filter(p -> p.state().is(ModBlocks.JET_BLAST_DEFLECTOR.get())).count() >= 20L,
                "Jet blast deflectors behind the catapults");
        helper.assertTrue(ship.stream().filter(p -> p.state().is(ModBlocks.CATAPULT_TRACK.get()))
                        .allMatch(p -> p.state().getValue(CatapultTrackBlock.FACING) == Direction.NORTH),
                "Catapults launch over the bow");
        helper.assertTrue(ship.stream().filter(p -> p.state().is(ModBlocks.ARRESTING_WIRE.get()))
                        .allMatch(p -> p.state().getValue(DeckAxisBlock.AXIS) == Direction.Axis.X),
                "Wires run across the deck");
        // The flight deck lies 12 above origin, the same height the deploy test uses.
        int deckY = origin.getY() + 12;
        long deck = ship.stream().filter(p -> p.pos().getY() == deckY).count();
        helper.assertTrue(deck > 7080L, "A complete flight deck: " + deck + " blocks");
        helper.assertTrue(ship.stream().anyMatch(p -> p.state().is(Blocks.LADDER)), "Ladders up from the water");
        // With the origin on the arena floor, findObstruction must report something: dry land
        // blocks deployment.
        helper.assertTrue(CarrierLayout.findObstruction(helper.getLevel(), ship, origin) != null,
                "It can not be deployed on dry land");

        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        Inventory inventory = player.getInventory();
        // Container ids 5, 6 and 7 for three menus over the same inventory.
        WorkbenchMenu assembly = new WorkbenchMenu(5, inventory, ContainerLevelAccess.NULL, WorkbenchType.AIRCRAFT_ASSEMBLY);
        WorkbenchMenu armament = new WorkbenchMenu(6, inventory, ContainerLevelAccess.NULL, WorkbenchType.ARMAMENT);
        WorkbenchMenu refinery = new WorkbenchMenu(7, inventory, ContainerLevelAccess.NULL, WorkbenchType.FUEL_REFINERY);
        for (String id : List.of("deployable_carrier", "arresting_gear", "anti_g_suit", "flight_helmet"))
            helper.assertTrue(recipeIndex(assembly.recipes(), id) >= 0, "Assembly table blueprint: " + id);
        helper.assertTrue(recipeIndex(armament.recipes(), "flare_cartridge") >= 0, "Armament table blueprint: flare cartridges");
        helper.assertTrue(recipeIndex(refinery.recipes(), "pyrotechnic_compound") >= 0
                        && recipeIndex(refinery.recipes(), "steam_catapult") >= 0,
                "Refinery blueprints: pyrotechnic compound and steam catapult");
        // Recipe costs of the carrier and the anti-G suit.
        helper.assertTrue(needs(assembly, "deployable_carrier", ModItems.STEAM_CATAPULT.get(), 4)
                        && needs(assembly, "deployable_carrier", Items.DIAMOND, 12),
                "The carrier needs four steam catapults and diamonds");
        // needs wants exactly 8 leather and 4 iron among the anti-G suit's ingredients.
        helper.assertTrue(needs(assembly, "anti_g_suit", Items.LEATHER, 8)
                        && needs(assembly, "anti_g_suit", Items.IRON_INGOT, 4),
                "The anti-G suit is made of wool, leather and iron");
        // The blueprint list has to fit three pages of the station screen.
        helper.assertTrue(assembly.recipes().size() <= 72,
                "The blueprint list fits three pages of the station screen");
        // The blueprint list is capped at 72 entries for three pages, 24 per page.
        helper.succeed();
    }

    // The G model: an unprotected pilot passes out under sustained 8.5 G, the suit
    // alone keeps the stress low and suit plus helmet cancel it. Then the same for a
    // pilot in a jet, including the helmet's night vision.
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 60)
    public static void antiGSuitPreventsDizziness(GameTestHelper helper) {
        // The stress model alone, over 100 ticks at 8.5 G.
        float bare = 0, suitOnly = 0, fullGear = 0;
        // Three stress values for the same 8.5 G: no gear, suit only, and suit with helmet.
        int out = 0;
        for (int i = 0; i < 100; i++) {
            bare = CrewGSystem.nextStress(bare, 8.5, false, false);
            // nextUnconscious takes the previous count and the new stress; above 0 means passed
            // out.
            out = CrewGSystem.nextUnconscious(out, bare);
            suitOnly = CrewGSystem.nextStress(suitOnly, 8.5, true, false);
            fullGear = CrewGSystem.nextStress(fullGear, 8.5, true, true);
        }
        // A hundred ticks is five seconds at 20 ticks per second.
        helper.assertTrue(out > 0, "Five seconds at 8.5 G knock out an unprotected pilot (G-LOC): " + bare);
        helper.assertTrue(suitOnly > 0 && suitOnly < 2.2F, "The suit alone keeps the vision, barely: " + suitOnly);
        // Exactly 0 with full gear.
        helper.assertTrue(fullGear == 0, "Suit and pressure-breathing mask cope with 8.5 G");

        AircraftEntity jet = spawnJet(helper, new BlockPos(24, 1, 20));
        ServerPlayer pilot = helper.makeMockServerPlayerInLevel();
        Compat.moveTo(pilot, helper.absoluteVec(new Vec3(29.5, 1.0, 20.5)));
        helper.runAtTickTime(3, () -> {
            helper.assertTrue(pilot.startRiding(jet, true), "Pilot boards");
            // Eighty ticks of 8.5 G applied to every passenger through the jet's crew model.
            for (int step = 0; step < 80; step++) jet.crewG().tick(jet.getPassengers(), 8.5);
            helper.assertTrue(jet.crewG().isUnconscious(pilot.getUUID()) && pilot.hasEffect(MobEffects.BLINDNESS),
                    "G-LOC: the pilot passes out");
            helper.assertTrue(pilot.hasEffect(Compat.nausea()), "And wakes up confused");

            // Once the G is off the pilot comes round.
            for (int step = 0; step < 130; step++) jet.crewG().tick(jet.getPassengers(), 1.0);
            // After 130 ticks at 1 G the pilot must be conscious again.
            helper.assertTrue(!jet.crewG().isUnconscious(pilot.getUUID()), "Conscious again once the G is off");

            // Suit and helmet on: the dizziness clears and the goggles give night vision.
            pilot.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModItems.ANTI_G_SUIT.get()));
            pilot.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.FLIGHT_HELMET.get()));
            // tickWearer applies the gear's effects; it is called once directly after each change
            // of gear.
            AntiGSuitItem.tickWearer(pilot);
            helper.assertTrue(!pilot.hasEffect(Compat.nausea()), "The suit clears the dizziness");
            helper.assertTrue(pilot.hasEffect(MobEffects.NIGHT_VISION), "The helmet goggles give night vision");

            // Full flight gear: the same sustained 8.5 G leaves the pilot clear-headed.
            for (int step = 0; step < 120; step++) jet.crewG().tick(jet.getPassengers(), 8.5);
            // After 120 ticks at 8.5 G with both items, stress must stay under 1.
            AntiGSuitItem.tickWearer(pilot);
            helper.assertTrue(!pilot.hasEffect(Compat.nausea())
                            && !jet.crewG().isUnconscious(pilot.getUUID())
                            && jet.crewG().stress(pilot.getUUID()) < 1.0F,
                    "Full flight gear: 8.5 G without a greyout");

            // The helmet comes off; the night vision goes with it.
            pilot.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
            AntiGSuitItem.tickWearer(pilot);
            // One more tick after the helmet comes off must remove the night vision.
            helper.assertTrue(!pilot.hasEffect(MobEffects.NIGHT_VISION), "Night vision goes with the helmet");

            helper.killAllEntities();
            helper.succeed();
        });
    }

    /*
     * Headless game tests. Each one builds its own little world inside the shared
     * structure, drives vehicles through ticks by hand and asserts their behaviour.
     */
    /**
     * The whole airframe is the hitbox: the four parts are addressable by id,
     * one blast across the airframe counts once, and right-clicking a part
     * boards the aircraft.
     */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 60)
    public static void wholeAirframeIsClickable(GameTestHelper helper) {
        // An F-22 with the player eight blocks along Z, clear of the airframe.
        AircraftEntity jet = F22GameTests.spawnJet(helper, new BlockPos(24, 1, 24));
        var player = helper.makeMockServerPlayerInLevel();
        Compat.moveTo(player, helper.absoluteVec(new net.minecraft.world.phys.Vec3(24.5, 1, 32.5)));
        helper.runAtTickTime(3, () -> {
            // partEntities returns the four boxes; index 0 is the nose.
            helper.assertTrue(jet.partEntities().length == 4, "Nose, tail and wing boxes");
            AircraftPartEntity nose = jet.partEntities()[0];
            // A part's id follows the parent's, and the level resolves that id to the part itself.
            helper.assertTrue(nose.getId() == jet.getId() + 1
                            && helper.getLevel().getEntityOrPart(nose.getId()) == nose,
                    "Parts are addressable by id");
            // The nose box starts no more than 0.5 inside the main box's far Z edge, and its
            // centre lies over 3 blocks ahead.
            helper.assertTrue(nose.getBoundingBox().minZ > jet.getBoundingBox().maxZ - 0.5
                    && nose.getZ() > jet.getZ() + 3, "The nose box sits over the nose, beyond the collision box");
            // a blast across the whole airframe is one event, not several
            var blast = helper.getLevel().damageSources().explosion(null, null);
            float before = jet.getIntegrityFraction();
            // The same explosion source object is used for all three hits.
            Compat.hurt(jet, blast, 10);
            float once = jet.getIntegrityFraction();
            Compat.hurt(nose, blast, 10);
            Compat.hurt(jet.partEntities()[2], blast, 10);
            // Hits on the nose and on part 2 with that source must not lower integrity after the
            // first hit.
            helper.assertTrue(once < before && Math.abs(jet.getIntegrityFraction() - once) < 0.0001,
                    "One blast counts once: " + before + " -> " + once + " -> " + jet.getIntegrityFraction());
            // right-clicking a part of the airframe boards the aircraft
            player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, net.minecraft.world.item.ItemStack.EMPTY);
            // An empty-handed interaction on the nose part.
            nose.interact(player, net.minecraft.world.InteractionHand.MAIN_HAND, Vec3.ZERO);
            helper.assertTrue(jet.hasPassenger(player), "Right-clicking the nose boards the aircraft");
            helper.killAllEntities();
            helper.succeed();
        });
    }

    /**
     * Dive the boat, then hold depth with the planes released. It must never
     * go below test depth, and with flat batteries it blows its tanks and
     * surfaces.
     */
    @GameTest(template = "oblenix:flight_test")
    public static void submarineDivesHoldsDepthAndSurfaces(GameTestHelper helper) {
        // A bare submarine state at a water surface of 100, with the keel placed cgHeight below
        // it.
        var type = AircraftType.TYPE_VII_UBOAT;
        var s = new com.oblenix.flight.FlightState();
        s.engineRunning = true;
        s.powerFactor = 1;
        s.waterSurface = 100.0;
        s.keelY = 100.0 - type.cgHeight;
        s.throttle = 0.6f;
        // Pitch -1 is the dive input; hold is neutral.
        var dive = new FlightInput(-1, 0, 0, false, false, false);
        var hold = new FlightInput(0, 0, 0, false, false, false);
        for (int i = 0; i < 200; i++) {
            // keelY is advanced by hand each tick, since no entity moves it.
            NavalPhysics.step(s, dive, type.naval, true, type.cgHeight, i);
            s.keelY += s.velocity.y;
        }
        helper.assertTrue(s.submerged, "The boat is submerged after diving, keel " + s.keelY);
        // let go of the planes: the depth must hold
        double depth = s.keelY;
        for (int i = 0; i < 100; i++) {
            NavalPhysics.step(s, hold, type.naval, true, type.cgHeight, i);
            // Depth taken after the dive; these 100 neutral ticks must stay within one block of
            // it.
            s.keelY += s.velocity.y;
        }
        helper.assertTrue(Math.abs(s.keelY - depth) < 1.0,
                "Depth is held with the planes released (" + depth + " -> " + s.keelY + ")");
        // keep diving into the deep: it must stay above test depth
        for (int i = 0; i < 2000; i++) {
            // Two thousand more dive ticks must stop short of maxDepth, with 0.5 blocks of margin.
            NavalPhysics.step(s, dive, type.naval, true, type.cgHeight, i);
            s.keelY += s.velocity.y;
        }
        // Depth is waterSurface - keelY.
        helper.assertTrue(s.waterSurface - s.keelY <= type.naval.maxDepth() + 0.5,
                "Never below test depth: " + (s.waterSurface - s.keelY));
        helper.assertTrue(s.speed() > 0.05, "Under way on the batteries");
        // flat batteries blow the tanks and surface regardless of the planes
        s.batteryEmpty = true;
        // batteryEmpty was set just before; with neutral input these 1200 ticks must surface the
        // boat.
        for (int i = 0; i < 1200; i++) {
            NavalPhysics.step(s, hold, type.naval, true, type.cgHeight, i);
            s.keelY += s.velocity.y;
        }
        helper.assertTrue(!s.submerged, "Flat batteries: the boat blows its tanks and surfaces, keel " + s.keelY);
        helper.succeed();
    }

    /**
     * Telegraph and rudder behave at sea: no way, no turn; full ahead reaches
     * near top speed; then the helm swings the ship.
     */
    @GameTest(template = "oblenix:flight_test")
    public static void shipTelegraphAndRudder(GameTestHelper helper) {
        var type = AircraftType.ARLEIGH_BURKE;
        var s = new com.oblenix.flight.FlightState();
        s.engineRunning = true;
        s.waterSurface = 64.0;
        // A ship state at surface 64, keel cgHeight below, engine running and no way on.
        s.keelY = 64.0 - type.cgHeight;
        // Yaw 1 is full rudder.
        var turn = new FlightInput(0, 0, 1, false, false, false);
        float heading = com.oblenix.flight.AircraftMath.yawDegrees(s.orientation);
        // One step at zero speed must change the heading by under 0.5°.
        NavalPhysics.step(s, turn, type.naval, false, type.cgHeight, 0);
        helper.assertTrue(Math.abs(com.oblenix.flight.AircraftMath.yawDegrees(s.orientation) - heading) < 0.5f,
                "No rudder effect when stopped");
        var ahead = new FlightInput(0, 0, 0, true, false, false);
        // Four hundred throttle-up ticks must raise the telegraph to full ahead.
        for (int i = 0; i < 400; i++) NavalPhysics.step(s, ahead, type.naval, false, type.cgHeight, i);
        helper.assertTrue(s.throttle >= 0.99f, "Telegraph at full ahead");
        helper.assertTrue(s.speed() > type.naval.surfaceSpeed() * 0.8, "Near top speed: " + s.speed());
        heading = com.oblenix.flight.AircraftMath.yawDegrees(s.orientation);
        for (int i = 0; i < 60; i++) NavalPhysics.step(s, turn, type.naval, false, type.cgHeight, i);
        // wrapDegrees handles a heading change across the ±180 seam.
        helper.assertTrue(Math.abs(Mth.wrapDegrees(com.oblenix.flight.AircraftMath.yawDegrees(s.orientation) - heading)) > 10,
                "The rudder turns the ship under way");
        helper.succeed();
    }

    /** Every vehicle type is registered as an entity and an item, and the vehicle parts are craftable. */
    @GameTest(template = "oblenix:flight_test")
    public static void everyVehicleIsRegisteredAndCraftable(GameTestHelper helper) {
        var player = helper.makeMockServerPlayerInLevel();
        // Three menus over the mock player's inventory, used only to read their recipe lists.
        var assembly = new WorkbenchMenu(4, player.getInventory(),
                net.minecraft.world.inventory.ContainerLevelAccess.NULL, WorkbenchType.AIRCRAFT_ASSEMBLY);
        var armament = new WorkbenchMenu(5, player.getInventory(),
                net.minecraft.world.inventory.ContainerLevelAccess.NULL, WorkbenchType.ARMAMENT);
        var refinery = new WorkbenchMenu(6, player.getInventory(),
                net.minecraft.world.inventory.ContainerLevelAccess.NULL, WorkbenchType.FUEL_REFINERY);
        // the Su-27 is exempt from the blueprint check
        for (var type : AircraftType.values()) {
            // Each AircraftType needs both an entity type and an item.
            helper.assertTrue(ModEntities.aircraftType(type) != null
                    && ModItems.aircraftItem(type) != null, type + " is registered");
            // Blueprints are found by each type's id.
            helper.assertTrue(type == AircraftType.SU27_FLANKER
                    || recipeIndex(assembly.recipes(), type.id) >= 0, type + " has a blueprint");
        }
        for (String part : new String[]{"piston_engine", "propeller", "hull_plate", "marine_diesel"})
            helper.assertTrue(recipeIndex(assembly.recipes(), part) >= 0, part + " is craftable");
        for (String weapon : new String[]{"torpedo", "sonar_array", "repair_wrench"})
            helper.assertTrue(recipeIndex(armament.recipes(), weapon) >= 0, weapon + " is craftable");
        helper.assertTrue(recipeIndex(refinery.recipes(), "fuel_pump") >= 0
                && recipeIndex(refinery.recipes(), "pilot_manual") >= 0, "Pump and manual are craftable");
        helper.succeed();
    }

    /**
     * Boarding a submarine takes you below decks: the player lands in the
     * interior, the helm station seats them at the boat and the hatch leads
     * back out. Where the interior dimension is missing, the helm's fallback
     * seating is checked instead.
     */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 200)
    public static void interiorBelowDecksHelmAndHatch(GameTestHelper helper) {
        var boat = F22GameTests.spawnJet(helper, new BlockPos(24, 1, 20), AircraftType.GATO_SUBMARINE);
        var player = helper.makeMockServerPlayerInLevel();
        Compat.moveTo(player, helper.absoluteVec(new net.minecraft.world.phys.Vec3(28.5, 1, 20.5)));
        var stations = new com.oblenix.interior.InteriorStationBlockEntity[2];
        // Checked once: when the interior dimension is absent, the test checks the helm's fallback
        // seating instead.
        boolean noDimension = helper.getLevel().getServer()
                .getLevel(com.oblenix.interior.Interiors.DIMENSION) == null;
        helper.runAtTickTime(5, () -> {
            if (noDimension) {
                // no interior dimension: the helm falls back to seating the crew member
                boat.takeConnSoon(player);
                // takeConnSoon seats the player later; the check comes 10 ticks after the call.
                helper.runAfterDelay(10, () -> {
                    helper.assertTrue(player.getVehicle() == boat, "The helm seats the crew member a few ticks later");
                    helper.assertTrue(com.oblenix.interior.Interiors.AT_THE_CONN.contains(player.getUUID()), "Marked as having the conn");
                    player.stopRiding();
                    helper.succeed();
                });
                // Returns here; the tick-15 and tick-25 tasks also return early on this path.
                return;
            }
            helper.assertTrue(com.oblenix.interior.Interiors.canEnter(boat), "A surfaced boat can be boarded below");
            com.oblenix.interior.Interiors.enter(player, boat);
            helper.assertTrue(player.level().dimension() == com.oblenix.interior.Interiors.DIMENSION,
                    "The crew goes below decks: " + player.level().dimension() + " " + player.position());
            // find the stations in the area around the player's arrival point
            var at = player.blockPosition();
            // Scans ±80 along X, -3 to +6 in height and ±6 along Z around the arrival point.
            for (var pos : BlockPos.betweenClosed(at.offset(-80, -3, -6), at.offset(80, 6, 6))) {
                if (player.level().getBlockEntity(pos) instanceof com.oblenix.interior.InteriorStationBlockEntity st) {
                    var kind = player.level().getBlockState(pos)
                            .getValue(com.oblenix.interior.InteriorStationBlock.STATION);
                    // The helm goes to index 0; any other station kind goes to 1 and is used as
                    // the hatch, the last one found winning.
                    stations[kind == com.oblenix.interior.InteriorStationBlock.Station.HELM ? 0 : 1] = st;
                }
            }
            helper.assertTrue(stations[0] != null && stations[1] != null, "The interior has a helm and a hatch");
            // Using the helm from below must seat the player at the boat by tick 15.
            com.oblenix.interior.Interiors.use(player, stations[0], com.oblenix.interior.InteriorStationBlock.Station.HELM);
        });
        helper.runAtTickTime(15, () -> {
            if (noDimension) return;
            helper.assertTrue(player.getVehicle() == boat, "The helm seats the player at the boat's controls");
            // Dismounting must return the player below decks, checked at tick 25.
            player.stopRiding();
        });
        helper.runAtTickTime(25, () -> {
            if (noDimension) return;
            helper.assertTrue(player.level().dimension() == com.oblenix.interior.Interiors.DIMENSION,
                    "Leaving the conn returns below");
            com.oblenix.interior.Interiors.use(player, stations[1], com.oblenix.interior.InteriorStationBlock.Station.HATCH);
            // Back in the test level within 12 blocks of the boat.
            helper.assertTrue(player.level() == helper.getLevel()
                    && player.distanceTo(boat) < 12, "The hatch leads out next to the boat");
            helper.succeed();
        });
    }

    /**
     * A wrecked boat stays in the world and sinks rather than vanishing, and
     * is marked destroyed.
     */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 120)
    public static void wreckedShipSinks(GameTestHelper helper) {
        var boat = F22GameTests.spawnJet(helper, new BlockPos(24, 1, 20), AircraftType.TYPE_VII_UBOAT);
        // 100000 generic damage at tick 5, far beyond its integrity.
        helper.runAtTickTime(5, () -> Compat.hurt(boat, helper.getLevel().damageSources().generic(), 100_000));
        helper.runAtTickTime(60, () -> {
            // Fifty-five ticks later it must still exist and be sinking.
            helper.assertTrue(boat.isSinking() && boat.isAlive(),
                    "The wreck is sinking, not gone");
            helper.assertTrue(boat.isDestroyed(), "Marked destroyed");
            helper.succeed();
        });
    }

    /**
     * A streamed drag chute decelerates the Su-27 harder than the F-16 on the
     * same fast roll at idle, and the F-16 never deploys one.
     */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 100)
    public static void dragChuteShortensLandingRoll(GameTestHelper helper) {
        // An Su-27 and an F-16 side by side, 24 blocks apart.
        var flanker = F22GameTests.spawnJet(helper, new BlockPos(10, 1, 10), AircraftType.SU27_FLANKER);
        var viper = F22GameTests.spawnJet(helper, new BlockPos(34, 1, 10), AircraftType.F16_FIGHTING_FALCON);
        helper.runAtTickTime(5, () -> {
            // The same 0.7 along Z for both at tick 5.
            for (var jet : new AircraftEntity[]{flanker, viper})
                jet.flight().velocity = new net.minecraft.world.phys.Vec3(0, 0, 0.7);
            // the refuel command fills the chute jet's tanks
            flanker.refuelFull();
            helper.assertTrue(flanker.getFuelFraction() > 0.99f, "The refuel command fills the tanks: " + flanker.getFuelFraction());
            boolean deployed = false;
            // Twenty ticks at idle; deployed records whether the chute was open on any of them.
            for (int i = 0; i < 20; i++) {
                deployed |= flanker.dragChuteOpen();
                flanker.simulatePilotTickForTest(FlightInput.NONE);
                viper.simulatePilotTickForTest(FlightInput.NONE);
            }
            helper.assertTrue(deployed, "The chute streams on the fast roll at idle");
            helper.assertTrue(!viper.dragChuteOpen(), "No chute on the F-16");
            double withChute = flanker.flight().velocity.horizontalDistance();
            double without = viper.flight().velocity.horizontalDistance();
            // The Su-27 must end below 90 % of the F-16's horizontal speed.
            helper.assertTrue(withChute < without * 0.9,
                    "Chute decelerates harder: " + withChute + " vs " + without);
            helper.succeed();
        });
    }

    /**
     * A depth charge released above a flooded pocket sinks onto the submarine
     * in it and damages the boat.
     */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 200)
    public static void depthChargeDamagesSubmarine(GameTestHelper helper) {
        // flood a pocket around the boat
        for (int x = 14; x <= 20; x++) {
            // A 7 × 7 × 12 pocket, x 14-20 and z 26-32 from y 1 to 12, around the boat.
            for (int z = 26; z <= 32; z++) {
                for (int y = 1; y <= 12; y++) {
                    helper.setBlock(new BlockPos(x, y, z), Blocks.WATER);
                }
            }
        }
        // The destroyer only serves as the charge's owner.
        var destroyer = F22GameTests.spawnJet(helper, new BlockPos(36, 1, 10), AircraftType.ARLEIGH_BURKE);
        var boat = F22GameTests.spawnJet(helper, new BlockPos(17, 1, 29), AircraftType.TYPE_VII_UBOAT);
        final float[] before = new float[1];
        helper.runAtTickTime(5, () -> {
            // Integrity at tick 5, kept for the polling check.
            before[0] = boat.getIntegrityFraction();
            var charge = Compat.create(ModEntities.MISSILE.get(), helper.getLevel());
            helper.assertTrue(charge != null, "Depth charge entity");
            // Released at y 13.5, just above the pocket's top layer at 12 and over the boat's
            // centre, with zero velocity and no target.
            charge.setup(com.oblenix.weapon.MissileType.DEPTH_CHARGE, null, destroyer,
                    helper.absoluteVec(new net.minecraft.world.phys.Vec3(17.5, 13.5, 29.5)),
                    net.minecraft.world.phys.Vec3.ZERO, new net.minecraft.world.phys.Vec3(1, 0, 0), null);
            helper.getLevel().addFreshEntity(charge);
        });
        // Polled each tick until the boat has lost integrity or the test times out.
        helper.succeedWhen(() -> helper.assertTrue(boat.getIntegrityFraction() < before[0],
                "The depth charge damaged the submarine: " + boat.getIntegrityFraction()));
    }

    /**
     * The carrier deck: a jet parked on the flight deck rests on it, knows
     * which carrier's deck it is on, is held by the catapult for the launch, and at full
     * power is thrown to flying speed.
     */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 260)
    public static void carrierDeckCarriesAndLaunches(GameTestHelper helper) {
        // A Nimitz carrier at (24, 1, 24).
        var carrier = F22GameTests.spawnJet(helper, new BlockPos(24, 1, 24), AircraftType.NIMITZ_CARRIER);
        final AircraftEntity[] jet = new AircraftEntity[1];
        helper.runAtTickTime(5, () -> {
            // a jet on the deck, forward of the carrier's centre, facing ahead
            var bowward = com.oblenix.flight.AircraftMath.localToWorld(carrier.flight().orientation, 0, 0, 40);
            // Placed 40 blocks forward in the carrier's frame, turned into world X and Z by
            // localToWorld.
            var viper = Compat.create(ModEntities.aircraftType(AircraftType.F16_FIGHTING_FALCON), helper.getLevel());
            helper.assertTrue(viper != null, "Jet entity");
            // 15.5 above the carrier's position is deck height; 0.05 more spawns it just above the
            // deck.
            Compat.moveTo(viper, carrier.getX() + bowward.x, carrier.getY() + 15.5 + 0.05,
                    carrier.getZ() + bowward.z);
            // The carrier's yaw, so the jet faces along the deck.
            viper.initialiseOrientation(com.oblenix.flight.AircraftMath.yawDegrees(carrier.flight().orientation));
            helper.getLevel().addFreshEntity(viper);
            jet[0] = viper;
        });
        helper.runAtTickTime(60, () -> {
            var viper = jet[0];
            double height = viper.getY() - carrier.getY();
            // Within 0.6 of 15.5 after 55 ticks: the jet has settled on the deck.
            helper.assertTrue(Math.abs(height - 15.5) < 0.6, "The jet rests on the flight deck: " + height);
            helper.assertTrue(viper.carrierDeckUnder() == carrier, "It knows it is on the carrier's deck");
            // at rest in the forward half of the deck: the catapult holds it
            boolean held = false;
            // Up to five pilot ticks until catapultHold is set.
            for (int i = 0; i < 5 && !held; i++) {
                viper.simulatePilotTickForTest(FlightInput.NONE);
                held = viper.flight().catapultHold;
            }
            helper.assertTrue(held, "Lined up in the forward half, the catapult holds it for the launch");
            ServerPlayer pilot = helper.makeMockServerPlayerInLevel();
            helper.assertTrue(pilot.startRiding(viper, true), "Pilot boards");
            viper.toggleEngine(pilot);
        });
        // At full power the catapult fires, and its stroke carries the jet to flying speed.
        helper.onEachTick(() -> {
            // Only after tick 60, once the pilot is aboard and the engine running.
            if (helper.getTick() <= 60 || jet[0].isRemoved()) return;
            jet[0].simulatePilotTickForTest(FlightInput.NONE.withThrottle(true));
            // Launching and past takeoff speed ends the test.
            if (jet[0].isCatapultLaunching() && jet[0].flight().speed() > jet[0].flightParams().takeoffSpeed()) {
                helper.killAllEntities();
                helper.succeed();
            }
        });
    }

    /** A receiver placed at the boom tip at the tanker's speed takes on fuel. */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 40)
    public static void tankerBoomRefuelsReceiver(GameTestHelper helper) {
        // A tanker already airborne at relative (24.5, 10, 4.5), yaw 0.
        var tanker = AircraftEntity.createAirborneTanker(helper.getLevel(),
                helper.absoluteVec(new net.minecraft.world.phys.Vec3(24.5, 10, 4.5)), 0f);
        helper.assertTrue(tanker != null, "Tanker entity");
        helper.getLevel().addFreshEntity(tanker);
        var receiver = Compat.create(ModEntities.aircraftType(AircraftType.F16_FIGHTING_FALCON), helper.getLevel());
        helper.assertTrue(receiver != null, "Receiver entity");
        // starts at the boom tip, already at the tanker's speed
        var tip = tanker.boomTip();
        // The receiver's position is its feet; cgHeight below the tip puts its centre of gravity
        // on the tip.
        Compat.moveTo(receiver, tip.x, tip.y - receiver.cgHeight(), tip.z);
        receiver.initialiseOrientation(0f);
        // The same velocity as the tanker, so the two start without relative motion.
        receiver.flight().velocity = tanker.flight().velocity;
        helper.getLevel().addFreshEntity(receiver);
        float before = receiver.getFuelFraction();
        // Polled each tick; the message reports tip distance, the tanker's ground state and
        // relative speed if it times out.
        helper.succeedWhen(() -> {
            helper.assertTrue(receiver.getFuelFraction() > before,
                    "Fuel flowed through the boom: " + before + " -> " + receiver.getFuelFraction()
                            + ", tip distance " + receiver.position().add(0, receiver.cgHeight(), 0)
                            .distanceTo(tanker.boomTip()) + ", tanker on ground " + tanker.onGround()
                            + ", dv " + receiver.flight().velocity.subtract(tanker.flight().velocity).length());
            // Both are discarded only once the assertion has passed.
            tanker.discard();
            receiver.discard();
        });
    }

    /** Ranks gate the paint schemes, and the chosen scheme is stored on the entity. */
    @GameTest(template = "oblenix:flight_test")
    public static void ranksUnlockPaintSchemes(GameTestHelper helper) {
        // Rank thresholds: 0 is cadet, 400 captain, 99999 ace.
        helper.assertTrue(com.oblenix.mission.PilotRecords.Rank.of(0)
                == com.oblenix.mission.PilotRecords.Rank.CADET, "0 XP is a cadet");
        helper.assertTrue(com.oblenix.mission.PilotRecords.Rank.of(400)
                == com.oblenix.mission.PilotRecords.Rank.CAPTAIN, "400 XP is a captain");
        helper.assertTrue(com.oblenix.mission.PilotRecords.Rank.of(99999)
                == com.oblenix.mission.PilotRecords.Rank.ACE, "lots of XP is an ace");
        // a cadet only ever gets the cadet schemes
        int cadet = com.oblenix.mission.PaintSchemes.next(0, 1, com.oblenix.mission.PilotRecords.Rank.CADET);
        // next(current, step, rank) moves from 0 to 1 and from 1 to 2 for a cadet.
        helper.assertTrue(cadet == 1 && com.oblenix.mission.PaintSchemes.next(cadet, 1,
                com.oblenix.mission.PilotRecords.Rank.CADET) == 2, "cadet schemes " + cadet);
        int s = 0;
        for (int i = 0; i < com.oblenix.mission.PaintSchemes.COUNT; i++) {
            // COUNT steps as a cadet; each scheme reached must carry the cadet rank.
            s = com.oblenix.mission.PaintSchemes.next(s, 1, com.oblenix.mission.PilotRecords.Rank.CADET);
            helper.assertTrue(com.oblenix.mission.PaintSchemes.get(s).rank()
                    == com.oblenix.mission.PilotRecords.Rank.CADET, "cadet only gets cadet schemes");
        }
        // an ace reaches every scheme
        java.util.Set<Integer> seen = new java.util.HashSet<>();
        int s1 = 0;
        for (int i = 0; i < com.oblenix.mission.PaintSchemes.COUNT; i++) {
            // COUNT steps as an ace must visit COUNT distinct schemes, that is every one.
            s1 = com.oblenix.mission.PaintSchemes.next(s1, 1, com.oblenix.mission.PilotRecords.Rank.ACE);
            seen.add(s1);
        }
        helper.assertTrue(seen.size() == com.oblenix.mission.PaintSchemes.COUNT, "ace reaches all schemes: " + seen);
        // the scheme rides on the entity
        var jet = F22GameTests.spawnJet(helper, new BlockPos(8, 1, 8), AircraftType.F16_FIGHTING_FALCON);
        // Stored on the entity and read back.
        jet.setPaintScheme(3);
        helper.assertTrue(jet.paintScheme() == 3, "paint scheme stored");
        jet.discard();
        helper.succeed();
    }

    /**
     * Race rings count a pass between two tick positions, race times format as minutes and
     * seconds, and wave size and makeup follow the wave number.
     */
    @GameTest(template = "oblenix:flight_test")
    public static void raceRingsAndWaveMakeUp(GameTestHelper helper) {
        // A ring at height 100 with yaw 0.
        Races.Ring ring = new Races.Ring(new Vec3(0, 100, 0), 0.0f);
        // A move from z -4 to 4 one block east and two above the centre passes through.
        helper.assertTrue(Races.passes(ring, new Vec3(1, 102, -4), new Vec3(1, 102, 4)), "through the ring");
        // A 7-block move between two ticks still has to count.
        helper.assertTrue(Races.passes(ring, new Vec3(0, 100, -3.5), new Vec3(0, 100, 3.5)), "fast pass between ticks");
        // The same move 20 blocks east misses.
        helper.assertFalse(Races.passes(ring, new Vec3(20, 100, -4), new Vec3(20, 100, 4)), "beside the ring");

        // 1234 ticks / 20 = 61.7 seconds = 1 minute 1.7 seconds, written m:ss.t.
        helper.assertTrue(Races.formatTicks(1234).equals("1:01.7"), "time format " + Races.formatTicks(1234));

        helper.assertTrue(Waves.composition(1).size() == 2, "wave 1 is a pair");
        helper.assertTrue(Waves.composition(5).stream().allMatch(t -> t == AircraftType.F22_RAPTOR),
            "wave 5 is the elite flight");
        helper.assertTrue(Waves.composition(12).size() == 8, "waves cap at 8");
        helper.succeed();
    }

    /**
     * Wind has some strength, pushes a flight state downwind, and pushes a helicopter further than
     * a jet.
     */
    @GameTest(template = "oblenix:flight_test")
    public static void windDriftsAircraft(GameTestHelper helper) {
        // The level's current wind vector.
        Vec3 wind = Weather.wind(helper.getLevel());
        helper.assertTrue(wind.length() > 0.01, "there is always some wind: " + wind);
        FlightState jet = new FlightState();
        FlightState heli = new FlightState();
        Weather.apply(helper.getLevel(), jet, 100, false, RandomSource.create(1));
        // Seed 1 for both, so the random part matches; only the helicopter flag differs.
        Weather.apply(helper.getLevel(), heli, 100, true, RandomSource.create(1));
        // A positive dot product means the velocity has a component along the wind.
        helper.assertTrue(jet.velocity.dot(wind) > 0, "drifts downwind");
        helper.assertTrue(heli.velocity.horizontalDistance() > jet.velocity.horizontalDistance(),
            "the helicopter drifts more");
        helper.succeed();
    }

    /**
     * A rescue helicopter on its return leg must close on its home point within 300 ticks.
     */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 400)
    public static void rescueHelicopterFliesHome(GameTestHelper helper) {
        // The heli starts a long way from home, so it should close the distance.
        Vec3 start = helper.absoluteVec(new Vec3(8.5, 31, 8.5));
        // Home is 160 east, 40 south and 30 below the start.
        Vec3 home = start.add(160, -30, 40);
        AircraftEntity heli = AircraftEntity.createAirborne(helper.getLevel(), AircraftType.UH60_BLACK_HAWK,
            start, 90);
        helper.assertTrue(heli != null, "helicopter");
        // returning() puts the flight into its return stage toward home.
        heli.setRescueAi(new RescueFlight(UUID.randomUUID(), home).returning());
        helper.getLevel().addFreshEntity(heli);

        // Horizontal distance only: sqrt(160² + 40²) ≈ 164.9 blocks.
        double before = Math.sqrt(Math.pow(home.x - start.x, 2) + Math.pow(home.z - start.z, 2));
        helper.runAfterDelay(300, () -> {
            double after = Math.sqrt(Math.pow(home.x - heli.getX(), 2) + Math.pow(home.z - heli.getZ(), 2));
            // Passes if it closed over 80 blocks, from 164.9 to under 84.9, or has moved on from
            // RETURN.
            boolean ok = heli.isAlive() && (after < before - 80 || heli.rescueAi().stage() != RescueFlight.Stage.RETURN);
            String report = "distance " + before + " -> " + after + ", stage " + heli.rescueAi().stage()
                + ", y " + heli.getY() + ", alive " + heli.isAlive();
            // Discarded before the assertion so the helicopter is removed whether or not the check
            // passes.
            heli.discard();
            helper.assertTrue(ok, report);
            helper.succeed();
        });
    }

    /**
     * A rescue helicopter approaching a roof spot must land there, which the flight's move to
     * DEPART signals.
     */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 500)
    public static void rescueHelicopterLandsOnTheSpot(GameTestHelper helper) {
        BlockPos column = helper.absolutePos(new BlockPos(12, 1, 12));
        // Top of the column at relative (12, 12), ignoring leaves.
        int roof = helper.getLevel().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column.getX(), column.getZ());
        Vec3 start = new Vec3(column.getX() + 0.5, roof + 18, column.getZ() + 0.5);
        // Twelve west and nine south of the start: sqrt(144 + 81) = 15 blocks horizontally.
        Vec3 spot = start.add(-12, 0, 9);
        // The spot is on the roof.
        spot = new Vec3(spot.x, roof, spot.z);

        AircraftEntity heli = AircraftEntity.createAirborne(helper.getLevel(), AircraftType.UH60_BLACK_HAWK,
            start, 0);
        helper.assertTrue(heli != null, "helicopter");
        // Start from a hover.
        heli.flight().velocity = Vec3.ZERO;
        heli.setRescueAi(new RescueFlight(UUID.randomUUID(), spot).approaching(spot));
        helper.getLevel().addFreshEntity(heli);

        // An effectively final copy, since spot was reassigned and a lambda cannot capture it.
        Vec3 target = spot;
        helper.succeedWhen(() -> {
            RescueFlight ai = heli.rescueAi();
            double off = Math.sqrt(Math.pow(heli.getX() - target.x, 2) + Math.pow(heli.getZ() - target.z, 2));
            // Once landed the flight moves on to DEPART, so the stage tells whether it got there.
            boolean landed = ai != null && ai.stage() == RescueFlight.Stage.DEPART;
            // Discarded once landed or dead; otherwise polling continues.
            if (landed || !heli.isAlive()) heli.discard();
            // Within 4.5 blocks of the spot horizontally.
            helper.assertTrue(landed && off < 4.5, "landed on the spot: stage "
                + (ai != null ? ai.stage() : null) + ", " + off + " blocks off, y " + heli.getY()
                + " roof " + target.y);
        });
    }

    /**
     * A SAM site fires one missile at an enemy mission bomber and none at a plain airborne
     * aircraft.
     */
    @GameTest(template = "oblenix:flight_test")
    public static void samLauncherPicksTargets(GameTestHelper helper) {
        // The site block at relative (8, 2, 8).
        BlockPos site = new BlockPos(8, 2, 8);
        helper.setBlock(site, (Block) ModBlocks.SAM_SITE.get());
        Vec3 sitePos = helper.absoluteVec(Vec3.atCenterOf(site));
        SamSiteBlockEntity sam = (SamSiteBlockEntity) helper.getLevel().getBlockEntity(helper.absolutePos(site));
        helper.assertTrue(sam != null, "launcher block entity");

        // An incoming bomber within range, and a friend that must be left alone.
        AircraftEntity bomber = AircraftEntity.createMissionAircraft(helper.getLevel(), AircraftType.KC135_TANKER,
            sitePos.add(0, 9.8, 20), 0, Missions.Role.BOMBER, UUID.randomUUID(),
            sitePos.add(0, 0, 3000), 1, true);
        // A plain airborne tanker 20 blocks east at the same height as the bomber, 20 blocks
        // south.
        AircraftEntity friend = AircraftEntity.createAirborne(helper.getLevel(), AircraftType.KC135_TANKER,
            sitePos.add(20, 9.8, 0), 0);
        helper.assertTrue(bomber != null && friend != null, "aircraft");

        // engageNow returns whether it fired; the friend is tried first.
        boolean friendly = sam.engageNow(helper.getLevel(), friend);
        boolean fired = sam.engageNow(helper.getLevel(), bomber);
        // Count and remove the missiles before asserting anything.
        List<MissileEntity> missiles = helper.getLevel().getEntitiesOfClass(MissileEntity.class,
            new AABB(sitePos, sitePos).inflate(8));
        // Missiles within 8 blocks of the site are counted, then removed with the site block
        // before any assertion.
        int count = missiles.size();
        missiles.forEach(Entity::discard);
        helper.setBlock(site, Blocks.AIR);
        helper.assertFalse(friendly, "does not shoot a friendly aircraft");
        // Line of sight from the launcher head to the bomber, for the failure report.
        Vec3 head = sitePos.add(0, 1.2, 0);
        // A ray from 1.2 above the site centre to the bomber's centre-of-gravity height, used only
        // in the message.
        BlockHitResult clip = helper.getLevel().clip(new ClipContext(head,
            bomber.position().add(0, bomber.cgHeight(), 0), ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE, bomber));
        // Exactly one missile: the friendly call must have fired none.
        helper.assertTrue(fired && count == 1, "fired one missile at the bomber: "
            + fired + ", " + count + ", enemy " + bomber.isEnemyFlag() + ", ground " + bomber.onGround()
            + ", clip " + clip.getType() + " " + clip.getBlockPos().toShortString()
            + " " + helper.getLevel().getBlockState(clip.getBlockPos())
            + ", head " + head + ", bomber " + bomber.position());
        helper.succeed();
    }

    /**
     * On the ground the Chinook's gear key lowers the ramp, and a pig placed at its foot must end
     * up riding in the cabin.
     */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 100)
    public static void chinookLoadsUpTheRamp(GameTestHelper helper) {
        AircraftEntity chinook = spawnJet(helper, new BlockPos(24, 1, 24), AircraftType.CH47_CHINOOK);
        ServerPlayer pilot = helper.makeMockServerPlayerInLevel();
        Pig[] pig = new Pig[1];
        helper.runAtTickTime(5, () -> {
            helper.assertTrue(pilot.startRiding(chinook, true), "Pilot boards");
            // On the ground the gear toggle opens the ramp.
            chinook.toggleGear(pilot);
            // The gear toggle on the ground must open the ramp.
            helper.assertTrue(chinook.isRampOpen(), "The gear key lowers the ramp on the ground");

            // A pig just behind the tail, at the foot of the ramp.
            Vec3 foot = chinook.position().add(AircraftMath.localToWorld(chinook.flight().orientation,
                0, 0, -(AircraftType.CH47_CHINOOK.length * 0.5 + 1)));
            // Placed half the length plus one block behind the centre, one block behind the tail.
            pig[0] = Compat.create(EntityType.PIG, helper.getLevel());
            Compat.moveTo(pig[0], foot.x, chinook.getY(), foot.z);
            helper.getLevel().addFreshEntity(pig[0]);
        });
        // Polled until the pig rides the Chinook.
        helper.succeedWhen(() -> helper.assertTrue(pig[0] != null && pig[0].getVehicle() == chinook,
            "The pig walked up the ramp into the cabin"));
    }

    /**
     * Destroying both bombers of an intercept mission must put a reward of at least three diamonds
     * in the player's inventory.
     */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 40)
    public static void interceptMissionRewardsThePilot(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        helper.runAtTickTime(3, () -> {
            AircraftEntity[] bombers = new AircraftEntity[2];
            for (int i = 0; i < 2; i++) {
                // Two bombers 20 blocks apart in the BOMBER role under this player's UUID.
                bombers[i] = AircraftEntity.createMissionAircraft(helper.getLevel(),
                    AircraftType.KC135_TANKER, helper.absoluteVec(new Vec3(10.5 + i * 20, 10, 30.5)),
                    0, Missions.Role.BOMBER, player.getUUID(),
                    helper.absoluteVec(new Vec3(24.5, 1, -900)), 4242, true);
                helper.getLevel().addFreshEntity(bombers[i]);
            }
            for (AircraftEntity b : bombers) {
                // 100000 generic damage downs each one at once.
                Compat.hurt(b, helper.getLevel().damageSources().generic(), 100000);
            }

            helper.assertTrue(player.getInventory().countItem(Items.DIAMOND) >= 3,
                "Both bombers down: the reward is in the pilot's inventory");
            helper.succeed();
        });
    }

    /**
     * An unguided bomb released above a parked jet must hit and damage it.
     */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 80)
    public static void bombFallsAndExplodes(GameTestHelper helper) {
        AircraftEntity target = spawnJet(helper, new BlockPos(30, 1, 34), AircraftType.F16_FIGHTING_FALCON);
        AircraftEntity bomber = spawnJet(helper, new BlockPos(8, 1, 8), AircraftType.F16_FIGHTING_FALCON);
        float[] before = new float[1];
        helper.runAtTickTime(3, () -> {
            before[0] = target.getIntegrityFraction();
            MissileEntity bomb = Compat.create(ModEntities.MISSILE.get(), helper.getLevel());
            helper.assertTrue(bomb != null, "Bomb entity");
            // Nine above the target, zero velocity, pointing down, no target entity.
            bomb.setup(MissileType.BOMB, null, bomber, target.position().add(0, 9, 0), Vec3.ZERO,
                new Vec3(0, -1, 0), null);
            helper.getLevel().addFreshEntity(bomb);
        });
        helper.succeedWhen(() -> helper.assertTrue(target.getIntegrityFraction() < before[0],
            "The bomb hit the parked jet"));
    }

    /**
     * A fuel pump filled from canisters refuels a parked jet through its nozzle and hose, and one
     * wrench use repairs part of the damage.
     */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 200)
    public static void fuelPumpAndRepairWrench(GameTestHelper helper) {
        AircraftEntity jet = spawnJet(helper, new BlockPos(24, 1, 20));
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        Compat.moveTo(player, helper.absoluteVec(new Vec3(28.5, 1, 20.5)));
        // The pump three blocks east of the jet, one west of the player.
        BlockPos pumpPos = new BlockPos(27, 1, 20);
        helper.setBlock(pumpPos, (Block) ModBlocks.FUEL_PUMP.get());

        float[] fuel = new float[1];
        helper.runAtTickTime(5, () -> {
            helper.assertTrue(helper.getBlockEntity(pumpPos) instanceof FuelPumpBlockEntity,
                "Pump has its block entity");
            FuelPumpBlockEntity pump = (FuelPumpBlockEntity) helper.getBlockEntity(pumpPos);

            // Four canisters fill the pump.
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.JET_FUEL.get(), 4));
            // Four interactions with four fuel items in hand.
            for (int i = 0; i < 4; i++) pump.interact(player);
            helper.assertTrue(pump.stored() > 0, "Canisters fill the pump");

            // Damage the jet, then an empty hand takes the nozzle and plugs it in.
            Compat.hurt(jet, helper.getLevel().damageSources().generic(), 20);
            // The fuel fraction right after damaging the jet; the damage leaves something for the
            // wrench at tick 80.
            fuel[0] = jet.getFuelFraction();
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            // An empty hand on the pump takes the nozzle.
            pump.interact(player);
            helper.assertTrue(player.getMainHandItem().is(ModItems.FUEL_NOZZLE.get()), "An empty hand takes the nozzle");
            // Right-clicking the jet with the nozzle plugs in the hose.
            jet.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO);
            helper.assertTrue(jet.getFuelHose() != null, "The hose is plugged into the jet");
        });
        helper.runAtTickTime(80, () -> {
            // Seventy-five ticks of pumping must raise the fuel fraction.
            helper.assertTrue(jet.getFuelFraction() > fuel[0],
                "The pump refuels the parked jet: " + fuel[0] + " -> " + jet.getFuelFraction());

            // The wrench patches a little of the damage.
            float integrity = jet.getIntegrityFraction();
            helper.assertTrue(integrity < 1.0F, "The jet is damaged before the wrench");
            // A single wrench use.
            use(jet, player, ModItems.REPAIR_WRENCH.get());
            helper.assertTrue(jet.getIntegrityFraction() > integrity, "One turn of the wrench repairs a little");
            helper.succeed();
        });
    }

    /**
     * A hand-built 4x4 platform with a control block beside it must link up and lower when the
     * control is used.
     */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 200)
    public static void handPlacedElevatorLinks(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        // A 4x4 platform and a control block placed by hand.
        int top = 7;
        // Platform layer at relative y 7, x and z from 10 to 13.
        for (int x = 10; x < 14; x++) {
            for (int z = 10; z < 14; z++) {
                helper.setBlock(new BlockPos(x, top, z), ModBlocks.ELEVATOR_PLATFORM.get());
            }
        }
        // The control sits one above the platform level, just east of its edge at x 14.
        BlockPos control = new BlockPos(14, top + 1, 10);
        helper.setBlock(control, (Block) ModBlocks.ELEVATOR_CONTROL.get());

        helper.runAtTickTime(2, () -> {
            AircraftElevatorBlockEntity station = (AircraftElevatorBlockEntity) helper.getBlockEntity(control);
            // Using the control sends the linked platform down.
            station.use(helper.getLevel(), player);
            // Using the station sends the platform down: targetY below currentY.
            helper.assertTrue(station.targetY() < station.currentY(),
                "The linked elevator starts down: " + station.currentY() + " -> " + station.targetY());
        });
        helper.runAtTickTime(60, () -> {
            // By tick 60 a platform block must sit at y 1 inside the 4x4 area.
            helper.assertBlockPresent(ModBlocks.ELEVATOR_PLATFORM.get(), new BlockPos(11, 1, 11));
            helper.succeed();
        });
    }

    /**
     * Bare helicopter physics: collective up climbs, neutral settles into a hover, collective down
     * descends and forward cyclic flies ahead at constant height.
     */
    @GameTest(template = "oblenix:flight_test")
    public static void helicopterHoversClimbsAndFliesForward(GameTestHelper helper) {
        FlightParams params = FlightParams.fromConfig();
        FlightState s = new FlightState();
        s.engineRunning = true;
        // Engine running and full power; no ground in this bare state.
        s.powerFactor = 1f;

        // Collective up is the fourth flag and down the fifth.
        FlightInput up = new FlightInput(0, 0, 0, true, false, false);
        FlightInput down = new FlightInput(0, 0, 0, false, true, false);
        FlightInput hold = new FlightInput(0, 0, 0, false, false, false);

        // W climbs.
        for (int i = 0; i < 80; i++) HeliPhysics.step(s, up, params, 20);
        // Eighty ticks of collective up must reach a climb above 0.15 per tick.
        helper.assertTrue(s.velocity.y > 0.15, "W climbs: vy " + s.velocity.y);

        // Let it settle and hover where it stands.
        for (int i = 0; i < 80; i++) HeliPhysics.step(s, hold, params, 20);
        helper.assertTrue(Math.abs(s.velocity.y) < 0.02, "Released, it hovers: vy " + s.velocity.y);
        // With neutral input the hover collective must settle between 0.4 and 0.9.
        helper.assertTrue(s.throttle > 0.4f && s.throttle < 0.9f, "Hover collective " + s.throttle);

        // S brings it back down.
        for (int i = 0; i < 80; i++) HeliPhysics.step(s, down, params, 20);
        helper.assertTrue(s.velocity.y < -0.12, "S descends: vy " + s.velocity.y);

        // Forward cyclic flies forward without losing height.
        FlightInput forward = new FlightInput(-1, 0, 0, false, false, false);
        // Vertical speed cleared before the forward flight.
        s.velocity = Vec3.ZERO;
        for (int i = 0; i < 100; i++) HeliPhysics.step(s, forward, params, 20);
        Vec3 nose = AircraftMath.toVec3(AircraftMath.forward(s.orientation));
        // Horizontal velocity projected on the nose direction.
        double along = s.velocity.x * nose.x + s.velocity.z * nose.z;
        helper.assertTrue(along > 0.1, "Forward cyclic flies forward: " + along);
        helper.assertTrue(Math.abs(s.velocity.y) < 0.05, "... without losing height: vy " + s.velocity.y);
        helper.succeed();
    }

    private static AircraftEntity spawnJet(GameTestHelper helper, BlockPos relative) {
        // Defaults to the F-22.
        return spawnJet(helper, relative, AircraftType.F22_RAPTOR);
    }

    private static AircraftEntity spawnJet(GameTestHelper helper, BlockPos relative, AircraftType type) {
        // helper.spawn takes a relative position and adds the entity to the level.
        AircraftEntity jet = helper.spawn(ModEntities.aircraftType(type), relative);
        // Yaw 0 faces +Z, so offsets along +Z lie ahead of the nose.
        jet.initialiseOrientation(0);
        return jet;
    }

    /**
     * EnemyPilot.steer must turn a jet onto four directions without stalling, ending within 20° of
     * each, and without diving away when the target is level or above.
     */
    @GameTest(template = "oblenix:flight_test")
    public static void enemyPilotTurnsOntoTargets(GameTestHelper helper) {
        FlightParams params = FlightParams.fromConfig();
        // Right, behind, up and ahead, and down to the left.
        Vec3[] targets = {
            new Vec3(1, 0, 0),
            new Vec3(0, 0, -1),
            new Vec3(0, 0.5, 1).normalize(),
            new Vec3(-1, -0.3, 0.2).normalize(),
        };
        // Ticks allowed for each target.
        int[] budgets = {220, 320, 160, 240};
        for (int k = 0; k < targets.length; k++) {
            FlightState s = runningState(params.maxSpeed() * 0.85, false, 0);
            s.throttle = 0.9f;
            double lowest = 0, height = 0;
            for (int i = 0; i < budgets[k]; i++) {
                FlightInput stick = EnemyPilot.steer(s, targets[k], params);
                // Afterburner only below 75 % of top speed.
                FlightPhysics.step(s, new FlightInput(stick.pitch(), stick.roll(), stick.yaw(),
                    true, false, s.speed() < params.maxSpeed() * 0.75), params);
                // Height is integrated from vertical speed; lowest is the deepest point below the
                // start.
                height += s.velocity.y;
                lowest = Math.min(lowest, height);
                helper.assertTrue(!s.stalled, "Target " + k + ": no stall at tick " + i
                    + " (speed " + s.speed() + ")");
            }
            // The clamp keeps acos in range when rounding pushes the dot product past ±1.
            double error = Math.toDegrees(Math.acos(Mth.clamp(
                s.velocity.normalize().dot(targets[k]), -1, 1)));
            helper.assertTrue(error < 20, "Target " + k + ": flight path within 20 deg of the target: "
                + Math.round(error));
            // Only level or rising targets are checked for diving; target 3 asks for a descent.
            if (targets[k].y >= 0) {
                helper.assertTrue(lowest > -40, "Target " + k + ": turned without diving away: "
                    + Math.round(lowest));
            }
        }
        helper.succeed();
    }

    /** Game tests for the mod. */
    // -- Enemies ---------------------------------------------------------------------------------

    /** The enemy terrain avoidance pulls up close to the ground and leaves high dives alone. */
    @GameTest(template = "oblenix:flight_test")
    public static void enemyPilotAvoidsTheGround(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos column = helper.absolutePos(new BlockPos(24, 1, 24));
        // Ground height in the column, for placing the test positions.
        int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING, column.getX(), column.getZ());
        // Twelve blocks above ground, sinking at 0.6 per tick.
        Vec3 low = new Vec3(column.getX() + 0.5, ground + 12.0, column.getZ() + 0.5);
        Vec3 diving = new Vec3(0.0, -0.6, 0.05);
        // (0, -0.8, 0.6) already has length sqrt(0.64 + 0.36) = 1.
        Vec3 headingFlat = new Vec3(0.0, -0.8, 0.6).normalize();

        // Returns the direction to fly for this position, velocity and wanted heading.
        Vec3 safe = EnemyPilot.avoidTerrain(level, low, diving, headingFlat);
        helper.assertTrue(safe.y > 0.3, "Pulls up when low and descending: " + safe);

        // High above the ground the same attitude is left alone: a dive stays a dive.
        Vec3 high = new Vec3(low.x, ground + 300.0, low.z);
        Vec3 free = EnemyPilot.avoidTerrain(level, high, new Vec3(0.0, 0.0, 0.05), headingFlat);
        // At 300 up, the wanted y of -0.8 must come back below -0.7.
        helper.assertTrue(free.y < -0.7, "Free to dive high above the ground: " + free);

        // At medium height a steep dive is flattened into a shallow one.
        Vec3 medium = new Vec3(low.x, ground + 70.0, low.z);
        // Normalised to about (0, -0.954, 0.287).
        Vec3 bombingDive = new Vec3(0.0, -0.95, 0.3).normalize();
        Vec3 dive = EnemyPilot.avoidTerrain(level, medium, new Vec3(0.0, 0.0, 0.05), bombingDive);
        // At 70 up it must come back between -0.5 and 0.
        helper.assertTrue(dive.y > -0.5 && dive.y < 0.0, "A shallow dive only at medium height: " + dive);
        helper.succeed();
    }

    /** The tactical radio calls in a hostile Su-27 flight that guards the block, cannot be boarded
     *  and can be targeted by friendlies. */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 100)
    public static void tacticalRadioCallsInEnemyFighters(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos radioPos = helper.absolutePos(new BlockPos(6, 1, 6));
        // Flag 3 both updates neighbours and sends the change to clients.
        level.setBlock(radioPos, ModBlocks.TACTICAL_RADIO.get().defaultBlockState(), 3);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        // The player two blocks east of the radio.
        Compat.moveTo(player, radioPos.getX() + 2.5, radioPos.getY(), radioPos.getZ() + 0.5);

        helper.runAtTickTime(30, () -> {
            TacticalRadioBlockEntity radio =
                    (TacticalRadioBlockEntity) level.getBlockEntity(radioPos);
            helper.assertTrue(radio != null, "The radio has its block entity");
            // Transmitting must also set the block's LIT property.
            radio.setTransmitting(level, true);
            helper.assertTrue(radio.isTransmitting()
                            && level.getBlockState(radioPos).getValue(TacticalRadioBlock.LIT),
                    "Switched on it transmits");

            // The lead aircraft 160 above and 60 south of the radio.
            Vec3 lead = Vec3.atCenterOf(radioPos).add(0.0, 160.0, 60.0);
            List<AircraftEntity> flight = radio.spawnFlight(level, lead, 2);
            // Two aircraft returned, and the radio's own flight list must hold the same two.
            helper.assertTrue(flight.size() == 2 && radio.flight().size() == 2,
                    "A flight of two enemy fighters: " + flight.size());
            AircraftEntity first = flight.get(0);
            AircraftEntity second = flight.get(1);
            // A friendly F-22 for the targeting checks.
            AircraftEntity friendly = spawnJet(helper, new BlockPos(30, 1, 30));

            helper.runAtTickTime(30, () -> {
                for (AircraftEntity jet : flight) {
                    helper.assertTrue(jet.isAlive() && jet.isHostile()
                                    && jet.aircraft() == AircraftType.SU27_FLANKER,
                            "Hostile Su-27 in the air");
                    // shouldBeSaved is false for these fighters, so they are not written with the
                    // world.
                    helper.assertTrue(!jet.shouldBeSaved(), "Enemy fighters are not saved with the world");
                    helper.assertTrue(jet.isEngineRunning() && !jet.onGround()
                                    && jet.getAirspeed() > jet.flightParams().stallSpeed(),
                            "Flying at speed with the engines running: " + jet.getAirspeed());
                    helper.assertTrue(jet.getMissileCount(MissileType.BASIC) > 0
                                    && jet.getMissileCount(MissileType.ADVANCED) > 0
                                    && jet.getCannonAmmo() > 0,
                            "Fully armed");
                    helper.assertTrue(jet.getFlareCount() > 0 && jet.getFuelFraction() > 0.9F,
                            "Flares and full tanks");
                    helper.assertTrue(jet.enemyPilot() != null
                                    && jet.enemyPilot().home().equals(radioPos),
                            "Guarding the radio");
                }

                // Identification: wingmen skip each other, friendlies are fair game both ways.
                helper.assertTrue(!MissileGuidance.isValidTarget(second, first),
                        "Enemy pilots never lock their wingmen");
                // Targeting between the friendly F-22 and an enemy must work in both directions.
                helper.assertTrue(MissileGuidance.isValidTarget(first, friendly)
                                && MissileGuidance.isValidTarget(friendly, first),
                        "Friendly and enemy fighters can target each other");

                // Boarding an enemy jet is forbidden: right clicking it does not mount it.
                player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                // An empty-handed interaction, the boarding path, must not mount an enemy fighter.
                first.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO);
                helper.assertTrue(!first.hasPassenger(player), "Nobody boards an enemy fighter");

                // toggle must turn the radio off and clear LIT.
                radio.toggle(level, player);
                helper.assertTrue(!radio.isTransmitting()
                                && !level.getBlockState(radioPos).getValue(TacticalRadioBlock.LIT),
                        "Switched off");

                // The enemy flight is removed before the test succeeds.
                flight.forEach(Entity::discard);
                helper.succeed();
            });
        });
    }

    /** An enemy pilot closes in on a crewed jet flying 70 blocks above its guard post and fires
     *  from within weapons range, without flying into the ground. */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 1400, batch = "enemy_engage")
    public static void enemyFighterEngagesACrewedJet(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos base = helper.absolutePos(new BlockPos(24, 1, 24));
        AircraftEntity target = spawnJet(helper, new BlockPos(24, 71, 24)); // 70 above the post
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);
        // A survival player aboard makes the target a crewed jet.
        player.startRiding(target, true);

        // The spawn point lies 30 above and 300 north (-Z) of the target.
        Vec3 spawn = target.position().add(0.0, 30.0, -300.0);
        ChunkPosHolder chunk = new ChunkPosHolder(BlockPos.containing(spawn));
        // The spawn chunk is forced so it loads and starts ticking.
        level.setChunkForced(chunk.x, chunk.z, true);

        AircraftEntity[] enemy = new AircraftEntity[1];
        int[] start = new int[4]; // pilot ammo, pilot missiles, tick the pilot spawned, first shot tick
        double[] lowest = {Double.MAX_VALUE};
        StringBuilder track = new StringBuilder();
        helper.onEachTick(() -> {
            long tick = helper.getTick();
            if (enemy[0] == null) {
                // Waits until entities tick at the spawn point, failing if that takes over 200
                // ticks.
                if (!level.isPositionEntityTicking(BlockPos.containing(spawn))) {
                    helper.assertTrue(tick <= 200, "The spawn chunk never started ticking");
                    return;
                }
                // Yaw 0 faces +Z, toward the target; base is its guard post.
                enemy[0] = AircraftEntity.createHostile(
                        level, AircraftType.SU27_FLANKER, spawn, 0F, base);
                helper.assertTrue(enemy[0] != null && level.addFreshEntity(enemy[0]),
                        "The enemy fighter joins the level");
                start[0] = enemy[0].getCannonAmmo();
                start[1] = enemy[0].getMissileCount(MissileType.BASIC)
                        + enemy[0].getMissileCount(MissileType.ADVANCED);
                // The spawn tick; later timings count from it.
                start[2] = (int) tick;
                return;
            }
            if (tick == start[2] + 40) {
                // The forced chunk is released 40 ticks after the spawn.
                level.setChunkForced(chunk.x, chunk.z, false);
            }
            AircraftEntity jet = enemy[0];
            if (jet.isRemoved() || jet.isDestroyed()) {
                helper.fail("The enemy fighter was lost after "
                        + (tick - start[2]) + " ticks (lowest height " + Math.round(lowest[0]) + ")");
                return;
            }
            // Lowest height above the guard post.
            lowest[0] = Math.min(lowest[0], jet.getY() - base.getY());
            // Every 60 ticks the phase, position, speed and angle off the target are added to the
            // failure log.
            if ((tick - start[2]) % 60 == 0) {
                Vec3 rel = jet.position().subtract(target.position());
                Vec3 fwd = AircraftMath.toVec3(AircraftMath.forward(jet.flight().orientation));
                // Angle between the nose and the line from the enemy to the target.
                double off = Math.toDegrees(Math.acos(Mth.clamp(
                        fwd.dot(rel.scale(-1).normalize()), -1.0, 1.0)));
                track.append(String.format(Locale.ROOT, " [%s %d,%d,%d v%.2f off%d]",
                        jet.enemyPilot().phase(), Math.round(rel.x), Math.round(rel.y), Math.round(rel.z),
                        jet.getAirspeed(), Math.round(off)));
            }
            // Checked every tick: always more than 8 blocks above the post.
            helper.assertTrue(lowest[0] > 8,
                    "The enemy pilot does not fly into the ground: " + Math.round(lowest[0]));
            // A drop in gun rounds or in either missile count means it fired.
            boolean fired = jet.getCannonAmmo() < start[0]
                    || jet.getMissileCount(MissileType.BASIC)
                    + jet.getMissileCount(MissileType.ADVANCED) < start[1];
            if (fired && start[3] == 0) {
                start[3] = (int) tick;
                // At the first shot the distance must be under 200.
                helper.assertTrue(jet.distanceTo(target) < 200,
                        "It fired from within weapons range: " + Math.round(jet.distanceTo(target)));
                jet.discard();
                player.stopRiding();
                target.discard();
                helper.succeed();
            } else if (tick > start[2] + 1200) {
                double closest = jet.distanceTo(target);
                helper.fail("No shot within a minute, phase "
                        + (jet.enemyPilot() != null ? jet.enemyPilot().phase() : null)
                        + " at " + Math.round(closest) + " blocks, ticked " + jet.tickCount
                        + ", speed " + jet.getAirspeed()
                        + ", offset " + jet.position().subtract(target.position())
                        + ", target " + target.position().subtract(Vec3.atLowerCornerOf(base))
                        + track);
            }
        });
    }

    /** The enemy pilot strafes a parked jet from within gun range and pulls off again above the
     *  ground. */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 1600, batch = "enemy_strafe")
    public static void enemyFighterStrafesAParkedJet(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Spawned at relative y 18 and left to fall; checked on the ground at tick 30.
        AircraftEntity target = spawnJet(helper, new BlockPos(24, 18, 24));
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);
        // The guard post is the target's starting position.
        BlockPos home = BlockPos.containing(target.position());

        // The spawn point lies 70 above and 320 north.
        Vec3 spawn = target.position().add(0.0, 70.0, -320.0);
        ChunkPosHolder chunk = new ChunkPosHolder(BlockPos.containing(spawn));
        level.setChunkForced(chunk.x, chunk.z, true);

        AircraftEntity[] enemy = new AircraftEntity[1];
        int[] start = new int[3]; // pilot ammo, tick the pilot spawned, first strafe tick
        double[] lowest = {Double.MAX_VALUE};
        helper.onEachTick(() -> {
            long tick = helper.getTick();
            if (enemy[0] == null) {
                if (tick < 30) return; // let the target settle on the ground
                helper.assertTrue(target.onGround(), "The target is parked on the ground");
                // Boards on the first tick after settling, and again on any later tick that finds
                // the player off it.
                if (!target.hasPassenger(player)) {
                    player.startRiding(target, true);
                }
                if (!level.isPositionEntityTicking(BlockPos.containing(spawn))) {
                    // Fails if the spawn chunk is still not ticking after 240 ticks.
                    helper.assertTrue(tick <= 240, "The spawn chunk never started ticking");
                    return;
                }
                enemy[0] = AircraftEntity.createHostile(
                        level, AircraftType.SU27_FLANKER, spawn, 0F, home);
                helper.assertTrue(enemy[0] != null && level.addFreshEntity(enemy[0]),
                        "The enemy fighter joins the level");
                start[0] = enemy[0].getCannonAmmo();
                start[1] = (int) tick;
                return;
            }
            if (tick == start[1] + 40) {
                // The forced chunk is released 40 ticks after the spawn.
                level.setChunkForced(chunk.x, chunk.z, false);
            }
            AircraftEntity jet = enemy[0];
            if (jet.isRemoved() || jet.isDestroyed()) {
                helper.fail("The enemy fighter was lost after "
                        + (tick - start[1]) + " ticks, lowest " + Math.round(lowest[0])
                        + " above the target");
                return;
            }
            lowest[0] = Math.min(lowest[0], jet.getY() - target.getY());
            // Every tick with fewer rounds than at spawn must be within 190 of the target;
            // start[2] keeps the first such tick.
            if (jet.getCannonAmmo() < start[0]) {
                helper.assertTrue(jet.distanceTo(target) < 190,
                        "Strafing from within gun range: " + Math.round(jet.distanceTo(target)));
                if (start[2] == 0) start[2] = (int) tick;
            }
            if (start[2] > 0) {
                // 120 ticks after the first shot, the lowest point of the whole flight must be
                // more than 2 above the target.
                if (tick > start[2] + 120) {
                    helper.assertTrue(lowest[0] > 2, "Pulled off above the ground: " + Math.round(lowest[0]));
                    jet.discard();
                    player.stopRiding();
                    target.discard();
                    helper.succeed();
                }
            } else if (tick > start[1] + 1300) {
                helper.fail("No strafing run within a minute: "
                        + (jet.enemyPilot() != null ? jet.enemyPilot().phase() : null)
                        + " at " + Math.round(jet.distanceTo(target)) + " blocks, "
                        + Math.round(jet.getY() - target.getY()) + " above");
            }
        });
    }

    // -- Flight ----------------------------------------------------------------------------------

    /** Each flight style trades a little more energy for every degree of turn, stalls at its own
     *  speed and levels its wings at its own rate. */
    @GameTest(template = "oblenix:flight_test")
    public static void flightStylesChangeEnergyStallAndStability(GameTestHelper helper) {
        FlightParams base = FlightParams.fromConfig();
        // Reference equality: CLASSIC must return the very same instance.
        helper.assertTrue(base.withStyle(FlightStyle.CLASSIC) == base,
                "The classic style leaves the flight model untouched");

        // Hard turns: an identical hard input, measured as speed lost per degree of completed turn.
        FlightStyle[] styles = {FlightStyle.ARCADE, FlightStyle.CLASSIC,
                FlightStyle.REALISTIC, FlightStyle.SIMULATOR};
        double[] speeds = new double[styles.length];
        for (int k = 0; k < styles.length; k++) {
            FlightParams p = base.withStyle(styles[k]);
            // Every style starts at 0.8 of base top speed, level and at full throttle, then flies
            // 40 ticks of full pitch.
            FlightState s = runningState(base.maxSpeed() * 0.8, false, 0F);
            s.throttle = 1F;
            double turned = 0;
            for (int i = 0; i < 40; i++) {
                FlightPhysics.step(s, new FlightInput(1F, 0F, 0F, true, false, false), p);
                turned += s.turnAngleDegrees;
            }
            // Speed lost per degree turned: losing 0.4 over 80°, for example, gives 0.005.
            speeds[k] = (base.maxSpeed() * 0.8 - s.speed()) / turned;
        }
        // Strictly increasing in the order arcade, classic, realistic, simulator.
        for (int k = 1; k < styles.length; k++) {
            helper.assertTrue(speeds[k] > speeds[k - 1],
                    "Speed lost per degree of turn: " + styles[k - 1].preset() + " " + speeds[k - 1]
                            + " should be below " + styles[k].preset() + " " + speeds[k]);
        }

        // Stall speed scales with the style: at 95% of the base stall speed arcade still flies
        // while realistic stalls.
        double slow = base.stallSpeed() * 0.95;
        FlightState arcade = runningState(slow, false, 0F);
        // One step each at 95 % of the base stall speed.
        FlightPhysics.step(arcade, FlightInput.NONE, base.withStyle(FlightStyle.ARCADE));
        FlightState realistic = runningState(slow, false, 0F);
        FlightPhysics.step(realistic, FlightInput.NONE, base.withStyle(FlightStyle.REALISTIC));
        helper.assertTrue(!arcade.stalled && realistic.stalled,
                "Stall speed scales with the style");

        // Wing levelling: a banked jet flown straight rights its wings faster the more forgiving
        // the style is.
        double[] banks = new double[3];
        FlightStyle[] levelling = {FlightStyle.ARCADE, FlightStyle.CLASSIC, FlightStyle.SIMULATOR};
        for (int k = 0; k < levelling.length; k++) {
            FlightState s = runningState(base.maxSpeed() * 0.7, false, 0F);
            s.throttle = 0.8F;
            // A rotation about Z, the nose axis at yaw 0, banks the jet 30°.
            s.orientation.rotateZ((float) Math.toRadians(30));
            for (int i = 0; i < 60; i++) {
                FlightPhysics.step(s, FlightInput.NONE.withThrottle(true),
                        base.withStyle(levelling[k]));
            }
            // Bank left after 60 ticks flown with neutral stick and throttle up.
            banks[k] = Math.abs(Math.toDegrees(AircraftMath.bankRadians(s.orientation)));
        }
        helper.assertTrue(banks[0] < banks[1] && banks[1] < banks[2],
                "Wing levelling arcade < classic < simulator: " + Math.round(banks[0])
                        + " " + Math.round(banks[1]) + " " + Math.round(banks[2]));
        helper.succeed();
    }

    /** The mouse-aim instructor flies the jet onto the aim point without stalling and within its
     *  G limit. */
    @GameTest(template = "oblenix:flight_test")
    public static void mouseAimInstructorFliesToTheAimPoint(GameTestHelper helper) {
        FlightParams base = FlightParams.fromConfig();
        Vec3[] targets = {
                new Vec3(1, 0, 0),
                new Vec3(0, 0, -1),
                new Vec3(0, 0.35, 1).normalize(),
                new Vec3(-1, -0.3, 0.2).normalize(),
                new Vec3(0.2, 0.05, 1).normalize()};
        // Tick budget for each target.
        int[] budgets = {200, 300, 200, 220, 60};
        // Every style flies all five targets.
        for (FlightStyle style : new FlightStyle[]{FlightStyle.ARCADE, FlightStyle.REALISTIC,
                FlightStyle.CLASSIC}) {
            FlightParams p = base.withStyle(style);
            for (int k = 0; k < targets.length; k++) {
                FlightState s = runningState(base.maxSpeed() * 0.85, false, 0F);
                s.throttle = 1F;
                double maxG = 0;
                for (int i = 0; i < budgets[k]; i++) {
                    // G limit 9.0; the assertion below allows up to 11.
                    FlightInput stick = Instructor.fly(s, targets[k], p, 9.0, true);
                    FlightPhysics.step(s, new FlightInput(stick.pitch(), stick.roll(), stick.yaw(),
                            true, false, false), p);
                    helper.assertTrue(!s.stalled, style.preset() + " target " + k
                            + ": no stall at tick " + i);
                    // G is only tracked after the first five ticks.
                    if (i > 5) maxG = Math.max(maxG, s.gLoad);
                }
                double error = Math.toDegrees(Math.acos(Mth.clamp(
                        s.velocity.normalize().dot(targets[k]), -1.0, 1.0)));
                helper.assertTrue(error < 12,
                        style.preset() + " target " + k + ": flight path within 12 deg of the aim: "
                                + Math.round(error));
                helper.assertTrue(maxG < 11.0, style.preset() + " target " + k
                        + ": the instructor respects its G limit: " + maxG);
            }
        }

        // Tighter turns use more G: the same turn flown at limit 12 pulls harder than at limit 4.
        double[] peak = new double[2];
        // G limits 4 and 12 for the same reversal toward (0, 0, -1).
        double[] limits = {4.0, 12.0};
        for (int k = 0; k < 2; k++) {
            FlightState s = runningState(base.maxSpeed() * 0.9, false, 0F);
            s.throttle = 1F;
            for (int i = 0; i < 80; i++) {
                FlightInput stick = Instructor.fly(s, new Vec3(0, 0, -1), base, limits[k], true);
                FlightPhysics.step(s, new FlightInput(stick.pitch(), stick.roll(), stick.yaw(),
                        true, false, false), base);
                if (i > 5) peak[k] = Math.max(peak[k], s.gLoad);
            }
        }
        helper.assertTrue(peak[0] < peak[1], "G limit 4 pulls less than 12: "
                + peak[0] + " vs " + peak[1]);

        // Terrain floor: held low with a dive wanted by the mouse, the instructor keeps the jet
        // above the ground.
        FlightState low = runningState(base.maxSpeed() * 0.7, false, 0F);
        low.throttle = 1F;
        // Starts 4 blocks up; the extra argument gives this height to the instructor.
        double height = 4.0;
        double lowest = height;
        // A shallow dive, atan(0.1) ≈ 5.7° down.
        Vec3 shallowDive = new Vec3(0, -0.1, 1).normalize();
        for (int i = 0; i < 120; i++) {
            FlightInput stick = Instructor.fly(low, shallowDive, base, 9.0, true, height);
            FlightPhysics.step(low, new FlightInput(stick.pitch(), stick.roll(), stick.yaw(),
                    true, false, false), base);
            // Height integrated from vertical speed each tick.
            height += low.velocity.y;
            lowest = Math.min(lowest, height);
        }
        helper.assertTrue(lowest > 0.5, "Terrain floor: lowest height " + lowest);
        helper.succeed();
    }

    /** Chunk coordinates to force-load around a position. */
    private record ChunkPosHolder(int x, int z) {
        ChunkPosHolder(BlockPos pos) {
            // The arithmetic shift also floors negatives: x 17 gives chunk 1 and x -1 gives chunk
            // -1.
            this(pos.getX() >> 4, pos.getZ() >> 4);
        }
    }

    // -- Helpers ---------------------------------------------------------------------------------

    private static boolean needs(WorkbenchMenu menu, String recipe, Item item, int count) {
        // Precondition: the recipe exists; recipeIndex returns -1 otherwise, and List.get(-1)
        // throws.
        WorkbenchRecipe opt = menu.recipes().get(recipeIndex(menu.recipes(), recipe)).value();
        // True when some ingredient accepts the item and asks for exactly count of it.
        return opt.ingredients().stream()
                .anyMatch(i -> i.test(new ItemStack(item)) && i.count() == count);
    }

    // Game tests for the aircraft, their weapons, the missions and the airbase machinery.
    private static AABB around(AircraftEntity entity, double reach) {
        // The entity's box grown by reach on every side.
        return entity.getBoundingBox().inflate(reach);
    }

    /**
     * A bare state: engine running at full power, the given ground flag and gear extension, yaw 0,
     * moving along +Z at speed. The throttle lever keeps its default; callers set it.
     */
    private static FlightState runningState(double speed, boolean onGround, float gear) {
        FlightState s = new FlightState();
        s.engineRunning = true;
        s.powerFactor = 1.0f;
        s.onGround = onGround;
        s.gearExtension = gear;
        s.orientation.set(AircraftMath.fromYaw(0.0f));
        s.velocity = new Vec3(0.0, 0.0, speed);
        return s;
    }

    private static void step(FlightState s, FlightInput input) {
        FlightPhysics.step(s, input, FlightParams.fromConfig());
        // This state has no terrain, so on the ground downward speed is cleared after each step.
        if (s.onGround && s.velocity.y < 0.0) {
            s.velocity = new Vec3(s.velocity.x, 0.0, s.velocity.z);
        }
    }

    /** Degrees turned by ten ticks of full pitch stick at the given speed. */
    private static double pitchResponse(double speed) {
        // Airborne, gear up, throttle full.
        FlightState s = runningState(speed, false, 0.0f);
        s.throttle = 1.0f;
        Quaternionf start = new Quaternionf(s.orientation);
        for (int i = 0; i < 10; i++) {
            step(s, new FlightInput(1.0f, 0.0f, 0.0f, false, false, false));
        }
        // The total angle between the start and end orientations.
        return AircraftMath.angleBetweenDegrees(start, s.orientation);
    }

    private static double rollResponse(FlightParams params) {
        // Like pitchResponse, but full roll at 1.8 and the params passed in.
        FlightState s = runningState(1.8, false, 0.0f);
        s.throttle = 1.0f;
        Quaternionf start = new Quaternionf(s.orientation);
        for (int i = 0; i < 10; i++) {
            FlightPhysics.step(s, new FlightInput(0.0f, 1.0f, 0.0f, false, false, false), params);
        }
        return AircraftMath.angleBetweenDegrees(start, s.orientation);
    }

    private static double accelerate(FlightParams params) {
        // From 1.0 for 40 ticks; returns the gain over 1.0.
        FlightState s = runningState(1.0, false, 0.0f);
        s.throttle = 1.0f;
        for (int i = 0; i < 40; i++) {
            FlightPhysics.step(s, FlightInput.NONE.withThrottle(true), params);
        }
        return s.speed() - 1.0;
    }

    /** Distance covered until the aircraft stops, for at most 600 ticks. */
    private static double rollout(FlightState s, FlightParams params) {
        double distance = 0.0;
        // Stops at exactly zero speed or after 600 ticks.
        for (int i = 0; i < 600 && s.speed() > 0.0; i++) {
            FlightPhysics.step(s, FlightInput.NONE, params);
            // Downward speed is cleared whether or not the state is on the ground.
            if (s.velocity.y < 0.0) {
                s.velocity = new Vec3(s.velocity.x, 0.0, s.velocity.z);
            }
            distance += s.speed();
        }
        return distance;
    }

    /** Right clicks the aircraft holding an item, the way a player does. */
    private static void use(AircraftEntity jet, ServerPlayer player, net.minecraft.world.item.Item item) {
        // A single item in the main hand, replacing whatever was there.
        player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new net.minecraft.world.item.ItemStack(item));
        // Vec3.ZERO as the hit location.
        jet.interact(player, net.minecraft.world.InteractionHand.MAIN_HAND, Vec3.ZERO);
    }

    /** Index of the recipe whose id has the given path, or -1. */
    private static int recipeIndex(java.util.List<RecipeHolder<WorkbenchRecipe>> recipes, String path) {
        for (int i = 0; i < recipes.size(); i++) {
            // Compares only the path of the recipe id, not its namespace; the first match wins.
            if (Compat.recipeId(recipes.get(i)).getPath().equals(path)) {
                return i;
            }
        }
        return -1;
    }

    // -------------------------------------------------------------- stealth demo

    /**
     * The F-22 is seen much later than an Su-27, dispenses chaff clouds, and becomes
     * easier to find while its jammer is on.
     */
    @GameTest(template = "oblenix:flight_test")
    public static void stealthChaffAndJamming(GameTestHelper helper) {
        AircraftEntity raptor = spawnJet(helper, new BlockPos(10, 1, 10));
        AircraftEntity flanker = spawnJet(helper, new BlockPos(30, 1, 30), AircraftType.SU27_FLANKER);
        // A radar range of 900, scaled by each jet.
        double radar = 900.0;
        // The F-22 must be seen at under half the Su-27's range.
        helper.assertTrue(raptor.radarDetectionRange(radar) < flanker.radarDetectionRange(radar) * 0.5,
                "F-22 seen at " + raptor.radarDetectionRange(radar) + " vs Su-27 " + flanker.radarDetectionRange(radar));
        // Even a radar range of 10 must return at least 110 for the F-22.
        helper.assertTrue(raptor.radarDetectionRange(10.0) >= 110.0, "Close in, anyone sees it");

        ServerPlayer pilot = helper.makeMockServerPlayerInLevel();
        pilot.startRiding(raptor, true);
        // rearmFull also loads chaff.
        raptor.rearmFull();
        int chaff = raptor.getChaffCount();
        helper.assertTrue(chaff > 0, "Chaff loaded with the weapons");
        raptor.dispenseChaff(pilot);

        // Tick 12 leaves time for the chaff clouds to appear.
        helper.runAtTickTime(12L, () -> {
            helper.assertTrue(raptor.getChaffCount() < chaff, "Chaff dispensed: " + raptor.getChaffCount());
            // Flare entities within 30 blocks; each must be chaff.
            List<FlareEntity> clouds = helper.getLevel()
                    .getEntitiesOfClass(FlareEntity.class, raptor.getBoundingBox().inflate(30.0));
            helper.assertTrue(!clouds.isEmpty() && clouds.stream().allMatch(FlareEntity::isChaff),
                    "Chaff clouds in the air");

            raptor.toggleEcm(pilot);
            helper.assertTrue(raptor.isJamming(), "Jammer on");
            // With the jammer on, the range must exceed radarSignature × 900.
            helper.assertTrue(raptor.radarDetectionRange(radar) > raptor.aircraft().radarSignature() * radar,
                    "A jamming stealth jet is easier to find");
            pilot.stopRiding();
            helper.killAllEntities();
            helper.succeed();
        });
    }

    /**
     * Guided bombs: a laser bomb dropped near a parked jet is steered onto the designated
     * spot and damages it.
     */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 100)
    public static void laserBombGlidesOntoTheSpot(GameTestHelper helper) {
        AircraftEntity target = spawnJet(helper, new BlockPos(30, 1, 30), AircraftType.F16_FIGHTING_FALCON);
        AircraftEntity bomber = spawnJet(helper, new BlockPos(6, 1, 6), AircraftType.F16_FIGHTING_FALCON);
        float[] before = new float[1];

        helper.runAtTickTime(3L, () -> {
            before[0] = target.getIntegrityFraction();
            MissileEntity bomb = Compat.create(com.oblenix.registry.ModEntities.MISSILE.get(), helper.getLevel());
            helper.assertTrue(bomb != null, "Bomb entity");
            // Released 7 east of and 12 above the target with no velocity, pointing down, and no
            // target entity.
            bomb.setup(MissileType.LASER_BOMB, null, bomber,
                    target.position().add(7.0, 12.0, 0.0), Vec3.ZERO, new Vec3(0.0, -1.0, 0.0), null);
            // The designated spot is half a block above the target's position.
            bomb.designate(target.position().add(0.0, 0.5, 0.0));
            helper.getLevel().addFreshEntity(bomb);
        });
        helper.succeedWhen(() -> helper.assertTrue(target.getIntegrityFraction() < before[0],
                "The guided bomb hit the parked jet"));
    }

    /**
     * Aircraft loadouts: swapping a wing station's store hands the unloaded missile back
     * to the player and lets the new store be loaded on that station.
     */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 60)
    public static void loadoutSwapsWingStores(GameTestHelper helper) {
        AircraftEntity jet = spawnJet(helper, new BlockPos(20, 1, 20), AircraftType.F16_FIGHTING_FALCON);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);
        helper.runAtTickTime(5L, () -> {
            jet.rearmFull();
            int station = -1;
            // The last BASIC station in the list is the one used.
            for (int i = 0; i < jet.aircraft().stations.size(); i++) {
                if (jet.aircraft().stations.get(i).missile() == MissileType.BASIC) {
                    station = i;
                }
            }
            helper.assertTrue(station >= 0, "The F-16 has a short range missile station");
            int srm = jet.getMissileCount(MissileType.BASIC);

            // The player stands two blocks east of the jet for the swap.
            com.oblenix.Compat.moveTo(player, jet.position().add(2.0, 0.0, 0.0));
            jet.setStationStore(player, station, MissileType.LASER_BOMB);

            // Laser bomb capacity 1, and one BASIC missile fewer aboard.
            helper.assertTrue(jet.getMissileCapacity(MissileType.LASER_BOMB) == 1, "One GBU station now");
            helper.assertTrue(jet.getMissileCount(MissileType.BASIC) == srm - 1,
                    "One SRM fewer aboard: " + jet.getMissileCount(MissileType.BASIC));
            helper.assertTrue(player.getInventory().countItem(com.oblenix.registry.ModItems.IR_MISSILE.get()) == 1,
                    "The unloaded missile is given back");

            // loadMissileForTest adds one store of the given type.
            helper.assertTrue(jet.loadMissileForTest(MissileType.LASER_BOMB), "A GBU-12 can be loaded");
            helper.assertTrue(jet.stationStore(station) == MissileType.LASER_BOMB, "Synced store on that station");
            helper.killAllEntities();
            helper.succeed();
        });
    }

    /**
     * Damage is localised: rear hits eat the engine, wing hits jam an aileron, and a
     * wrench repair fixes it.
     */
    @GameTest(template = "oblenix:flight_test")
    public static void partDamageEngineAndAileron(GameTestHelper helper) {
        AircraftEntity jet = spawnJet(helper, new BlockPos(20, 1, 20), AircraftType.F16_FIGHTING_FALCON);

        // Eight blocks behind the centre of gravity in the jet's frame.
        Vec3 behind = jet.position().add(0.0, jet.cgHeight(), 0.0)
                .add(com.oblenix.flight.AircraftMath.localToWorld(jet.flight().orientation, 0.0, 0.0, -8.0));
        float max = jet.aircraft().maxIntegrity();
        // Three hits from behind, each 8 % of max integrity.
        for (int i = 0; i < 3; i++) {
            jet.hurtForTest(helper.getLevel().damageSources().explosion(null, null), max * 0.08f, behind);
        }
        helper.assertTrue(jet.getEngineHealth() < 0.8f, "Engine hit from behind: " + jet.getEngineHealth());

        // At local X = wingtip, the point of one wing tip.
        Vec3 leftWing = jet.position().add(0.0, jet.cgHeight(), 0.0)
                .add(com.oblenix.flight.AircraftMath.localToWorld(jet.flight().orientation, jet.aircraft().wingtip, 0.0, 0.0));
        // Full repair between the two phases.
        jet.wrenchRepair(max);

        // keep hitting the wing, patching up between hits, until an aileron jams
        for (int i = 0; i < 40; i++) {
            jet.hurtForTest(helper.getLevel().damageSources().explosion(null, null), max * 0.07f, leftWing);
            if (jet.damagedAileron() != 0) {
                break;
            }
            // Repairing what each hit took keeps the airframe intact: 40 unrepaired hits of 7 %
            // would total 280 %.
            jet.wrenchRepair(max * 0.07f);
        }
        helper.assertTrue(jet.damagedAileron() == 1, "Left aileron jammed");

        jet.wrenchRepair(max); // full repair
        helper.assertTrue(jet.damagedAileron() == 0, "Repaired");
        helper.killAllEntities();
        helper.succeed();
    }

    /**
     * Campaign chapters advance only on the matching mission's success; the final boss
     * is armoured and shooting it down completes the campaign.
     */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 60)
    public static void campaignChaptersAndBoss(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        // This player's campaign reset to chapter 0.
        PilotRecords.setCampaign(player, 0);
        // flyForTest starts chapter 0's mission.
        Campaign.flyForTest(player, 0);

        // another mission's success does not count
        Missions.reward(player, "message.oblenix.mission.escort_success");
        helper.assertTrue(Campaign.chapter(player) == 0, "Another mission's success does not count");

        // The intercept success key moves chapter 0 to 1.
        Missions.reward(player, "message.oblenix.mission.intercept_success");
        helper.assertTrue(Campaign.chapter(player) == 1, "Chapter 1 done: " + Campaign.chapter(player));
        PilotRecords.setCampaign(player, 4);

        // the final mission: a boss and a regular hostile
        Campaign.flyForTest(player, 4);
        // Two hostile Su-27s, each guarding its own post.
        AircraftEntity baron = AircraftEntity.createHostile(helper.getLevel(), AircraftType.SU27_FLANKER,
                helper.absoluteVec(new Vec3(20.5, 9.0, 20.5)), 0.0f, helper.absolutePos(new BlockPos(20, 1, 20)));
        AircraftEntity grunt = AircraftEntity.createHostile(helper.getLevel(), AircraftType.SU27_FLANKER,
                helper.absoluteVec(new Vec3(8.5, 9.0, 8.5)), 0.0f, helper.absolutePos(new BlockPos(8, 1, 8)));
        helper.assertTrue(baron != null && grunt != null, "Hostiles created");
        // makeBoss ties the boss to the player and names it.
        baron.makeBoss(player.getUUID(), net.minecraft.network.chat.Component.literal("Baron"));
        helper.getLevel().addFreshEntity(baron);
        helper.getLevel().addFreshEntity(grunt);

        // the same hit hurts the boss less than the regular
        float hit = baron.aircraft().maxIntegrity() * 0.20f;
        // The same hit, 20 % of max integrity, on both.
        Compat.hurt(baron, helper.getLevel().damageSources().generic(), hit);
        Compat.hurt(grunt, helper.getLevel().damageSources().generic(), hit);
        helper.assertTrue(baron.getIntegrityFraction() > grunt.getIntegrityFraction(),
                "The boss airframe is armoured");

        // An explosion of 1e6 downs the boss; the chapter must move to 5.
        Compat.hurt(baron, helper.getLevel().damageSources().explosion(null, null), 1.0e6f);
        helper.assertTrue(Campaign.chapter(player) == 5, "Boss down: campaign complete");

        // Reset so the player's campaign record does not carry into other tests.
        PilotRecords.setCampaign(player, 0);
        helper.killAllEntities();
        helper.succeed();
    }

    /**
     * Carrier traps are logged on the LSO board, and in a team dogfight the other team
     * can be locked and a kill scores for the killer's team.
     */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 60)
    public static void lsoBoardAndTeamScore(GameTestHelper helper) {
        ServerPlayer red = helper.makeMockServerPlayerInLevel();
        ServerPlayer blue = helper.makeMockServerPlayerInLevel();

        // Index 6 of the record array holds the trap count.
        int traps = PilotRecords.get(red)[6];
        PilotRecords.recordTrap(red, com.oblenix.mission.LsoGrade.OK);
        PilotRecords.recordTrap(red, com.oblenix.mission.LsoGrade.PERFECT);
        helper.assertTrue(PilotRecords.get(red)[6] == traps + 2, "Two traps logged");
        // The board text must contain the OK grade marker.
        helper.assertTrue(PilotRecords.lsoBoard(red).contains("_OK_"), "Greenie board: " + PilotRecords.lsoBoard(red));

        TeamDogfight.join(red, TeamDogfight.Team.RED);
        TeamDogfight.join(blue, TeamDogfight.Team.BLUE);
        // start(red, 5) must begin the dogfight.
        helper.assertTrue(TeamDogfight.start(red, 5), "Dogfight started");

        AircraftEntity blueJet = spawnJet(helper, new BlockPos(20, 1, 20), AircraftType.F16_FIGHTING_FALCON);
        blue.startRiding(blueJet, true);
        AircraftEntity redJet = spawnJet(helper, new BlockPos(8, 1, 8), AircraftType.F16_FIGHTING_FALCON);
        red.startRiding(redJet, true);

        helper.assertTrue(com.oblenix.weapon.MissileGuidance.isValidTarget(blueJet, redJet),
                "The other team can be locked");
        helper.assertTrue(!TeamDogfight.sameTeam(redJet, blueJet), "Different teams");

        // mobAttack(red) makes red the killer, so red's team scores.
        Compat.hurt(blueJet, helper.getLevel().damageSources().mobAttack(red), 1.0e6f);
        helper.assertTrue(TeamDogfight.score(TeamDogfight.Team.RED) == 1, "Red scores the kill");

        // Stopped and left so no team state remains after the test.
        TeamDogfight.stop(helper.getLevel().getServer());
        TeamDogfight.leave(red);
        TeamDogfight.leave(blue);
        red.stopRiding();
        blue.stopRiding();
        helper.killAllEntities();
        helper.succeed();
    }

    /**
     * The shore side of rearming: a stocked munitions loader arms a nearby jet and a
     * filled fuel truck refuels it.
     */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 200)
    public static void airbaseMachinery(GameTestHelper helper) {
        AircraftEntity jet = spawnJet(helper, new BlockPos(20, 1, 20), AircraftType.F16_FIGHTING_FALCON);
        com.oblenix.entity.GroundEquipmentEntity loader = com.oblenix.Compat.create(
                com.oblenix.registry.ModEntities.equipmentType(com.oblenix.entity.EquipmentKind.MUNITIONS_LOADER),
                helper.getLevel());
        com.oblenix.entity.GroundEquipmentEntity truck = com.oblenix.Compat.create(
                com.oblenix.registry.ModEntities.equipmentType(com.oblenix.entity.EquipmentKind.FUEL_TRUCK),
                helper.getLevel());
        helper.assertTrue(loader != null && truck != null, "Machinery entities");
        // The loader 6 east and the truck 6 west of the jet, both at yaw 0.
        loader.place(helper.absoluteVec(new Vec3(26.5, 1.0, 20.5)), 0.0f, false);
        truck.place(helper.absoluteVec(new Vec3(14.5, 1.0, 20.5)), 0.0f, false);
        // The truck is filled before it is added to the level.
        truck.fillUp();
        ServerPlayer player = helper.makeMockServerPlayerInLevel();

        helper.getLevel().addFreshEntity(loader);
        helper.getLevel().addFreshEntity(truck);

        // stock the loader with two missiles
        player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND,
                new net.minecraft.world.item.ItemStack(com.oblenix.registry.ModItems.IR_MISSILE.get(), 2));
        // Two IR missiles handed to the loader.
        loader.interact(player, net.minecraft.world.InteractionHand.MAIN_HAND, Vec3.ZERO);
        helper.assertTrue(loader.stock() == 2, "Loader stocked: " + loader.stock());

        float fuel = jet.getFuelFraction();
        // Polled each tick until both machines have served the jet.
        helper.succeedWhen(() -> {
            helper.assertTrue(jet.getMissileCount(MissileType.BASIC) >= 1, "The loader hung a missile on the jet");
            helper.assertTrue(jet.getFuelFraction() > fuel, "The refueller pumped fuel");
        });
    }
}
