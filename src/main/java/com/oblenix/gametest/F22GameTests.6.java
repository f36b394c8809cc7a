package com.oblenix.gametest;

import com.oblenix.Compat;
import com.oblenix.aircraft.AircraftType;
import com.oblenix.crafting.WorkbenchType;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.entity.AircraftPartEntity;
import com.oblenix.flight.FlightInput;
import com.oblenix.flight.NavalPhysics;
import com.oblenix.menu.WorkbenchMenu;
import com.oblenix.registry.ModEntities;
import com.oblenix.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;

/**
 * Headless game tests. Each one builds its own little world inside the shared
 * structure, drives vehicles through ticks by hand and asserts their behaviour.
 */
public final class F22GameTests {

    /**
     * The whole airframe is the hitbox: the four parts are addressable by id,
     * one blast across the airframe counts once, and right-clicking a part
     * boards the aircraft.
     */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 60)
    public static void wholeAirframeIsClickable(GameTestHelper helper) {
        AircraftEntity jet = F22GameTests.spawnJet(helper, new BlockPos(24, 1, 24));
        var player = helper.makeMockServerPlayerInLevel();
        // The player stands 8 blocks along +Z from the jet, on the nose side.
        Compat.moveTo(player, helper.absoluteVec(new net.minecraft.world.phys.Vec3(24.5, 1, 32.5)));
        helper.runAtTickTime(3, () -> {
            helper.assertTrue(jet.partEntities().length == 4, "Nose, tail and wing boxes");
            AircraftPartEntity nose = jet.partEntities()[0];
            // Part ids are expected to follow the parent's id, the nose taking id + 1, and the
            // level must resolve that id back to the same part object.
            helper.assertTrue(nose.getId() == jet.getId() + 1
                            && helper.getLevel().getEntityOrPart(nose.getId()) == nose,
                    "Parts are addressable by id");
            // The nose box may overlap the collision box by at most half a block and its centre
            // must lie more than 3 blocks along +Z, so the jet is expected to face +Z.
            helper.assertTrue(nose.getBoundingBox().minZ > jet.getBoundingBox().maxZ - 0.5
                    && nose.getZ() > jet.getZ() + 3, "The nose box sits over the nose, beyond the collision box");
            // a blast across the whole airframe is one event, not several
            var blast = helper.getLevel().damageSources().explosion(null, null);
            float before = jet.getIntegrityFraction();
            Compat.hurt(jet, blast, 10);
            float once = jet.getIntegrityFraction();
            Compat.hurt(nose, blast, 10);
            Compat.hurt(jet.partEntities()[2], blast, 10);
            // The second and third hits reuse the same blast source on two parts and must move
            // integrity by less than 0.0001 in total.
            helper.assertTrue(once < before && Math.abs(jet.getIntegrityFraction() - once) < 0.0001,
                    "One blast counts once: " + before + " -> " + once + " -> " + jet.getIntegrityFraction());
            // right-clicking a part of the airframe boards the aircraft
            player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, net.minecraft.world.item.ItemStack.EMPTY);
            nose.interact(player, net.minecraft.world.InteractionHand.MAIN_HAND);
            helper.assertTrue(jet.hasPassenger(player), "Right-clicking the nose boards the aircraft");
            // Removes the jet, its parts and the mock player before the test passes.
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
        var type = AircraftType.TYPE_VII_UBOAT;
        var s = new com.oblenix.flight.FlightState();
        s.engineRunning = true;
        s.powerFactor = 1;
        s.waterSurface = 100.0;
        // The keel starts cgHeight below the water surface at 100.
        s.keelY = 100.0 - type.cgHeight;
        s.throttle = 0.6f;
        var dive = new FlightInput(-1, 0, 0, false, false, false);
        var hold = new FlightInput(0, 0, 0, false, false, false);
        for (int i = 0; i < 200; i++) {
            NavalPhysics.step(s, dive, type.naval, true, type.cgHeight, i);
            // NavalPhysics.step only updates the state's velocity, so the test advances the keel
            // itself by velocity.y each tick; without this the depth would never change.
            s.keelY += s.velocity.y;
        }
        helper.assertTrue(s.submerged, "The boat is submerged after diving, keel " + s.keelY);
        // let go of the planes: the depth must hold
        double depth = s.keelY;
        for (int i = 0; i < 100; i++) {
            NavalPhysics.step(s, hold, type.naval, true, type.cgHeight, i);
            s.keelY += s.velocity.y;
        }
        // Over 100 ticks with the planes released, the keel may drift by less than 1 block.
        helper.assertTrue(Math.abs(s.keelY - depth) < 1.0,
                "Depth is held with the planes released (" + depth + " -> " + s.keelY + ")");
        // keep diving into the deep: it must stay above test depth
        for (int i = 0; i < 2000; i++) {
            NavalPhysics.step(s, dive, type.naval, true, type.cgHeight, i);
            s.keelY += s.velocity.y;
        }
        // Depth is measured as water surface minus keel and may exceed maxDepth by at most 0.5.
        helper.assertTrue(s.waterSurface - s.keelY <= type.naval.maxDepth() + 0.5,
                "Never below test depth: " + (s.waterSurface - s.keelY));
        helper.assertTrue(s.speed() > 0.05, "Under way on the batteries");
        // flat batteries blow the tanks and surface regardless of the planes
        s.batteryEmpty = true;
        // The boat gets 1200 ticks with the planes at rest to surface on blown tanks.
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
        s.keelY = 64.0 - type.cgHeight;
        var turn = new FlightInput(0, 0, 1, false, false, false);
        float heading = com.oblenix.flight.AircraftMath.yawDegrees(s.orientation);
        // A single step with full rudder; the heading may change by less than 0.5 degrees.
        NavalPhysics.step(s, turn, type.naval, false, type.cgHeight, 0);
        helper.assertTrue(Math.abs(com.oblenix.flight.AircraftMath.yawDegrees(s.orientation) - heading) < 0.5f,
                "No rudder effect when stopped");
        var ahead = new FlightInput(0, 0, 0, true, false, false);
        // The fourth input flag is the telegraph; throttle is never set here, so the steps
        // themselves must bring it to full within 400 ticks.
        for (int i = 0; i < 400; i++) NavalPhysics.step(s, ahead, type.naval, false, type.cgHeight, i);
        helper.assertTrue(s.throttle >= 0.99f, "Telegraph at full ahead");
        helper.assertTrue(s.speed() > type.naval.surfaceSpeed() * 0.8, "Near top speed: " + s.speed());
        heading = com.oblenix.flight.AircraftMath.yawDegrees(s.orientation);
        // Sixty ticks of full rudder under way must swing the heading by more than 10 degrees.
        for (int i = 0; i < 60; i++) NavalPhysics.step(s, turn, type.naval, false, type.cgHeight, i);
        // wrapDegrees keeps a heading change across the ±180 seam small, e.g. 179 - (-179) = 358
        // wraps to -2, so the turn is not overstated.
        helper.assertTrue(Math.abs(Mth.wrapDegrees(com.oblenix.flight.AircraftMath.yawDegrees(s.orientation) - heading)) > 10,
                "The rudder turns the ship under way");
        helper.succeed();
    }

    /** Every vehicle type is registered as an entity and an item, and the vehicle parts are craftable. */
    @GameTest(template = "oblenix:flight_test")
    public static void everyVehicleIsRegisteredAndCraftable(GameTestHelper helper) {
        var player = helper.makeMockServerPlayerInLevel();
        // Each menu gets its own container id, 4, 5 and 6; ContainerLevelAccess.NULL leaves them
        // unbound to any block.
        var assembly = new WorkbenchMenu(4, player.getInventory(),
                net.minecraft.world.inventory.ContainerLevelAccess.NULL, WorkbenchType.AIRCRAFT_ASSEMBLY);
        var armament = new WorkbenchMenu(5, player.getInventory(),
                net.minecraft.world.inventory.ContainerLevelAccess.NULL, WorkbenchType.ARMAMENT);
        var refinery = new WorkbenchMenu(6, player.getInventory(),
                net.minecraft.world.inventory.ContainerLevelAccess.NULL, WorkbenchType.FUEL_REFINERY);
        // the Su-27 is exempt from the blueprint check
        for (var type : AircraftType.values()) {
            helper.assertTrue(ModEntities.aircraftType(type) != null
                    && ModItems.aircraftItem(type) != null, type + " is registered");
            // The Su-27 is the only type that may lack an assembly recipe.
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
        // A two-slot array lets the scheduled lambdas share the stations: slot 0 holds the helm,
        // slot 1 the other station.
        var stations = new com.oblenix.interior.InteriorStationBlockEntity[2];
        // Checked once before any callback is scheduled; every later callback branches on this
        // same value.
        boolean noDimension = helper.getLevel().getServer()
                .getLevel(com.oblenix.interior.Interiors.DIMENSION) == null;
        helper.runAtTickTime(5, () -> {
            if (noDimension) {
                // no interior dimension: the helm falls back to seating the crew member
                boat.takeConnSoon(player);
                // Seating is checked 10 ticks after takeConnSoon, since the helm is expected to
                // seat the crew member later rather than at once.
                helper.runAfterDelay(10, () -> {
                    helper.assertTrue(player.getVehicle() == boat, "The helm seats the crew member a few ticks later");
                    helper.assertTrue(com.oblenix.interior.Interiors.AT_THE_CONN.contains(player.getUUID()), "Marked as having the conn");
                    player.stopRiding();
                    helper.succeed();
                });
                return;
            }
            helper.assertTrue(com.oblenix.interior.Interiors.canEnter(boat), "A surfaced boat can be boarded below");
            com.oblenix.interior.Interiors.enter(player, boat);
            helper.assertTrue(player.level().dimension() == com.oblenix.interior.Interiors.DIMENSION,
                    "The crew goes below decks: " + player.level().dimension() + " " + player.position());
            // find the stations in the area around the player's arrival point
            var at = player.blockPosition();
            // The search box spans x -80..80, y -3..6 and z -6..6 around the arrival point, 161 by
            // 10 by 13 blocks; any station that is not the helm goes into slot 1, the last one
            // found winning.
            for (var pos : BlockPos.betweenClosed(at.offset(-80, -3, -6), at.offset(80, 6, 6))) {
                if (player.level().getBlockEntity(pos) instanceof com.oblenix.interior.InteriorStationBlockEntity st) {
                    var kind = player.level().getBlockState(pos)
                            .getValue(com.oblenix.interior.InteriorStationBlock.STATION);
                    stations[kind == com.oblenix.interior.InteriorStationBlock.Station.HELM ? 0 : 1] = st;
                }
            }
            helper.assertTrue(stations[0] != null && stations[1] != null, "The interior has a helm and a hatch");
            com.oblenix.interior.Interiors.use(player, stations[0], com.oblenix.interior.InteriorStationBlock.Station.HELM);
        });
        // Runs 10 ticks after the helm was used at tick 5; stopRiding here is what the tick-25
        // check relies on to find the player back below.
        helper.runAtTickTime(15, () -> {
            if (noDimension) return;
            helper.assertTrue(player.getVehicle() == boat, "The helm seats the player at the boat's controls");
            player.stopRiding();
        });
        // Needs both the seat taken at tick 15 and the station found at tick 5, so the three tick
        // times must stay in this order.
        helper.runAtTickTime(25, () -> {
            if (noDimension) return;
            helper.assertTrue(player.level().dimension() == com.oblenix.interior.Interiors.DIMENSION,
                    "Leaving the conn returns below");
            com.oblenix.interior.Interiors.use(player, stations[1], com.oblenix.interior.InteriorStationBlock.Station.HATCH);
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
        // 100_000 generic damage is meant to wreck the boat outright; the check follows 55 ticks
        // later.
        helper.runAtTickTime(5, () -> boat.hurt(helper.getLevel().damageSources().generic(), 100_000));
        helper.runAtTickTime(60, () -> {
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
        var flanker = F22GameTests.spawnJet(helper, new BlockPos(10, 1, 10), AircraftType.SU27_FLANKER);
        var viper = F22GameTests.spawnJet(helper, new BlockPos(34, 1, 10), AircraftType.F16_FIGHTING_FALCON);
        helper.runAtTickTime(5, () -> {
            for (var jet : new AircraftEntity[]{flanker, viper})
                jet.flight().velocity = new net.minecraft.world.phys.Vec3(0, 0, 0.7);
            // the refuel command fills the chute jet's tanks
            flanker.refuelFull();
            helper.assertTrue(flanker.getFuelFraction() > 0.99f, "The refuel command fills the tanks: " + flanker.getFuelFraction());
            boolean deployed = false;
            for (int i = 0; i < 20; i++) {
                // The chute state is read before each tick and accumulated, so an opening at any
                // of the 20 ticks counts.
                deployed |= flanker.dragChuteOpen();
                flanker.simulatePilotTickForTest(FlightInput.NONE);
                viper.simulatePilotTickForTest(FlightInput.NONE);
            }
            helper.assertTrue(deployed, "The chute streams on the fast roll at idle");
            helper.assertTrue(!viper.dragChuteOpen(), "No chute on the F-16");
            double withChute = flanker.flight().velocity.horizontalDistance();
            double without = viper.flight().velocity.horizontalDistance();
            // The chute jet must end at least 10% slower than the F-16.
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
            // The pocket is 7 by 7 columns, x 14..20 and z 26..32, flooded from y 1 to 12, centred
            // on the boat at 17, 29.
            for (int z = 26; z <= 32; z++) {
                for (int y = 1; y <= 12; y++) {
                    helper.setBlock(new BlockPos(x, y, z), Blocks.WATER);
                }
            }
        }
        var destroyer = F22GameTests.spawnJet(helper, new BlockPos(36, 1, 10), AircraftType.ARLEIGH_BURKE);
        var boat = F22GameTests.spawnJet(helper, new BlockPos(17, 1, 29), AircraftType.TYPE_VII_UBOAT);
        // A one-element array lets the tick-5 lambda store the starting integrity for the
        // succeedWhen check.
        final float[] before = new float[1];
        helper.runAtTickTime(5, () -> {
            before[0] = boat.getIntegrityFraction();
            var charge = Compat.create(ModEntities.MISSILE.get(), helper.getLevel());
            helper.assertTrue(charge != null, "Depth charge entity");
            // Released at y 13.5, just above the top water layer at y 12, with zero velocity and
            // facing +X.
            charge.setup(com.oblenix.weapon.MissileType.DEPTH_CHARGE, null, destroyer,
                    helper.absoluteVec(new net.minecraft.world.phys.Vec3(17.5, 13.5, 29.5)),
                    net.minecraft.world.phys.Vec3.ZERO, new net.minecraft.world.phys.Vec3(1, 0, 0), null);
            helper.getLevel().addFreshEntity(charge);
        });
        // succeedWhen retries this check each tick until it passes or the 200-tick timeout runs
        // out.
        helper.succeedWhen(() -> helper.assertTrue(boat.getIntegrityFraction() < before[0],
                "The depth charge damaged the submarine: " + boat.getIntegrityFraction()));
    }

    /**
     * The carrier deck: a jet parked on the flight deck rests on it, knows
     * which carrier's deck it is on, and is held by the catapult for the launch.
     */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 120)
    public static void carrierDeckCarriesAndLaunches(GameTestHelper helper) {
        var carrier = F22GameTests.spawnJet(helper, new BlockPos(24, 1, 24), AircraftType.NIMITZ_CARRIER);
        final AircraftEntity[] jet = new AircraftEntity[1];
        helper.runAtTickTime(5, () -> {
            // a jet on the deck, forward of the carrier's centre, facing ahead
            var bowward = com.oblenix.flight.AircraftMath.localToWorld(carrier.flight().orientation, 0, 0, 40);
            var viper = Compat.create(ModEntities.aircraftType(AircraftType.F16_FIGHTING_FALCON), helper.getLevel());
            helper.assertTrue(viper != null, "Jet entity");
            // The deck is taken as 15.5 above the carrier's origin; the extra 0.05 starts the jet
            // just clear of it, and the later check allows 0.6.
            Compat.moveTo(viper, carrier.getX() + bowward.x, carrier.getY() + 15.5 + 0.05,
                    carrier.getZ() + bowward.z);
            viper.initialiseOrientation(com.oblenix.flight.AircraftMath.yawDegrees(carrier.flight().orientation));
            helper.getLevel().addFreshEntity(viper);
            jet[0] = viper;
        });
        helper.runAtTickTime(60, () -> {
            var viper = jet[0];
            double height = viper.getY() - carrier.getY();
            helper.assertTrue(Math.abs(height - 15.5) < 0.6, "The jet rests on the flight deck: " + height);
            helper.assertTrue(viper.carrierDeckUnder() == carrier, "It knows it is on the carrier's deck");
            // at rest in the forward half of the deck: the catapult holds it
            boolean held = false;
            // Up to five pilot ticks, stopping at the first one that sets the catapult hold.
            for (int i = 0; i < 5 && !held; i++) {
                viper.simulatePilotTickForTest(FlightInput.NONE);
                held = viper.flight().catapultHold;
            }
            helper.assertTrue(held, "Lined up in the forward half, the catapult holds it for the launch");
            viper.discard();
            carrier.discard();
            helper.succeed();
        });
    }

    /** A receiver placed at the boom tip at the tanker's speed takes on fuel. */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 40)
    public static void tankerBoomRefuelsReceiver(GameTestHelper helper) {
        // Spawned airborne 10 blocks up at yaw 0, the same yaw given to the receiver.
        var tanker = AircraftEntity.createAirborneTanker(helper.getLevel(),
                helper.absoluteVec(new net.minecraft.world.phys.Vec3(24.5, 10, 4.5)), 0f);
        helper.assertTrue(tanker != null, "Tanker entity");
        helper.getLevel().addFreshEntity(tanker);
        var receiver = Compat.create(ModEntities.aircraftType(AircraftType.F16_FIGHTING_FALCON), helper.getLevel());
        helper.assertTrue(receiver != null, "Receiver entity");
        // starts at the boom tip, already at the tanker's speed
        var tip = tanker.boomTip();
        // Position is the entity's feet, and boomTip is later compared against position plus
        // cgHeight, so lowering by cgHeight puts the receiver's centre of gravity on the tip.
        Compat.moveTo(receiver, tip.x, tip.y - receiver.cgHeight(), tip.z);
        receiver.initialiseOrientation(0f);
        // Matching the tanker's velocity starts the relative speed at zero; the failure message
        // reports that difference as dv.
        receiver.flight().velocity = tanker.flight().velocity;
        helper.getLevel().addFreshEntity(receiver);
        float before = receiver.getFuelFraction();
        // The fuel level is compared with the single reading taken before the first tick, within
        // the 40-tick timeout.
        helper.succeedWhen(() -> {
            helper.assertTrue(receiver.getFuelFraction() > before,
                    "Fuel flowed through the boom: " + before + " -> " + receiver.getFuelFraction()
                            + ", tip distance " + receiver.position().add(0, receiver.cgHeight(), 0)
                            .distanceTo(tanker.boomTip()) + ", tanker on ground " + tanker.onGround()
                            + ", dv " + receiver.flight().velocity.subtract(tanker.flight().velocity).length());
            tanker.discard();
            receiver.discard();
        });
    }

    /** Ranks gate the paint schemes, and the chosen scheme is stored on the entity. */
    @GameTest(template = "oblenix:flight_test")
    public static void ranksUnlockPaintSchemes(GameTestHelper helper) {
        helper.assertTrue(com.oblenix.mission.PilotRecords.Rank.of(0)
                == com.oblenix.mission.PilotRecords.Rank.CADET, "0 XP is a cadet");
        helper.assertTrue(com.oblenix.mission.PilotRecords.Rank.of(400)
                == com.oblenix.mission.PilotRecords.Rank.CAPTAIN, "400 XP is a captain");
        helper.assertTrue(com.oblenix.mission.PilotRecords.Rank.of(99999)
                == com.oblenix.mission.PilotRecords.Rank.ACE, "lots of XP is an ace");
        // a cadet only ever gets the cadet schemes
        int cadet = com.oblenix.mission.PaintSchemes.next(0, 1, com.oblenix.mission.PilotRecords.Rank.CADET);
        // Stepping by 1 from scheme 0 as a cadet must give 1 and then 2.
        helper.assertTrue(cadet == 1 && com.oblenix.mission.PaintSchemes.next(cadet, 1,
                com.oblenix.mission.PilotRecords.Rank.CADET) == 2, "cadet schemes " + cadet);
        int s = 0;
        // COUNT steps cover a full cycle, and every scheme landed on must be a cadet scheme.
        for (int i = 0; i < com.oblenix.mission.PaintSchemes.COUNT; i++) {
            s = com.oblenix.mission.PaintSchemes.next(s, 1, com.oblenix.mission.PilotRecords.Rank.CADET);
            helper.assertTrue(com.oblenix.mission.PaintSchemes.get(s).rank()
                    == com.oblenix.mission.PilotRecords.Rank.CADET, "cadet only gets cadet schemes");
        }
        // an ace reaches every scheme
        java.util.Set<Integer> seen = new java.util.HashSet<>();
        int s1 = 0;
        for (int i = 0; i < com.oblenix.mission.PaintSchemes.COUNT; i++) {
            s1 = com.oblenix.mission.PaintSchemes.next(s1, 1, com.oblenix.mission.PilotRecords.Rank.ACE);
            seen.add(s1);
        }
        // COUNT steps must give COUNT distinct schemes, so the ace cycle visits every scheme once.
        helper.assertTrue(seen.size() == com.oblenix.mission.PaintSchemes.COUNT, "ace reaches all schemes: " + seen);
        // the scheme rides on the entity
        var jet = F22GameTests.spawnJet(helper, new BlockPos(8, 1, 8), AircraftType.F16_FIGHTING_FALCON);
        jet.setPaintScheme(3);
        helper.assertTrue(jet.paintScheme() == 3, "paint scheme stored");
        jet.discard();
        helper.succeed();
    }

}
