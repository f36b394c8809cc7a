package com.oblenix.client.sound;

import com.oblenix.entity.AircraftEntity;
import com.oblenix.flight.Weather;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/** Acoustics.
 * <p>
 * • <b>Echo:</b> when the player's head cannot see the sky, has cover within
 *   24 blocks overhead and walls within 40 blocks on at least three sides, a
 *   sound played through {@link #playWithEcho} is followed by two quieter,
 *   slightly lower copies a few ticks later.
 * <p>
 * • <b>Sonic boom:</b> when a supersonic jet's Mach cone sweeps over a player
 *   who is not aboard it, a boom plays once on entering the cone. Leaving the
 *   cone and entering it again booms once more. */
public final class Acoustics {
    private Acoustics() {}

    private static final double BOOM_RANGE = 700.0;

    // ------ Enclosure result, computed at most once per game tick ------
    private static long enclosedCheckTime = Long.MIN_VALUE;
    private static boolean enclosed;

    /** Is the player's head in an enclosed space? No sky access, cover
     * overhead within 24 blocks, and walls within 40 blocks on at least three
     * of the four horizontal directions. */
    public static boolean enclosed(net.minecraft.client.Minecraft mc) {
        if (mc.player == null || mc.level == null) return false;
        long now = mc.level.getGameTime();
        // The result is cached for one game tick, so several sounds in the same tick share one set
        // of five ray casts. The cached value stays until game time advances.
        if (now == enclosedCheckTime) return enclosed;
        enclosedCheckTime = now;
        net.minecraft.world.level.Level level = mc.level;
        net.minecraft.world.phys.Vec3 ear = mc.player.getEyePosition();
        net.minecraft.core.BlockPos head = net.minecraft.core.BlockPos.containing(ear);
        // If the sky is open above the head, there is no enclosure, and no ray cast is needed.
        if (level.canSeeSky(head)) { enclosed = false; return false; }
        // A 24-block ray straight up must hit a collision shape. Otherwise nothing covers the
        // head.
        if (!hits(level, ear, ear.add(0, 24, 0), mc)) { enclosed = false; return false; }
        int walls = 0;
        for (net.minecraft.world.phys.Vec3 dir : new net.minecraft.world.phys.Vec3[] {
                new net.minecraft.world.phys.Vec3(1, 0, 0), new net.minecraft.world.phys.Vec3(-1, 0, 0),
                new net.minecraft.world.phys.Vec3(0, 0, 1), new net.minecraft.world.phys.Vec3(0, 0, -1)}) {
            if (hits(level, ear, ear.add(dir.scale(40)), mc)) walls++;
        }
        // Three hits out of four are enough, so a tunnel or a room with one open side still
        // echoes.
        enclosed = walls >= 3;
        return enclosed;
    }

    private static boolean hits(net.minecraft.world.level.Level level, net.minecraft.world.phys.Vec3 from,
                                net.minecraft.world.phys.Vec3 to, net.minecraft.client.Minecraft mc) {
        // The rays test block collision shapes only, pass through fluids and ignore the player.
        // Any result other than MISS counts as cover or a wall.
        return level.clip(new net.minecraft.world.level.ClipContext(from, to,
                net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, mc.player)).getType()
                != net.minecraft.world.phys.HitResult.Type.MISS;
    }

    /** Volume multiplier for sounds heard while the player is {@link #enclosed}. */
    public static float roomGain(net.minecraft.client.Minecraft mc) {
        return enclosed(mc) ? 1.35f : 1.0f;
    }

    /** Plays a sound and, while {@link #enclosed}, schedules two quieter,
     * slightly lower echoes 4 and 9 ticks later. */
    public static void playWithEcho(net.minecraft.client.Minecraft mc, SoundEvent sound,
                                    double x, double y, double z, float volume, float pitch) {
        if (mc.level == null) return;
        mc.level.playLocalSound(x, y, z, sound, SoundSource.NEUTRAL, volume, pitch, false);
        if (!enclosed(mc)) return;
        long now = mc.level.getGameTime();
        // For volume 1.0 and pitch 1.0, the echoes play at 0.45 volume and 0.97 pitch after 4
        // ticks, then 0.2 and 0.94 after 9 ticks.
        ECHOES.add(new Echo(now + 4, sound, x, y, z, volume * 0.45f, pitch * 0.97f));
        ECHOES.add(new Echo(now + 9, sound, x, y, z, volume * 0.2f, pitch * 0.94f));
    }

    // ------ Echo + boom scheduling ------
    private record Echo(long time, SoundEvent sound, double x, double y, double z, float volume, float pitch) {}
    private static final List<Echo> ECHOES = new ArrayList<>();
    /** jetId → currently inside the boom cone?
     * Entering the cone after being outside plays a boom. */
    private static final Map<Integer, Boolean> IN_CONE = new HashMap<>();

    /** Per-client-tick upkeep: tick the echo queue, shake on hull jolts,
     * and listen for first-crossings of the boom cone. */
    public static void tick(net.minecraft.client.Minecraft mc, AircraftEntity jet) {
        if (mc.level == null || mc.player == null) return;
        long now = mc.level.getGameTime();
        for (var it = ECHOES.iterator(); it.hasNext();) {
            Echo e = it.next();
            if (e.time <= now) {
                it.remove();
                // This plays directly rather than through playWithEcho, so an echo never spawns
                // echoes and ECHOES is not changed while being iterated.
                mc.level.playLocalSound(e.x, e.y, e.z, e.sound, SoundSource.NEUTRAL, e.volume, e.pitch, false);
            } else if (e.time > now + 40) {
                it.remove(); // scheduled implausibly far ahead, drop
            }
        }
        // ------ Hull jolt shake ------
        if (Weather.lastJolt == now && jet.hasPassenger(mc.player)) {
            com.oblenix.client.camera.F22CameraController.addShake(0.9f);
        }
        // This runs after the echo loop because a boom adds to ECHOES, which would break the
        // iterator above.
        listenForBoom(mc, jet);
    }

    private static void listenForBoom(net.minecraft.client.Minecraft mc, AircraftEntity jet) {
        // Clearing the state for riders and grounded jets means the next sighting only records
        // wasInside and does not boom.
        if (jet.hasPassenger(mc.player) || jet.onGround()) { IN_CONE.remove(jet.getId()); return; }
        net.minecraft.world.phys.Vec3 v = jet.flight().velocity;
        double speed = v.length();
        double mach = jet.getAirspeed() / jet.flightParams().supersonicSpeed();
        net.minecraft.world.phys.Vec3 rel =
                mc.player.getEyePosition().subtract(jet.position());
        double distance = rel.length();
        if (mach < 1.0 || speed < 0.001 || distance > BOOM_RANGE) { IN_CONE.remove(jet.getId()); return; }
        // ------ Cone behind the jet with the Mach angle asin(1/M) as its
        // half-angle ------
        double cosRear = rel.dot(v.scale(-1.0 / speed)) / Math.max(0.001, distance);
        // At Mach 2, asin(0.5) is 30 degrees, so the player must lie within 30 degrees of the
        // jet's rear axis (cosRear above about 0.866).
        boolean inside = cosRear > Math.cos(Math.asin(1.0 / mach));
        Boolean wasInside = IN_CONE.put(jet.getId(), inside);
        // A jet first seen with the player already inside the cone stores true without booming.
        if (!inside || wasInside == null || wasInside) return; // only the first crossing booms
        // Volume falls linearly from 1.6 at the jet to 0.6 at BOOM_RANGE. Shake falls from 0.9 to
        // 0 over the same range.
        float vol = (float) Math.max(0.35, 1.6 - distance / BOOM_RANGE);
        // ------ The boom plays six blocks from the listener toward the jet ------
        net.minecraft.world.phys.Vec3 at =
                mc.player.getEyePosition().add(rel.normalize().scale(-6.0));
        playWithEcho(mc, com.oblenix.registry.ModSounds.SONIC_BOOM.get(),
                at.x, at.y, at.z, vol, 0.95f);
        // This is added on top of playWithEcho, so every boom gets this crash 3 ticks later, plus
        // the two room echoes when enclosed.
        ECHOES.add(new Echo(mc.level.getGameTime() + 3,
                com.oblenix.registry.ModSounds.SONIC_BOOM.get(),
                at.x, at.y, at.z, vol * 0.8f, 0.85f)); // rolling second crash
        com.oblenix.client.camera.F22CameraController.addShake(
                (float) (0.9 * (1.0 - distance / BOOM_RANGE)));
    }

    /** Drops the boom-cone state kept for a jet. */
    public static void forget(int jetId) { IN_CONE.remove(jetId); }
}
