/*
 * Runs three in-world checks in a fixed order and turns their outcomes into one pass count. run
 * walks the parallel NAMES and CHECKS arrays and calls each Check with the same player. A check
 * passes by returning null and fails by returning a message or by throwing a RuntimeException,
 * whose toString becomes the message. The flight check drives FlightPhysics on bare FlightState
 * objects. The smoke and tow checks spawn a real aircraft near the player through spawn and undo
 * their changes to the player in finally blocks. The summary goes to the mod log and to the
 * player's chat.
 */
package com.oblenix.command;

import com.oblenix.Compat;
import com.oblenix.ObleNixMod;
import com.oblenix.aircraft.AircraftType;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.flight.AircraftMath;
import com.oblenix.flight.FlightInput;
import com.oblenix.flight.FlightParams;
import com.oblenix.flight.FlightPhysics;
import com.oblenix.flight.FlightState;
import com.oblenix.flight.FlightStyle;
import com.oblenix.registry.ModEntities;
import com.oblenix.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** Runs a few subsystems end-to-end in the live world and reports pass/fail in chat and the
 *  log. Each check restores the player and removes its jet afterwards. */
public final class SelfTest {
    /**
     * Parallel to CHECKS: the name at index i labels a failure of the check at index i, so both
     * arrays must keep the same order and length.
     */
    private static final String[] NAMES = {"arcade_style", "smoke_pick_overheat", "tow_bar"};
    private static final Check[] CHECKS = {SelfTest::arcadeStyle, SelfTest::smokePick, SelfTest::towBar};

    private SelfTest() {}

    /**
     * Returns 1 when no check failed and 0 otherwise, so a caller using it as a command result
     * reports success only on a full pass. Every check runs, even after an earlier one has failed.
     */
    public static int run(ServerPlayer player) {
        List<String> failures = new ArrayList<>();
        for (int i = 0; i < CHECKS.length; i++) {
            String error;
            try {
                error = CHECKS[i].run(player);
            } catch (RuntimeException e) {
                error = e.toString();
            }
            if (error != null) failures.add(NAMES[i] + ": " + error);
        }
        // Example: two passes and one failure give "F22 selftest: 2/3 passed FAILED [tow_bar:
        // ...]", with the list printed by its own toString.
        String summary = "F22 selftest: " + (CHECKS.length - failures.size()) + "/" + CHECKS.length
                + " passed" + (failures.isEmpty() ? "" : " FAILED " + failures);
        ObleNixMod.LOGGER.info(summary);
        Compat.message(player, Component.literal(summary).withStyle(
                failures.isEmpty() ? ChatFormatting.GREEN : ChatFormatting.RED), false);
        return failures.isEmpty() ? 1 : 0;
    }

    /** Arcade must turn measurably harder than classic at identical stick input. */
    private static String arcadeStyle(ServerPlayer player) {
        // Both runs start from the same state, speed and input, and only the style handed to step
        // differs, so the turnAngleDegrees summed over 20 steps compares the two styles directly.
        FlightParams base = FlightParams.fromConfig();
        double[] turned = new double[2];
        FlightStyle[] styles = {FlightStyle.CLASSIC, FlightStyle.ARCADE};
        for (int k = 0; k < styles.length; k++) {
            FlightState s = new FlightState();
            s.engineRunning = true;
            s.powerFactor = 1.0F;
            s.throttle = 1.0F;
            s.orientation.set(AircraftMath.fromYaw(0.0F));
            s.velocity = new Vec3(0.0, 0.0, base.maxSpeed() * 0.7); // cruising, not stalled
            for (int i = 0; i < 20; i++) {
                FlightPhysics.step(s, new FlightInput(1.0F, 0.0F, 0.0F, true, false, false),
                        base.withStyle(styles[k]));
                turned[k] += s.turnAngleDegrees;
            }
        }
        // Arcade passes only when it turns more than 20% beyond classic: with classic at 40
        // degrees, arcade needs more than 48.
        return turned[1] > turned[0] * 1.2 ? null
                : "arcade turned " + turned[1] + " vs classic " + turned[0];
    }

    /**
     * Creates an aircraft of the given type, places it at pos with yaw 0 and adds it to the
     * player's level. It throws IllegalStateException when creation returns null, which run
     * records as a failure.
     */
    private static AircraftEntity spawn(ServerPlayer player, AircraftType type, Vec3 pos) {
        ServerLevel level = player.level();
        AircraftEntity jet = Compat.create(ModEntities.aircraftType(type), level);
        if (jet == null) throw new IllegalStateException("could not create " + type);
        Compat.moveTo(jet, pos);
        jet.initialiseOrientation(0.0f);
        level.addFreshEntity(jet);
        return jet;
    }

    /** A picked smoke colour must survive the afterburner overheat smoke (which is forced
     *  on independently). */
    private static String smokePick(ServerPlayer player) {
        // Starting position, restored in finally after the player has been dismounted and the jet
        // discarded.
        Vec3 home = player.position();
        AircraftEntity jet = spawn(player, AircraftType.SR71_BLACKBIRD, home.add(0, 0, 30));
        try {
            // This early return still passes through finally, so the jet is discarded even when
            // boarding fails.
            if (!Compat.forceRide(player, jet)) return "player could not board";
            double top = jet.flightParams().afterburnerMaxSpeed();
            for (int i = 0; i < 160; i++) jet.tickOverheat(top, true); // ~8 s over the red line
            // The check expects colour 5 while overheating and colour 1 once the picked smoke
            // shows after cooling; a toggle during overheat must leave 5 in place.
            if (jet.smokeColour() != 5) return "no overheat smoke";
            jet.toggleSmoke(player); // pick a real smoke colour over it
            if (jet.smokeColour() != 5) return "smoke key replaced the overheat smoke";
            // Four ticks at zero speed with the flag off serve as cooling; afterwards the colour
            // chosen by the toggle must be the one that remains.
            for (int i = 0; i < 4; i++) jet.tickOverheat(0.0, false);
            return jet.smokeColour() == 1 ? null
                    : "picked smoke lost after cooling: " + jet.smokeColour();
        } finally {
            player.stopRiding();
            jet.discard();
            Compat.moveTo(player, home);
        }
    }

    /** The tow bar must hook the parked jet, drag it along behind, and let go when the bar
     *  is put away. */
    private static String towBar(ServerPlayer player) {
        Vec3 home = player.position();
        // A copy of the main-hand stack, put back in finally because the check replaces it first
        // with a tow bar and later with nothing.
        ItemStack held = player.getMainHandItem().copy();
        // Spawned 12 blocks along x and half a block up, then ticked 20 times so it can come to
        // rest before the hook attempt.
        AircraftEntity jet = spawn(player, AircraftType.F22_RAPTOR, home.add(12, 0.5, 0));
        try {
            for (int i = 0; i < 20; i++) jet.tick(); // settle onto the ground
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TOW_BAR.get()));
            // Stand just ahead of the nose so the hitch is within reach.
            Vec3 nose = jet.towPoint();
            // Unit vector from the jet's position toward its tow point; the player is placed 2
            // blocks beyond that point along it.
            Vec3 heading = nose.subtract(jet.position()).normalize();
            Compat.moveTo(player, nose.add(heading.scale(2.0)));
            jet.toggleTow(player);
            if (!jet.isTowed()) return "tow bar did not hook the parked jet (on ground " + jet.onGround() + ")";
            // Move well clear and diagonal: the jet must follow, moving and turning.
            Vec3 start = jet.position();
            float yaw = jet.getYRot();
            // Heading turned a quarter turn in the horizontal plane: heading (0,0,1) gives side
            // (1,0,0). Adding 3 blocks of it to the 8-block forward offset makes the pull
            // diagonal, so the jet can only follow by turning.
            Vec3 side = new Vec3(heading.z, 0, -heading.x);
            Compat.moveTo(player, nose.add(heading.scale(8.0)).add(side.scale(3.0)));
            for (int i = 0; i < 80; i++) jet.tick();
            double moved = jet.position().subtract(start).horizontalDistance();
            // Fails unless the jet is still hooked, has moved at least 3 blocks horizontally and
            // has changed yaw by at least 5 degrees. wrapDegrees makes a change from 358 to 3
            // count as 5 degrees rather than -355.
            if (!jet.isTowed() || moved < 3.0 || Math.abs(Mth.wrapDegrees(jet.getYRot() - yaw)) < 5.0f) {
                return "towing failed: towed " + jet.isTowed() + ", moved " + moved
                        + ", turned " + Mth.wrapDegrees(jet.getYRot() - yaw);
            }
            // With the bar out of the hand, a single tick must release the hook.
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            jet.tick();
            return jet.isTowed() ? "still hooked after putting the bar away" : null;
        } finally {
            player.setItemInHand(InteractionHand.MAIN_HAND, held);
            jet.discard();
            Compat.moveTo(player, home);
        }
    }

    /**
     * A check returns null on success and a short failure message otherwise.
     */
    private interface Check {
        String run(ServerPlayer player);
    }
}
