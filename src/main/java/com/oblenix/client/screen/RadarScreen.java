/*
 * Draws a full-screen radar scope each frame. It lays down a translucent backdrop, four range
 * rings, a cross and a sweep animated from the level's game time. It then plots contacts from the
 * latest radar packet the client holds. The picture counts as live only if it was seen within the
 * last 40 ticks; otherwise a no-signal message replaces the contacts. Contact offsets from the
 * player's own position are divided by the packet's range and scaled to the scope radius, and
 * contacts outside the circle are skipped.
 */
package com.oblenix.client.screen;

import com.oblenix.aircraft.AircraftType;
import com.oblenix.client.ArcadeClient;
import com.oblenix.network.ArcadePacket;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * The radar scope: a rotating sweep over the contacts from the last {@link com.oblenix.network.ArcadePacket} radar
 * picture. The game is not paused while it is open.
 */
public class RadarScreen extends Screen {
    private static final int GREEN = 0xFF40E060;
    /**
     * The same green at 0x80 alpha, about half opacity.
     */
    private static final int DIM = 0x8040E060;

    public RadarScreen() {
        super(Component.translatable("oblenix.radar.title"));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractRenderState(net.minecraft.client.gui.GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // The 0xE0 alpha leaves the world faintly visible behind the scope.
        g.fill(0, 0, width, height, 0xE0050A06);
        int cx = width / 2;
        int cy = height / 2 + 6;
        // The 24-pixel margin leaves room for the north marker and the text lines.
        int r = Math.min(width, height) / 2 - 24;
        // With no level the time stays 0, so the sweep does not move.
        long gameTime = minecraft != null && minecraft.level != null ? minecraft.level.getGameTime() : 0L;

        // Four range rings, a cross and the north marker.
        for (int ring = 1; ring <= 4; ring++) {
            // Rings fall at quarter radii, for example 25, 50, 75 and 100 for r = 100; only the
            // outer ring uses full green.
            circle(g, cx, cy, r * ring / 4, ring == 4 ? GREEN : DIM);
        }
        g.fill(cx - r, cy, cx + r, cy + 1, DIM);
        g.fill(cx, cy - r, cx + 1, cy + r, DIM);
        g.centeredText(font, "N", cx, cy - r - 10, GREEN);

        // The sweep: a trail of fading spokes behind the rotating line.
        double sweep = (gameTime + partialTick) * 0.12;
        for (int trail = 0; trail < 12; trail++) {
            double a = sweep - trail * 0.03;
            // Each spoke trails 0.03 radians further behind, and its alpha falls from 0xC0 (192)
            // to 27 on the twelfth spoke.
            int alpha = 0xC0 - trail * 15;
            for (int s = 0; s < r; s += 2) {
                // Sine for x and negative cosine for y make angle 0 point up at the N marker, with
                // angles growing clockwise.
                int x = cx + (int) Math.round(Math.sin(a) * s);
                int y = cy - (int) Math.round(Math.cos(a) * s);
                g.fill(x, y, x + 1, y + 1, (alpha << 24) | 0x40E060);
            }
        }

        ArcadePacket picture = ArcadeClient.radar;
        // radarSeen is compared with the same game time, so a picture older than 40 ticks counts
        // as lost.
        boolean live = picture != null && gameTime - ArcadeClient.radarSeen < 40;
        // Range comes from the first int, or 0 when the int array is empty.
        int range = live && picture.ints().length > 0 ? picture.ints()[0] : 0;
        g.text(font, title, 8, 8, GREEN, false);
        if (!live) {
            g.centeredText(font, Component.translatable("oblenix.radar.no_signal"), cx, cy - 4, 0xFFE0A040);
            return;
        }
        g.text(font, Component.translatable("oblenix.radar.range", range), 8, 20, GREEN, false);

        float[] f = picture.floats();
        int[] ints = picture.ints();
        // floats: own x,z, then per contact x, z, altitude, heading; ints: range, then per contact flags
        // (bit 0 hostile, bit 1 marked, bits 2-3 hide the altitude, aircraft type index from bit 8).
        float ox = f[0];
        float oz = f[1];
        int contacts = 0;
        int hostiles = 0;
        // The loop stops when either array runs out; contact i reads floats 2 + (i - 1) * 4
        // onward, so contact 1 uses floats 2 to 5.
        for (int i = 1; i < ints.length && (2 + (i - 1) * 4 + 3) < f.length; i++) {
            int flags = ints[i];
            int base = 2 + (i - 1) * 4;
            // Normalised to the range: a contact exactly at range gives a length of 1.
            float dx = (f[base] - ox) / range;
            float dz = (f[base + 1] - oz) / range;
            // Contacts beyond the scope edge are neither drawn nor counted.
            if (dx * dx + dz * dz > 1f) continue;
            int x = cx + Math.round(dx * r);
            // Positive z plots below the centre, so negative z appears toward the N marker.
            int y = cy + Math.round(dz * r);
            boolean hostile = (flags & 1) != 0;
            // Hostile red takes precedence over marked white.
            int colour = hostile ? 0xFFFF4040 : (flags & 2) != 0 ? 0xFFFFFFFF : GREEN;
            contacts++;
            hostiles += hostile ? 1 : 0;

            // Blips the sweep has passed recently are drawn larger.
            double bearing = Math.atan2(dx, -dz);
            // This is how far the sweep has travelled past the blip, wrapped into 0 to 2π.
            double since = Mth.positiveModulo(sweep - bearing, Math.PI * 2);
            // Within 1.5 radians behind the sweep the blip is a 4 by 4 square; otherwise it
            // shrinks to 2 by 2.
            int bright = since < 1.5 ? 0 : 1;
            g.fill(x - 2 + bright, y - 2 + bright, x + 2 - bright, y + 2 - bright, colour);

            // A single pixel five pixels out marks the contact's heading.
            double heading = Math.toRadians(f[base + 3]);
            g.fill(x + (int) Math.round(-Math.sin(heading) * 5), y + (int) Math.round(Math.cos(heading) * 5),
                x + (int) Math.round(-Math.sin(heading) * 5) + 1, y + (int) Math.round(Math.cos(heading) * 5) + 1, colour);

            AircraftType[] types = AircraftType.values();
            // floorMod keeps the index in range; a type value of 12 with 10 types selects index 2.
            AircraftType type = types[Math.floorMod(flags >> 8, types.length)];
            // The rounded altitude is appended unless either of bits 2 and 3 is set.
            String label = type.designation + ((flags & 0b1100) != 0 ? "" : " " + Math.round(f[base + 2]));
            g.text(font, label, x + 5, y - 4, colour, false);
        }

        // The contact count line turns red whenever any hostile was plotted.
        g.text(font, Component.translatable("oblenix.radar.count", contacts, hostiles), 8, 32,
            hostiles > 0 ? 0xFFFF6060 : GREEN, false);
        g.text(font, Component.translatable("oblenix.radar.legend"), 8, height - 14, DIM, false);
    }

    private static void circle(net.minecraft.client.gui.GuiGraphicsExtractor g, int cx, int cy, int radius, int colour) {
        // Uses at least 48 points, otherwise three per pixel of radius, so a radius of 100 gets
        // 300 points.
        int steps = Math.max(48, radius * 3);
        for (int i = 0; i < steps; i++) {
            double a = Math.PI * 2 * i / steps;
            int x = cx + (int) Math.round(Math.cos(a) * radius);
            int y = cy + (int) Math.round(Math.sin(a) * radius);
            g.fill(x, y, x + 1, y + 1, colour);
        }
    }
}
