/*
 * Runs per jet on each client tick. It first advances Acoustics, then keeps the jet's looping
 * layers alive while the player is within 160 blocks and the engine runs or the player rides it,
 * and stops them once the player is out of range. It also fires one-shot sounds on state edges:
 * afterburner ignition, cannon spin-down and wing sweep. Per-jet state lives in static maps keyed
 * by entity id. onCannonRound writes the round tick that isCannonFiring reads, both here and from
 * CannonBurstSound. cleanup drops the state of jets that have left the level.
 */
package com.oblenix.client.sound;

import com.oblenix.aircraft.AircraftType;
import com.oblenix.config.F22Config;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.flight.FlightParams;
import com.oblenix.registry.ModSounds;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/** Client-side manager: attaches/detaches F22 sound instances to tracked jets and
 * triggers one-shot mechanical/warning sounds. */
public final class F22SoundController {
    private F22SoundController() {}

    /**
     * Squared so it can be compared directly with distanceToSqr: 160 blocks.
     */
    private static final double AUDIBLE_RANGE_SQR = 160 * 160;

    private static final Map<Integer, EnumMap<AircraftLoopSound.Layer, AircraftLoopSound>> LOOPS = new HashMap<>();
    /**
     * Previous afterburner state per jet. An absent entry means the jet has not been seen yet, so
     * first sight never plays an ignition sound.
     */
    private static final Map<Integer, Boolean> LAST_AFTERBURNER = new HashMap<>();
    private static final Map<Integer, Integer> LAST_ROUND_TICK = new HashMap<>();
    private static final Map<Integer, CannonBurstSound> BURSTS = new HashMap<>();
    /** Tick of the last wing-sweep sound per jet. Together with SWEEP_IDLE_TICKS
     * the sound plays only for a move that follows a rest, and at most once per
     * SWEEP_SOUND_INTERVAL ticks. */
    private static final Map<Integer, Integer> LAST_SWEEP_SOUND = new HashMap<>();
    private static final Map<Integer, Integer> SWEEP_IDLE_TICKS = new HashMap<>();
    /**
     * A move counts only after 15 idle ticks, and sweep sounds are at least 80 ticks apart.
     */
    private static final int SWEEP_REST_TICKS = 15;
    private static final int SWEEP_SOUND_INTERVAL = 80;

    /**
     * Countdown timers shared by every jet, not kept per jet.
     */
    private static int fuelWarningTimer;
    private static int stallWarningTimer;

    public static void tick(AircraftEntity jet) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        com.oblenix.client.sound.Acoustics.tick(mc, jet);
        SoundManager sm = mc.getSoundManager();

        boolean audibleToPlayer = jet.distanceToSqr(mc.player) < AUDIBLE_RANGE_SQR;
        boolean hasCrew = jet.hasPassenger(mc.player);
        // A parked jet with its engine off still plays while the player rides it.
        boolean shouldPlay = audibleToPlayer && (jet.isEngineRunning() || hasCrew);

        // Created even when nothing plays, so every ticked jet has a LOOPS entry for cleanup to
        // find.
        EnumMap<AircraftLoopSound.Layer, AircraftLoopSound> loops =
                LOOPS.computeIfAbsent(jet.getId(), id -> new EnumMap<>(AircraftLoopSound.Layer.class));

        if (shouldPlay) {
            AircraftType at = jet.aircraft();
            switch (at.kind) {
                // The craft kind picks which sound the single ENGINE_LOW layer uses.
                case PROPELLER -> ensure(sm, loops, jet, AircraftLoopSound.Layer.ENGINE_LOW,
                        at.features.contains(AircraftType.Feature.TURBOPROP)
                                ? ModSounds.TURBOPROP_ENGINE.get() : ModSounds.PROP_ENGINE.get());
                case HELICOPTER -> ensure(sm, loops, jet, AircraftLoopSound.Layer.ENGINE_LOW,
                        ModSounds.HELICOPTER_ROTOR.get());
                case SHIP -> ensure(sm, loops, jet, AircraftLoopSound.Layer.ENGINE_LOW,
                        ModSounds.SHIP_ENGINE.get());
                // Submerged deeper than cgHeight + 1.5: electric motor instead of the ship engine.
                case SUBMARINE -> ensure(sm, loops, jet, AircraftLoopSound.Layer.ENGINE_LOW,
                        jet.getKeelDepth() > at.cgHeight + 1.5 ? ModSounds.SUBMARINE_MOTOR.get() : ModSounds.SHIP_ENGINE.get());
                // Only jets get the separate high-pitched layer.
                default -> {  // JET
                    ensure(sm, loops, jet, AircraftLoopSound.Layer.ENGINE_LOW, ModSounds.ENGINE_LOW.get());
                    ensure(sm, loops, jet, AircraftLoopSound.Layer.ENGINE_HIGH, ModSounds.ENGINE_HIGH.get());
                }
            }
            // The afterburner layer is created only on ignition. Once it exists it stays, and its
            // volume simply drops to zero when the afterburner goes out.
            if (jet.isAfterburnerLit()) {
                ensure(sm, loops, jet, AircraftLoopSound.Layer.AFTERBURNER, ModSounds.AFTERBURNER_LOOP.get());
            }
            if (hasCrew) {
                ensure(sm, loops, jet, AircraftLoopSound.Layer.WIND, ModSounds.WIND_LOOP.get());
            }
        } else if (!audibleToPlayer && !loops.isEmpty()) {
            loops.values().forEach(AircraftLoopSound::stopSound);
            loops.clear();
        }
        // (Keep loops until out of range; engine-off just zeroes the volume.)

        // Afterburner ignition one-shot (positioned with echo)
        boolean ab = jet.isAfterburnerLit();
        // put returns the previous state, so the ignition sound plays only on a false-to-true
        // change.
        Boolean last = LAST_AFTERBURNER.put(jet.getId(), ab);
        if (ab && last != null && !last && audibleToPlayer) {
            com.oblenix.client.sound.Acoustics.playWithEcho(mc, ModSounds.AFTERBURNER_IGNITE.get(), jet.getX(), jet.getY() + jet.cgHeight(), jet.getZ(), 1.0f, 1.0f);
        }

        // Cannon burst ends when rounds stop arriving.
        CannonBurstSound burst = BURSTS.get(jet.getId());
        // Detects the end of a burst here; the spin-down plays only within 320 blocks.
        if (burst != null && !isCannonFiring(jet)) {
            BURSTS.remove(jet.getId());
            burst.stopSound();
            if (jet.distanceToSqr(mc.player) < 320 * 320) {
                com.oblenix.client.sound.Acoustics.playWithEcho(mc, ModSounds.CANNON_SPIN_DOWN.get(), jet.getX(), jet.getY() + jet.cgHeight(), jet.getZ(), 2.0f, 1.0f);
            }
        }

        // Wing sweep mechanical, on the actual move (see LAST_SWEEP_SOUND)
        if (jet.aircraft().hasVariableSweep() && audibleToPlayer) {
            // Moving when the sweep differs across the partial-tick range.
            boolean moving = Math.abs(jet.getWingSweep(1f) - jet.getWingSweep(0f)) > 0.05f;
            // An unseen jet defaults to fully rested, so its first move can sound.
            int idleTicks = SWEEP_IDLE_TICKS.getOrDefault(jet.getId(), SWEEP_REST_TICKS);
            // Resets the idle count to 0 while moving; otherwise it counts up to a cap of 15.
            SWEEP_IDLE_TICKS.put(jet.getId(), moving ? 0 : Math.min(idleTicks + 1, SWEEP_REST_TICKS));
            Integer lastSound = LAST_SWEEP_SOUND.get(jet.getId());
            // Only a move that follows SWEEP_REST_TICKS of rest plays the sound.
            boolean restedEnough = idleTicks >= SWEEP_REST_TICKS;
            // For example, a last sound at tick 100 blocks a new one until tick 181.
            if (moving && restedEnough && (lastSound == null || jet.tickCount - lastSound > SWEEP_SOUND_INTERVAL
                    || jet.tickCount < lastSound)) {  // tick counter reset: allow immediately
                LAST_SWEEP_SOUND.put(jet.getId(), jet.tickCount);
                // World position at the jet; quieter for the crew.
                mc.level.playLocalSound(jet.getX(), jet.getY() + jet.cgHeight(), jet.getZ(),
                        ModSounds.WING_SWEEP.get(), SoundSource.NEUTRAL,
                        hasCrew ? 0.5f : 1.0f, 1.0f, false);
            }
        }

        // Cockpit warnings if we're the crew
        if (hasCrew) tickWarnings(mc, jet);
    }

    /** Called for each cannon round fired; starts a positioned looping burst
     * if none is playing, which stops once rounds stop arriving. */
    public static void onCannonRound(AircraftEntity jet) {
        Minecraft mc = Minecraft.getInstance();
        // Recorded before the range check, so firing state stays accurate even when the player is
        // too far to hear.
        LAST_ROUND_TICK.put(jet.getId(), jet.tickCount);
        if (mc.player == null || jet.distanceToSqr(mc.player) > 320 * 320) return;
        CannonBurstSound b = BURSTS.get(jet.getId());
        // Replaces a burst that stopped itself, for example when the gap between rounds exceeded
        // the firing window.
        if (b == null || b.isStopped()) {
            b = new CannonBurstSound(jet);
            BURSTS.put(jet.getId(), b);
            mc.getSoundManager().play(b);
        }
    }

    public static boolean isCannonFiring(AircraftEntity jet) {
        Integer last = LAST_ROUND_TICK.get(jet.getId());
        // With the fallback window of 2, a jet counts as firing until 4 ticks after its last
        // round.
        int windowTicks = F22Config.SPEC.isLoaded() ? F22Config.CANNON_FIRE_INTERVAL.get() : 2;
        // Burst keeps playing through a couple of ticks of inter-round gap
        return last != null && jet.tickCount - last <= windowTicks + 2;
    }

    private static void ensure(SoundManager sm, EnumMap<AircraftLoopSound.Layer, AircraftLoopSound> loops,
                               AircraftEntity jet, AircraftLoopSound.Layer layer, SoundEvent event) {
        AircraftLoopSound existing = loops.get(layer);
        // A layer is rebuilt if it is missing, has stopped, or the sound manager has dropped it.
        if (existing != null && !existing.isStopped() && sm.isActive(existing)) return;
        AircraftLoopSound snd = new AircraftLoopSound(jet, event, layer);
        loops.put(layer, snd);
        sm.play(snd);
    }

    private static void tickWarnings(Minecraft mc, AircraftEntity jet) {
        // Without the loaded config there are no warning thresholds, so no warnings play.
        if (!F22Config.SPEC.isLoaded()) return;
        SoundManager sm = mc.getSoundManager();

        // Low fuel beep
        float fuel = jet.getFuelFraction();
        double warnAt = F22Config.LOW_FUEL_WARNING.get();
        if (fuel < warnAt && jet.isEngineRunning()) {
            // The timer is pre-decremented, so the first beep is immediate. Beeps then repeat
            // every 50 ticks, or every 20 ticks at 3% fuel or less.
            if (--fuelWarningTimer <= 0) {
                fuelWarningTimer = (fuel <= 0.03f) ? 20 : 50; // faster near empty
                sm.play(SimpleSoundInstance.forUI(ModSounds.FUEL_WARNING.get(), 1.0f, 0.8f));
            }
        } else fuelWarningTimer = 0;

        // Stall warning
        FlightParams p = jet.flightParams();
        // The warning needs the jet airborne, more than 3 blocks up, and below 110% of stall
        // speed. For example, a stall speed of 1.0 warns under 1.1. It beeps every 8 ticks.
        boolean stalling = !jet.onGround() && jet.getAltitudeAboveGround() > 3.0
                && jet.getAirspeed() < p.stallSpeed() * 1.1;
        if (stalling) {
            if (--stallWarningTimer <= 0) {
                stallWarningTimer = 8;
                sm.play(SimpleSoundInstance.forUI(ModSounds.STALL_WARNING.get(), 1.4f, 0.7f));
            }
        } else stallWarningTimer = 0;
    }

    /** Stops and forgets the sounds of jets that are no longer in the level. */
    public static void cleanup(Minecraft mc) {
        Iterator<Map.Entry<Integer, EnumMap<AircraftLoopSound.Layer, AircraftLoopSound>>> it =
                LOOPS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, EnumMap<AircraftLoopSound.Layer, AircraftLoopSound>> entry = it.next();
            // A jet counts as gone when there is no level, its id no longer resolves to an
            // AircraftEntity, or the entity is removed.
            boolean gone = mc.level == null
                    || !(mc.level.getEntity(entry.getKey()) instanceof AircraftEntity jet) || jet.isRemoved();
            if (gone) {
                entry.getValue().values().forEach(AircraftLoopSound::stopSound);
                it.remove();
                LAST_AFTERBURNER.remove(entry.getKey());
                LAST_ROUND_TICK.remove(entry.getKey());
                LAST_SWEEP_SOUND.remove(entry.getKey());
                SWEEP_IDLE_TICKS.remove(entry.getKey());
                // The burst is stopped as well as forgotten, so no loop keeps playing for a
                // vanished jet.
                CannonBurstSound b = BURSTS.remove(entry.getKey());
                if (b != null) b.stopSound();
            }
        }
    }
}
