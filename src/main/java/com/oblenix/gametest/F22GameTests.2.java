package com.oblenix.gametest;

import com.oblenix.Compat;
import com.oblenix.aircraft.AircraftType;
import com.oblenix.animation.AircraftAnimationState;
import com.oblenix.cockpit.MfdLogic;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.flight.FlightInput;
import com.oblenix.flight.FlightParams;
import com.oblenix.flight.FlightPhysics;
import com.oblenix.flight.FlightState;
import com.oblenix.flight.FlightStyle;
import com.oblenix.item.PressureSuitItem;
import com.oblenix.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class F22GameTests {

    @GameTest(template = "oblenix:flight_test", timeoutTicks = 40)
    public static void apacheCrewLookIsFree(GameTestHelper helper) {
        ServerPlayer pilot = helper.makeMockServerPlayerInLevel();
        AircraftEntity apache = spawnJet(helper, new BlockPos(8, 1, 8), AircraftType.AH64_APACHE);
        helper.assertTrue(pilot.startRiding(apache, true), "Pilot boards the Apache");

        // In the Apache, placing the rider leaves the crew member's look alone.
        pilot.setXRot(35.0F);
        // The look is changed in positionRider, so the pitch set before this call is what gets
        // kept or reset.
        apache.positionRider(pilot);
        helper.assertTrue(Math.abs(pilot.getXRot() - 35.0F) < 0.01F,
                "TADS look kept: " + pilot.getXRot());

        // In a fixed-wing jet the pilot's pitch is set back along the nose.
        ServerPlayer jetPilot = helper.makeMockServerPlayerInLevel();
        AircraftEntity jet = spawnJet(helper, new BlockPos(16, 1, 16));
        helper.assertTrue(jetPilot.startRiding(jet, true), "Pilot boards the jet");
        jetPilot.setXRot(35.0F);
        jet.positionRider(jetPilot);
        // The jet is parked level, so looking along the nose means a pitch of 0.
        helper.assertTrue(Math.abs(jetPilot.getXRot()) < 0.01F,
                "A jet pilot still looks along the nose: " + jetPilot.getXRot());
        helper.succeed();
    }

    @GameTest(template = "oblenix:flight_test", timeoutTicks = 20)
    public static void mfdPagesRadarAndLayout(GameTestHelper helper) {
        // Pages cycle round the set and come back where they started.
        MfdLogic.Page page = MfdLogic.Page.RADAR;
        // Calling next once for each page value must land back on the starting page, however many
        // pages there are.
        for (int i = 0; i < MfdLogic.Page.values().length; i++) page = page.next();
        helper.assertTrue(page == MfdLogic.Page.RADAR, "Pages cycle round");
        // From the last index in RADAR_RANGES, the next range wraps to index 0.
        helper.assertTrue(MfdLogic.nextRange(MfdLogic.RADAR_RANGES.length - 1) == 0, "Radar range wraps");

        // A contact dead ahead at half range sits on the centre line, halfway up the scope.
        float[] ahead = MfdLogic.radarBlip(0, 100, 0, 200);
        helper.assertTrue(ahead != null && Math.abs(ahead[0]) < 1.0e-4f && Math.abs(ahead[1] - 0.5f) < 1.0e-4f,
                "Contact ahead");
        // The rear hemisphere and anything beyond range are not shown.
        helper.assertTrue(MfdLogic.radarBlip(0, -50, 0, 200) == null, "Contact behind is not shown");
        helper.assertTrue(MfdLogic.radarBlip(0, 300, 0, 200) == null, "Contact beyond range is not shown");
        // A contact off the right wing (facing +Z, -X is to the right) draws right of centre.
        float[] right = MfdLogic.radarBlip(-50, 50, 0, 200);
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
        helper.assertTrue(MfdLogic.Layout.decode("junk").equals(MfdLogic.Layout.DEFAULT), "Bad data falls back");
        helper.succeed();
    }

    @GameTest(template = "oblenix:flight_test", timeoutTicks = 20)
    public static void mfdLockSequence(GameTestHelper helper) {
        MfdLogic.LockTracker lock = new MfdLogic.LockTracker();

        // Searching is silent; a target starts the lock.
        helper.assertTrue(lock.tick(-1) == MfdLogic.LockState.SEARCH && lock.toneInterval() == Integer.MAX_VALUE,
                "Search is silent");
        helper.assertTrue(lock.tick(7) == MfdLogic.LockState.LOCKING, "Tracking starts");

        // Tracking the same target for long enough makes the lock and quickens the tone.
        int early = lock.toneInterval();
        // Together with the first tick, this makes 13 ticks on target 7; the tone interval must
        // already be shorter than at the first tick.
        for (int i = 0; i < 12; i++) lock.tick(7);
        helper.assertTrue(lock.toneInterval() < early, "Tone quickens as the lock builds");
        // After 37 ticks on the same target the lock must be complete, with progress exactly 1.
        for (int i = 0; i < 24; i++) lock.tick(7);
        helper.assertTrue(lock.state() == MfdLogic.LockState.LOCKED && lock.progress() == 1.0f, "Locked");

        // A different target throws the lock away and starts building again.
        helper.assertTrue(lock.tick(9) == MfdLogic.LockState.LOCKING, "A new target restarts the lock");
        helper.succeed();
    }

    @GameTest(template = "oblenix:flight_test", timeoutTicks = 80)
    public static void canopyAndTouchdownAnimation(GameTestHelper helper) {
        // Spawned on the floor of the test room; checked once it has settled.
        AircraftEntity jet = spawnJet(helper, new BlockPos(12, 1, 12));
        // Twenty ticks give the spawned jet time to drop onto the floor before onGround is
        // checked; the 80-tick timeout covers the delay.
        helper.runAfterDelay(20, () -> {
            helper.assertTrue(jet.onGround(), "The jet rests on the floor");

            AircraftAnimationState anim = jet.animation();
            for (int i = 0; i < 60; i++) {
                // Sixty ticks must be enough for the eased canopy value to rise above 0.90.
                anim.tick(jet); // a parked, empty jet settles with its canopy raised
            }
            helper.assertTrue(anim.canopy.value > 0.90f, "Parked and empty: canopy up, was " + anim.canopy.value);

            // Boarding starts the boarding timer.
            anim.onBoarded(jet);
            helper.assertTrue(anim.ticksSinceBoarding(jet) == 0, "Boarding timer starts");
            helper.succeed();
        });
    }

    @GameTest(template = "oblenix:flight_test", timeoutTicks = 20)
    public static void pilotGearFitsToSuit(GameTestHelper helper) {
        ServerPlayer pilot = helper.makeMockServerPlayerInLevel();
        net.minecraft.world.item.ItemStack suit =
                new net.minecraft.world.item.ItemStack(com.oblenix.registry.ModItems.SURVIVAL_SUIT.get());
        pilot.setItemSlot(net.minecraft.world.entity.EquipmentSlot.CHEST, suit);

        // Fit a radio and a kit into the suit...
        net.minecraft.world.SimpleContainer gear = com.oblenix.item.PilotGear.load(helper.getLevel(), suit);
        gear.setItem(0, new net.minecraft.world.item.ItemStack(com.oblenix.registry.ModItems.PILOT_RADIO.get()));
        gear.setItem(1, new net.minecraft.world.item.ItemStack(com.oblenix.registry.ModItems.SURVIVAL_KIT.get()));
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
        // The kit sits in slot 1 and its food appears in slot 4 after the save and reload; these
        // slot numbers are part of what the test checks.
        helper.assertTrue(reloaded.getItem(4).getItem() == net.minecraft.world.item.Items.BREAD
                && reloaded.getItem(1).getItem() == com.oblenix.registry.ModItems.SURVIVAL_KIT.get(),
                "The kit is stocked with food and saved in the suit");

        // And taking the kit back out hands its food back to the pilot.
        reloaded.setItem(1, net.minecraft.world.item.ItemStack.EMPTY);
        // Passing the pilot to save is what lets the kit's food go back into the pilot's
        // inventory; exactly 3 bread must arrive.
        com.oblenix.item.PilotGear.save(helper.getLevel(), suit, reloaded, pilot);
        helper.assertTrue(pilot.getInventory().countItem(net.minecraft.world.item.Items.BREAD) == 3,
                "Removing the kit hands its food back");
        helper.succeed();
    }

    @GameTest(template = "oblenix:flight_test", timeoutTicks = 20)
    public static void pressureSuitPreventsHypoxia(GameTestHelper helper) {
        ServerPlayer pilot = helper.makeMockServerPlayerInLevel();
        pilot.setGameMode(net.minecraft.world.level.GameType.SURVIVAL);

        // 440 blocks up without a suit.
        Vec3 here = helper.absoluteVec(new Vec3(12.5, 1, 12.5));
        Compat.moveTo(pilot, new Vec3(here.x, 440, here.z));
        // With <= the loop runs 81 ticks, which must be enough for hypoxia and nausea to set in at
        // height 440.
        for (int i = 0; i <= 80; i++) PressureSuitItem.tickWearer(pilot);
        helper.assertTrue(PressureSuitItem.isHypoxic(pilot) && pilot.hasEffect(Compat.nausea()),
                "Without the suit the pilot turns hypoxic");

        // The pressure suit keeps the pilot awake at the same height.
        pilot.removeAllEffects();
        pilot.setItemSlot(net.minecraft.world.entity.EquipmentSlot.CHEST,
                new net.minecraft.world.item.ItemStack(com.oblenix.registry.ModItems.PRESSURE_SUIT.get()));
        for (int i = 0; i <= 80; i++) PressureSuitItem.tickWearer(pilot);
        helper.assertTrue(!PressureSuitItem.isHypoxic(pilot) && !pilot.hasEffect(Compat.nausea()),
                "The pressure suit keeps the pilot awake");

        // Back at normal altitude, without the suit, there is no hypoxia.
        Compat.moveTo(pilot, here);
        pilot.setItemSlot(net.minecraft.world.entity.EquipmentSlot.CHEST,
                net.minecraft.world.item.ItemStack.EMPTY);
        // A single tick at ground level must be enough to clear the hypoxic state.
        PressureSuitItem.tickWearer(pilot);
        helper.assertTrue(!PressureSuitItem.isHypoxic(pilot), "No hypoxia at normal altitude");
        helper.killAllEntities();
        helper.succeed();
    }

    @GameTest(template = "oblenix:flight_test", timeoutTicks = 40)
    public static void jhmcsLocksOffBoresight(GameTestHelper helper) {
        AircraftEntity jet = spawnJet(helper, new BlockPos(20, 1, 20));
        ServerPlayer pilot = helper.makeMockServerPlayerInLevel();
        Compat.moveTo(pilot, helper.absoluteVec(new Vec3(25.5, 1, 20.5)));
        helper.runAtTickTime(3, () -> {
            helper.assertTrue(pilot.startRiding(jet, true), "Pilot boards");
            // A bandit ninety degrees off the nose - well outside the seeker's cone.
            net.minecraft.world.phys.Vec3 nose = com.oblenix.flight.AircraftMath.toVec3(
                    com.oblenix.flight.AircraftMath.forward(jet.flight().orientation));
            // This turns the nose direction a quarter turn in the horizontal plane, so a nose
            // along +Z gives a side of (-1, 0, 0); normalizing makes scale(10) exactly ten blocks.
            net.minecraft.world.phys.Vec3 side = new net.minecraft.world.phys.Vec3(-nose.z, 0, nose.x).normalize();
            // This is a test-relative position: the jet was spawned at relative (20, 1, 20), so
            // the bandit stands ten blocks abeam of the jet's centre column.
            net.minecraft.world.phys.Vec3 spot = new net.minecraft.world.phys.Vec3(20.5, 1, 20.5).add(side.scale(10));
            net.minecraft.world.entity.monster.Zombie bandit = helper.spawn(
                    net.minecraft.world.entity.EntityType.ZOMBIE, spot);
            bandit.setNoAi(true);

            // The pilot looks straight at it.
            net.minecraft.world.phys.Vec3 to = bandit.getBoundingBox().getCenter()
                    .subtract(jet.position().add(0, jet.cgHeight(), 0));
            // Yaw 0 faces +Z and positive yaw turns towards -X, so atan2(-x, z) is the yaw that
            // looks at the target; a target straight along +X gives -90 degrees.
            pilot.setYRot((float) Math.toDegrees(Math.atan2(-to.x, to.z)));
            // Pitch is negated because a positive XRot looks down; a target one block up and one
            // block away horizontally gives -45 degrees.
            pilot.setXRot((float) -Math.toDegrees(Math.atan2(to.y, Math.sqrt(to.x * to.x + to.z * to.z))));
            helper.assertTrue(com.oblenix.weapon.WeaponSystem.findTarget(jet, pilot,
                    com.oblenix.weapon.MissileType.BASIC) != bandit,
                    "Without the helmet the seeker only looks off the nose");

            // The helmet cues it to anywhere the pilot looks.
            pilot.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD,
                    new net.minecraft.world.item.ItemStack(com.oblenix.registry.ModItems.JHMCS_HELMET.get()));
            helper.assertTrue(com.oblenix.item.FlightHelmetItem.isWorn(pilot), "The JHMCS is also a flight helmet");
            helper.assertTrue(com.oblenix.weapon.WeaponSystem.findTarget(jet, pilot,
                    com.oblenix.weapon.MissileType.BASIC) == bandit,
                    "The head-slaved seeker locks the bandit 90 degrees off the nose");
            // Even with the helmet worn, bombs keep their nose-only search, so the same bandit
            // must not be returned.
            helper.assertTrue(com.oblenix.weapon.WeaponSystem.findTarget(jet, pilot,
                    com.oblenix.weapon.MissileType.BOMB) != bandit,
                    "Bombs are not cued");
            helper.killAllEntities();
            helper.succeed();
        });
    }

    @GameTest(template = "oblenix:flight_test", timeoutTicks = 20)
    public static void mig29SmallerQuickerFlanker(GameTestHelper helper) {
        AircraftEntity jet = spawnJet(helper, new BlockPos(24, 1, 12), AircraftType.MIG29_FULCRUM);
        AircraftType mig = jet.aircraft();
        AircraftType su = AircraftType.SU27_FLANKER;
        helper.assertTrue(mig.modelScale < 1.0f && mig.length < su.length && mig.hitboxWidth < su.hitboxWidth,
                "Smaller than the Su-27");
        helper.assertTrue(mig.handling.response() > su.handling.response() && mig.internalFuelKg < su.internalFuelKg,
                "Quicker, shorter-legged");
        helper.assertTrue(mig.stations.size() == 6 && mig.gun == AircraftType.GunType.AUTOCANNON
                        && mig.hasAfterburner(),
                "Six pylons, cannon, afterburner");
        jet.discard();
        helper.succeed();
    }

    @GameTest(template = "oblenix:flight_test", timeoutTicks = 20)
    public static void f15eTwoSeatStrikeFighter(GameTestHelper helper) {
        AircraftEntity jet = spawnJet(helper, new BlockPos(24, 1, 12), AircraftType.F15E_STRIKE_EAGLE);
        AircraftType eagle = jet.aircraft();
        helper.assertTrue(eagle.seats.size() == 2, "Pilot and WSO");
        helper.assertTrue(eagle.stations.stream().anyMatch(s -> s.missile() == com.oblenix.weapon.MissileType.LASER_BOMB)
                        && eagle.stations.stream().anyMatch(s -> s.missile() == com.oblenix.weapon.MissileType.ADVANCED),
                "Air-to-air and air-to-ground stores");
        // The Strike Eagle's internal fuel must exceed 90% of the Tomcat's.
        helper.assertTrue(eagle.internalFuelKg > AircraftType.F14_TOMCAT.internalFuelKg * 0.9,
                "Conformal tanks: long range");
        jet.discard();
        helper.succeed();
    }

    @GameTest(template = "oblenix:flight_test", timeoutTicks = 20)
    public static void rafaleBestLowSpeedDelta(GameTestHelper helper) {
        AircraftEntity jet = spawnJet(helper, new BlockPos(24, 1, 12), AircraftType.RAFALE);
        AircraftType rafale = jet.aircraft();
        AircraftType typhoon = AircraftType.EUROFIGHTER_TYPHOON;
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
        AircraftEntity jet = spawnJet(helper, new BlockPos(24, 1, 30), AircraftType.SR71_BLACKBIRD);
        ServerPlayer pilot = helper.makeMockServerPlayerInLevel();
        Compat.moveTo(pilot, helper.absoluteVec(new Vec3(28.5, 1, 30.5)));
        helper.assertTrue(pilot.startRiding(jet, true), "Pilot boards");

        // Run the engines flat out on afterburner until they overheat.
        double top = jet.flightParams().afterburnerMaxSpeed();
        // 160 ticks at afterburner top speed must push the engines into overheat, shown by smoke
        // colour 5.
        for (int i = 0; i < 160; i++) jet.tickOverheat(top, true);
        helper.assertTrue(jet.smokeColour() == 5, "Overheat smoke is on");
        // This pick is made while overheating; the black smoke stays and the pick is stored until
        // the engines cool.
        jet.toggleSmoke(pilot);
        helper.assertTrue(jet.smokeColour() == 5, "Black smoke stays while the engines are hot");

        // Once cool, the pick made while overheating shows.
        for (int i = 0; i < 4; i++) jet.tickOverheat(0, false);
        helper.assertTrue(jet.smokeColour() == 1,
                "The white smoke picked while overheating shows once cool: " + jet.smokeColour());
        jet.toggleSmoke(pilot);
        helper.assertTrue(jet.smokeColour() == 2, "The smoke key cycles normally again");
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
        AircraftEntity jet = spawnJet(helper, new BlockPos(24, 1, 6));
        ServerPlayer crew = helper.makeMockServerPlayerInLevel();
        Compat.moveTo(crew, helper.absoluteVec(new Vec3(30.5, 1, 6.5)));
        // Lambdas can capture only effectively final locals, so the start position and yaw sit in
        // one-element arrays that the tick-5 callback fills and the tick-90 callback reads.
        Vec3[] start = new Vec3[1];
        float[] startYaw = new float[1];
        helper.runAtTickTime(5, () -> {
            // Hook the bar from in front of the nose, then walk off ahead and to the side.
            Vec3 nose = jet.towPoint();
            Vec3 heading = nose.subtract(jet.position()).normalize();
            // Standing two blocks ahead of the tow point along the nose line lets the tow bar hook
            // from the front.
            Compat.moveTo(crew, nose.add(heading.scale(2)));
            use(jet, crew, ModItems.TOW_BAR.get());
            helper.assertTrue(jet.isTowed(), "The tow bar hooks the parked jet");
            start[0] = jet.position();
            startYaw[0] = jet.getYRot();
            Vec3 side = new Vec3(heading.z, 0, -heading.x);
            // The crew member ends eight blocks ahead and three to the side, so the jet has to
            // roll forward and also swing its nose to follow.
            Compat.moveTo(crew, nose.add(heading.scale(8)).add(side.scale(3)));
        });
        helper.runAtTickTime(90, () -> {
            helper.assertTrue(jet.isTowed(), "Still hooked while the crew member holds the bar");
            double moved = jet.position().subtract(start[0]).horizontalDistance();
            helper.assertTrue(moved > 3.0, "The jet rolled after the crew member: " + moved);
            helper.assertTrue(Math.abs(Mth.wrapDegrees(jet.getYRot() - startYaw[0])) > 5.0f,
                    "The nose turned towards them");
            helper.assertTrue(jet.measuredVelocity().horizontalDistance() <= 0.21000000000000002, "At walking pace");
            // Emptying the hand at tick 90 must unhook the jet by the check at tick 95.
            crew.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        });
        helper.runAtTickTime(95, () -> {
            helper.assertTrue(!jet.isTowed(), "Putting the bar away unhooks the jet");
            helper.assertTrue(crew.startRiding(jet, true), "Crew boards");
            crew.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TOW_BAR.get()));
            // toggleTow is called directly while the crew member rides, and this check requires it
            // to refuse.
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
        FlightParams base = FlightParams.fromConfig();
        double[] turned = new double[2];
        double[] slip = new double[2];
        FlightStyle[] styles = {FlightStyle.CLASSIC, FlightStyle.ARCADE};
        for (int k = 0; k < styles.length; k++) {
            FlightState s = runningState(base.maxSpeed() * 0.7, false, 0.0f);
            s.throttle = 1.0f;
            for (int i = 0; i < 20; i++) {
                // Both runs share the same base parameters and use full pitch input from the same
                // starting state, so the style is the only difference.
                FlightPhysics.step(s, new FlightInput(1.0f, 0.0f, 0.0f, true, false, false), base.withStyle(styles[k]));
                turned[k] += s.turnAngleDegrees;
            }
            // Only the angle of attack after the last of the 20 steps is compared.
            slip[k] = s.angleOfAttackDegrees;
        }
        // Arcade must turn at least 20% more in total over the 20 steps.
        helper.assertTrue(turned[1] > turned[0] * 1.2,
                "Arcade turns tighter: " + turned[1] + " vs classic " + turned[0]);
        helper.assertTrue(slip[1] < slip[0],
                "Arcade flight path follows the nose: " + slip[1] + " vs classic " + slip[0]);
        helper.succeed();
    }

}
