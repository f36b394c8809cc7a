/*
 * Receives arcade packets from the server through accept, keeps their values in static fields
 * stamped with the level's game time, and turns them into world particles in tick and HUD text in
 * render. A race, wave or team panel counts as live only while its stamp is recent enough. The
 * race and wave windows are 40 ticks and the team window is 60. The server has to keep resending
 * to keep a panel up. Packet kinds 1, 3 and 6 end one panel early, and clear ends all of them.
 */
package com.oblenix.client;

import com.oblenix.Compat;
import com.oblenix.client.camera.F22CameraController;
import com.oblenix.client.input.FlightControlHandler;
import com.oblenix.config.F22ClientConfig;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.flight.AircraftMath;
import com.oblenix.flight.Weather;
import com.oblenix.mission.Races;
import com.oblenix.network.ArcadePacket;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Client half of the arcade modes: it remembers the latest state the server pushed, draws the race rings and the
 * ghost in the world, and shows the race, wave, team and wind lines on the HUD.
 */
public final class ArcadeClient {
    /** Ring geometry from the last race packet: quads (cx, cy, cz, yawDeg). */
    private static float[] rings = new float[0];
    /**
     * Index of the gate to fly next; render shows it one-based, capped at ringCount.
     */
    private static int nextRing;
    private static int ringCount;
    /**
     * Negative means no time has been sent yet, and render shows a placeholder.
     */
    private static int elapsed = -1;
    /**
     * Zero or below means no best time, and render shows a dash.
     */
    private static int best;
    /** Ghost position, present in the race packet as floats after the rings. */
    private static Vec3 ghost;
    /**
     * Game time of the last race packet, or -1 when no race is active; waveSeen and teamsSeen
     * follow the same rule.
     */
    private static long raceSeen = -1;
    /** { wave, waveTotal, alive, breakTicksLeft }; ints(). */
    private static int[] wave;
    private static long waveSeen = -1;
    /** Last radar packet. */
    public static ArcadePacket radar;
    /**
     * Game time at which radar was stored.
     */
    public static long radarSeen = -1;
    /** Team panel values; the fourth is the local team, 0 red, otherwise blue. */
    private static int[] teams;
    private static long teamsSeen = -1;
    /**
     * Counts client ticks while a level exists; it sets the particle cadence and the ring spin.
     */
    private static int ticks;

    private ArcadeClient() {}

    public static void accept(ArcadePacket packet) {
        var mc = Minecraft.getInstance();
        // Without a level the stamp is 0, so the packet's values are still stored.
        long now = mc.level != null ? mc.level.getGameTime() : 0;
        switch (packet.kind()) {
            case 0 -> {
                int[] v = packet.ints();
                // A race packet with fewer than five ints is ignored whole, and the previous race
                // state stays.
                if (v.length < 5) {
                    return;
                }
                nextRing = v[0];
                ringCount = v[1];
                elapsed = v[2];
                best = v[3];
                float[] f = packet.floats();
                // Keeps only the ring quads; for example, with ringCount 3 and 15 floats, rings
                // gets floats 0 to 11 and floats 12 to 14 are the ghost.
                rings = Arrays.copyOf(f, Math.min(f.length, ringCount * 4));
                // The ghost is kept only when the flag is 1 and three floats follow the rings;
                // otherwise it is set to null, which hides it.
                ghost = v[4] == 1 && f.length >= ringCount * 4 + 3
                        ? new Vec3(f[ringCount * 4], f[ringCount * 4 + 1], f[ringCount * 4 + 2])
                        : null;
                raceSeen = now;
            }
            case 1 -> {
                raceSeen = -1;
                rings = new float[0];
            }
            case 2 -> {
                // The array is stored as sent; render uses it only when it has at least four
                // entries.
                wave = packet.ints();
                waveSeen = now;
            }
            case 3 -> waveSeen = -1;
            case 4 -> {
                float[] f = packet.floats();
                // The kill cam needs at least three floats and the client option switched on.
                if (f.length >= 3 && F22ClientConfig.KILL_CAM.get()) {
                    F22CameraController.killCam(new Vec3(f[0], f[1], f[2]));
                }
            }
            case 5 -> {
                teams = packet.ints();
                teamsSeen = now;
            }
            case 6 -> teamsSeen = -1;
            case 7 -> {
                radar = packet;
                radarSeen = now;
            }
            // Unknown kinds are ignored.
            default -> {}
        }
    }

    /** Drop all arcade state (logout). */
    public static void clear() {
        // Race counters and the ghost keep their values, but a -1 stamp makes racing false, so
        // nothing reads them.
        raceSeen = -1;
        waveSeen = -1;
        teamsSeen = -1;
        radar = null;
        rings = new float[0];
    }

    private static boolean racing(long now) {
        // Live for 40 ticks after the last race packet; for example, with raceSeen 1000, now 1039
        // is live and 1040 is not.
        return raceSeen >= 0 && now - raceSeen < 40;
    }

    public static void tick(Minecraft mc) {
        ClientLevel level = mc.level;
        if (level == null) {
            return;
        }
        // Counted before the race check, so spin phase and cadence keep advancing between races.
        ticks++;
        if (!racing(level.getGameTime())) {
            return;
        }
        // The next gate: a bright circle of particles around its rim, so it reads from the air.
        if (nextRing < ringCount && ticks % 2 == 0) {
            // The next gate gets 40 large particles every second tick.
            drawRing(level, nextRing, 1.0f, 0.75f, 0.1f, 40, 3.0f);
        }
        // The one after, dimmer: so you know where to line up.
        if (nextRing + 1 < ringCount && ticks % 6 == 0) {
            // The gate after that gets 24 smaller particles every sixth tick.
            drawRing(level, nextRing + 1, 0.9f, 0.9f, 0.9f, 24, 2.0f);
        }
        // The ghost: a small cloud of cyan dots at its position.
        if (ghost != null) {
            // Three particles per tick, each offset by up to half a block on every axis.
            for (int i = 0; i < 3; i++) {
                level.addAlwaysVisibleParticle(Compat.dust(0.3f, 0.85f, 1.0f, 2.5f), true,
                        ghost.x + (level.getRandom().nextDouble() - 0.5),
                        ghost.y + (level.getRandom().nextDouble() - 0.5),
                        ghost.z + (level.getRandom().nextDouble() - 0.5), 0, 0, 0);
            }
        }
    }

    private static void drawRing(ClientLevel level, int index,
                                 float r, float g, float b, int points, float size) {
        // Each ring takes four floats, so ring 2 starts at index 8.
        double cx = rings[index * 4], cy = rings[index * 4 + 1], cz = rings[index * 4 + 2];
        Vec3 facing = Vec3.directionFromRotation(0, rings[index * 4 + 3]);
        // A horizontal vector at right angles to the gate's facing; the rim is traced in the plane
        // of this vector and vertical, so the ring faces along its yaw.
        Vec3 side = new Vec3(-facing.z, 0, facing.x);
        // Slowly spinning.
        double phase = ticks * 0.05;
        for (int i = 0; i < points; i++) {
            // Points are evenly spaced, and the phase grows 0.05 rad per tick, so one full turn
            // takes about 126 ticks.
            double a = phase + Math.PI * 2 * i / points;
            // The ring radius is 9 blocks.
            double ox = side.x * Math.cos(a) * 9.0;
            double oz = side.z * Math.cos(a) * 9.0;
            double oy = Math.sin(a) * 9.0;
            level.addAlwaysVisibleParticle(Compat.dust(r, g, b, size), true,
                    cx + ox, cy + oy, cz + oz, 0, 0, 0);
        }
    }

    public static void render(GuiGraphicsExtractor g, Minecraft mc) {
        if (mc.level == null || mc.player == null || mc.gui.hud.isHidden()) {
            return;
        }
        Font font = mc.font;
        long now = mc.level.getGameTime();
        // Panel lines start at 52 px from the top, and each drawn line moves the next one down 14
        // px.
        int y = 52;
        int cx = g.guiWidth() / 2;
        if (racing(now)) {
            String time = elapsed < 0 ? "--:--.-" : Races.formatTicks(elapsed);
            String line = Component.translatable("oblenix.hud.race",
                    Math.min(nextRing + 1, ringCount), ringCount,
                    time, best > 0 ? Races.formatTicks(best) : "-").getString();
            y = line(g, font, line, cx, y, 0xFFFFD040);
            // Direction to the next gate: chevrons left or right by angle, a caret straight ahead, plus the range
            // and a climb or descend hint.
            if (nextRing < ringCount && mc.player.getVehicle() instanceof AircraftEntity jet) {
                // Vector from the jet to the next gate's center.
                Vec3 to = new Vec3(rings[nextRing * 4], rings[nextRing * 4 + 1], rings[nextRing * 4 + 2])
                        .subtract(jet.position());
                float heading = AircraftMath.yawDegrees(jet.flight().orientation);
                // Follows Minecraft's yaw convention of 0 toward +z and 90 toward -x; for example,
                // a gate 10 blocks along -x gives atan2(10, 0), which is 90 degrees.
                float bearing = (float) Math.toDegrees(Math.atan2(-to.x, to.z));
                // Wrapped to the range -180 to 180, so the sign says which side the gate is on.
                float rel = Mth.wrapDegrees(bearing - heading);
                // For example, rel -30 gives a double left chevron, -10 a single one, 3 a caret,
                // and 12 a single right chevron.
                String arrow = rel < -20 ? "<<  " : rel < -5 ? "<  " : rel > 20 ? "  >>" : rel > 5 ? "  >" : "^";
                // Only height differences over 8 blocks give an arrow.
                String climb = to.y > 8 ? " \u2191" : to.y < -8 ? " \u2193" : "";
                y = line(g, font, arrow + " " + Math.round(to.length()) + " m" + climb, cx, y, 0xFFFFFFFF);
            }
        }
        if (wave != null && waveSeen >= 0 && now - waveSeen < 40 && wave.length >= 4) {
            // During a break, wave[3] is the ticks left, rounded up to seconds; for example, 21
            // ticks gives (21+19)/20, which is 2. The line shows the coming wave as wave[0]+1.
            String line = wave[3] > 0
                    ? Component.translatable("oblenix.hud.wave_break",
                            wave[0] + 1, (wave[3] + 19) / 20, wave[2]).getString()
                    : Component.translatable("oblenix.hud.wave", wave[0], wave[1], wave[2]).getString();
            y = line(g, font, line, cx, y, 0xFFFF6040);
        }
        // The team panel stays up for 60 ticks after the last packet, longer than race and wave.
        if (teams != null && teamsSeen >= 0 && now - teamsSeen < 60 && teams.length >= 4) {
            String line = Component.translatable("oblenix.hud.teams",
                    teams[0], teams[1], teams[2],
                    Component.translatable(teams[3] == 0 ? "oblenix.team.red" : "oblenix.team.blue")).getString();
            y = line(g, font, line, cx, y, teams[3] == 0 ? 0xFFFF5050 : 0xFF6090FF);
        }
        // The wind line appears only to the pilot at the controls of a jet that isn't naval.
        AircraftEntity jet = FlightControlHandler.occupiedJet();
        if (jet != null && !jet.aircraft().isNaval() && jet.getControllingPassenger() == mc.player) {
            double knots = Weather.windKnots(mc.level);
            // Shown at 12 knots or more, or when turbulence is above 0.05; the turbulence word is
            // added only above 0.3.
            if (knots >= 12.0 || Weather.turbulence(mc.level) > 0.05) {
                String wind = Component.translatable("oblenix.hud.wind",
                        Math.round(Weather.windFromDegrees(mc.level)),
                        Math.round(knots)).getString()
                        + (Weather.turbulence(mc.level) > 0.3
                                ? "  " + Component.translatable("oblenix.hud.turbulence").getString() : "");
                // The returned y is not needed, because this is the last line.
                line(g, font, wind, cx, y, 0xC0A0E0FF);
            }
        }
    }

    /**
     * Draws text centred on cx over a translucent black box padded 4 px on each side, then returns
     * the y for the next line.
     */
    private static int line(GuiGraphicsExtractor g, Font font, String text, int cx, int y, int colour) {
        int w = font.width(text);
        // The box spans from 2 px above the text to 10 px below its top.
        g.fill(cx - w / 2 - 4, y - 2, cx + w / 2 + 4, y + 10, 0x80000000);
        g.text(font, text, cx - w / 2, y, colour, false);
        return y + 14;
    }
}
