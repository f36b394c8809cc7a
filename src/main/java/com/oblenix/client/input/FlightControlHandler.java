package com.oblenix.client.input;

import com.oblenix.Compat;
import com.oblenix.aircraft.AircraftType;
import com.oblenix.client.ClientCrewPhysiology;
import com.oblenix.client.TargetingPod;
import com.oblenix.client.camera.F22CameraController;
import com.oblenix.client.hud.HudLayout;
import com.oblenix.client.render.MfdDisplay;
import com.oblenix.client.screen.QuickSettingsScreen;
import com.oblenix.config.F22ClientConfig;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.flight.FlightInput;
import com.oblenix.flight.FlightParams;
import com.oblenix.flight.Instructor;
import com.oblenix.item.FlightHelmetItem;
import com.oblenix.item.PilotGear;
import com.oblenix.network.AircraftActionPacket;
import com.oblenix.network.ControlInputPacket;
import com.oblenix.platform.ClientPlatform;
import com.oblenix.platform.Platform;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundMoveVehiclePacket;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/**
 * Reads mouse/keyboard while the player is aboard an aircraft and sends input to the server.
 *
 * <p>For the pilot the mouse moves a virtual stick (or steers the mouse-aim direction); crew stations
 * use it to look around. While aboard, mouse motion is kept from vanilla unless free-looking.</p>
 */
public final class FlightControlHandler {

    /** Stick deflection per mouse unit at sensitivity 1. */
    private static final double MOUSE_TO_STICK = 0.0035;
    /** Free-look sweep rate for gunners/crew stations (deg per mouse unit at sensitivity 1). */
    private static final double MOUSE_TO_DEGREES = 0.15;
    /**
     * Crew look yaw is clamped to this many degrees either side of straight ahead. At sensitivity
     * 1 that takes 1000 mouse units (1000 × 0.15).
     */
    private static final float CREW_LOOK_YAW_LIMIT = 150f;
    /**
     * Minecraft pitch is negative upward, so crew pitch runs from -70 (up) to +45 (down).
     */
    private static final float CREW_LOOK_PITCH_UP = 70f;
    private static final float CREW_LOOK_PITCH_DOWN = 45f;

    /**
     * Stick deflections stay within [-1, 1], and they persist between ticks because centering only
     * decays them.
     */
    private static float stickPitch;
    private static float stickRoll;
    /**
     * Raw mouse deltas gathered by captureMouse between ticks. They are consumed as stick motion
     * for the pilot or as look angles for crew.
     */
    private static double pendingMouseX;
    private static double pendingMouseY;
    private static boolean afterburnerSelected;
    private static boolean trigger;
    private static boolean wasAboard;
    /** Local-only gunner free-look angles in degrees; drives yaw/pitch lerp while seated. */
    private static float crewLookYaw;
    private static float crewLookPitch;
    private static float prevCrewLookYaw;
    private static float prevCrewLookPitch;
    /** Edge detection for the held fire trigger (one launch per press). */
    private static boolean crewTrigger;
    /** Chain-gun TADS free-look, toggled on the sonar key. */
    @Nullable
    public static boolean tads;

    private FlightControlHandler() {
    }

    @Nullable
    public static AircraftEntity pilotedJet() {
        // Only the pilot (sole controlling passenger) flies; passengers/crew are camera-only.
        LocalPlayer p = Minecraft.getInstance().player;
        // Returns null on foot, when riding something that is not an aircraft, and when seated
        // without being the controlling passenger.
        return p != null && p.getVehicle() instanceof AircraftEntity j && j.getControllingPassenger() == p ? j : null;
    }

    /**
     * Whether the mouse is left to vanilla look while aboard: naval aircraft always, chain-guns in
     * TADS, or while the targeting pod is active. Leaving the aircraft clears TADS.
     */
    public static boolean freeLook() {
        AircraftEntity occupied = occupiedJet();
        // Leaving the aircraft drops TADS, so the next aircraft starts with the mouse on the
        // stick.
        if (occupied == null) { tads = false; return false; }
        return occupied.aircraft().isNaval()
                || (tads && occupied.aircraft().gun == AircraftType.GunType.CHAIN_GUN)
                || TargetingPod.active();
    }

    /** Any aircraft the local player is sitting in, pilot or not. */
    public static AircraftEntity occupiedJet() {
        LocalPlayer p = Minecraft.getInstance().player;
        return p != null && p.getVehicle() instanceof AircraftEntity j ? j : null;
    }

    /** The seated aircraft when the local player is a passenger/crew, not the pilot; else null. */
    @Nullable
    public static AircraftEntity crewStationJet() {
        AircraftEntity occupied = occupiedJet();
        // An aircraft with no controlling passenger also counts as a crew station for anyone
        // aboard.
        return occupied != null && occupied.getControllingPassenger() != Minecraft.getInstance().player ? occupied : null;
    }

    /** Crew look angles interpolated between the previous and current tick. */
    public static float[] crewLook(float partialTick) {
        // A fresh array is returned on each call.
        return new float[]{Mth.lerp(partialTick, prevCrewLookYaw, crewLookYaw),
                Mth.lerp(partialTick, prevCrewLookPitch, crewLookPitch)};
    }

    /** Afterburner is latched on/off rather than held. */
    public static boolean isAfterburnerSelected() {
        return afterburnerSelected;
    }

    public static float stickPitch() {
        return stickPitch;
    }

    public static float stickRoll() {
        return stickRoll;
    }

    /** Consume mouse movement for the stick; returns true when the event should not reach vanilla. */
    public static boolean captureMouse(double dx, double dy) {
        Minecraft mc = Minecraft.getInstance();
        // Anyone aboard swallows the motion unless free-looking; crew stations turn it into look angles.
        if (occupiedJet() == null || freeLook()) {
            return false;
        }
        // With a screen open or the mouse released, motion is still swallowed but not accumulated.
        if (mc.gui.screen() == null && mc.mouseHandler.isMouseGrabbed()) {
            // Mouse aim only turns for the pilot. A crew seat keeps accumulating into the pending
            // deltas.
            if (MouseAim.active() && pilotedJet() != null) {
                MouseAim.turn(dx, dy);
            } else {
                pendingMouseX += dx;
                pendingMouseY += dy;
            }
        }
        return true;
    }

    /** Called at the start of the client tick. */
    public static void clientTickPre() {
        Minecraft mc = Minecraft.getInstance();
        // Quick-settings menu; available on the ground too.
        while (F22KeyMappings.FLIGHT_STYLE.consumeClick()) {
            if (mc.gui.screen() == null) {
                mc.gui.setScreen(new QuickSettingsScreen(null));
            }
        }
        // Night-vision toggle, only while the flight helmet is worn.
        while (F22KeyMappings.NIGHT_VISION.consumeClick()) {
            if (mc.player != null && FlightHelmetItem.isWorn(mc.player)) {
                Platform.sendToServer(new AircraftActionPacket(AircraftActionPacket.Action.NIGHT_VISION));
            }
        }
        ClientCrewPhysiology.tick(mc);
        AircraftEntity occupied = occupiedJet();
        // Resetting both current and previous look angles keeps the lerp from sweeping over from
        // an old seat. Seat changes inside one occupancy do not count as entering.
        if (occupied != null && !wasAboard) {
            F22CameraController.onEnterAircraft();
            crewLookYaw = prevCrewLookYaw = 0f;
            crewLookPitch = prevCrewLookPitch = 0f;
        } else if (occupied == null && wasAboard) {
            F22CameraController.onExitAircraft();
        }
        // wasAboard tracks any seat, so moving between seats fires neither enter nor exit.
        wasAboard = occupied != null;
        // MFD pages respond to anyone aboard: passengers glance at the panels too.
        boolean mfd = occupied != null && MfdDisplay.enabled(occupied);
        while (F22KeyMappings.MFD_LEFT.consumeClick()) if (mfd) MfdDisplay.cyclePage(occupied, true);
        while (F22KeyMappings.MFD_RIGHT.consumeClick()) if (mfd) MfdDisplay.cyclePage(occupied, false);
        while (F22KeyMappings.MFD_OPTION.consumeClick()) if (mfd) MfdDisplay.pageOption(occupied);
        // This runs every tick, with null when not aboard.
        MfdDisplay.clientTick(occupied);
        // Pilot gear: only on foot, with no screen open and a suit available.
        while (F22KeyMappings.PILOT_GEAR.consumeClick()) {
            if (mc.gui.screen() == null && mc.player != null && mc.player.getVehicle() == null
                    && !PilotGear.suit(mc.player).isEmpty()) {
                Platform.sendToServer(new AircraftActionPacket(AircraftActionPacket.Action.PILOT_GEAR));
            }
        }
        // On foot the eject key does nothing; drain its clicks.
        if (mc.player != null && mc.player.getVehicle() == null) {
            // Without draining, eject presses made on foot would stay queued and be read on a
            // later tick.
            while (F22KeyMappings.EJECT.consumeClick()) { }
        }
        AircraftEntity jet = pilotedJet();
        MouseAim.update(jet);
        if (jet == null) {
            // Pilot-only state is held neutral whenever the local player is not flying, so the
            // getters report centre and the next flight starts from rest.
            stickPitch = stickRoll = 0;
            afterburnerSelected = false;
            trigger = false;
            if (occupied != null) {
                tickCrewStation(mc);
            } else {
                // Crew seats consume the pending deltas in tickCrewStation, so they are cleared
                // here only when off the aircraft.
                pendingMouseX = pendingMouseY = 0;
                crewTrigger = false;
            }
            return;
        }
        // crewTrigger is only meaningful at a crew station and is held false while piloting.
        crewTrigger = false;

        // Pilot controls.
        while (F22KeyMappings.LANDING_GEAR.consumeClick()) {
            Platform.sendToServer(new AircraftActionPacket(AircraftActionPacket.Action.TOGGLE_GEAR));
        }
        while (F22KeyMappings.ENGINE.consumeClick()) {
            Platform.sendToServer(new AircraftActionPacket(AircraftActionPacket.Action.TOGGLE_ENGINE));
        }
        while (F22KeyMappings.CYCLE_WEAPON.consumeClick()) {
            Platform.sendToServer(new AircraftActionPacket(AircraftActionPacket.Action.CYCLE_WEAPON));
        }
        while (F22KeyMappings.EJECT.consumeClick()) {
            Platform.sendToServer(new AircraftActionPacket(AircraftActionPacket.Action.EJECT));
        }
        while (F22KeyMappings.TAILHOOK.consumeClick()) {
            Platform.sendToServer(new AircraftActionPacket(AircraftActionPacket.Action.TOGGLE_HOOK));
        }
        while (F22KeyMappings.FLARES.consumeClick()) {
            Platform.sendToServer(new AircraftActionPacket(AircraftActionPacket.Action.FLARES));
        }
        // Afterburner latches on/off.
        while (F22KeyMappings.AFTERBURNER.consumeClick()) {
            afterburnerSelected = !afterburnerSelected;
        }
        while (F22KeyMappings.CAMERA.consumeClick()) {
            F22CameraController.cycle();
        }
        // Fire is polled below (hold to fire) rather than consumed as a click.
        while (F22KeyMappings.FIRE.consumeClick()) { }
        while (F22KeyMappings.CHAFF.consumeClick()) {
            Platform.sendToServer(new AircraftActionPacket(AircraftActionPacket.Action.CHAFF));
        }
        while (F22KeyMappings.ECM.consumeClick()) {
            Platform.sendToServer(new AircraftActionPacket(AircraftActionPacket.Action.ECM));
        }
        // Sonar key: the targeting pod (when carried) takes it first; chain-guns toggle TADS;
        // otherwise it pings sonar.
        while (F22KeyMappings.SONAR.consumeClick()) {
            if (TargetingPod.available(jet)) {
                TargetingPod.toggle(mc);
            } else if (jet.aircraft().gun == AircraftType.GunType.CHAIN_GUN) {
                tads = !tads;
                if (mc.player != null) {
                    Compat.message(mc.player,
                            Component.translatable(tads ? "message.oblenix.tads_on" : "message.oblenix.tads_off")
                                    .withStyle(ChatFormatting.AQUA), true);
                }
            } else {
                Platform.sendToServer(new AircraftActionPacket(AircraftActionPacket.Action.SONAR));
            }
        }
        while (F22KeyMappings.SMOKE.consumeClick()) {
            Platform.sendToServer(new AircraftActionPacket(AircraftActionPacket.Action.SMOKE));
        }
        while (F22KeyMappings.HUD_LAYOUT.consumeClick()) {
            HudLayout.cycle(mc);
        }
        // Eat any vanilla click this mapping's default shares, so it doesn't do a second,
        // unintended thing too.
        F22KeyMappings.drainVanillaClicks(mc);

        // Held keys only count while no screen has focus.
        boolean inGame = mc.gui.screen() == null;
        // Naval handling returns before the mouse-aim check, so naval craft never use mouse aim.
        if (jet.aircraft().isNaval()) {
            // Naval: no stick; planes and rudder come from held keys. Sneak counts as descend when it
            // is bound to the same key.
            pendingMouseX = pendingMouseY = 0;
            stickPitch = stickRoll = 0; // ships don't bank
            // Holding sneak descends only when it shares a key with DESCEND.
            boolean descend = F22KeyMappings.DESCEND.isDown()
                    || (mc.options.keyShift.isDown()
                        && ClientPlatform.boundKey(mc.options.keyShift)
                            .equals(ClientPlatform.boundKey(F22KeyMappings.DESCEND)));
            // Climb and descend held together cancel to 0. The same holds for the two yaw keys.
            float navPitch = inGame ? ((F22KeyMappings.CLIMB.isDown() ? 1f : 0f) - (descend ? 1f : 0f)) : 0f;
            float yaw = inGame ? ((F22KeyMappings.YAW_RIGHT.isDown() ? 1f : 0f) - (F22KeyMappings.YAW_LEFT.isDown() ? 1f : 0f)) : 0f;
            boolean up = inGame && F22KeyMappings.THROTTLE_UP.isDown();
            boolean dn = inGame && F22KeyMappings.THROTTLE_DOWN.isDown();
            // Naval input never has roll or afterburner.
            jet.setClientInput(new FlightInput(navPitch, 0, yaw, up, dn, false));
            trigger = inGame && F22KeyMappings.FIRE.isDown();
            return;
        }
        if (MouseAim.active()) {
            tickMouseAim(mc, jet, inGame);
            return;
        }
        // Pending motion is consumed even with a screen open, so it cannot pile up and jolt the
        // stick on return.
        double sens = F22ClientConfig.MOUSE_SENSITIVITY.get();
        // 100 mouse units at sensitivity 1 move the stick 0.35.
        double dx = inGame ? pendingMouseX * MOUSE_TO_STICK * sens : 0;
        double dy = inGame ? pendingMouseY * MOUSE_TO_STICK * sens : 0;
        pendingMouseX = pendingMouseY = 0;

        float centering = F22ClientConfig.STICK_CENTERING.get().floatValue();
        stickRoll = Mth.clamp(stickRoll + (float) dx, -1, 1);
        // Without inversion, a positive dy lowers stickPitch.
        stickPitch = Mth.clamp(stickPitch + (float) (F22ClientConfig.INVERT_PITCH.get() ? dy : -dy), -1, 1);
        // Centering only applies on an axis with no meaningful motion this tick. At sensitivity 1,
        // a pending delta under about 0.03 units counts as idle. With centering 0.1, a roll of 0.5
        // decays to 0.45, then 0.405.
        if (Math.abs(dx) < 1.0E-4) {
            stickRoll *= 1 - centering;
        }
        if (Math.abs(dy) < 1.0E-4) {
            stickPitch *= 1 - centering;
        }

        boolean up = inGame && F22KeyMappings.THROTTLE_UP.isDown();
        boolean dn = inGame && F22KeyMappings.THROTTLE_DOWN.isDown();
        if (dn && afterburnerSelected) {
            afterburnerSelected = false; // throttling down cancels the afterburner
        }
        // Held pitch/yaw keys add to the stick.
        float pitch = stickPitch;
        float yaw = 0f;
        if (inGame) {
            // Keys add on top of the stick and are clamped later. For example, stick 0.6 plus
            // climb gives 1.
            pitch += (F22KeyMappings.CLIMB.isDown() ? 1f : 0f) - (F22KeyMappings.DESCEND.isDown() ? 1f : 0f);
            yaw = (F22KeyMappings.YAW_RIGHT.isDown() ? 1f : 0f) - (F22KeyMappings.YAW_LEFT.isDown() ? 1f : 0f);
        }
        // A stopped engine drops the afterburner latch.
        if (jet.getFuelFraction() <= 0 || !jet.isEngineRunning()) {
            // Empty fuel with the engine still running keeps the latch. Only a stopped engine
            // clears it.
            afterburnerSelected = afterburnerSelected && jet.isEngineRunning();
        }
        // An unconscious pilot gives no input.
        if (ClientCrewPhysiology.isUnconscious()) {
            // The stick is zeroed so it does not resume deflected on waking. The afterburner latch
            // is still sent.
            stickPitch = stickRoll = 0;
            jet.setClientInput(new FlightInput(0, 0, 0, false, false, afterburnerSelected));
            trigger = false;
            return;
        }
        jet.setClientInput(new FlightInput(Mth.clamp(pitch, -1, 1), stickRoll, yaw, up, dn, afterburnerSelected));
        trigger = inGame && F22KeyMappings.FIRE.isDown();
    }

    /**
     * Mouse-aim flight: the mouse only steers a direction (see {@link MouseAim}) and the
     * {@link Instructor} flies toward it. Held pitch/yaw keys override the instructor on their axis.
     */
    private static void tickMouseAim(Minecraft mc, AircraftEntity jet, boolean inGame) {
        pendingMouseX = pendingMouseY = 0; // stick motion is unused in this mode
        boolean up = inGame && F22KeyMappings.THROTTLE_UP.isDown();
        boolean dn = inGame && F22KeyMappings.THROTTLE_DOWN.isDown();
        if (dn && afterburnerSelected) afterburnerSelected = false;
        if (jet.getFuelFraction() <= 0 || !jet.isEngineRunning()) {
            afterburnerSelected = afterburnerSelected && jet.isEngineRunning();
        }
        // An unconscious pilot gives no input.
        if (ClientCrewPhysiology.isUnconscious()) {
            stickPitch = stickRoll = 0;
            jet.setClientInput(new FlightInput(0, 0, 0, false, false, afterburnerSelected));
            trigger = false;
            return;
        }

        FlightParams params = jet.flightParams();
        // On the ground at takeoff speed and not held by a catapult: raise the aim for liftoff.
        if (jet.onGround() && jet.getAirspeed() >= params.takeoffSpeed()
                && !jet.flight().catapultHold && !jet.flight().catapultStroke) {
            // This sets at least 8° nose-up. An aim already higher is kept.
            MouseAim.raiseTo(8f);
        }
        FlightInput ap = Instructor.fly(jet.flight(), MouseAim.direction(), params,
                F22ClientConfig.INSTRUCTOR_G_LIMIT.get(),
                F22ClientConfig.INSTRUCTOR_STALL_PROTECTION.get(),
                jet.getAltitudeAboveGround());

        float pitch = ap.pitch(), yaw = ap.yaw();
        if (inGame) { // held keys override the instructor on their axis
            float keyPitch = (F22KeyMappings.CLIMB.isDown() ? 1f : 0f) - (F22KeyMappings.DESCEND.isDown() ? 1f : 0f);
            float keyYaw = (F22KeyMappings.YAW_RIGHT.isDown() ? 1f : 0f) - (F22KeyMappings.YAW_LEFT.isDown() ? 1f : 0f);
            // A held key replaces the instructor's value on that axis rather than adding to it.
            if (keyPitch != 0) pitch = keyPitch;
            if (keyYaw != 0) yaw = keyYaw;
        }
        // Mirrors the instructor's output so the stick getters reflect what is flown.
        stickPitch = pitch;
        stickRoll = ap.roll();
        jet.setClientInput(new FlightInput(pitch, ap.roll(), yaw, up, dn, afterburnerSelected));
        trigger = inGame && F22KeyMappings.FIRE.isDown();
    }

    /** Gunner/crew free-look: mouse sweeps the camera locally (never steers the aircraft); fire button launches, edge-detected so one press = one shot. */
    private static void tickCrewStation(Minecraft mc) {
        prevCrewLookYaw = crewLookYaw;
        prevCrewLookPitch = crewLookPitch;
        boolean inGame = mc.gui.screen() == null;
        if (inGame) {
            double sens = F22ClientConfig.MOUSE_SENSITIVITY.get() * MOUSE_TO_DEGREES;
            // Vanilla Y inversion flips only crew pitch, never yaw.
            double sign = mc.options.invertMouseY().get() ? -1 : 1;
            // 100 mouse units at sensitivity 1 sweep 15°.
            crewLookYaw = Mth.clamp(crewLookYaw + (float) (pendingMouseX * sens), -CREW_LOOK_YAW_LIMIT, CREW_LOOK_YAW_LIMIT);
            crewLookPitch = Mth.clamp(crewLookPitch + (float) (pendingMouseY * sens * sign), -CREW_LOOK_PITCH_UP, CREW_LOOK_PITCH_DOWN);
        }
        pendingMouseX = pendingMouseY = 0;
        while (F22KeyMappings.CYCLE_WEAPON.consumeClick()) Platform.sendToServer(new AircraftActionPacket(AircraftActionPacket.Action.CYCLE_WEAPON));
        while (F22KeyMappings.EJECT.consumeClick()) Platform.sendToServer(new AircraftActionPacket(AircraftActionPacket.Action.EJECT));
        // Countermeasures work from any station.
        while (F22KeyMappings.FLARES.consumeClick()) Platform.sendToServer(new AircraftActionPacket(AircraftActionPacket.Action.FLARES));
        while (F22KeyMappings.CHAFF.consumeClick()) Platform.sendToServer(new AircraftActionPacket(AircraftActionPacket.Action.CHAFF));
        while (F22KeyMappings.CAMERA.consumeClick()) F22CameraController.cycle();
        // Fire is polled below rather than consumed as a click.
        while (F22KeyMappings.FIRE.consumeClick()) { }
        // Pilot-only keys do nothing from a crew seat; drain them.
        for (KeyMapping key : PILOT_ONLY_KEYS) while (key.consumeClick()) { }
        F22KeyMappings.drainVanillaClicks(mc);
        // Opening a screen counts as releasing fire.
        boolean pressed = inGame && F22KeyMappings.FIRE.isDown();
        // Holding fire sends one CREW_LAUNCH. The button must be released and pressed again for
        // the next one.
        if (pressed && !crewTrigger) {
            Platform.sendToServer(new AircraftActionPacket(AircraftActionPacket.Action.CREW_LAUNCH));
        }
        crewTrigger = pressed;
    }

    /** Keys that drive flight systems and belong to the pilot; crew seats drain them. */
    private static final List<KeyMapping> PILOT_ONLY_KEYS = List.of(
            F22KeyMappings.LANDING_GEAR, F22KeyMappings.ENGINE,
            F22KeyMappings.AFTERBURNER, F22KeyMappings.TAILHOOK);

    /** Called from the client tick event after vanilla movement. */
    public static void clientTickPost() {
        AircraftEntity jet = pilotedJet();
        var p = Minecraft.getInstance().player;
        if (jet != null && p != null) {
            // The player's own chunk isn't loaded: send the vehicle position directly.
            if (!p.level().hasChunkAt(p.getBlockX(), p.getBlockZ())) {
                p.connection.send(ServerboundMoveVehiclePacket.fromEntity(jet));
            }
            // Sent every tick while piloting. The trigger comes from the pre-tick pass.
            Platform.sendToServer(ControlInputPacket.of(jet.getClientInput(), trigger, jet.getThrottle(), jet.flight().orientation, (float) jet.flight().gLoad));
        }
    }

    public static boolean shouldCancelInteraction() {
        // Anyone aboard, pilot or crew.
        return occupiedJet() != null;
    }
}
