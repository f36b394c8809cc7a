package com.oblenix.gametest;

import com.oblenix.Compat;
import com.oblenix.aircraft.AircraftType;
import com.oblenix.carrier.CarrierConstruction;
import com.oblenix.carrier.CarrierLayout;
import com.oblenix.config.F22Config;
import com.oblenix.crafting.WorkbenchCrafting;
import com.oblenix.crafting.WorkbenchRecipe;
import com.oblenix.crafting.WorkbenchType;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.entity.EjectionSeatEntity;
import com.oblenix.entity.projectile.CannonRoundEntity;
import com.oblenix.entity.projectile.MissileEntity;
import com.oblenix.flight.FlightInput;
import com.oblenix.flight.FlightParams;
import com.oblenix.item.PortableHangarItem;
import com.oblenix.menu.WorkbenchMenu;
import com.oblenix.registry.ModItems;
import com.oblenix.weapon.MissileType;
import com.oblenix.weapon.WeaponBay;
import com.oblenix.weapon.WeaponType;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Game tests for the aircraft, weapons, carrier construction, ejection seat, crafting stations and
 * portable hangar. Most tests share the flight_test template, and positions are relative to it
 * until passed through absolutePos or absoluteVec.
 */
public final class F22GameTests {

    @GameTest(template = "oblenix:flight_test", timeoutTicks = 600)
    public static void constructionWaitsForChunks(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // The 4000 block offset puts the target far outside the loaded test area. `>> 4` turns a
        // block coordinate into a chunk coordinate, so x = 4100 gives chunk 256.
        BlockPos far = helper.absolutePos(new BlockPos(4, 70, 4)).offset(4000, 0, 4000);
        // Precondition: if the chunk were already loaded, the test could not show that
        // construction waits for it.
        helper.assertTrue(!level.getChunkSource().hasChunk(far.getX() >> 4, far.getZ() >> 4),
                "The far chunk is not loaded yet");
        CarrierConstruction.start(level,
                List.of(new CarrierLayout.Placement(far, Blocks.GOLD_BLOCK.defaultBlockState(), null)), far, null);
        // Checked straight after start, so a build that loaded terrain synchronously fails here,
        // not later.
        helper.assertTrue(!level.getChunkSource().hasChunk(far.getX() >> 4, far.getZ() >> 4),
                "Starting a build does not load terrain synchronously");
        // Polled every tick until the chunk is loaded and the block is placed; the 600 tick
        // timeout bounds the wait.
        helper.succeedWhen(() -> helper.assertTrue(level.getChunkSource().hasChunk(far.getX() >> 4, far.getZ() >> 4)
                && level.getBlockState(far).is(Blocks.GOLD_BLOCK), "Built once the chunk loaded"));
    }

    @GameTest(template = "oblenix:flight_test", timeoutTicks = 200)
    public static void cannonAndMissileLaunchSequence(GameTestHelper helper) {
        AircraftEntity jet = spawnJet(helper, new BlockPos(24, 1, 12));
        ServerPlayer pilot = helper.makeMockServerPlayerInLevel();
        Compat.moveTo(pilot, helper.absoluteVec(new Vec3(28.5, 1.0, 12.5)));

        use(jet, pilot, ModItems.CANNON_AMMO.get());
        use(jet, pilot, ModItems.IR_MISSILE.get());
        use(jet, pilot, ModItems.IR_MISSILE.get());
        use(jet, pilot, ModItems.RADAR_MISSILE.get());
        helper.assertTrue(pilot.startRiding(jet, true), "Pilot boards");

        int startAmmo = jet.getCannonAmmo();
        // Fires after the switch to IR missiles at tick 20.
        int irShotTick = 22;
        // The radar shot sits past tick 54, when the bays are checked closed and the weapon
        // cycles, with the missile cooldown added on top.
        int radarShotTick = 60 + F22Config.MISSILE_COOLDOWN.get();

        helper.onEachTick(() -> {
            long t = helper.getTick();
            // The cannon trigger is held for ticks 3 to 12. Each missile gets a single one-tick
            // pulse, so a held trigger cannot launch a second missile.
            boolean trigger = (t >= 3 && t < 13) || t == irShotTick || t == radarShotTick;
            // Input is sent only while the pilot is still aboard a live jet. Once the jet is
            // removed, this callback does nothing.
            if (!jet.isRemoved() && jet.hasPassenger(pilot)) {
                // The current orientation is copied and sent back, so the test does not steer the
                // jet.
                Quaternionf attitude = new Quaternionf(jet.flight().orientation);
                jet.receivePilotInput(pilot, FlightInput.NONE, trigger, 0f, attitude, 1f);
            }
        });

        // Tick 13 is the first tick after the cannon trigger is released.
        helper.runAtTickTime(13, () -> {
            helper.assertTrue(jet.getSelectedWeapon() == WeaponType.CANNON, "Cannon selected by default");
            helper.assertTrue(jet.getCannonAmmo() < startAmmo, "Cannon consumes ammunition");
            int rounds = helper.getLevel()
                    .getEntitiesOfClass(CannonRoundEntity.class, around(jet, 128)).size();
            helper.assertTrue(rounds > 0, "Cannon rounds are real projectiles");
        });

        helper.runAtTickTime(20, () -> {
            // Cycling at tick 20 leaves two ticks before the IR trigger.
            jet.cycleWeapon(pilot);
            helper.assertTrue(jet.getSelectedWeapon() == WeaponType.IR_MISSILE, "Weapon cycles to IR missiles");
        });

        // Four ticks after the trigger the doors are still opening, so the bay sequence has
        // started and no missile exists yet.
        helper.runAtTickTime(irShotTick + 4, () -> {
            float left = jet.getBaySequenceTick(WeaponBay.LEFT_SIDE, 0f);
            float right = jet.getBaySequenceTick(WeaponBay.RIGHT_SIDE, 0f);
            // Either side bay is accepted; the test does not fix which side launches first.
            helper.assertTrue(left >= 0f || right >= 0f, "A side bay starts its launch sequence");
            helper.assertTrue(helper.getLevel().getEntitiesOfClass(MissileEntity.class, around(jet, 64)).isEmpty(),
                    "Missile is not spawned before the doors open");
        });

        // The launch is expected within 14 ticks of the trigger, with 3 ticks of margin.
        helper.runAtTickTime(irShotTick + 14 + 3, () -> {
            helper.assertTrue(!helper.getLevel()
                    .getEntitiesOfClass(MissileEntity.class, around(jet, 64)).isEmpty(),
                    "Missile leaves the bay as a projectile");
            // Two IR missiles were loaded, and they count as BASIC, so one launch leaves 1.
            helper.assertTrue(jet.getMissileCount(MissileType.BASIC) == 1, "Launching consumes a missile");
        });

        // A negative sequence tick on both side bays means both are idle again, 32 ticks after the
        // IR trigger.
        helper.runAtTickTime(irShotTick + 28 + 4, () -> {
            helper.assertTrue(jet.getBaySequenceTick(WeaponBay.LEFT_SIDE, 0f) < 0f
                    && jet.getBaySequenceTick(WeaponBay.RIGHT_SIDE, 0f) < 0f, "Bay doors close after launch");
            jet.cycleWeapon(pilot);
            helper.assertTrue(jet.getSelectedWeapon() == WeaponType.RADAR_MISSILE, "Weapon cycles to radar missiles");
        });

        // The final missile leaves the central main bay.
        helper.runAtTickTime(radarShotTick + 14 + 3, () -> {
            // Only one radar missile, counted as ADVANCED, was loaded, so a single launch brings
            // the count to 0.
            helper.assertTrue(jet.getMissileCount(MissileType.ADVANCED) == 0, "Radar missile launched from the main bay");
            // Leftover projectiles are removed before the test passes.
            helper.killAllEntities();
            helper.succeed();
        });
    }

    @GameTest(template = "oblenix:flight_test", timeoutTicks = 100)
    public static void softTouchdownIsHarmless(GameTestHelper helper) {
        AircraftEntity jet = spawnJet(helper, new BlockPos(24, 2, 24));
        // A slow 0.25 blocks per tick descent from one block up lands well before tick 60.
        jet.flight().velocity = new Vec3(0, -0.25, 0);

        helper.runAtTickTime(60, () -> {
            helper.assertTrue(jet.onGround(), "Jet settles on its gear");
            helper.assertTrue(jet.getIntegrityFraction() >= 0.999f,
                    "A gentle touchdown causes no damage, integrity " + jet.getIntegrityFraction());
            helper.succeed();
        });
    }

    @GameTest(template = "oblenix:flight_test", timeoutTicks = 100)
    public static void highSpeedCrashExplodesCatastrophically(GameTestHelper helper) {
        // No terrain damage from the wreck explosion.
        F22Config.CATASTROPHIC_EXPLOSION_BREAKS_BLOCKS.set(false);
        AircraftEntity jet = spawnJet(helper, new BlockPos(24, 2, 30));
        // 1.6 blocks per tick is 32 blocks per second straight down.
        jet.flight().velocity = new Vec3(0, -1.6, 0);
        // The sheep stands 7 blocks from the crash point, so the wreck explosion should reach it.
        Sheep sheep = helper.spawn(EntityType.SHEEP, new BlockPos(24, 1, 37));
        float sheepHealth = sheep.getHealth();
        helper.assertTrue(jet.getIntegrityFraction() > 0.99f, "Full integrity before the crash");

        helper.succeedWhen(() -> {
            helper.assertTrue(jet.isRemoved() && jet.isDestroyed(),
                    "A high speed impact destroys the airframe outright");
            // Either outcome passes: the sheep is killed or has lost health.
            helper.assertTrue(!sheep.isAlive() || sheep.getHealth() < sheepHealth,
                    "The wreck explosion hurts everything around it");
        });
    }

    @GameTest(template = "oblenix:flight_test")
    public static void explosionGrowsWithFuelAndMunitions(GameTestHelper helper) {
        // Explosion power grows with the fuel and munitions on board.
        float empty = AircraftEntity.catastrophicExplosionPower(6f, 0f, 0, 0);
        // The assertion needs the empty result to be at least the 6f passed in. The loaded result
        // must be more than 5 above it and no more than 16.
        float loaded = AircraftEntity.catastrophicExplosionPower(6f, 1f, 8, 480);
        helper.assertTrue(empty >= 6f && loaded > empty + 5f && loaded <= 16f,
                "Explosion power " + empty + " -> " + loaded);
        helper.succeed();
    }

    @GameTest(template = "oblenix:flight_test", timeoutTicks = 800)
    public static void ejectionSeatAndParachute(GameTestHelper helper) {
        AircraftEntity jet = spawnJet(helper, new BlockPos(24, 1, 24));
        ServerPlayer pilot = helper.makeMockServerPlayerInLevel();
        Compat.moveTo(pilot, helper.absoluteVec(new Vec3(28.5, 1.0, 24.5)));
        // Heights below are measured from the absolute y of relative y = 1, where the pilot
        // stands.
        double groundY = helper.absoluteVec(new Vec3(0, 1, 0)).y;

        // Tracked while the pilot rides the ejection seat.
        double[] maxHeight = {0};
        // One-element arrays let the tick lambdas update state, because captured locals must be
        // effectively final.
        boolean[] sawParachute = {false};

        boolean[] fired = {false};
        helper.runAtTickTime(3, () -> {
            helper.assertTrue(jet.hasEjectionSeat(), "Every new F-22 has an ejection seat");
            helper.assertTrue(pilot.startRiding(jet, true), "Pilot boards");

            // While parked, the eject key only opens the canopy.
            jet.eject(pilot);
            // Parked, the eject key dismounts the pilot but keeps the seat.
            helper.assertTrue(!pilot.isPassenger() && jet.hasEjectionSeat(),
                    "Parked, the eject key just opens the canopy");
            helper.assertTrue(pilot.startRiding(jet, true), "Pilot boards again");

            // An explicit firing works while parked and uses up both the seat and the canopy.
            helper.assertTrue(jet.fireEjectionSeat(pilot), "The seat fires");
            helper.assertTrue(pilot.getVehicle() instanceof EjectionSeatEntity, "The pilot rides the seat");
            helper.assertTrue(!jet.hasEjectionSeat() && jet.isCanopyJettisoned(),
                    "Seat consumed and canopy gone");
            fired[0] = true;
        });
        helper.onEachTick(() -> {
            Entity vehicle = pilot.getVehicle();
            if (vehicle instanceof EjectionSeatEntity seat) {
                maxHeight[0] = Math.max(maxHeight[0], seat.getY() - groundY);
                // `|=` latches, so one tick in the PARACHUTE phase is enough.
                sawParachute[0] |= seat.phase() == EjectionSeatEntity.Phase.PARACHUTE;
            }
        });

        helper.succeedWhen(() -> {
            // succeedWhen retries every tick. This assertion keeps failing until the seat has
            // fired and the pilot has left it, so the later checks wait for landing.
            helper.assertTrue(fired[0] && !pilot.isPassenger(), "Waiting for the pilot to land");
            helper.assertTrue(maxHeight[0] > 11, "The rocket throws the pilot well clear, apex " + maxHeight[0]);
            helper.assertTrue(sawParachute[0], "The parachute deploys automatically");
            helper.assertTrue(pilot.getHealth() >= pilot.getMaxHealth() - 0.01f, "Soft parachute landing, health " + pilot.getHealth());
            helper.assertTrue(pilot.getY() - groundY < 1.5 || pilot.getY() - groundY < 4.0,
                    "Pilot is back on the ground: " + (pilot.getY() - groundY));

            // Installing a new seat restores seat and canopy.
            if (!jet.hasEjectionSeat()) {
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
        // Counts below assume an inventory that starts empty.
        inventory.clearContent();

        // The menu is built directly, not opened from a block in the world.
        WorkbenchMenu refinery = new WorkbenchMenu(1, inventory, ContainerLevelAccess.NULL, WorkbenchType.FUEL_REFINERY);
        int fuel = recipeIndex(refinery.recipes(), "jet_fuel");
        helper.assertTrue(fuel >= 0, "The refinery offers jet fuel");
        // With an empty inventory the craft button must report no craft.
        helper.assertTrue(!refinery.clickMenuButton(player, WorkbenchMenu.buttonId(fuel, false)),
                "Nothing is crafted without materials");

        // Water, coal and iron in; an empty bucket comes back out.
        inventory.add(new ItemStack(Items.WATER_BUCKET));
        inventory.add(new ItemStack(Items.CHARCOAL, 3));
        inventory.add(new ItemStack(Items.IRON_INGOT, 2));
        helper.assertTrue(refinery.clickMenuButton(player, WorkbenchMenu.buttonId(fuel, false)),
                "Water, coal and iron make aviation fuel; charcoal matches the coal ingredient: "
                        + refinery.recipes().get(fuel).value().ingredients().get(1).test(new ItemStack(Items.CHARCOAL)));
        helper.assertTrue(inventory.countItem(ModItems.JET_FUEL.get()) == 1, "One fuel drum crafted");
        helper.assertTrue(inventory.countItem(Items.BUCKET) == 1 && inventory.countItem(Items.WATER_BUCKET) == 0,
                "The bucket comes back empty");
        // From 3 charcoal and 2 iron, this craft leaves 0 charcoal and 1 iron.
        helper.assertTrue(inventory.countItem(Items.CHARCOAL) == 0 && inventory.countItem(Items.IRON_INGOT) == 1,
                "Materials are consumed");
        // The single leftover iron ingot and the empty bucket are not enough for another drum.
        helper.assertTrue(!refinery.clickMenuButton(player, WorkbenchMenu.buttonId(fuel, false)),
                "No second drum without more materials");

        // Every station has recipes, and the F-22 blueprint wants its seat.
        for (WorkbenchType station : WorkbenchType.values()) {
            helper.assertTrue(!WorkbenchCrafting.recipesFor(helper.getLevel(), station).isEmpty(), station + " has blueprints");
        }
        WorkbenchMenu assembly = new WorkbenchMenu(2, inventory, ContainerLevelAccess.NULL, WorkbenchType.AIRCRAFT_ASSEMBLY);
        int raptor = recipeIndex(assembly.recipes(), "f22_raptor");
        helper.assertTrue(raptor >= 0, "The assembly table builds the F-22");
        WorkbenchRecipe recipe = assembly.recipes().get(raptor).value();
        helper.assertTrue(recipe.ingredients().stream().anyMatch(i -> i.test(new ItemStack(ModItems.EJECTION_SEAT.get()))),
                "The F-22 blueprint includes its ejection seat");

        // The armament table makes missiles and cannon ammunition.
        WorkbenchMenu armament = new WorkbenchMenu(3, inventory, ContainerLevelAccess.NULL, WorkbenchType.ARMAMENT);
        helper.assertTrue(recipeIndex(armament.recipes(), "radar_missile") >= 0 && recipeIndex(armament.recipes(), "cannon_ammo") >= 0,
                "The armament table makes missiles and ammunition");
        helper.succeed();
    }

    @GameTest(template = "oblenix:flight_test", timeoutTicks = 100)
    public static void portableHangarKeepsAircraftState(GameTestHelper helper) {
        AircraftEntity jet = spawnJet(helper, new BlockPos(24, 1, 12));
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        Compat.moveTo(player, helper.absoluteVec(new Vec3(28.5, 1.0, 12.5)));

        helper.runAtTickTime(5, () -> {
            use(jet, player, ModItems.CANNON_AMMO.get());
            use(jet, player, ModItems.RADAR_MISSILE.get());
            use(jet, player, ModItems.JET_FUEL.get());
            float fuel = jet.getFuelFraction();
            int ammo = jet.getCannonAmmo();

            // Pack the jet into the hangar held in the main hand.
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PORTABLE_HANGAR.get()));
            // Using the jet with an empty hangar in hand packs it and removes it from the world.
            jet.interact(player, InteractionHand.MAIN_HAND);
            // The stack is read back from the hand after packing and used to deploy.
            ItemStack hangar = player.getMainHandItem();
            helper.assertTrue(jet.isRemoved() && PortableHangarItem.hasAircraft(hangar), "The jet is packed into the hangar");

            // Deploy it.
            BlockPos floor = helper.absolutePos(new BlockPos(24, 0, 32));
            UseOnContext context = new UseOnContext(player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false));
            helper.assertTrue(hangar.useOn(context).consumesAction(), "The hangar deploys the jet");
            helper.assertTrue(!PortableHangarItem.hasAircraft(hangar), "The hangar is empty again");

            List<AircraftEntity> jets = helper.getLevel()
                    .getEntitiesOfClass(AircraftEntity.class, new AABB(floor).inflate(4));
            // Exactly one jet near the floor means the jet was deployed once and the packed one
            // did not linger.
            helper.assertTrue(jets.size() == 1, "Exactly one jet deployed, found " + jets.size());
            AircraftEntity deployed = jets.get(0);
            // Fuel is compared with a small tolerance because it is a float fraction.
            helper.assertTrue(Math.abs(deployed.getFuelFraction() - fuel) < 1e-4f,
                    "Fuel kept: " + deployed.getFuelFraction() + " vs " + fuel);
            helper.assertTrue(deployed.getCannonAmmo() == ammo && deployed.getMissileCount(MissileType.ADVANCED) == 1,
                    "Weapons kept");
            helper.assertTrue(deployed.hasEjectionSeat() && deployed.isGearDownTarget() && !deployed.isEngineRunning(),
                    "Deployed parked and safe");
            helper.succeed();
        });
    }

    @GameTest(template = "oblenix:flight_test")
    public static void f14WingSweepSchedule(GameTestHelper helper) {
        // Wings follow speed: spread low, swept back fast.
        helper.assertTrue(AircraftType.scheduledSweepDegrees(0.3, false) == 20f, "Wings spread at low Mach");
        helper.assertTrue(AircraftType.scheduledSweepDegrees(1.2, false) == 68f, "Wings fully swept when fast");
        float mid = AircraftType.scheduledSweepDegrees(0.65, false);
        // The bounds stay 5 degrees inside each end, so a value stuck at either end fails.
        helper.assertTrue(mid > 25f && mid < 63f, "Progressive sweep in between: " + mid);

        // On the ground the wings stay spread whatever the speed.
        helper.assertTrue(AircraftType.scheduledSweepDegrees(1.2, true) == 20f, "Wings stay spread on the ground");

        // Flight model: spread wings fly slower and roll quicker, swept wings
        // fly faster.
        FlightParams base = FlightParams.fromConfig();
        // The second argument runs from 0f, fully spread, to 1f, fully swept.
        FlightParams spread = AircraftType.F14_TOMCAT.flightParams(base, 0f);
        FlightParams swept = AircraftType.F14_TOMCAT.flightParams(base, 1f);
        helper.assertTrue(swept.afterburnerMaxSpeed() > spread.afterburnerMaxSpeed(), "Swept wings are faster");
        helper.assertTrue(spread.stallSpeed() < swept.stallSpeed() && spread.rollRate() > swept.rollRate(),
                "Spread wings fly slower and roll better");

        // The model actually moves towards the scheduled angle: place a jet
        // with the wings spread, point it fast and watch them sweep.
        AircraftEntity jet = spawnJet(helper, new BlockPos(24, 7, 6), AircraftType.F14_TOMCAT);
        jet.flight().velocity = new Vec3(0, 0, 2.0);
        helper.assertTrue(jet.getWingSweep(1f) == 20f, "Placed with the wings spread");
        helper.runAtTickTime(8, () -> {
            // After 8 ticks at 2 blocks per tick, the sweep must have moved off 20.
            helper.assertTrue(jet.getWingSweep(1f) > 25f, "The wings are sweeping: " + jet.getWingSweep(1f));
            helper.killAllEntities();
            helper.succeed();
        });
    }
}
