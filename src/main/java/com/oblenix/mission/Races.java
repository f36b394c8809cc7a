/*
 * Runs timed ring courses, one per player, on the server. start lays out a new Course or reuses
 * the player's last one, then registers a Run; tick, called with a level, moves each active run
 * forward by testing the segment from the last position to the current one against the next ring.
 * While a run is timed it samples positions for a ghost and sends HUD state every 4 ticks. finish
 * keeps the course best and its ghost, writes the pilot's best through PilotRecords and awards XP.
 * Two static maps keyed by player UUID hold all state: LAST for retryable courses and RUNS for
 * active runs.
 */
package com.oblenix.mission;

import com.oblenix.Compat;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.flight.AircraftMath;
import com.oblenix.network.ArcadePacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Sprint Ace — a server-tracked timed course through a circuit of rings.
 *
 * <p>Rings live server-side (they drive scoring and the state sent to the
 * client). Passage is tested by closest-approach between the jet's
 * per-tick positions — a ring is taken when the flight path comes within
 * reach of its centre, even if no sample lands exactly inside it.
 */
public final class Races {
    public static final int RINGS = 12;
    public static final double RING_RADIUS = 9.0;
    /**
     * Only checked once gateTick is set, so time spent before the first ring is never limited.
     */
    private static final int TIME_LIMIT = 6000; // 5 minutes to finish

    /** Server-side ring: position and heading. */
    public record Ring(Vec3 centre, float yaw) {}

    /** One laid course, kept so a retry reuses the identical layout. */
    private static final class Course {
        final List<Ring> rings;
        /**
         * Zero means nobody has finished this course yet; finish and the HUD both treat it that
         * way.
         */
        int bestTicks;                 // fastest run flown on it
        List<Vec3> bestGhost = List.of(); // that run's samples, every 2 ticks

        Course(List<Ring> rings) { this.rings = rings; }
    }

    private static final class Run {
        final Course course;
        /**
         * Index of the ring that must be taken next; reaching rings.size() finishes the run.
         */
        int next;
        long gateTick = -1;            // set when ring 1 is taken
        /**
         * Starts at the launch position, so the first tick's test segment begins where the
         * aircraft stood at start.
         */
        Vec3 lastPos;
        final List<Vec3> track = new ArrayList<>();

        Run(Course course, Vec3 start) { this.course = course; this.lastPos = start; }
    }

    /**
     * Courses stay here after stop and finish, so a retry can reuse them; only a fresh start
     * replaces one.
     */
    private static final Map<UUID, Course> LAST = new HashMap<>();
    private static final Map<UUID, Run> RUNS = new HashMap<>();

    private Races() {}

    /** Starts a run (fresh layout or a retry). */
    public static boolean start(ServerPlayer p, boolean retry) {
        if (!(p.getVehicle() instanceof AircraftEntity f) || f.aircraft().isNaval()) {
            Compat.message(p, Component.translatable("message.oblenix.race_need_aircraft")
                    .withStyle(ChatFormatting.RED), false);
            return false;
        }
        // A retry with no stored course falls through and lays out a new one.
        Course course = retry ? LAST.get(p.getUUID()) : null;
        if (course == null) {
            float startYaw = AircraftMath.yawDegrees(f.flight().orientation);
            course = new Course(layOut(p.level(), f.position(), startYaw, p.getRandom()));
            LAST.put(p.getUUID(), course);
        }
        // Replaces any run already in progress, so progress resets. The run shares the Course
        // object, which lets finish update the best time seen by later retries.
        RUNS.put(p.getUUID(), new Run(course, f.position()));
        Compat.message(p, Component.translatable("message.oblenix.race_start", RINGS)
                .withStyle(ChatFormatting.GOLD), false);
        return true;
    }

    public static void stop(ServerPlayer p) {
        // The empty packet goes out only when a run was actually active.
        if (RUNS.remove(p.getUUID()) != null) ArcadePacket.send(p, 1, new int[0], new float[0]);
    }

    /**
     * Lays out a circuit ahead of {@code start}: gently wandering, all
     * rings kept above the local terrain.
     */
    public static List<Ring> layOut(ServerLevel level, Vec3 start, float yaw, RandomSource rnd) {
        List<Ring> rings = new ArrayList<>();
        Vec3 pos = start;
        double altitude = start.y;
        for (int i = 0; i < RINGS; i++) {
            // The first ring sits 120 blocks straight ahead. Each later ring is 130 to 190 blocks
            // on and turns the heading by up to 40 degrees either way.
            double spacing = i == 0 ? 120.0 : 130 + rnd.nextDouble() * 60;
            yaw += i == 0 ? 0 : (float) ((rnd.nextDouble() - 0.5) * 80);
            pos = pos.add(Vec3.directionFromRotation(0, yaw).scale(spacing));
            int blockX = Mth.floor(pos.x), blockZ = Mth.floor(pos.z);
            // Loads the chunk so the heightmap read below reflects real terrain.
            level.getChunk(blockX >> 4, blockZ >> 4);
            int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING, blockX, blockZ);
            // Altitude wanders by up to 20 per ring and is clamped to 25 to 150 above ground. For
            // example, with ground 64 and a new altitude of 70, the clamp to [89, 214] gives 89.
            altitude = Mth.clamp(altitude + (rnd.nextDouble() - 0.5) * 40, ground + 25, ground + 150);
            rings.add(new Ring(new Vec3(pos.x, altitude, pos.z), yaw));
        }
        return rings;
    }

    /** Whether the segment from → to takes the ring. */
    public static boolean passes(Ring ring, Vec3 from, Vec3 to) {
        Vec3 delta = to.subtract(from);
        double segLen = delta.lengthSqr();
        // Projects the centre onto the segment as a fraction clamped to 0 to 1, which gives the
        // closest point on the segment. A zero-length segment tests from itself. Example: from
        // (0,0,0) to (10,0,0) with centre (5,3,0) gives along 0.5, closest point (5,0,0), distance
        // 3, under 10.5, so the ring is taken.
        double along = segLen < 1.0E-9 ? 0 : Mth.clamp(ring.centre().subtract(from).dot(delta) / segLen, 0, 1);
        return from.add(delta.scale(along)).distanceTo(ring.centre()) < RING_RADIUS + 1.5;
    }

    /** Ticks → "M:SS.t" (tenths of a second). */
    public static String formatTicks(int ticks) {
        // Two ticks make one tenth of a second at 20 ticks per second. Example: 1234 ticks is 617
        // tenths, which formats as "1:01.7".
        int tenths = ticks / 2;
        return String.format(Locale.ROOT, "%d:%02d.%d", tenths / 600, (tenths / 10) % 60, tenths % 10);
    }

    /** Advances every run: rings, timing, best-lap ghost samples, HUD. */
    public static void tick(ServerLevel level) {
        if (RUNS.isEmpty()) return;
        long now = level.getGameTime();
        // Iterates over a copy because stop and finish remove entries from RUNS during the loop.
        for (var e : new ArrayList<>(RUNS.entrySet())) {
            // A player not found in this level is skipped, but the run is kept.
            if (!(level.getPlayerByUUID(e.getKey()) instanceof ServerPlayer p)) continue;
            Run run = e.getValue();
            if (!(p.getVehicle() instanceof AircraftEntity f) || f.isDestroyed()
                    || (run.gateTick >= 0 && now - run.gateTick > TIME_LIMIT)) {
                Compat.message(p, Component.translatable("message.oblenix.race_abandoned")
                        .withStyle(ChatFormatting.RED), false);
                stop(p);
                continue;
            }
            // The test point is raised by cgHeight above the entity position.
            Vec3 pos = f.position().add(0, f.cgHeight(), 0);
            Ring ring = run.course.rings.get(run.next);
            if (passes(ring, run.lastPos, pos)) {
                level.playSound(null, f.getX(), f.getY(), f.getZ(), SoundEvents.EXPERIENCE_ORB_PICKUP,
                        SoundSource.PLAYERS, 1f, 0.8f + run.next * 0.06f);
                // Taking the first ring starts the clock, so all elapsed times count from this
                // tick.
                if (run.next == 0) run.gateTick = now;
                run.next++;
                if (run.next >= run.course.rings.size()) {
                    // The run is already removed, so lastPos, ghost sampling and HUD state are
                    // skipped.
                    finish(p, run, (int) (now - run.gateTick));
                    continue;
                }
            }
            run.lastPos = pos;
            // Samples every second tick from the gate, so sendState can index the ghost by elapsed
            // / 2.
            if (run.gateTick >= 0 && (now - run.gateTick) % 2 == 0) run.track.add(pos);
            if (now % 4 == 0) sendState(p, run, now);
        }
    }

    private static void sendState(ServerPlayer p, Run run, long now) {
        List<Ring> rings = run.course.rings;
        // -1 tells the client the clock has not started.
        int elapsed = run.gateTick < 0 ? -1 : (int) (now - run.gateTick);
        Vec3 ghost = null;
        if (elapsed >= 0 && !run.course.bestGhost.isEmpty()) {
            // Once this run outlasts the best one, the ghost holds at the last sample.
            ghost = run.course.bestGhost.get(Math.min(run.course.bestGhost.size() - 1, elapsed / 2));
        }
        // Holds four floats per ring (x, y, z, yaw), then three ghost slots that stay zero without
        // a ghost; the last int flag marks whether they are valid.
        float[] posYaw = new float[rings.size() * 4 + 3];
        for (int i = 0; i < rings.size(); i++) {
            posYaw[i * 4] = (float) rings.get(i).centre().x;
            posYaw[i * 4 + 1] = (float) rings.get(i).centre().y;
            posYaw[i * 4 + 2] = (float) rings.get(i).centre().z;
            posYaw[i * 4 + 3] = rings.get(i).yaw();
        }
        if (ghost != null) {
            posYaw[rings.size() * 4] = (float) ghost.x;
            posYaw[rings.size() * 4 + 1] = (float) ghost.y;
            posYaw[rings.size() * 4 + 2] = (float) ghost.z;
        }
        ArcadePacket.send(p, 0,
                new int[]{run.next, rings.size(), elapsed, run.course.bestTicks, ghost != null ? 1 : 0}, posYaw);
    }

    private static void finish(ServerPlayer p, Run run, int ticks) {
        RUNS.remove(p.getUUID());
        // The course best is specific to this layout and carries the ghost. pilotBest compares
        // against the pilot's stored lowest race time across all courses, and only it earns the
        // extra 50 XP.
        boolean courseBest = run.course.bestTicks == 0 || ticks < run.course.bestTicks;
        if (courseBest) {
            run.course.bestTicks = ticks;
            run.course.bestGhost = List.copyOf(run.track);
        }
        boolean pilotBest = PilotRecords.recordRace(p, ticks);
        Compat.message(p, Component.translatable(courseBest ? "message.oblenix.race_finish_best"
                : "message.oblenix.race_finish", formatTicks(ticks), formatTicks(run.course.bestTicks))
                .withStyle(ChatFormatting.GOLD), false);
        p.connection.send(new ClientboundSetTitleTextPacket(
                Component.literal(formatTicks(ticks)).withStyle(ChatFormatting.GOLD)));
        p.level().playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.PLAYER_LEVELUP,
                SoundSource.PLAYERS, 1f, 1f);
        PilotRecords.addXp(p, 30 + (pilotBest ? 50 : 0));
        ArcadePacket.send(p, 1, new int[0], new float[0]);
    }
}
