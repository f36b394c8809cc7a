package com.oblenix.gametest;

import com.oblenix.Compat;
import com.oblenix.aircraft.AircraftType;
import com.oblenix.crafting.WorkbenchRecipe;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.entity.projectile.FlareEntity;
import com.oblenix.entity.projectile.MissileEntity;
import com.oblenix.flight.AircraftMath;
import com.oblenix.flight.FlightInput;
import com.oblenix.flight.FlightParams;
import com.oblenix.flight.FlightPhysics;
import com.oblenix.flight.FlightState;
import com.oblenix.mission.Campaign;
import com.oblenix.mission.Missions;
import com.oblenix.mission.PilotRecords;
import com.oblenix.mission.TeamDogfight;
import com.oblenix.weapon.MissileType;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

// Game tests for the aircraft, their weapons, the missions and the airbase machinery.
public final class F22GameTests {

    private static AABB around(AircraftEntity entity, double reach) {
        return entity.getBoundingBox().inflate(reach);
    }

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
        // The bare physics step has no terrain, so a grounded state would keep sinking; clearing
        // only downward speed on the ground stands in for the runway and leaves climbs untouched.
        if (s.onGround && s.velocity.y < 0.0) {
            s.velocity = new Vec3(s.velocity.x, 0.0, s.velocity.z);
        }
    }

    /** Degrees turned by ten ticks of full pitch stick at the given speed. */
    private static double pitchResponse(double speed) {
        FlightState s = runningState(speed, false, 0.0f);
        s.throttle = 1.0f;
        // Copy the start orientation, because the state's quaternion is changed in place and a
        // shared reference would always measure zero degrees.
        Quaternionf start = new Quaternionf(s.orientation);
        for (int i = 0; i < 10; i++) {
            step(s, new FlightInput(1.0f, 0.0f, 0.0f, false, false, false));
        }
        return AircraftMath.angleBetweenDegrees(start, s.orientation);
    }

    private static double rollResponse(FlightParams params) {
        // Speed and input are fixed, so results from different params can be compared directly.
        FlightState s = runningState(1.8, false, 0.0f);
        s.throttle = 1.0f;
        Quaternionf start = new Quaternionf(s.orientation);
        for (int i = 0; i < 10; i++) {
            FlightPhysics.step(s, new FlightInput(0.0f, 1.0f, 0.0f, false, false, false), params);
        }
        return AircraftMath.angleBetweenDegrees(start, s.orientation);
    }

    private static double accelerate(FlightParams params) {
        FlightState s = runningState(1.0, false, 0.0f);
        s.throttle = 1.0f;
        for (int i = 0; i < 40; i++) {
            FlightPhysics.step(s, FlightInput.NONE.withThrottle(true), params);
        }
        // Net speed gained over 40 full-throttle ticks from a start of 1.0; ending at 1.6 returns
        // 0.6.
        return s.speed() - 1.0;
    }

    /** Distance covered until the aircraft stops, for at most 600 ticks. */
    private static double rollout(FlightState s, FlightParams params) {
        double distance = 0.0;
        // Stops at zero speed or after 600 ticks, whichever comes first, so a state that never
        // stops still returns a finite distance.
        for (int i = 0; i < 600 && s.speed() > 0.0; i++) {
            FlightPhysics.step(s, FlightInput.NONE, params);
            // Unlike step, this clamps without checking onGround, so the rollout is always treated
            // as on the runway and any sink is dropped.
            if (s.velocity.y < 0.0) {
                s.velocity = new Vec3(s.velocity.x, 0.0, s.velocity.z);
            }
            // Per-tick speed summed over ticks gives blocks travelled: 1.0, 0.6 and 0.2 over three
            // ticks make 1.8.
            distance += s.speed();
        }
        return distance;
    }

    /** Right clicks the aircraft holding an item, the way a player does. */
    private static void use(AircraftEntity jet, ServerPlayer player, net.minecraft.world.item.Item item) {
        // Replaces whatever the main hand held with a single item.
        player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new net.minecraft.world.item.ItemStack(item));
        jet.interact(player, net.minecraft.world.InteractionHand.MAIN_HAND);
    }

    /** Index of the recipe whose id has the given path, or -1. */
    private static int recipeIndex(java.util.List<RecipeHolder<WorkbenchRecipe>> recipes, String path) {
        for (int i = 0; i < recipes.size(); i++) {
            // Compares only the path, and the first match wins.
            if (Compat.recipeId(recipes.get(i)).getPath().equals(path)) {
                return i;
            }
        }
        // Also returned for an empty list.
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
        double radar = 900.0;
        helper.assertTrue(raptor.radarDetectionRange(radar) < flanker.radarDetectionRange(radar) * 0.5,
                "F-22 seen at " + raptor.radarDetectionRange(radar) + " vs Su-27 " + flanker.radarDetectionRange(radar));
        // At a radar value of 10 the range is still at least 110, so close-in detection does not
        // scale down with stealth.
        helper.assertTrue(raptor.radarDetectionRange(10.0) >= 110.0, "Close in, anyone sees it");

        ServerPlayer pilot = helper.makeMockServerPlayerInLevel();
        pilot.startRiding(raptor, true);
        raptor.rearmFull();
        int chaff = raptor.getChaffCount();
        helper.assertTrue(chaff > 0, "Chaff loaded with the weapons");
        raptor.dispenseChaff(pilot);

        // Checked at tick 12, giving the dispensed clouds time to appear near the jet.
        helper.runAtTickTime(12L, () -> {
            helper.assertTrue(raptor.getChaffCount() < chaff, "Chaff dispensed: " + raptor.getChaffCount());
            List<FlareEntity> clouds = helper.getLevel()
                    .getEntitiesOfClass(FlareEntity.class, raptor.getBoundingBox().inflate(30.0));
            helper.assertTrue(!clouds.isEmpty() && clouds.stream().allMatch(FlareEntity::isChaff),
                    "Chaff clouds in the air");

            raptor.toggleEcm(pilot);
            helper.assertTrue(raptor.isJamming(), "Jammer on");
            // With the jammer on, the range must beat the plain signature times radar product,
            // here signature times 900.
            helper.assertTrue(raptor.radarDetectionRange(radar) > raptor.aircraft().radarSignature() * radar,
                    "A jamming stealth jet is easier to find");
            // Dismount before removing the entities.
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
        // A one-element array, because the lambdas may only capture effectively final locals; it
        // is written at tick 3 and read in the succeedWhen check.
        float[] before = new float[1];

        helper.runAtTickTime(3L, () -> {
            before[0] = target.getIntegrityFraction();
            MissileEntity bomb = Compat.create(com.oblenix.registry.ModEntities.MISSILE.get(), helper.getLevel());
            helper.assertTrue(bomb != null, "Bomb entity");
            bomb.setup(MissileType.LASER_BOMB, null, bomber,
                    target.position().add(7.0, 12.0, 0.0), Vec3.ZERO, new Vec3(0.0, -1.0, 0.0), null);
            // Aim point half a block above the target's origin.
            bomb.designate(target.position().add(0.0, 0.5, 0.0));
            helper.getLevel().addFreshEntity(bomb);
        });
        // Retried every tick until the 100 tick timeout.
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
            // Keeps the last BASIC station, not the first, when there are several.
            for (int i = 0; i < jet.aircraft().stations.size(); i++) {
                if (jet.aircraft().stations.get(i).missile() == MissileType.BASIC) {
                    station = i;
                }
            }
            helper.assertTrue(station >= 0, "The F-16 has a short range missile station");
            int srm = jet.getMissileCount(MissileType.BASIC);

            com.oblenix.Compat.moveTo(player, jet.position().add(2.0, 0.0, 0.0));
            jet.setStationStore(player, station, MissileType.LASER_BOMB);

            helper.assertTrue(jet.getMissileCapacity(MissileType.LASER_BOMB) == 1, "One GBU station now");
            // Swapping a single station removes exactly one short range missile.
            helper.assertTrue(jet.getMissileCount(MissileType.BASIC) == srm - 1,
                    "One SRM fewer aboard: " + jet.getMissileCount(MissileType.BASIC));
            // A fresh mock player holds nothing, so exactly one returned missile is expected.
            helper.assertTrue(player.getInventory().countItem(com.oblenix.registry.ModItems.IR_MISSILE.get()) == 1,
                    "The unloaded missile is given back");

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

        // A point 8 blocks behind the centre of gravity, along the jet's own backward axis.
        Vec3 behind = jet.position().add(0.0, jet.cgHeight(), 0.0)
                .add(com.oblenix.flight.AircraftMath.localToWorld(jet.flight().orientation, 0.0, 0.0, -8.0));
        float max = jet.aircraft().maxIntegrity();
        // Three hits of 8% each take off 24% of maximum integrity in total.
        for (int i = 0; i < 3; i++) {
            jet.hurtForTest(helper.getLevel().damageSources().explosion(null, null), max * 0.08f, behind);
        }
        helper.assertTrue(jet.getEngineHealth() < 0.8f, "Engine hit from behind: " + jet.getEngineHealth());

        Vec3 leftWing = jet.position().add(0.0, jet.cgHeight(), 0.0)
                .add(com.oblenix.flight.AircraftMath.localToWorld(jet.flight().orientation, jet.aircraft().wingtip, 0.0, 0.0));
        // Full repair first, so the engine hits do not feed into the wing test.
        jet.wrenchRepair(max);

        // keep hitting the wing, patching up between hits, until an aileron jams
        for (int i = 0; i < 40; i++) {
            jet.hurtForTest(helper.getLevel().damageSources().explosion(null, null), max * 0.07f, leftWing);
            if (jet.damagedAileron() != 0) {
                break;
            }
            // Patch back each 7% hit so the airframe survives the repeated hits; after 40 hits
            // without a jam, the loop ends and the check below fails.
            jet.wrenchRepair(max * 0.07f);
        }
        // The assertion takes 1 as the left aileron, matching the positive wingtip offset used
        // above.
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
        // Start from chapter 0 so records left by earlier runs do not skew the check.
        PilotRecords.setCampaign(player, 0);
        Campaign.flyForTest(player, 0);

        // another mission's success does not count
        Missions.reward(player, "message.oblenix.mission.escort_success");
        helper.assertTrue(Campaign.chapter(player) == 0, "Another mission's success does not count");

        Missions.reward(player, "message.oblenix.mission.intercept_success");
        helper.assertTrue(Campaign.chapter(player) == 1, "Chapter 1 done: " + Campaign.chapter(player));
        // Jump to chapter 4 to fly the final mission directly.
        PilotRecords.setCampaign(player, 4);

        // the final mission: a boss and a regular hostile
        Campaign.flyForTest(player, 4);
        AircraftEntity baron = AircraftEntity.createHostile(helper.getLevel(), AircraftType.SU27_FLANKER,
                helper.absoluteVec(new Vec3(20.5, 9.0, 20.5)), 0.0f, helper.absolutePos(new BlockPos(20, 1, 20)));
        AircraftEntity grunt = AircraftEntity.createHostile(helper.getLevel(), AircraftType.SU27_FLANKER,
                helper.absoluteVec(new Vec3(8.5, 9.0, 8.5)), 0.0f, helper.absolutePos(new BlockPos(8, 1, 8)));
        helper.assertTrue(baron != null && grunt != null, "Hostiles created");
        baron.makeBoss(player.getUUID(), net.minecraft.network.chat.Component.literal("Baron"));
        helper.getLevel().addFreshEntity(baron);
        helper.getLevel().addFreshEntity(grunt);

        // the same hit hurts the boss less than the regular
        float hit = baron.aircraft().maxIntegrity() * 0.20f;
        baron.hurt(helper.getLevel().damageSources().generic(), hit);
        grunt.hurt(helper.getLevel().damageSources().generic(), hit);
        helper.assertTrue(baron.getIntegrityFraction() > grunt.getIntegrityFraction(),
                "The boss airframe is armoured");

        // A hit far above any integrity, so the boss goes down in one blow.
        baron.hurt(helper.getLevel().damageSources().explosion(null, null), 1.0e6f);
        helper.assertTrue(Campaign.chapter(player) == 5, "Boss down: campaign complete");

        // Put the campaign back to chapter 0 so the player's record is not left complete.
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

        // Index 6 of the record counts traps, as the check below relies on; the count is read
        // first because the record may already hold traps.
        int traps = PilotRecords.get(red)[6];
        PilotRecords.recordTrap(red, com.oblenix.mission.LsoGrade.OK);
        PilotRecords.recordTrap(red, com.oblenix.mission.LsoGrade.PERFECT);
        helper.assertTrue(PilotRecords.get(red)[6] == traps + 2, "Two traps logged");
        helper.assertTrue(PilotRecords.lsoBoard(red).contains("_OK_"), "Greenie board: " + PilotRecords.lsoBoard(red));

        TeamDogfight.join(red, TeamDogfight.Team.RED);
        TeamDogfight.join(blue, TeamDogfight.Team.BLUE);
        helper.assertTrue(TeamDogfight.start(red, 5), "Dogfight started");

        AircraftEntity blueJet = spawnJet(helper, new BlockPos(20, 1, 20), AircraftType.F16_FIGHTING_FALCON);
        blue.startRiding(blueJet, true);
        AircraftEntity redJet = spawnJet(helper, new BlockPos(8, 1, 8), AircraftType.F16_FIGHTING_FALCON);
        red.startRiding(redJet, true);

        helper.assertTrue(com.oblenix.weapon.MissileGuidance.isValidTarget(blueJet, redJet),
                "The other team can be locked");
        helper.assertTrue(!TeamDogfight.sameTeam(redJet, blueJet), "Different teams");

        // A mob attack from the red player credits the kill to red, which scores for that team.
        blueJet.hurt(helper.getLevel().damageSources().mobAttack(red), 1.0e6f);
        helper.assertTrue(TeamDogfight.score(TeamDogfight.Team.RED) == 1, "Red scores the kill");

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
        // Loader and truck sit six blocks either side of the jet along x.
        loader.place(helper.absoluteVec(new Vec3(26.5, 1.0, 20.5)), 0.0f, false);
        truck.place(helper.absoluteVec(new Vec3(14.5, 1.0, 20.5)), 0.0f, false);
        truck.fillUp();
        ServerPlayer player = helper.makeMockServerPlayerInLevel();

        helper.getLevel().addFreshEntity(loader);
        helper.getLevel().addFreshEntity(truck);

        // stock the loader with two missiles
        player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND,
                new net.minecraft.world.item.ItemStack(com.oblenix.registry.ModItems.IR_MISSILE.get(), 2));
        loader.interact(player, net.minecraft.world.InteractionHand.MAIN_HAND);
        helper.assertTrue(loader.stock() == 2, "Loader stocked: " + loader.stock());

        float fuel = jet.getFuelFraction();
        // Retried every tick until the 200 tick timeout; both the rearm and the refuel must have
        // happened.
        helper.succeedWhen(() -> {
            helper.assertTrue(jet.getMissileCount(MissileType.BASIC) >= 1, "The loader hung a missile on the jet");
            helper.assertTrue(jet.getFuelFraction() > fuel, "The refueller pumped fuel");
        });
    }
}
