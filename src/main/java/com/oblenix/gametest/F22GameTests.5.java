package com.oblenix.gametest;

import com.oblenix.Compat;
import com.oblenix.aircraft.AircraftType;
import com.oblenix.block.CatapultTrackBlock;
import com.oblenix.block.DeckAxisBlock;
import com.oblenix.block.entity.AircraftElevatorBlockEntity;
import com.oblenix.block.entity.LandingLensBlockEntity;
import com.oblenix.carrier.CarrierConstruction;
import com.oblenix.carrier.CarrierLayout;
import com.oblenix.crafting.WorkbenchType;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.flight.AircraftMath;
import com.oblenix.flight.FlightInput;
import com.oblenix.item.AntiGSuitItem;
import com.oblenix.menu.WorkbenchMenu;
import com.oblenix.registry.ModBlocks;
import com.oblenix.registry.ModItems;
import com.oblenix.system.CrewGSystem;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Game tests for the aircraft and carrier. Each test drives entities tick by tick, builds any
 * blocks it needs and ends with succeed or a failed assertion.
 */
public final class F22GameTests {
    // A jet on a catapult track is hooked to the shuttle, pulled onto the track line
    // and accelerated to flying speed before the end of the track, aligned with the
    // launch heading.
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 260)
    public static void catapultTrackLaunchesARealJet(GameTestHelper helper) {
        for (int z = 4; z <= 40; z++)
            helper.setBlock(new BlockPos(24, 0, z),
                    ModBlocks.CATAPULT_TRACK.get().defaultBlockState()
                            .setValue(CatapultTrackBlock.FACING, Direction.SOUTH));
        AircraftEntity jet = spawnJet(helper, new BlockPos(24, 1, 6), AircraftType.F18_SUPER_HORNET);
        // Deliberately misaligned with the track: the shuttle has to pull it on.
        jet.setPos(jet.getX() + 0.6, jet.getY(), jet.getZ());
        jet.initialiseOrientation(12.0F);

        ServerPlayer pilot = helper.makeMockServerPlayerInLevel();
        Compat.moveTo(pilot, helper.absoluteVec(new Vec3(29.5, 1.0, 6.5)));
        // One-element arrays let the tick lambdas change these flags, since captured locals have
        // to be effectively final.
        boolean[] hooked = new boolean[1];
        boolean[] launched = new boolean[1];
        // The x of the centre of the track column at x = 24.
        double trackX = helper.absoluteVec(new Vec3(24.5, 0.0, 0.0)).x;

        helper.runAtTickTime(2, () -> {
            helper.assertTrue(pilot.startRiding(jet, true), "Pilot boards");
            jet.toggleEngine(pilot);
        });
        helper.onEachTick(() -> {
            // Before tick 3 the pilot is not yet aboard. Once launched is set, no further tick
            // repeats the checks.
            if (helper.getTick() < 3 || jet.isRemoved() || launched[0]) return;
            jet.simulatePilotTickForTest(FlightInput.NONE.withThrottle(true));
            // Or-assigned so the flag stays true once the jet has been on the catapult, even after
            // it leaves the shuttle.
            hooked[0] |= jet.isOnCatapult();
            if (jet.isCatapultLaunching()
                    && jet.flight().speed() > jet.flightParams().takeoffSpeed() * 1.15) {
                launched[0] = true;
                helper.assertTrue(hooked[0], "The launch bar was hooked to the shuttle first");
                // The tolerance of 0.3 is below the 0.6 offset given at spawn, so this only passes
                // if the shuttle really moved the jet.
                helper.assertTrue(Math.abs(jet.getX() - trackX) < 0.3,
                        "The shuttle pulled the jet onto the track line: " + (jet.getX() - trackX));
                // wrapDegrees folds the yaw into -180..180, so a heading of 359.5 counts as -0.5
                // and passes.
                helper.assertTrue(Math.abs(Mth.wrapDegrees(AircraftMath.yawDegrees(jet.flight().orientation))) < 1.0F,
                        "Aligned with the launch heading");
                // The last track block is at z = 40, so 40.5 is the centre of its block.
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
        for (int x = 19; x <= 29; x++)
            helper.setBlock(new BlockPos(x, 0, 22),
                    ModBlocks.ARRESTING_WIRE.get().defaultBlockState().setValue(DeckAxisBlock.AXIS, Direction.Axis.X));
        AircraftEntity jet = spawnJet(helper, new BlockPos(24, 1, 8), AircraftType.F18_SUPER_HORNET);
        ServerPlayer pilot = helper.makeMockServerPlayerInLevel();
        Compat.moveTo(pilot, helper.absoluteVec(new Vec3(29.5, 1.0, 8.5)));
        boolean[] caught = new boolean[1];
        double wireZ = helper.absoluteVec(new Vec3(0, 0, 22.5)).z;

        helper.runAtTickTime(2, () -> {
            helper.assertTrue(pilot.startRiding(jet, true), "Pilot boards");
            jet.toggleEngine(pilot);
            jet.toggleHook(pilot);
        });
        helper.onEachTick(() -> {
            if (helper.getTick() < 3 || jet.isRemoved()) return;
            // The hook went down at tick 2. From tick 20 the velocity is replaced once with a
            // fast, descending approach, and throttle input only starts at that tick.
            if (helper.getTick() == 20) {
                helper.assertTrue(jet.flight().hookDown, "Hook down");
                // A fast, descending approach at full throttle.
                jet.flight().throttle = 1.0F;
                jet.flight().velocity = new Vec3(0, -0.1, 1.2);
            }
            jet.simulatePilotTickForTest(FlightInput.NONE.withThrottle(helper.getTick() >= 20));
            caught[0] |= jet.flight().wireCaught;
            // Speed below 0.05 counts as stopped. The caught flag is sticky because wireCaught may
            // clear before the jet comes to rest.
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
        ServerLevel level = helper.getLevel();
        // An open-water patch high above the test structure.
        BlockPos base = helper.absolutePos(new BlockPos(24, 150, 0));
        BlockPos min = base.offset(-28, -1, -6);
        BlockPos max = base.offset(34, 48, 242);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        // Filled in the tick 2 callback and read by the later callbacks; those run after it, so
        // origin[0] is set by then.
        BlockPos[] origin = new BlockPos[1];

        helper.runAtTickTime(2, () -> {
            // Sea floor of barrier blocks with one layer of water on top.
            for (BlockPos pos : BlockPos.betweenClosed(min, new BlockPos(max.getX(), min.getY() + 1, max.getZ())))
                level.setBlock(pos, pos.getY() == min.getY()
                                ? Blocks.BARRIER.defaultBlockState() : Blocks.WATER.defaultBlockState(),
                        Block.UPDATE_CLIENTS);

            // Look down at the water and aim at its surface.
            Compat.moveTo(player, base.getX() + 0.5, base.getY() + 1.0, base.getZ() - 1.5, 0.0F, 55.0F);
            Vec3 eye = player.getEyePosition();
            BlockHitResult water = level.clip(new ClipContext(eye,
                    eye.add(player.getLookAngle().scale(player.blockInteractionRange())),
                    ClipContext.Block.OUTLINE, ClipContext.Fluid.SOURCE_ONLY, player));
            // Expected carrier origin: three blocks south of the aimed-at water block.
            origin[0] = water.getBlockPos().relative(Direction.SOUTH, 3);
            // Keep the chunk of the first elevator's station loaded.
            CarrierLayout.Elevator first = CarrierLayout.ELEVATORS.get(0);
            // The same station position is rebuilt at tick 40 and tick 122; all three must use the
            // same offsets (f1 + 1, r0, height 13).
            BlockPos forcedStation = CarrierLayout.at(origin[0], Direction.SOUTH,
                    first.f1() + 1, first.r0(), 13);
            // Shifting by 4 turns a block coordinate into a chunk coordinate (16 blocks per
            // chunk). The chunk stays forced until the tick 122 callback releases it, so that step
            // has to keep running.
            level.setChunkForced(forcedStation.getX() >> 4, forcedStation.getZ() >> 4, true);

            ItemStack carrier = new ItemStack(ModItems.DEPLOYABLE_CARRIER.get());
            player.setItemInHand(InteractionHand.MAIN_HAND, carrier);
            helper.assertTrue(carrier.use(level, player, InteractionHand.MAIN_HAND).consumesAction(),
                    "The carrier deploys on open water");
            helper.assertTrue(CarrierConstruction.isBuilding(level), "Construction started");
        });

        // Looked up once here because both the tick 40 and tick 122 callbacks use it.
        CarrierLayout.Elevator elevator = CarrierLayout.ELEVATORS.get(0);

        // Construction is done: check the built ship.
        helper.runAtTickTime(40, () -> {
            // Checked 38 ticks after deployment at tick 2, which is just under two seconds at 20
            // ticks a second.
            helper.assertTrue(!CarrierConstruction.isBuilding(level),
                    "Construction finished within two seconds");
            // The bow catapult is in place, facing south.
            CarrierLayout.Catapult cat1 = CarrierLayout.CATAPULTS.get(0);
            BlockState catapult = level.getBlockState(CarrierLayout.at(origin[0], Direction.SOUTH,
                    cat1.f0() + 5, cat1.r(), 12));
            helper.assertTrue(catapult.is(ModBlocks.CATAPULT_TRACK.get())
                            && catapult.getValue(CatapultTrackBlock.FACING) == Direction.SOUTH,
                    "Bow catapult in place: " + catapult);
            // Arresting wire across the deck.
            BlockState wire = level.getBlockState(CarrierLayout.wireCentre(origin[0], Direction.SOUTH, 2));
            helper.assertTrue(wire.is(ModBlocks.ARRESTING_WIRE.get())
                            && wire.getValue(DeckAxisBlock.AXIS) == Direction.Axis.X,
                    "The 3 wire across the angled deck: " + wire);
            // Hangar deck floor at the waterline, open hangar above it.
            BlockState hull = level.getBlockState(CarrierLayout.at(origin[0], Direction.SOUTH,
                    50, 0, 0));
            helper.assertTrue(hull.is(Blocks.GRAY_CONCRETE) || hull.is(Blocks.SEA_LANTERN)
                            || hull.is(Blocks.YELLOW_CONCRETE),
                    "Hangar deck floor on the waterline: " + hull);
            helper.assertTrue(level.getBlockState(CarrierLayout.at(origin[0], Direction.SOUTH,
                    50, 0, 3)).isAir(), "Hangar deck inside the hull");
            // Operate the first elevator from its flight-deck station; exactly one
            // landing lens is configured.
            BlockPos station = CarrierLayout.at(origin[0], Direction.SOUTH,
                    elevator.f1() + 1, elevator.r0(), 13);
            helper.assertTrue(level.getBlockEntity(station) instanceof AircraftElevatorBlockEntity,
                    "Elevator 1 control station");
            ((AircraftElevatorBlockEntity) level.getBlockEntity(station)).use(level, player);
            // One layer above the flight deck (origin + 12). Only that layer of the whole region
            // is scanned for lenses.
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
            BlockPos platformBottom = CarrierLayout.at(origin[0], Direction.SOUTH,
                    elevator.f0() + 2, elevator.r0() + 2, 0);
            BlockPos deckOpening = CarrierLayout.at(origin[0], Direction.SOUTH,
                    elevator.f0() + 2, elevator.r0() + 2, 12);
            BlockPos station = CarrierLayout.at(origin[0], Direction.SOUTH,
                    elevator.f1() + 1, elevator.r0(), 13);
            // A missing block entity gives null, so the failure message can still be built,
            // showing "?" for the elevator heights.
            AircraftElevatorBlockEntity be = level.getBlockEntity(station) instanceof AircraftElevatorBlockEntity e ? e : null;
            helper.assertTrue(level.getBlockState(platformBottom).is(ModBlocks.ELEVATOR_PLATFORM.get()),
                    "The elevator came down to the hangar deck: at "
                            + (be == null ? "?" : (be.currentY() - origin[0].getY()) + " -> "
                            + (be.targetY() - origin[0].getY())) + ", found " + level.getBlockState(platformBottom));
            helper.assertTrue(level.getBlockState(deckOpening).isAir(),
                    "Leaving its opening in the flight deck");
            // Release the forced chunk and clear the test area.
            level.setChunkForced(station.getX() >> 4, station.getZ() >> 4, false);
            // The carrier is built outside the test structure, so it is removed here block by
            // block; air blocks are skipped.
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
        BlockPos origin = helper.absolutePos(new BlockPos(2, 1, 2));
        List<CarrierLayout.Placement> ship = CarrierLayout.build(origin, Direction.NORTH);
        long catapults = ship.stream().filter(p -> p.state().is(ModBlocks.CATAPULT_TRACK.get())).count();
        long wires = ship.stream().filter(p -> p.state().is(ModBlocks.ARRESTING_WIRE.get())).count();
        // Every track block is counted once, so the placed count must equal the sum of the
        // catapult lengths.
        int tracks = CarrierLayout.CATAPULTS.stream().mapToInt(CarrierLayout.Catapult::length).sum();
        helper.assertTrue(catapults == tracks, "Four full-length catapults (two bow, two waist): "
                + catapults + " of " + tracks);
        // At least 19 wire blocks for each entry of WIRE_S.
        helper.assertTrue(wires >= CarrierLayout.WIRE_S.length * 19L,
                "Four wires across the angled deck: " + wires);
        // Each elevator has two control blocks, and each must carry block entity data in the
        // blueprint.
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
        // The flight deck lies 12 blocks above the origin, the same height used for the station
        // and lens checks in the deployment test.
        int deckY = origin.getY() + 12;
        long deck = ship.stream().filter(p -> p.pos().getY() == deckY).count();
        helper.assertTrue(deck > 7080L, "A complete flight deck: " + deck + " blocks");
        helper.assertTrue(ship.stream().anyMatch(p -> p.state().is(Blocks.LADDER)), "Ladders up from the water");
        // Built at ground level in the test structure, the blueprint must find at least one
        // blocking block.
        helper.assertTrue(CarrierLayout.findObstruction(helper.getLevel(), ship, origin) != null,
                "It can not be deployed on dry land");

        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        Inventory inventory = player.getInventory();
        // Menus are built directly with distinct container ids 5 to 7 and no level access, so no
        // workbench block is placed.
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
        helper.assertTrue(needs(assembly, "anti_g_suit", Items.LEATHER, 8)
                        && needs(assembly, "anti_g_suit", Items.IRON_INGOT, 4),
                "The anti-G suit is made of wool, leather and iron");
        // The blueprint list has to fit three pages of the station screen.
        helper.assertTrue(assembly.recipes().size() <= 72,
                "The blueprint list fits three pages of the station screen");
        helper.succeed();
    }

    // The G model: an unprotected pilot passes out under sustained 8.5 G, the suit
    // alone keeps the stress low and suit plus helmet cancel it. Then the same for a
    // pilot in a jet, including the helmet's night vision.
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 60)
    public static void antiGSuitPreventsDizziness(GameTestHelper helper) {
        // The stress model alone, over 100 ticks at 8.5 G.
        float bare = 0, suitOnly = 0, fullGear = 0;
        // Counts unconsciousness driven by the bare stress. Each value is fed back into the next
        // step, 100 steps being five seconds at 20 ticks a second.
        int out = 0;
        for (int i = 0; i < 100; i++) {
            bare = CrewGSystem.nextStress(bare, 8.5, false, false);
            out = CrewGSystem.nextUnconscious(out, bare);
            suitOnly = CrewGSystem.nextStress(suitOnly, 8.5, true, false);
            fullGear = CrewGSystem.nextStress(fullGear, 8.5, true, true);
        }
        helper.assertTrue(out > 0, "Five seconds at 8.5 G knock out an unprotected pilot (G-LOC): " + bare);
        helper.assertTrue(suitOnly > 0 && suitOnly < 2.2F, "The suit alone keeps the vision, barely: " + suitOnly);
        // Exact zero: with suit and helmet the stress must never build up at all.
        helper.assertTrue(fullGear == 0, "Suit and pressure-breathing mask cope with 8.5 G");

        AircraftEntity jet = spawnJet(helper, new BlockPos(24, 1, 20));
        ServerPlayer pilot = helper.makeMockServerPlayerInLevel();
        Compat.moveTo(pilot, helper.absoluteVec(new Vec3(29.5, 1.0, 20.5)));
        helper.runAtTickTime(3, () -> {
            helper.assertTrue(pilot.startRiding(jet, true), "Pilot boards");
            // 80 ticks at 8.5 G is enough to knock out the pilot without gear.
            for (int step = 0; step < 80; step++) jet.crewG().tick(jet.getPassengers(), 8.5);
            helper.assertTrue(jet.crewG().isUnconscious(pilot.getUUID()) && pilot.hasEffect(MobEffects.BLINDNESS),
                    "G-LOC: the pilot passes out");
            helper.assertTrue(pilot.hasEffect(Compat.nausea()), "And wakes up confused");

            // Once the G is off the pilot comes round.
            for (int step = 0; step < 130; step++) jet.crewG().tick(jet.getPassengers(), 1.0);
            helper.assertTrue(!jet.crewG().isUnconscious(pilot.getUUID()), "Conscious again once the G is off");

            // Suit and helmet on: the dizziness clears and the goggles give night vision.
            pilot.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModItems.ANTI_G_SUIT.get()));
            pilot.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.FLIGHT_HELMET.get()));
            // The gear effects are applied by this call, so it has to run after each equipment
            // change before the effects are checked.
            AntiGSuitItem.tickWearer(pilot);
            helper.assertTrue(!pilot.hasEffect(Compat.nausea()), "The suit clears the dizziness");
            helper.assertTrue(pilot.hasEffect(MobEffects.NIGHT_VISION), "The helmet goggles give night vision");

            // Full flight gear: the same sustained 8.5 G leaves the pilot clear-headed.
            for (int step = 0; step < 120; step++) jet.crewG().tick(jet.getPassengers(), 8.5);
            AntiGSuitItem.tickWearer(pilot);
            helper.assertTrue(!pilot.hasEffect(Compat.nausea())
                            && !jet.crewG().isUnconscious(pilot.getUUID())
                            && jet.crewG().stress(pilot.getUUID()) < 1.0F,
                    "Full flight gear: 8.5 G without a greyout");

            // The helmet comes off; the night vision goes with it.
            pilot.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
            // Run again after the helmet is removed, so the night vision is taken away before the
            // check.
            AntiGSuitItem.tickWearer(pilot);
            helper.assertTrue(!pilot.hasEffect(MobEffects.NIGHT_VISION), "Night vision goes with the helmet");

            helper.killAllEntities();
            helper.succeed();
        });
    }

}
