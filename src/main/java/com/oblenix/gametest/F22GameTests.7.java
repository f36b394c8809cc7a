package com.oblenix.gametest;

import com.oblenix.Compat;
import com.oblenix.ai.EnemyPilot;
import com.oblenix.aircraft.AircraftType;
import com.oblenix.block.entity.AircraftElevatorBlockEntity;
import com.oblenix.block.entity.FuelPumpBlockEntity;
import com.oblenix.block.entity.SamSiteBlockEntity;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.entity.projectile.MissileEntity;
import com.oblenix.flight.AircraftMath;
import com.oblenix.flight.FlightInput;
import com.oblenix.flight.FlightParams;
import com.oblenix.flight.FlightPhysics;
import com.oblenix.flight.FlightState;
import com.oblenix.flight.HeliPhysics;
import com.oblenix.flight.Weather;
import com.oblenix.mission.Missions;
import com.oblenix.mission.Races;
import com.oblenix.mission.RescueFlight;
import com.oblenix.mission.Waves;
import com.oblenix.registry.ModBlocks;
import com.oblenix.registry.ModEntities;
import com.oblenix.registry.ModItems;
import com.oblenix.weapon.MissileType;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * These game tests all run in the `flight_test` template. The physics and race checks step plain
 * state objects, while the rest spawn entities and blocks relative to the template origin.
 */
public final class F22GameTests {

    @GameTest(template = "oblenix:flight_test")
    public static void raceRingsAndWaveMakeUp(GameTestHelper helper) {
        Races.Ring ring = new Races.Ring(new Vec3(0, 100, 0), 0.0f);
        // The path crosses the ring's plane at z = 0, offset 1 across and 2 up from the centre.
        helper.assertTrue(Races.passes(ring, new Vec3(1, 102, -4), new Vec3(1, 102, 4)), "through the ring");
        // A 7-block move between two ticks still has to count.
        helper.assertTrue(Races.passes(ring, new Vec3(0, 100, -3.5), new Vec3(0, 100, 3.5)), "fast pass between ticks");
        helper.assertFalse(Races.passes(ring, new Vec3(20, 100, -4), new Vec3(20, 100, 4)), "beside the ring");

        // 1234 ticks at 20 per second is 61.7 seconds, which formats as one minute and 1.7
        // seconds.
        helper.assertTrue(Races.formatTicks(1234).equals("1:01.7"), "time format " + Races.formatTicks(1234));

        helper.assertTrue(Waves.composition(1).size() == 2, "wave 1 is a pair");
        helper.assertTrue(Waves.composition(5).stream().allMatch(t -> t == AircraftType.F22_RAPTOR),
            "wave 5 is the elite flight");
        // Wave 12 would be larger if uncapped, and 8 is the ceiling.
        helper.assertTrue(Waves.composition(12).size() == 8, "waves cap at 8");
        helper.succeed();
    }

    @GameTest(template = "oblenix:flight_test")
    public static void windDriftsAircraft(GameTestHelper helper) {
        Vec3 wind = Weather.wind(helper.getLevel());
        // With zero wind, the downwind dot product below could never be positive.
        helper.assertTrue(wind.length() > 0.01, "there is always some wind: " + wind);
        FlightState jet = new FlightState();
        FlightState heli = new FlightState();
        // Both states use the same seed and start from rest. Only the helicopter flag differs, so
        // any difference in drift comes from that flag.
        Weather.apply(helper.getLevel(), jet, 100, false, RandomSource.create(1));
        Weather.apply(helper.getLevel(), heli, 100, true, RandomSource.create(1));
        helper.assertTrue(jet.velocity.dot(wind) > 0, "drifts downwind");
        helper.assertTrue(heli.velocity.horizontalDistance() > jet.velocity.horizontalDistance(),
            "the helicopter drifts more");
        helper.succeed();
    }

    @GameTest(template = "oblenix:flight_test", timeoutTicks = 400)
    public static void rescueHelicopterFliesHome(GameTestHelper helper) {
        // The heli starts a long way from home, so it should close the distance.
        Vec3 start = helper.absoluteVec(new Vec3(8.5, 31, 8.5));
        Vec3 home = start.add(160, -30, 40);
        AircraftEntity heli = AircraftEntity.createAirborne(helper.getLevel(), AircraftType.UH60_BLACK_HAWK,
            start, 90);
        helper.assertTrue(heli != null, "helicopter");
        heli.setRescueAi(new RescueFlight(UUID.randomUUID(), home).returning());
        helper.getLevel().addFreshEntity(heli);

        // Only horizontal distance is measured, so the 30-block drop to home is ignored: sqrt(160²
        // + 40²) is about 164.9 blocks at the start.
        double before = Math.sqrt(Math.pow(home.x - start.x, 2) + Math.pow(home.z - start.z, 2));
        helper.runAfterDelay(300, () -> {
            double after = Math.sqrt(Math.pow(home.x - heli.getX(), 2) + Math.pow(home.z - heli.getZ(), 2));
            // The heli passes if it has closed at least 80 blocks in 300 ticks. It also passes if
            // it has already left the RETURN stage, since after that the distance no longer has to
            // shrink.
            boolean ok = heli.isAlive() && (after < before - 80 || heli.rescueAi().stage() != RescueFlight.Stage.RETURN);
            String report = "distance " + before + " -> " + after + ", stage " + heli.rescueAi().stage()
                + ", y " + heli.getY() + ", alive " + heli.isAlive();
            // The heli is discarded before the assert, so a failure does not leave it flying in
            // the shared test level.
            heli.discard();
            helper.assertTrue(ok, report);
            helper.succeed();
        });
    }

    @GameTest(template = "oblenix:flight_test", timeoutTicks = 500)
    public static void rescueHelicopterLandsOnTheSpot(GameTestHelper helper) {
        BlockPos column = helper.absolutePos(new BlockPos(12, 1, 12));
        int roof = helper.getLevel().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column.getX(), column.getZ());
        Vec3 start = new Vec3(column.getX() + 0.5, roof + 18, column.getZ() + 0.5);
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

        // This is an effectively final copy, because `spot` is reassigned above and a lambda
        // cannot capture it.
        Vec3 target = spot;
        helper.succeedWhen(() -> {
            RescueFlight ai = heli.rescueAi();
            double off = Math.sqrt(Math.pow(heli.getX() - target.x, 2) + Math.pow(heli.getZ() - target.z, 2));
            // Once landed the flight moves on to DEPART, so the stage tells whether it got there.
            boolean landed = ai != null && ai.stage() == RescueFlight.Stage.DEPART;
            // `succeedWhen` re-runs this check every tick, so the heli is kept while it is still
            // on its way. It is removed only once it has landed or died.
            if (landed || !heli.isAlive()) heli.discard();
            helper.assertTrue(landed && off < 4.5, "landed on the spot: stage "
                + (ai != null ? ai.stage() : null) + ", " + off + " blocks off, y " + heli.getY()
                + " roof " + target.y);
        });
    }

    @GameTest(template = "oblenix:flight_test")
    public static void samLauncherPicksTargets(GameTestHelper helper) {
        BlockPos site = new BlockPos(8, 2, 8);
        helper.setBlock(site, (Block) ModBlocks.SAM_SITE.get());
        Vec3 sitePos = helper.absoluteVec(Vec3.atCenterOf(site));
        SamSiteBlockEntity sam = (SamSiteBlockEntity) helper.getLevel().getBlockEntity(helper.absolutePos(site));
        helper.assertTrue(sam != null, "launcher block entity");

        // An incoming bomber within range, and a friend that must be left alone.
        AircraftEntity bomber = AircraftEntity.createMissionAircraft(helper.getLevel(), AircraftType.KC135_TANKER,
            sitePos.add(0, 9.8, 20), 0, Missions.Role.BOMBER, UUID.randomUUID(),
            sitePos.add(0, 0, 3000), 1, true);
        AircraftEntity friend = AircraftEntity.createAirborne(helper.getLevel(), AircraftType.KC135_TANKER,
            sitePos.add(20, 9.8, 0), 0);
        helper.assertTrue(bomber != null && friend != null, "aircraft");

        // The friend is engaged first. Together with `friendly` being false, a count of exactly
        // one then pins the single missile on the bomber.
        boolean friendly = sam.engageNow(helper.getLevel(), friend);
        boolean fired = sam.engageNow(helper.getLevel(), bomber);
        // Count and remove the missiles before asserting anything.
        List<MissileEntity> missiles = helper.getLevel().getEntitiesOfClass(MissileEntity.class,
            new AABB(sitePos, sitePos).inflate(8));
        // Missiles are counted in the same tick they are launched, so they are still within 8
        // blocks of the launcher.
        int count = missiles.size();
        missiles.forEach(Entity::discard);
        // Removing the launcher before the asserts means no site or missile outlives a failing
        // test.
        helper.setBlock(site, Blocks.AIR);
        helper.assertFalse(friendly, "does not shoot a friendly aircraft");
        // Line of sight from the launcher head to the bomber, for the failure report.
        Vec3 head = sitePos.add(0, 1.2, 0);
        // This ray is used only to enrich the failure message. It runs from 1.2 above the site
        // centre to the bomber's centre-of-gravity height and ignores fluids.
        BlockHitResult clip = helper.getLevel().clip(new ClipContext(head,
            bomber.position().add(0, bomber.cgHeight(), 0), ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE, bomber));
        helper.assertTrue(fired && count == 1, "fired one missile at the bomber: "
            + fired + ", " + count + ", enemy " + bomber.isEnemyFlag() + ", ground " + bomber.onGround()
            + ", clip " + clip.getType() + " " + clip.getBlockPos().toShortString()
            + " " + helper.getLevel().getBlockState(clip.getBlockPos())
            + ", head " + head + ", bomber " + bomber.position());
        helper.succeed();
    }

    @GameTest(template = "oblenix:flight_test", timeoutTicks = 100)
    public static void chinookLoadsUpTheRamp(GameTestHelper helper) {
        AircraftEntity chinook = spawnJet(helper, new BlockPos(24, 1, 24), AircraftType.CH47_CHINOOK);
        ServerPlayer pilot = helper.makeMockServerPlayerInLevel();
        // This is a one-element array so the lambda can store the pig for the later success check.
        // The arrays at `before` and `fuel` work the same way.
        Pig[] pig = new Pig[1];
        helper.runAtTickTime(5, () -> {
            helper.assertTrue(pilot.startRiding(chinook, true), "Pilot boards");
            // On the ground the gear toggle opens the ramp.
            chinook.toggleGear(pilot);
            helper.assertTrue(chinook.isRampOpen(), "The gear key lowers the ramp on the ground");

            // A pig just behind the tail, at the foot of the ramp.
            Vec3 foot = chinook.position().add(AircraftMath.localToWorld(chinook.flight().orientation,
                0, 0, -(AircraftType.CH47_CHINOOK.length * 0.5 + 1)));
            pig[0] = Compat.create(EntityType.PIG, helper.getLevel());
            Compat.moveTo(pig[0], foot.x, chinook.getY(), foot.z);
            helper.getLevel().addFreshEntity(pig[0]);
        });
        // The check is polled every tick until the pig rides the chinook, or the 100-tick timeout
        // fails the test.
        helper.succeedWhen(() -> helper.assertTrue(pig[0] != null && pig[0].getVehicle() == chinook,
            "The pig walked up the ramp into the cabin"));
    }

    @GameTest(template = "oblenix:flight_test", timeoutTicks = 40)
    public static void interceptMissionRewardsThePilot(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        helper.runAtTickTime(3, () -> {
            AircraftEntity[] bombers = new AircraftEntity[2];
            for (int i = 0; i < 2; i++) {
                bombers[i] = AircraftEntity.createMissionAircraft(helper.getLevel(),
                    AircraftType.KC135_TANKER, helper.absoluteVec(new Vec3(10.5 + i * 20, 10, 30.5)),
                    0, Missions.Role.BOMBER, player.getUUID(),
                    helper.absoluteVec(new Vec3(24.5, 1, -900)), 4242, true);
                helper.getLevel().addFreshEntity(bombers[i]);
            }
            for (AircraftEntity b : bombers) {
                // The damage is far above anything needed, so each bomber goes down in one hit.
                // The reward is checked in the same tick, so it must be handed out as the bombers
                // die.
                b.hurt(helper.getLevel().damageSources().generic(), 100000);
            }

            helper.assertTrue(player.getInventory().countItem(Items.DIAMOND) >= 3,
                "Both bombers down: the reward is in the pilot's inventory");
            helper.succeed();
        });
    }

    @GameTest(template = "oblenix:flight_test", timeoutTicks = 80)
    public static void bombFallsAndExplodes(GameTestHelper helper) {
        AircraftEntity target = spawnJet(helper, new BlockPos(30, 1, 34), AircraftType.F16_FIGHTING_FALCON);
        AircraftEntity bomber = spawnJet(helper, new BlockPos(8, 1, 8), AircraftType.F16_FIGHTING_FALCON);
        float[] before = new float[1];
        helper.runAtTickTime(3, () -> {
            // The baseline is taken at tick 3, so nothing that happened before the bomb counts as
            // a hit.
            before[0] = target.getIntegrityFraction();
            MissileEntity bomb = Compat.create(ModEntities.MISSILE.get(), helper.getLevel());
            helper.assertTrue(bomb != null, "Bomb entity");
            // The bomb starts 9 blocks above the parked target with no velocity, pointing straight
            // down.
            bomb.setup(MissileType.BOMB, null, bomber, target.position().add(0, 9, 0), Vec3.ZERO,
                new Vec3(0, -1, 0), null);
            helper.getLevel().addFreshEntity(bomb);
        });
        helper.succeedWhen(() -> helper.assertTrue(target.getIntegrityFraction() < before[0],
            "The bomb hit the parked jet"));
    }

    @GameTest(template = "oblenix:flight_test", timeoutTicks = 200)
    public static void fuelPumpAndRepairWrench(GameTestHelper helper) {
        AircraftEntity jet = spawnJet(helper, new BlockPos(24, 1, 20));
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        Compat.moveTo(player, helper.absoluteVec(new Vec3(28.5, 1, 20.5)));
        BlockPos pumpPos = new BlockPos(27, 1, 20);
        helper.setBlock(pumpPos, (Block) ModBlocks.FUEL_PUMP.get());

        float[] fuel = new float[1];
        helper.runAtTickTime(5, () -> {
            helper.assertTrue(helper.getBlockEntity(pumpPos) instanceof FuelPumpBlockEntity,
                "Pump has its block entity");
            FuelPumpBlockEntity pump = (FuelPumpBlockEntity) helper.getBlockEntity(pumpPos);

            // Four canisters fill the pump.
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.JET_FUEL.get(), 4));
            for (int i = 0; i < 4; i++) pump.interact(player);
            helper.assertTrue(pump.stored() > 0, "Canisters fill the pump");

            // Damage the jet, then an empty hand takes the nozzle and plugs it in.
            jet.hurt(helper.getLevel().damageSources().generic(), 20);
            // The fuel baseline is read before the hose is plugged in, so any rise by tick 80 is
            // the pump's doing.
            fuel[0] = jet.getFuelFraction();
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            pump.interact(player);
            helper.assertTrue(player.getMainHandItem().is(ModItems.FUEL_NOZZLE.get()), "An empty hand takes the nozzle");
            jet.interact(player, InteractionHand.MAIN_HAND);
            helper.assertTrue(jet.getFuelHose() != null, "The hose is plugged into the jet");
        });
        helper.runAtTickTime(80, () -> {
            helper.assertTrue(jet.getFuelFraction() > fuel[0],
                "The pump refuels the parked jet: " + fuel[0] + " -> " + jet.getFuelFraction());

            // The wrench patches a little of the damage.
            float integrity = jet.getIntegrityFraction();
            helper.assertTrue(integrity < 1.0F, "The jet is damaged before the wrench");
            use(jet, player, ModItems.REPAIR_WRENCH.get());
            helper.assertTrue(jet.getIntegrityFraction() > integrity, "One turn of the wrench repairs a little");
            helper.succeed();
        });
    }

    @GameTest(template = "oblenix:flight_test", timeoutTicks = 200)
    public static void handPlacedElevatorLinks(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        // A 4x4 platform and a control block placed by hand.
        int top = 7;
        for (int x = 10; x < 14; x++) {
            for (int z = 10; z < 14; z++) {
                // This builds a 4x4 platform at y = 7 over x and z from 10 to 13. The control
                // block sits beside its corner, one block higher.
                helper.setBlock(new BlockPos(x, top, z), ModBlocks.ELEVATOR_PLATFORM.get());
            }
        }
        BlockPos control = new BlockPos(14, top + 1, 10);
        helper.setBlock(control, (Block) ModBlocks.ELEVATOR_CONTROL.get());

        helper.runAtTickTime(2, () -> {
            AircraftElevatorBlockEntity station = (AircraftElevatorBlockEntity) helper.getBlockEntity(control);
            // Using the control sends the linked platform down.
            station.use(helper.getLevel(), player);
            helper.assertTrue(station.targetY() < station.currentY(),
                "The linked elevator starts down: " + station.currentY() + " -> " + station.targetY());
        });
        helper.runAtTickTime(60, () -> {
            // By tick 60 the platform must have come down six blocks, from y = 7 to y = 1.
            helper.assertBlockPresent(ModBlocks.ELEVATOR_PLATFORM.get(), new BlockPos(11, 1, 11));
            helper.succeed();
        });
    }

    @GameTest(template = "oblenix:flight_test")
    public static void helicopterHoversClimbsAndFliesForward(GameTestHelper helper) {
        FlightParams params = FlightParams.fromConfig();
        FlightState s = new FlightState();
        s.engineRunning = true;
        s.powerFactor = 1f;

        FlightInput up = new FlightInput(0, 0, 0, true, false, false);
        FlightInput down = new FlightInput(0, 0, 0, false, true, false);
        FlightInput hold = new FlightInput(0, 0, 0, false, false, false);

        // W climbs.
        for (int i = 0; i < 80; i++) HeliPhysics.step(s, up, params, 20);
        helper.assertTrue(s.velocity.y > 0.15, "W climbs: vy " + s.velocity.y);

        // Let it settle and hover where it stands.
        for (int i = 0; i < 80; i++) HeliPhysics.step(s, hold, params, 20);
        helper.assertTrue(Math.abs(s.velocity.y) < 0.02, "Released, it hovers: vy " + s.velocity.y);
        // The hover collective has to settle in the middle of the range, not at either end.
        helper.assertTrue(s.throttle > 0.4f && s.throttle < 0.9f, "Hover collective " + s.throttle);

        // S brings it back down.
        for (int i = 0; i < 80; i++) HeliPhysics.step(s, down, params, 20);
        helper.assertTrue(s.velocity.y < -0.12, "S descends: vy " + s.velocity.y);

        // Forward cyclic flies forward without losing height.
        FlightInput forward = new FlightInput(-1, 0, 0, false, false, false);
        // Velocity is zeroed so the descent left over from S does not count against the height
        // check.
        s.velocity = Vec3.ZERO;
        for (int i = 0; i < 100; i++) HeliPhysics.step(s, forward, params, 20);
        Vec3 nose = AircraftMath.toVec3(AircraftMath.forward(s.orientation));
        // This is the horizontal speed along the nose. Climb or sink is checked separately below.
        double along = s.velocity.x * nose.x + s.velocity.z * nose.z;
        helper.assertTrue(along > 0.1, "Forward cyclic flies forward: " + along);
        helper.assertTrue(Math.abs(s.velocity.y) < 0.05, "... without losing height: vy " + s.velocity.y);
        helper.succeed();
    }

    /**
     * This defaults to the F-22 airframe.
     */
    private static AircraftEntity spawnJet(GameTestHelper helper, BlockPos relative) {
        return spawnJet(helper, relative, AircraftType.F22_RAPTOR);
    }

    private static AircraftEntity spawnJet(GameTestHelper helper, BlockPos relative, AircraftType type) {
        AircraftEntity jet = helper.spawn(ModEntities.aircraftType(type), relative);
        jet.initialiseOrientation(0);
        return jet;
    }

    @GameTest(template = "oblenix:flight_test")
    public static void enemyPilotTurnsOntoTargets(GameTestHelper helper) {
        FlightParams params = FlightParams.fromConfig();
        Vec3[] targets = {
            new Vec3(1, 0, 0),
            new Vec3(0, 0, -1),
            new Vec3(0, 0.5, 1).normalize(),
            new Vec3(-1, -0.3, 0.2).normalize(),
        };
        // Each entry is the tick budget for the target at the same index.
        int[] budgets = {220, 320, 160, 240};
        for (int k = 0; k < targets.length; k++) {
            // Each target starts from a fresh state at 85% of maximum speed.
            FlightState s = runningState(params.maxSpeed() * 0.85, false, 0);
            s.throttle = 0.9f;
            double lowest = 0, height = 0;
            for (int i = 0; i < budgets[k]; i++) {
                FlightInput stick = EnemyPilot.steer(s, targets[k], params);
                FlightPhysics.step(s, new FlightInput(stick.pitch(), stick.roll(), stick.yaw(),
                    true, false, s.speed() < params.maxSpeed() * 0.75), params);
                // This sums the vertical velocity per tick into a height change from the start.
                // Because `lowest` starts at 0, it records only the deepest loss.
                height += s.velocity.y;
                lowest = Math.min(lowest, height);
                helper.assertTrue(!s.stalled, "Target " + k + ": no stall at tick " + i
                    + " (speed " + s.speed() + ")");
            }
            // The clamp keeps the dot product of the two unit vectors inside [-1, 1] despite
            // rounding, so `acos` cannot return NaN.
            double error = Math.toDegrees(Math.acos(Mth.clamp(
                s.velocity.normalize().dot(targets[k]), -1, 1)));
            helper.assertTrue(error < 20, "Target " + k + ": flight path within 20 deg of the target: "
                + Math.round(error));
            // The dive check applies only to level or climbing targets. Target 3 points downward,
            // so losing height there is expected.
            if (targets[k].y >= 0) {
                helper.assertTrue(lowest > -40, "Target " + k + ": turned without diving away: "
                    + Math.round(lowest));
            }
        }
        helper.succeed();
    }

}
