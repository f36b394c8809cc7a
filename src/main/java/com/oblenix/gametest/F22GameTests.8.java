package com.oblenix.gametest;

import com.oblenix.Compat;
import com.oblenix.ai.EnemyPilot;
import com.oblenix.aircraft.AircraftType;
import com.oblenix.block.TacticalRadioBlock;
import com.oblenix.block.entity.TacticalRadioBlockEntity;
import com.oblenix.crafting.WorkbenchRecipe;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.flight.AircraftMath;
import com.oblenix.flight.FlightInput;
import com.oblenix.flight.FlightParams;
import com.oblenix.flight.FlightPhysics;
import com.oblenix.flight.FlightState;
import com.oblenix.flight.FlightStyle;
import com.oblenix.flight.Instructor;
import com.oblenix.menu.WorkbenchMenu;
import com.oblenix.registry.ModBlocks;
import com.oblenix.weapon.MissileGuidance;
import com.oblenix.weapon.MissileType;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/** Game tests for the mod. */
public final class F22GameTests {

    // -- Enemies ---------------------------------------------------------------------------------

    /** The enemy terrain avoidance pulls up close to the ground and leaves high dives alone. */
    @GameTest(template = "oblenix:flight_test")
    public static void enemyPilotAvoidsTheGround(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos column = helper.absolutePos(new BlockPos(24, 1, 24));
        // MOTION_BLOCKING gives the first free y above the top solid block, so the heights below
        // count from the surface.
        int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING, column.getX(), column.getZ());
        Vec3 low = new Vec3(column.getX() + 0.5, ground + 12.0, column.getZ() + 0.5);
        Vec3 diving = new Vec3(0.0, -0.6, 0.05);
        // This vector already has length 1 (0.8² + 0.6² = 1), so y stays -0.8.
        Vec3 headingFlat = new Vec3(0.0, -0.8, 0.6).normalize();

        // The low case is 12 blocks up, descending, with a heading of y = -0.8. The result must
        // point clearly upward.
        Vec3 safe = EnemyPilot.avoidTerrain(level, low, diving, headingFlat);
        helper.assertTrue(safe.y > 0.3, "Pulls up when low and descending: " + safe);

        // High above the ground the same attitude is left alone: a dive stays a dive.
        Vec3 high = new Vec3(low.x, ground + 300.0, low.z);
        Vec3 free = EnemyPilot.avoidTerrain(level, high, new Vec3(0.0, 0.0, 0.05), headingFlat);
        // Three hundred blocks up, the -0.8 heading must come through nearly unchanged.
        helper.assertTrue(free.y < -0.7, "Free to dive high above the ground: " + free);

        // At medium height a steep dive is flattened into a shallow one.
        Vec3 medium = new Vec3(low.x, ground + 70.0, low.z);
        // After normalising, y is about -0.954 (length sqrt(0.9025 + 0.09) ≈ 0.996). At 70 blocks
        // it must come out between -0.5 and 0.
        Vec3 bombingDive = new Vec3(0.0, -0.95, 0.3).normalize();
        Vec3 dive = EnemyPilot.avoidTerrain(level, medium, new Vec3(0.0, 0.0, 0.05), bombingDive);
        helper.assertTrue(dive.y > -0.5 && dive.y < 0.0, "A shallow dive only at medium height: " + dive);
        helper.succeed();
    }

    /** The tactical radio calls in a hostile Su-27 flight that guards the block, cannot be boarded
     *  and can be targeted by friendlies. */
    @GameTest(template = "oblenix:flight_test", timeoutTicks = 100)
    public static void tacticalRadioCallsInEnemyFighters(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos radioPos = helper.absolutePos(new BlockPos(6, 1, 6));
        // Flag 3 notifies neighbours and sends the change to clients.
        level.setBlock(radioPos, ModBlocks.TACTICAL_RADIO.get().defaultBlockState(), 3);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        Compat.moveTo(player, radioPos.getX() + 2.5, radioPos.getY(), radioPos.getZ() + 0.5);

        helper.runAtTickTime(30, () -> {
            TacticalRadioBlockEntity radio =
                    (TacticalRadioBlockEntity) level.getBlockEntity(radioPos);
            helper.assertTrue(radio != null, "The radio has its block entity");
            radio.setTransmitting(level, true);
            helper.assertTrue(radio.isTransmitting()
                            && level.getBlockState(radioPos).getValue(TacticalRadioBlock.LIT),
                    "Switched on it transmits");

            // The lead fighter appears 160 blocks above and 60 blocks south of the radio.
            Vec3 lead = Vec3.atCenterOf(radioPos).add(0.0, 160.0, 60.0);
            List<AircraftEntity> flight = radio.spawnFlight(level, lead, 2);
            helper.assertTrue(flight.size() == 2 && radio.flight().size() == 2,
                    "A flight of two enemy fighters: " + flight.size());
            AircraftEntity first = flight.get(0);
            AircraftEntity second = flight.get(1);
            AircraftEntity friendly = spawnJet(helper, new BlockPos(30, 1, 30));

            helper.runAtTickTime(30, () -> {
                for (AircraftEntity jet : flight) {
                    helper.assertTrue(jet.isAlive() && jet.isHostile()
                                    && jet.aircraft() == AircraftType.SU27_FLANKER,
                            "Hostile Su-27 in the air");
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
                helper.assertTrue(MissileGuidance.isValidTarget(first, friendly)
                                && MissileGuidance.isValidTarget(friendly, first),
                        "Friendly and enemy fighters can target each other");

                // Boarding an enemy jet is forbidden: right clicking it does not mount it.
                player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                // Right-click with an empty hand, so no held item changes the interaction.
                first.interact(player, InteractionHand.MAIN_HAND);
                helper.assertTrue(!first.hasPassenger(player), "Nobody boards an enemy fighter");

                radio.toggle(level, player);
                helper.assertTrue(!radio.isTransmitting()
                                && !level.getBlockState(radioPos).getValue(TacticalRadioBlock.LIT),
                        "Switched off");

                // The enemy jets are not saved with the world. Discarding them keeps them out of
                // later tests.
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
        player.startRiding(target, true);

        // The enemy starts 30 above the target and 300 blocks north of it (negative z).
        Vec3 spawn = target.position().add(0.0, 30.0, -300.0);
        // The spawn point is 300 blocks from the target, so its chunk is forced so the enemy can
        // be added and start ticking there.
        ChunkPosHolder chunk = new ChunkPosHolder(BlockPos.containing(spawn));
        level.setChunkForced(chunk.x, chunk.z, true);

        // One-element arrays, because the tick lambda can capture only effectively final locals
        // but must update this state.
        AircraftEntity[] enemy = new AircraftEntity[1];
        // A zero in slot 3 means "no shot yet". The first shot always comes on a later tick than
        // the spawn tick in slot 2, so it is never 0.
        int[] start = new int[4]; // pilot ammo, pilot missiles, tick the pilot spawned, first shot tick
        double[] lowest = {Double.MAX_VALUE};
        StringBuilder track = new StringBuilder();
        helper.onEachTick(() -> {
            long tick = helper.getTick();
            if (enemy[0] == null) {
                // Spawning waits until the forced chunk ticks entities. The test fails if that has
                // not happened by tick 200.
                if (!level.isPositionEntityTicking(BlockPos.containing(spawn))) {
                    helper.assertTrue(tick <= 200, "The spawn chunk never started ticking");
                    return;
                }
                enemy[0] = AircraftEntity.createHostile(
                        level, AircraftType.SU27_FLANKER, spawn, 0F, base);
                helper.assertTrue(enemy[0] != null && level.addFreshEntity(enemy[0]),
                        "The enemy fighter joins the level");
                start[0] = enemy[0].getCannonAmmo();
                start[1] = enemy[0].getMissileCount(MissileType.BASIC)
                        + enemy[0].getMissileCount(MissileType.ADVANCED);
                start[2] = (int) tick;
                return;
            }
            // The force is released 40 ticks after the spawn. From then on the chunk stays loaded
            // only by the level's own rules.
            if (tick == start[2] + 40) {
                level.setChunkForced(chunk.x, chunk.z, false);
            }
            AircraftEntity jet = enemy[0];
            if (jet.isRemoved() || jet.isDestroyed()) {
                helper.fail("The enemy fighter was lost after "
                        + (tick - start[2]) + " ticks (lowest height " + Math.round(lowest[0]) + ")");
                return;
            }
            // Height is measured from the guard post, not the target, so it tracks the real ground
            // clearance of the enemy.
            lowest[0] = Math.min(lowest[0], jet.getY() - base.getY());
            // Every 60 ticks this logs phase, offset to the target, airspeed and nose offset. The
            // log goes only into the timeout message.
            if ((tick - start[2]) % 60 == 0) {
                Vec3 rel = jet.position().subtract(target.position());
                Vec3 fwd = AircraftMath.toVec3(AircraftMath.forward(jet.flight().orientation));
                // Nose offset is the angle between the jet's forward vector and the line to the
                // target: 0 when pointing straight at it, 180 when pointing away. Rounding can
                // push the dot product just past ±1, and acos would then return NaN, hence the
                // clamp.
                double off = Math.toDegrees(Math.acos(Mth.clamp(
                        fwd.dot(rel.scale(-1).normalize()), -1.0, 1.0)));
                track.append(String.format(Locale.ROOT, " [%s %d,%d,%d v%.2f off%d]",
                        jet.enemyPilot().phase(), Math.round(rel.x), Math.round(rel.y), Math.round(rel.z),
                        jet.getAirspeed(), Math.round(off)));
            }
            helper.assertTrue(lowest[0] > 8,
                    "The enemy pilot does not fly into the ground: " + Math.round(lowest[0]));
            // A shot is any drop in cannon ammo or in total missiles compared with the counts at
            // spawn.
            boolean fired = jet.getCannonAmmo() < start[0]
                    || jet.getMissileCount(MissileType.BASIC)
                    + jet.getMissileCount(MissileType.ADVANCED) < start[1];
            // The first shot ends the test, so only the range at that moment is checked.
            if (fired && start[3] == 0) {
                start[3] = (int) tick;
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
        AircraftEntity target = spawnJet(helper, new BlockPos(24, 18, 24));
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);
        BlockPos home = BlockPos.containing(target.position());

        Vec3 spawn = target.position().add(0.0, 70.0, -320.0);
        ChunkPosHolder chunk = new ChunkPosHolder(BlockPos.containing(spawn));
        level.setChunkForced(chunk.x, chunk.z, true);

        AircraftEntity[] enemy = new AircraftEntity[1];
        // A zero in slot 2 means "no strafing yet". A burst always lands after the spawn tick, so
        // its tick is never 0.
        int[] start = new int[3]; // pilot ammo, tick the pilot spawned, first strafe tick
        double[] lowest = {Double.MAX_VALUE};
        helper.onEachTick(() -> {
            long tick = helper.getTick();
            if (enemy[0] == null) {
                // For the first 30 ticks the target may still be falling, and the parked check
                // below would fail.
                if (tick < 30) return; // let the target settle on the ground
                helper.assertTrue(target.onGround(), "The target is parked on the ground");
                // Guarded so the player mounts only once. This branch repeats every tick until the
                // chunk ticks.
                if (!target.hasPassenger(player)) {
                    player.startRiding(target, true);
                }
                if (!level.isPositionEntityTicking(BlockPos.containing(spawn))) {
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
                level.setChunkForced(chunk.x, chunk.z, false);
            }
            AircraftEntity jet = enemy[0];
            if (jet.isRemoved() || jet.isDestroyed()) {
                helper.fail("The enemy fighter was lost after "
                        + (tick - start[1]) + " ticks, lowest " + Math.round(lowest[0])
                        + " above the target");
                return;
            }
            // Height is taken relative to the parked target, so the pull-off check is about
            // clearance above it.
            lowest[0] = Math.min(lowest[0], jet.getY() - target.getY());
            // Once the ammo count has dropped, this runs on every later tick while it stays lower.
            // The jet must therefore stay within 190 blocks until the test ends.
            if (jet.getCannonAmmo() < start[0]) {
                helper.assertTrue(jet.distanceTo(target) < 190,
                        "Strafing from within gun range: " + Math.round(jet.distanceTo(target)));
                if (start[2] == 0) start[2] = (int) tick;
            }
            if (start[2] > 0) {
                // The test ends 120 ticks (six seconds) after the first burst, which leaves time
                // for the pull-off.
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
        // Identity comparison: the classic style must return the very same parameters object.
        helper.assertTrue(base.withStyle(FlightStyle.CLASSIC) == base,
                "The classic style leaves the flight model untouched");

        // Hard turns: an identical hard input, measured as speed lost per degree of completed turn.
        FlightStyle[] styles = {FlightStyle.ARCADE, FlightStyle.CLASSIC,
                FlightStyle.REALISTIC, FlightStyle.SIMULATOR};
        double[] speeds = new double[styles.length];
        for (int k = 0; k < styles.length; k++) {
            FlightParams p = base.withStyle(styles[k]);
            FlightState s = runningState(base.maxSpeed() * 0.8, false, 0F);
            s.throttle = 1F;
            double turned = 0;
            for (int i = 0; i < 40; i++) {
                FlightPhysics.step(s, new FlightInput(1F, 0F, 0F, true, false, false), p);
                turned += s.turnAngleDegrees;
            }
            // Speed lost divided by degrees turned. For example, losing 0.2 over 100 degrees gives
            // 0.002.
            speeds[k] = (base.maxSpeed() * 0.8 - s.speed()) / turned;
        }
        // The styles array order is the required order: each style must lose strictly more speed
        // per degree than the one before it.
        for (int k = 1; k < styles.length; k++) {
            helper.assertTrue(speeds[k] > speeds[k - 1],
                    "Speed lost per degree of turn: " + styles[k - 1].preset() + " " + speeds[k - 1]
                            + " should be below " + styles[k].preset() + " " + speeds[k]);
        }

        // Stall speed scales with the style: at 95% of the base stall speed arcade still flies
        // while realistic stalls.
        double slow = base.stallSpeed() * 0.95;
        FlightState arcade = runningState(slow, false, 0F);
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
            // Banks the jet 30 degrees before flying it straight with no stick input.
            s.orientation.rotateZ((float) Math.toRadians(30));
            for (int i = 0; i < 60; i++) {
                FlightPhysics.step(s, FlightInput.NONE.withThrottle(true),
                        base.withStyle(levelling[k]));
            }
            // The bank left after 60 ticks. A smaller value means the style levelled its wings
            // faster.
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
        for (FlightStyle style : new FlightStyle[]{FlightStyle.ARCADE, FlightStyle.REALISTIC,
                FlightStyle.CLASSIC}) {
            FlightParams p = base.withStyle(style);
            for (int k = 0; k < targets.length; k++) {
                FlightState s = runningState(base.maxSpeed() * 0.85, false, 0F);
                s.throttle = 1F;
                double maxG = 0;
                for (int i = 0; i < budgets[k]; i++) {
                    // The instructor is given a 9 G limit. The check below allows up to 11.
                    FlightInput stick = Instructor.fly(s, targets[k], p, 9.0, true);
                    FlightPhysics.step(s, new FlightInput(stick.pitch(), stick.roll(), stick.yaw(),
                            true, false, false), p);
                    helper.assertTrue(!s.stalled, style.preset() + " target " + k
                            + ": no stall at tick " + i);
                    // Ticks 0 to 5 are left out of the peak G.
                    if (i > 5) maxG = Math.max(maxG, s.gLoad);
                }
                // The angle between the flight path and the aim direction, clamped for acos as
                // above.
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
        double[] limits = {4.0, 12.0};
        for (int k = 0; k < 2; k++) {
            FlightState s = runningState(base.maxSpeed() * 0.9, false, 0F);
            s.throttle = 1F;
            for (int i = 0; i < 80; i++) {
                // The same due-north turn is flown at both limits, so only the limit differs.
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
        // Height is integrated here from the vertical velocity, starting at 4 blocks. The
        // instructor receives it as its ground clearance.
        double height = 4.0;
        double lowest = height;
        Vec3 shallowDive = new Vec3(0, -0.1, 1).normalize();
        for (int i = 0; i < 120; i++) {
            FlightInput stick = Instructor.fly(low, shallowDive, base, 9.0, true, height);
            FlightPhysics.step(low, new FlightInput(stick.pitch(), stick.roll(), stick.yaw(),
                    true, false, false), base);
            height += low.velocity.y;
            lowest = Math.min(lowest, height);
        }
        // The jet must never come within half a block of the assumed ground.
        helper.assertTrue(lowest > 0.5, "Terrain floor: lowest height " + lowest);
        helper.succeed();
    }

    /** Chunk coordinates to force-load around a position. */
    private record ChunkPosHolder(int x, int z) {
        ChunkPosHolder(BlockPos pos) {
            // Block to chunk coordinate: chunks are 16 blocks wide, and the arithmetic shift
            // rounds toward negative infinity, so x = 17 gives 1 and x = -1 gives -1 (not 0 as -1
            // / 16 would).
            this(pos.getX() >> 4, pos.getZ() >> 4);
        }
    }

    // -- Helpers ---------------------------------------------------------------------------------

    private static boolean needs(WorkbenchMenu menu, String recipe, Item item, int count) {
        // True only when the named recipe has an ingredient matching the item with exactly this
        // count, not at least this count.
        WorkbenchRecipe opt = menu.recipes().get(recipeIndex(menu.recipes(), recipe)).value();
        return opt.ingredients().stream()
                .anyMatch(i -> i.test(new ItemStack(item)) && i.count() == count);
    }
}
