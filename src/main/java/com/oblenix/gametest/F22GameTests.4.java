package com.oblenix.gametest;

import com.oblenix.Compat;
import com.oblenix.aircraft.AircraftType;
import com.oblenix.carrier.CarrierLayout;
import com.oblenix.crafting.WorkbenchType;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.entity.EjectionSeatEntity;
import com.oblenix.entity.projectile.FlareEntity;
import com.oblenix.entity.projectile.MissileEntity;
import com.oblenix.flight.FlightInput;
import com.oblenix.flight.FlightParams;
import com.oblenix.flight.FlightPhysics;
import com.oblenix.flight.FlightState;
import com.oblenix.item.PortableHangarItem;
import com.oblenix.menu.WorkbenchMenu;
import com.oblenix.registry.ModEntities;
import com.oblenix.registry.ModItems;
import com.oblenix.weapon.MissileType;
import com.oblenix.weapon.WeaponType;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

/**
 * Some tests only step FlightPhysics and succeed at once without waiting for world ticks; the rest
 * place entities in the flight_test template.
 */
public final class F22GameTests {

    @GameTest(template = "oblenix:flight_test", timeoutTicks = 120)
    public static void f14TwoSeatsRioLaunchAndCommandEjection(GameTestHelper helper) {
        AircraftEntity jet = spawnJet(helper, new BlockPos(24, 1, 20), AircraftType.F14_TOMCAT);

        ServerPlayer pilot = helper.makeMockServerPlayerInLevel();
        ServerPlayer rio = helper.makeMockServerPlayerInLevel();
        ServerPlayer third = helper.makeMockServerPlayerInLevel();
        for (ServerPlayer crew : List.of(pilot, rio, third)) {
            // All three stand on the same spot beside the jet, converted to absolute coordinates.
            Compat.moveTo(crew, helper.absoluteVec(new Vec3(29.5, 1.0, 20.5)));
        }

        helper.runAtTickTime(5, () -> {
            // Three of each missile are offered, but the checks below require the IR count to stop
            // at two and radar at three.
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
            jet.interact(pilot, InteractionHand.MAIN_HAND);
            rio.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            jet.interact(rio, InteractionHand.MAIN_HAND);
            helper.assertTrue(jet.hasPassenger(pilot) && jet.hasPassenger(rio),
                    "Pilot and RIO board by right-clicking");

            third.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            jet.interact(third, InteractionHand.MAIN_HAND);
            // Both ways in are refused: the right-click and a direct startRiding call.
            helper.assertTrue(!jet.hasPassenger(third) && !third.startRiding(jet),
                    "There is no third seat");

            helper.assertTrue(jet.getControllingPassenger() == pilot && jet.seatIndexOf(rio) == 1,
                    "Pilot in front, RIO behind");
            // Compares z alone, so it holds for the heading the jet is spawned with.
            helper.assertTrue(jet.seatEye(1).z < jet.seatEye(0).z,
                    "The rear cockpit is behind the pilot");

            // Rear seat independent weapon control: cycle to the radar missiles.
            jet.cycleWeapon(rio);
            // Two cycles from a new jet's selection land on radar missiles. Changing the
            // WeaponType order or the starting selection moves where this lands.
            jet.cycleWeapon(rio);
            helper.assertTrue(jet.getSelectedWeapon() == WeaponType.RADAR_MISSILE,
                    "The RIO selects the radar missiles");
            jet.crewLaunch(rio);
            helper.assertTrue(jet.getMissileCount(MissileType.ADVANCED) == 2,
                    "The RIO launches from an external station");
            helper.assertTrue(!helper.getLevel().getEntitiesOfClass(MissileEntity.class, around(jet, 64)).isEmpty(),
                    "The missile is in flight");
            // Checks that the pilot's crewLaunch leaves the count unchanged.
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
            use(jet, third, ModItems.EJECTION_SEAT.get());
            helper.assertTrue(!jet.hasEjectionSeat(), "One seat is not enough for a two-seater");
            // Two seats in one stack install together and use up the whole stack.
            third.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.EJECTION_SEAT.get(), 2));
            jet.interact(third, InteractionHand.MAIN_HAND);
            helper.assertTrue(jet.hasEjectionSeat() && third.getMainHandItem().isEmpty(),
                    "Two seats installed together");

            // Clears the ejection seats, the missile and the jet before finishing.
            helper.killAllEntities();
            helper.succeed();
        });
    }

    @GameTest(template = "oblenix:flight_test")
    public static void f16OutmanoeuvresAndOutacceleratesTheRaptor(GameTestHelper helper) {
        // Built from the current config, so the comparisons hold for whatever values it holds.
        FlightParams base = FlightParams.fromConfig();
        FlightParams raptor = AircraftType.F22_RAPTOR.flightParams(base, 0);
        FlightParams falcon = AircraftType.F16_FIGHTING_FALCON.flightParams(base, 0);

        double raptorGain = accelerate(raptor);
        double falconGain = accelerate(falcon);
        // The F-16 must gain at least 15% more speed, and roll 20% faster, than the Raptor.
        helper.assertTrue(falconGain > raptorGain * 1.15,
                "F-16 accelerates harder: " + falconGain + " vs " + raptorGain);

        double raptorRoll = rollResponse(raptor);
        double falconRoll = rollResponse(falcon);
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

    @GameTest(template = "oblenix:flight_test", timeoutTicks = 100)
    public static void f18ArrestingHookShortensTheLanding(GameTestHelper helper) {
        FlightParams hornet = AircraftType.F18_SUPER_HORNET.flightParams(FlightParams.fromConfig(), 0);

        // With the hook down the rollout is far shorter than without it.
        FlightState normal = runningState(1.4, true, 1);
        // Both states are built the same way, so the hook is the only difference between the two
        // rollouts.
        FlightState hooked = runningState(1.4, true, 1);
        hooked.hookDown = true;
        double normalDistance = rollout(normal, hornet);
        double hookedDistance = rollout(hooked, hornet);
        // Hooked must stop in under 60% of the normal distance, e.g. a 50-block rollout allows
        // less than 30.
        helper.assertTrue(hookedDistance < normalDistance * 0.6,
                "The wire stops the jet much shorter: " + hookedDistance + " vs " + normalDistance);

        AircraftEntity jet = spawnJet(helper, new BlockPos(24, 1, 20), AircraftType.F18_SUPER_HORNET);
        AircraftEntity raptor = spawnJet(helper, new BlockPos(24, 1, 36), AircraftType.F22_RAPTOR);
        ServerPlayer pilot = helper.makeMockServerPlayerInLevel();
        ServerPlayer other = helper.makeMockServerPlayerInLevel();
        Compat.moveTo(pilot, helper.absoluteVec(new Vec3(29.5, 1.0, 20.5)));
        Compat.moveTo(other, helper.absoluteVec(new Vec3(29.5, 1.0, 36.5)));

        helper.runAtTickTime(3, () -> {
            helper.assertTrue(pilot.startRiding(jet, true) && other.startRiding(raptor, true), "Pilots board");

            jet.toggleHook(pilot);
            // On the F-22 this toggle must leave the hook up.
            raptor.toggleHook(other);
            helper.assertTrue(jet.isHookDownTarget(), "The Super Hornet lowers its hook");
            helper.assertTrue(!raptor.isHookDownTarget(), "The F-22 has no arresting hook");
        });
        // Twenty-seven ticks after the toggle the hook must be fully lowered.
        helper.runAtTickTime(30, () -> {
            helper.assertTrue(jet.getHookProgress(1) >= 1f && jet.flight().hookDown,
                    "Hook fully down and armed");
            helper.killAllEntities();
            helper.succeed();
        });
    }

    @GameTest(template = "oblenix:flight_test")
    public static void assemblyTableBuildsTheNewFighters(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        Inventory inventory = player.getInventory();
        // Emptied first, so the item counts below reflect only the materials added here.
        inventory.clearContent();
        WorkbenchMenu assembly = new WorkbenchMenu(4, inventory, ContainerLevelAccess.NULL,
                WorkbenchType.AIRCRAFT_ASSEMBLY);

        // The assembly table carries every new blueprint, each within the panel.
        for (String blueprint : List.of("f14_tomcat", "f16_fighting_falcon", "f18_super_hornet",
                "airframe_panel", "variable_sweep_wing", "fly_by_wire_computer",
                "arresting_hook", "naval_landing_gear")) {
            int index = recipeIndex(assembly.recipes(), blueprint);
            helper.assertTrue(index >= 0, "The assembly table has the " + blueprint + " blueprint");
            // Each blueprint may list at most 8 ingredients.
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
        // 4 iron, 3 copper and 2 quartz must make exactly 2 panels and use up all the iron.
        inventory.add(new ItemStack(Items.IRON_INGOT, 4));
        inventory.add(new ItemStack(Items.COPPER_INGOT, 3));
        inventory.add(new ItemStack(Items.QUARTZ, 2));
        helper.assertTrue(assembly.clickMenuButton(player, WorkbenchMenu.buttonId(panel, false)),
                "Airframe panels are crafted");
        helper.assertTrue(inventory.countItem(ModItems.AIRFRAME_PANEL.get()) == 2
                && inventory.countItem(Items.IRON_INGOT) == 0, "Two panels, materials used");
        helper.succeed();
    }

    @GameTest(template = "oblenix:flight_test", timeoutTicks = 100)
    public static void portableHangarKeepsTheAircraftType(GameTestHelper helper) {
        // A Super Hornet is packed up by right-clicking it.
        AircraftEntity jet = spawnJet(helper, new BlockPos(24, 1, 12), AircraftType.F18_SUPER_HORNET);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        Compat.moveTo(player, helper.absoluteVec(new Vec3(29.5, 1.0, 12.5)));

        helper.runAtTickTime(5, () -> {
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PORTABLE_HANGAR.get()));
            // Right-clicking with an empty hangar removes the jet and stores it in the held stack.
            jet.interact(player, InteractionHand.MAIN_HAND);
            net.minecraft.world.item.ItemStack hangar = player.getMainHandItem();
            helper.assertTrue(jet.isRemoved() && PortableHangarItem.hasAircraft(hangar),
                    "The Super Hornet is packed");

            // The hit is on the top face of the block at y 0, so the jet deploys standing on it.
            BlockPos ground = helper.absolutePos(new BlockPos(24, 0, 32));
            hangar.useOn(new net.minecraft.world.item.context.UseOnContext(player, InteractionHand.MAIN_HAND,
                    new net.minecraft.world.phys.BlockHitResult(Vec3.atCenterOf(ground),
                            Direction.UP, ground, false)));
            java.util.List<AircraftEntity> jets = helper.getLevel().getEntitiesOfClass(
                    AircraftEntity.class, new net.minecraft.world.phys.AABB(ground).inflate(5));
            // Exactly one jet within 5 blocks: the one deployed here, with both its aircraft type
            // and its entity type matching the packed jet.
            helper.assertTrue(jets.size() == 1
                            && jets.get(0).aircraft() == AircraftType.F18_SUPER_HORNET
                            && jets.get(0).getType() == ModEntities.F18_SUPER_HORNET.get(),
                    "The hangar deploys the same aircraft type");
            helper.succeed();
        });
    }

    @GameTest(template = "oblenix:flight_test", timeoutTicks = 100)
    public static void flaresAreDispensedAndDecoyMissiles(GameTestHelper helper) {
        AircraftEntity target = spawnJet(helper, new BlockPos(24, 1, 38), AircraftType.F16_FIGHTING_FALCON);
        // Spawned with the default type; it only owns the missile.
        AircraftEntity shooter = spawnJet(helper, new BlockPos(8, 1, 4));
        ServerPlayer pilot = helper.makeMockServerPlayerInLevel();
        Compat.moveTo(pilot, helper.absoluteVec(new Vec3(29.5, 1.0, 38.5)));

        // One-element array so both tick lambdas can share the missile; a local assigned inside a
        // lambda would not compile.
        MissileEntity[] missile = new MissileEntity[1];
        helper.runAtTickTime(3, () -> {
            // A new aircraft carries no flares; one cartridge loads 12.
            helper.assertTrue(target.getFlareCount() == 0, "A new aircraft comes without flares");
            use(target, pilot, ModItems.FLARE_CARTRIDGE.get());
            helper.assertTrue(target.getFlareCount() == 12,
                    "A cartridge loads 12 flares, got " + target.getFlareCount());
            helper.assertTrue(pilot.startRiding(target, true), "Pilot boards");
            target.dispenseFlares(pilot);

            Vec3 origin = helper.absoluteVec(new Vec3(24.5, 7.0, 12.5));
            missile[0] = Compat.create(ModEntities.MISSILE.get(), helper.getLevel());
            // Fired from the origin, moving 0.2 per tick along +z, locked on the target.
            missile[0].setup(MissileType.BASIC, null, shooter, origin,
                    new Vec3(0, 0, 0.2), new Vec3(0, 0, 1), target);
            helper.getLevel().addFreshEntity(missile[0]);

            // A grid of burning flares ahead of the missile, between it and the aircraft.
            for (int f = 0; f < 20; f++) {
                FlareEntity flare = Compat.create(ModEntities.FLARE.get(), helper.getLevel());
                // Grid of 20 flares, 5 across and 4 high, 12 blocks ahead along z: f % 5 - 2 gives
                // x offsets -2..2 times 0.8, integer f / 5 gives rows 0..3. For example f = 7 sits
                // at x 0, y 1.8.
                flare.launch(target, origin.add((f % 5 - 2) * 0.8, 1.0 + (f / 5) * 0.8, 12.0), Vec3.ZERO);
                helper.getLevel().addFreshEntity(flare);
            }
            // Checked before any tick, so the missile's starting target is the jet itself.
            helper.assertTrue(missile[0].currentTargetId() == target.getId(),
                    "The missile starts on the aircraft");
        });

        helper.runAtTickTime(15, () -> {
            // Three salvos of two flares from the single burst at tick 3.
            int dispensed = 6;
            helper.assertTrue(target.getFlareCount() == 12 - dispensed,
                    "One burst fires three salvos of two flares, left " + target.getFlareCount());
            List<FlareEntity> flares = helper.getLevel().getEntitiesOfClass(FlareEntity.class, around(target, 64));
            // Grid flares spawn at tick 3, so they must still be burning 12 ticks later for this
            // count to reach 26.
            helper.assertTrue(flares.size() >= 20 + dispensed,
                    "The flares are real burning entities: " + flares.size());
            helper.assertTrue(helper.getLevel().getEntity(missile[0].currentTargetId()) instanceof FlareEntity,
                    "The seeker is decoyed by a flare");
            helper.killAllEntities();
            helper.succeed();
        });
    }

    @GameTest(template = "oblenix:flight_test")
    public static void catapultLaunchesAndWiresTrapTheJet(GameTestHelper helper) {
        FlightParams hornet = AircraftType.F18_SUPER_HORNET.flightParams(FlightParams.fromConfig(), 0);

        // Holdback: at full power the jet sits still on the catapult.
        FlightState held = runningState(0, true, 1);
        held.throttle = 1;
        held.catapultHold = true;
        for (int tick = 0; tick < 30; tick++) {
            FlightPhysics.step(held, FlightInput.NONE.withThrottle(true), hornet);
            // Vertical velocity is zeroed after every step so only motion along the deck counts
            // toward speed and distance.
            held.velocity = new Vec3(held.velocity.x, 0, held.velocity.z);
        }
        // Full throttle with the holdback set must leave the jet both motionless and marked
        // parked.
        helper.assertTrue(held.speed() < 1.0e-6 && held.parked,
                "The holdback keeps the jet still at full power: " + held.speed());

        // Launch: on a released catapult the stroke brings the jet to flying speed.
        FlightState launched = runningState(0, true, 1);
        launched.throttle = 1;
        launched.catapultStroke = true;
        double strokeDistance = 0;
        int strokeTicks = 0;
        // Both runs aim for 30% above takeoff speed rather than just reaching it.
        double launchSpeed = hornet.takeoffSpeed() * 1.3;
        // The tick caps stop the loop if the jet never reaches launch speed. The deck run gets ten
        // times as many ticks because it builds speed far more slowly.
        while (launched.speed() < launchSpeed && strokeTicks < 200) {
            FlightPhysics.step(launched, FlightInput.NONE.withThrottle(true), hornet);
            launched.velocity = new Vec3(launched.velocity.x, 0, launched.velocity.z);
            // Speed is in blocks per tick, so summing it once per tick gives the distance covered
            // in blocks.
            strokeDistance += launched.speed();
            strokeTicks++;
        }

        // Without the catapult the same jet needs a far longer deck run.
        FlightState rollout = runningState(0, true, 1);
        rollout.throttle = 1;
        double runDistance = 0;
        int runTicks = 0;
        while (rollout.speed() < launchSpeed && runTicks < 2000) {
            FlightPhysics.step(rollout, FlightInput.NONE.withThrottle(true), hornet);
            rollout.velocity = new Vec3(rollout.velocity.x, 0, rollout.velocity.z);
            runDistance += rollout.speed();
            runTicks++;
        }
        int trackLength = CarrierLayout.CATAPULTS.get(0).length();
        // The stroke must end at least 5 blocks short of the first catapult's track.
        helper.assertTrue(strokeDistance < trackLength - 5,
                "The catapult reaches flying speed on its track: " + strokeDistance
                        + " blocks in " + strokeTicks + " ticks");
        // A shorter catapult kicks harder.
        double onTrack = AircraftEntity.catapultAcceleration(hornet, trackLength);
        // The same jet on a 25-block track must get a larger push than on the carrier track.
        double shortTrack = AircraftEntity.catapultAcceleration(hornet, 25);
        helper.assertTrue(shortTrack > onTrack,
                "A shorter track kicks harder: " + shortTrack + " vs " + onTrack);
        // A free deck run must cover more than three times the catapult stroke distance.
        helper.assertTrue(runDistance > strokeDistance * 3,
                "A deck run without the catapult is far longer: " + runDistance);

        // Wire trap: with the hook down and the wire caught the jet stops in a
        // few blocks, against the hook alone.
        FlightState trapped = runningState(1.3, true, 1);
        trapped.throttle = 1;
        trapped.hookDown = true;
        trapped.wireCaught = true;
        FlightState hookOnly = runningState(1.3, true, 1);
        hookOnly.throttle = 1;
        hookOnly.hookDown = true;
        double trapDistance = rollout(trapped, hornet);
        double hookDistance = rollout(hookOnly, hornet);
        helper.assertTrue(trapDistance < 12.0, "Arrested within a few blocks: " + trapDistance);
        // The caught wire must stop the jet in under 70% of the hook-only distance.
        helper.assertTrue(trapDistance < hookDistance * 0.7,
                "The wire beats the hook alone: " + trapDistance + " vs " + hookDistance);
        helper.succeed();
    }
}
