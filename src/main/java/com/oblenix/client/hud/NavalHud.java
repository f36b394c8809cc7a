package com.oblenix.client.hud;

import com.oblenix.aircraft.AircraftType;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.entity.projectile.MissileEntity;
import com.oblenix.flight.AircraftMath;
import com.oblenix.weapon.MissileType;
import com.oblenix.weapon.WeaponType;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/**
 * The shared helm display for every naval craft — submarines and surface ships.
 * Instead of a pitch ladder or flight-path marker it shows a compass card, a
 * telegraph, a rudder indicator, hull, fuel and ordinance (and diving) readouts,
 * and a sonar repeater.
 */
public final class NavalHud {
    private NavalHud() {}

    private static final int PANEL = 0x90101418;
    private static final int AMBER = 0xFFFFB23C;
    private static final int RED = 0xFFFF5050;

    /** Engine telegraph steps, index 0..6. */
    private static final String[] TELEGRAPH =
            { "FULL ASTERN", "HALF ASTERN", "STOP", "SLOW AHEAD", "HALF AHEAD", "FULL AHEAD", "FLANK" };

    /** How long a SONAR ping keeps sweeping the repeater, in ticks. */
    private static final int SONAR_PERSIST = 200;

    /** Draws the helm display for {@code ship} onto the HUD overlay. */
    public static void render(GuiGraphicsExtractor g, Minecraft mc, AircraftEntity ship, float pt, int color, int dim) {
        var font = mc.font;
        int w = g.guiWidth();
        int h = g.guiHeight();
        AircraftType type = ship.aircraft();
        AircraftType.NavalSpec naval = type.naval;
        long now = ship.level().getGameTime();
        // The blink flips every 8 game ticks, one 16-tick cycle.
        boolean blink = now / 8L % 2 == 0;

        // The yaw is turned half a turn and wrapped into 0..360, so cardinal() and the %03d format
        // never see a negative value.
        double heading = Mth.positiveModulo(AircraftMath.yawDegrees(ship.getRenderOrientation(pt)) + 180.0, 360.0);

        // Compass card across the top, like the aircraft display.
        String hdg = String.format(Locale.ROOT, "HDG %03d° %s", Math.round(heading) % 360, cardinal(heading));
        g.fill(w / 2 - 50, 6, w / 2 + 50, 20, PANEL);
        g.text(font, hdg, w / 2 - font.width(hdg) / 2, 9, color, false);

        if (HudLayout.compact()) {
            // COMPACT: a one-line readout — helm order, speed, hull state — below
            // the compass card and, when a ping is live, the sonar repeater.
            var u = SpeedUnit.current();
            // Depth is keel depth past cgHeight, clamped at zero and doubled into metres, the same
            // as the full layout. Keel 10 with cgHeight 2 gives 16 m.
            String line = String.format(Locale.ROOT, "%s  %.1f %s  %s",
                    TELEGRAPH[telegraphIndex(ship.getThrottle())],
                    u.convertNaval(naval, ship.getAirspeed()), u.label,
                    type.isSubmarine()
                            ? String.format(Locale.ROOT, "DEPTH %.0f m  BATT %d%%  AIR %d%%",
                                    Math.max(0.0, ship.getKeelDepth() - type.cgHeight) * 2.0,
                                    Math.round(ship.getBatteryFraction() * 100), Math.round(ship.getOxygenFraction() * 100))
                            : String.format(Locale.ROOT, "FUEL %d%%", Math.round(ship.getFuelFraction() * 100)));
            g.fill(w / 2 - font.width(line) / 2 - 4, 22, w / 2 + font.width(line) / 2 + 4, 34, PANEL);
            g.text(font, line, w / 2 - font.width(line) / 2, 24, color, false);
            // A negative ticksSinceSonarPing means no ping. The compact layout shows the repeater
            // only for SONAR_PERSIST ticks after one.
            if (ship.ticksSinceSonarPing() >= 0 && ship.ticksSinceSonarPing() < SONAR_PERSIST) {
                renderSonar(g, font, mc, ship, naval, heading, w, h, pt, color, dim);
            }
            return;
        }

        // Helm panel, left.
        int x = 10;
        int y = h / 2 - 70;
        g.fill(x - 4, y - 4, x + 120, y + 128, PANEL);
        var unit = SpeedUnit.current();
        g.text(font, type.designation, x, y, dim, false);
        g.text(font, String.format(Locale.ROOT, "SPEED %5.1f %s", unit.convertNaval(naval, ship.getAirspeed()), unit.label), x, y + 12, color, false);
        // Engine telegraph.
        float throttle = ship.getThrottle();
        int step = telegraphIndex(throttle);
        g.text(font, "TELEGRAPH", x, y + 26, dim, false);
        // The loop counts down so FLANK is the top row and FULL ASTERN the bottom, 9 px apart.
        for (int i = TELEGRAPH.length - 1; i >= 0; i--) {
            int row = y + 36 + (TELEGRAPH.length - 1 - i) * 9;
            boolean on = i == step;
            g.text(font, (on ? "> " : "  ") + TELEGRAPH[i], x, row, on ? color : dim, false);
        }
        // Rudder angle bar.
        float rudder = ship.animation().rudder.get(pt) / 22.0F;
        int ry = y + 102;
        g.text(font, "RUDDER", x, ry, dim, false);
        g.fill(x + 44, ry + 3, x + 110, ry + 4, dim);
        int mark = x + 77 + Math.round(Mth.clamp(rudder, -1, 1) * 32);
        g.fill(mark - 1, ry, mark + 2, ry + 8, color);
        // Hull integrity (red below 30%).
        bar(g, font, x, ry + 12, "HULL", ship.getIntegrityFraction(),
                ship.getIntegrityFraction() < 0.3F ? RED : color);

        // Vertical panel, right: the submarine's depth gauge + dive status, or the
        // ship's draft and fuel.
        int rx = w - 130;
        int ry2 = h / 2 - 70;
        g.fill(rx - 4, ry2 - 4, rx + 124, ry2 + 100, PANEL);
        double keel = ship.getKeelDepth();
        double meters = Math.max(0.0, keel - type.cgHeight) * 2.0;
        if (type.isSubmarine()) {
            boolean sub = ship.isSubmerged();
            g.text(font, sub ? "SUBMERGED" : "SURFACED", rx, ry2, sub ? AMBER : color, false);
            double limit = naval.maxDepth() * 2.0;
            // The warning starts at 90% of test depth. The limit is maxDepth in the same ×2 metre
            // scale as meters.
            boolean over = meters > limit * 0.9;
            g.text(font, String.format(Locale.ROOT, "DEPTH %4.0f m", meters), rx, ry2 + 12, over && blink ? RED : color, false);
            // Depth gauge: a tube from surface to test depth.
            int gx = rx + 100;
            g.fill(gx, ry2 + 12, gx + 6, ry2 + 92, 0x60000000);
            // The tube is 80 px deep. Half of test depth puts the marker 40 px down.
            int pos = ry2 + 12 + (int) Math.round(Mth.clamp(meters / limit, 0, 1) * 80);
            g.fill(gx - 2, pos - 1, gx + 8, pos + 1, over ? RED : color);
            // This band covers 72..80 px, the same last tenth that sets "over".
            g.fill(gx, ry2 + 12 + 72, gx + 6, ry2 + 92, 0x80FF5050); // last tenth before test depth
            bar(g, font, rx, ry2 + 26, "BATT", ship.getBatteryFraction(), ship.getBatteryFraction() < 0.2F ? RED : color);
            bar(g, font, rx, ry2 + 40, "AIR", ship.getOxygenFraction(), ship.getOxygenFraction() < 0.2F ? RED : color);
            bar(g, font, rx, ry2 + 54, "DIESEL", ship.getFuelFraction(), ship.getFuelFraction() < 0.15F ? AMBER : color);
            // Only one alert shows at a time, in priority battery, then air, then test depth, and
            // only on the blink-on phase.
            if (ship.getBatteryFraction() < 0.1F && blink) g.text(font, "BATTERY LOW", rx, ry2 + 70, RED, false);
            else if (ship.getOxygenFraction() < 0.15F && blink) g.text(font, "SURFACE - AIR", rx, ry2 + 70, RED, false);
            else if (over && blink) g.text(font, "TEST DEPTH", rx, ry2 + 70, RED, false);
        } else {
            g.text(font, "BRIDGE", rx, ry2, color, false);
            bar(g, font, rx, ry2 + 14, "FUEL", ship.getFuelFraction(), ship.getFuelFraction() < 0.15F ? AMBER : color);
            g.text(font, String.format(Locale.ROOT, "DRAFT %4.1f m", type.cgHeight * 2.0), rx, ry2 + 30, dim, false);
        }
        // Selected ordinance.
        WeaponType sel = ship.getSelectedWeapon();
        int sy = ry2 + 84;
        String weapon = switch (sel) {
            case CANNON -> String.format(Locale.ROOT, "GUN  %d", ship.getCannonAmmo());
            // Torpedoes cost the craft's torpedo magazine, whatever weapon variant fires them.
            default -> sel.missile == MissileType.TORPEDO
                    ? String.format(Locale.ROOT, "TORP %d", ship.getMissileCount(MissileType.TORPEDO))
                    : String.format(Locale.ROOT, "%s %d", sel.hudName,
                            sel.missile != null ? ship.getMissileCount(sel.missile) : 0);
        };
        g.text(font, weapon, rx, sy, color, false);

        // Sonar repeater, bottom-centre.
        renderSonar(g, font, mc, ship, naval, heading, w, h, pt, color, dim);
    }

    /**
     * The sonar repeater at bottom-centre: a rose turned to the craft's heading,
     * passive contacts drawn as bearing strobes (red for running torpedoes, amber
     * for craft under way), and — while a SONAR ping is active — the expanding
     * active sweep with fading blips.
     */
    private static void renderSonar(GuiGraphicsExtractor g, Font font, Minecraft mc, AircraftEntity ship,
                                    AircraftType.NavalSpec naval, double heading, int w, int h,
                                    float pt, int color, int dim) {
        int radius = 30;
        int sx = w / 2;
        int sy = h - radius - 34;
        g.fill(sx - radius - 4, sy - radius - 4, sx + radius + 5, sy + radius + 14, PANEL);
        circle(g, sx, sy, radius, dim);
        circle(g, sx, sy, radius / 2, dim);
        g.fill(sx, sy - radius, sx + 1, sy + radius, 0x30FFFFFF);
        g.fill(sx - radius, sy, sx + radius, sy + 1, 0x30FFFFFF);

        long since = ship.ticksSinceSonarPing();
        boolean active = since >= 0 && since < SONAR_PERSIST;
        g.text(font, active ? "SONAR ACTIVE" : "SONAR [B] PING", sx - font.width(active ? "SONAR ACTIVE" : "SONAR [B] PING") / 2,
                sy + radius + 3, active ? color : dim, false);
        if (mc.level == null) {
            return; // nothing to listen to
        }

        // Passive contacts are heard continuously, out to 1.5x the active sonar range;
        // each is drawn as a strobe on its bearing, longer the closer it is.
        double passive = naval.sonarRange() * 1.5;
        double headingRad = Math.toRadians(heading);
        // The box is half as tall as it is wide. The horizontal distance check below trims its
        // square corners to a circle.
        for (Entity e : mc.level.getEntities(ship,
                ship.getBoundingBox().inflate(passive, passive * 0.5, passive),
                entity -> entity != ship && passiveNoise(entity) > 0)) {
            double dx = e.getX() - ship.getX();
            double dz = e.getZ() - ship.getZ();
            double dist = Math.sqrt(dx * dx + dz * dz);
            if (dist > passive) continue;
            // atan2(dx, -dz) gives 0 toward -Z and π/2 toward +X. Subtracting the heading puts the
            // craft's bow at the top of the rose.
            double bearing = Math.atan2(dx, -dz) - headingRad;
            // A strobe is 3 px long at the edge of passive range and 9 px at zero distance.
            int length = 3 + (int) Math.round(6.0 * (1.0 - dist / passive));
            int c = passiveNoise(e) > 1 ? RED : AMBER;
            for (int k = 0; k < length; k++) {
                // Strobes are drawn from the rim inward, k px per step.
                int px = sx + (int) Math.round(Math.sin(bearing) * (radius - k));
                int py = sy - (int) Math.round(Math.cos(bearing) * (radius - k));
                g.fill(px, py, px + 1, py + 1, c);
            }
        }

        // Active sweep: paints every aircraft and living entity in range, other than
        // the ship's own passengers, as a blip fading with the ping's age.
        if (active && mc.level != null) {
            // The sweep ring grows from the centre to the full radius over the first 20 ticks. At
            // 10 ticks it is 15 px.
            int sweep = (int) Math.min(radius, since * radius / 20);
            circle(g, sx, sy, sweep, color);
            // Blips fade linearly over SONAR_PERSIST: half alpha at 100 ticks, near zero by 199.
            float fade = 1.0F - (float) since / SONAR_PERSIST;
            double range = naval.sonarRange();
            AABB box = ship.getBoundingBox().inflate(range, range * 0.5, range);
            double headingyaw = Math.toRadians(heading);
            for (Entity e : mc.level.getEntities(ship, box, entity -> entity != ship && !ship.hasPassenger(entity)
                    && (entity instanceof AircraftEntity || entity instanceof LivingEntity))) {
                double dx = e.getX() - ship.getX();
                double dz = e.getZ() - ship.getZ();
                double dist = Math.sqrt(dx * dx + dz * dz);
                if (dist > range) continue;
                double bearing = Math.atan2(dx, -dz) - headingyaw;
                // Blip distance from the centre scales range onto the 30 px radius.
                int blipX = sx + (int) Math.round(Math.sin(bearing) * dist / range * radius);
                int blipY = sy - (int) Math.round(Math.cos(bearing) * dist / range * radius);
                // The blip colours below are plain RGB. This supplies the fading alpha byte.
                int alpha = (int) (255 * fade) << 24;
                // Hostile aircraft are red, players blue, and everything else uses the HUD colour.
                int c = e instanceof AircraftEntity a && a.isHostile() ? 0xFF5050
                        : (e instanceof Player ? 0x7CC8FF : (color & 0xFFFFFF));
                int size = e instanceof AircraftEntity ? 2 : 1;
                g.fill(blipX - size, blipY - size, blipX + size + 1, blipY + size + 1, alpha | c);
            }
        }
    }

    /**
     * How loud an entity is on passive sonar: 2 = a torpedo running in the water,
     * 1 = a naval craft under way with its engine running, 0 = silent.
     */
    private static int passiveNoise(Entity e) {
        // A torpedo is loud only while in water. Out of the water it falls through to 0.
        if (e instanceof MissileEntity m && m.missileType().isTorpedo() && m.isInWater()) {
            return 2;
        }
        // Below 0.02 airspeed a running naval craft still counts as silent.
        return e instanceof AircraftEntity a && a.aircraft().isNaval() && a.isEngineRunning()
                && a.getAirspeed() > 0.02 ? 1 : 0;
    }

    /** Maps the throttle to a 0..6 telegraph step (FULL ASTERN .. FLANK). */
    private static int telegraphIndex(float throttle) {
        // The -0.4 boundary is inclusive for FULL ASTERN. Throttle 0.5 gives HALF AHEAD (4), and
        // 0.95 or more gives FLANK.
        if (throttle <= -0.4F) return 0;
        if (throttle < -0.05F) return 1;
        if (throttle < 0.05F) return 2;
        if (throttle < 0.4F) return 3;
        if (throttle < 0.7F) return 4;
        if (throttle < 0.95F) return 5;
        return 6;
    }

    private static String cardinal(double degrees) {
        String[] names = { "N", "NE", "E", "SE", "S", "SW", "W", "NW" };
        // heading is never negative here. Rounding can reach 8 (350° → 7.78 → 8), which % 8 folds
        // back to N.
        return names[(int) Math.round(degrees / 45.0) % 8];
    }

    private static void bar(GuiGraphicsExtractor g, Font font, int x, int y, String label, float fraction, int color) {
        g.text(font, label, x, y, color, false);
        g.fill(x + 40, y + 1, x + 96, y + 7, 0x60000000);
        // Clamping keeps out-of-range fractions inside the 56 px track.
        g.fill(x + 40, y + 1, x + 40 + Math.round(56 * Mth.clamp(fraction, 0, 1)), y + 7, color);
    }

    /** Traces a circle outline one pixel at a time. */
    private static void circle(GuiGraphicsExtractor g, int cx, int cy, int r, int color) {
        // At least 24 points keep small rings visible. At radius 30 this gives 60 points, and a
        // zero-radius sweep draws a dot.
        int steps = Math.max(24, r * 2);
        for (int i = 0; i < steps; i++) {
            double a = i * Math.PI * 2 / steps;
            int x = cx + (int) Math.round(Math.cos(a) * r);
            int y = cy + (int) Math.round(Math.sin(a) * r);
            g.fill(x, y, x + 1, y + 1, color);
        }
    }
}
