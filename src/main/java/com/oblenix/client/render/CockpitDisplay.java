/*
 * Paints aircraft instrument faces into one shared 128×100 dynamic texture and draws that texture
 * onto each cockpit display panel of the model. render creates and registers the texture on first
 * use, repaints it at most once per 12 ms (draw for jets, drawClassic for every other kind),
 * uploads it, then emits a double-sided quad per panel inside a vibrated pose before handing over
 * to the MFD pages. Every drawing helper ends in set, which clips to the image bounds and forces
 * full alpha, so callers may pass 24-bit colours and off-image coordinates. The static texture and
 * last-repaint time are shared by every aircraft rendered.
 */
package com.oblenix.client.render;

import com.oblenix.ObleNixMod;
import com.oblenix.aircraft.AircraftType;
import com.oblenix.client.model.AircraftModels;
import com.oblenix.config.F22Config;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.flight.AircraftMath;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;

/**
 * Cockpit instrument faces, painted into one 128×100 dynamic texture and
 * drawn onto every display panel of the aircraft model.
 *
 * <p>Jets get a glass attitude display with digital readouts; other aircraft
 * get a panel of round dials. The buffer redraws at most every 12 ms and is
 * uploaded once per redraw.</p>
 */
public final class CockpitDisplay {

    /**
     * Name the texture is registered under; the panel quads bind it through the text render type.
     */
    public static final Identifier TEXTURE = ObleNixMod.id("dynamic/cockpit_display");

    /**
     * Buffer size; quad derives each panel's height from the H/W ratio.
     */
    private static final int W = 128;
    private static final int H = 100;

    /** Pitch-ladder scale: pixels per degree. */
    private static final double PPD = 3.2;
    // Horizon palette.
    private static final int SKY_TOP = 0x1F4E9E, SKY_HORIZON = 0x4A8FE0;
    /**
     * Ground colours blend from GROUND_HORIZON at the horizon line to GROUND_BOTTOM 70 pixels
     * away, like the sky pair above.
     */
    private static final int GROUND_HORIZON = 0x8A5A2C, GROUND_BOTTOM = 0x4E3219;
    private static final int WHITE = 0xFFFFFF, YELLOW = 0xFFD21E, GREEN = 0x5CFF7A,
            AMBER = 0xFFB020, BLACK = 0x000000, GREY = 0xA0A0A0;

    /**
     * Created and registered lazily by texture() on the first render call and kept for the life of
     * the class.
     */
    @Nullable private static DynamicTexture texture;
    /**
     * System.nanoTime of the last repaint; starting at 0 means the first call always repaints.
     */
    private static long lastDrawNanos;

    private CockpitDisplay() {
    }

    /**
     * Repaints the display texture (throttled), then draws it onto every
     * cockpit display panel, followed by the MFD pages when they are enabled.
     */
    public static void render(AircraftEntity jet, float partialTick, PoseStack modelSpace, MultiBufferSource buffers) {
        var tex = texture();
        long now = System.nanoTime();
        // 12_000_000 ns is 12 ms, so at most about 83 repaints a second; frames in between reuse
        // the pixels already uploaded.
        if (now - lastDrawNanos > 12_000_000L) {
            lastDrawNanos = now;
            NativeImage img = tex.getPixels();
            // With no pixel buffer both painting and upload are skipped, but the quads are still
            // drawn.
            if (img != null) {
                if (jet.aircraft().kind == AircraftType.Kind.JET) {
                    draw(img, jet, partialTick);
                } else {
                    drawClassic(img, jet, partialTick);
                }
                // Upload only follows a repaint, so the GPU copy changes only when the pixels do.
                tex.upload();
            }
        }
        // The faces and MFD pages shake with the airframe.
        modelSpace.pushPose();
        MfdDisplay.vibrate(modelSpace, jet, partialTick);
        var vc = buffers.getBuffer(RenderTypes.text(TEXTURE));
        for (var panel : AircraftModels.cockpitDisplays(jet.aircraft())) {
            quad(modelSpace, vc, panel);
        }
        if (MfdDisplay.enabled(jet)) {
            var mc = Minecraft.getInstance();
            // True only when a local player exists, is the controlling passenger of this aircraft
            // and uses a first-person camera.
            boolean firstPerson = mc.player != null
                    && jet.getControllingPassenger() == mc.player
                    && mc.options.getCameraType().isFirstPerson();
            MfdDisplay.render(jet, partialTick, modelSpace, buffers, firstPerson);
        }
        modelSpace.popPose();
    }

    private static DynamicTexture texture() {
        if (texture == null) {
            texture = new DynamicTexture(() -> "oblenix cockpit display", W, H, true);
            // Registering under TEXTURE is what lets RenderTypes.text(TEXTURE) in render find this
            // buffer.
            Minecraft.getInstance().getTextureManager().register(TEXTURE, texture);
        }
        return texture;
    }

    /** The face's 128×100 buffer over the panel rectangle, read from the model, visible from both sides. */
    private static void quad(PoseStack pose, VertexConsumer vc, AircraftModels.DisplayPanel panel) {
        PoseStack.Pose p = pose.last();
        // Height keeps the buffer's 128:100 aspect: a panel 16 units wide gets 12.5 units of
        // height; dividing by 16 then turns model units into block units.
        float h = panel.width() * H / (float) W;
        // left sits at the larger x, so u = 0 lands on +x and the face appears mirrored relative
        // to the model's x axis.
        float left = (panel.x() + panel.width() / 2f) / 16f;
        float right = (panel.x() - panel.width() / 2f) / 16f;
        float top = panel.top() / 16f;
        float bottom = (panel.top() + h) / 16f;
        float z = panel.z() / 16f;
        // Packed maximum block and sky light, so the face does not darken with world lighting.
        int light = 0xF000F0; // full bright
        // The first four vertices wind one way and the last four repeat them in reverse, which
        // keeps the face visible from both sides under back-face culling.
        vertex(vc, p, left, top, z, 0, 0, light);
        vertex(vc, p, left, bottom, z, 0, 1, light);
        vertex(vc, p, right, bottom, z, 1, 1, light);
        vertex(vc, p, right, top, z, 1, 0, light);
        vertex(vc, p, right, top, z, 1, 0, light);
        vertex(vc, p, right, bottom, z, 1, 1, light);
        vertex(vc, p, left, bottom, z, 0, 1, light);
        vertex(vc, p, left, top, z, 0, 0, light);
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose p, float x, float y, float z, float u, float v, int light) {
        vc.addVertex(p, x, y, z).setColor(255, 255, 255, 255).setUv(u, v).setLight(light);
    }

    private static void draw(NativeImage img, AircraftEntity jet, float partialTick) {
        Quaternionf camera = jet.getRenderOrientation(partialTick);
        double pitch = Math.toDegrees(AircraftMath.pitchRadians(camera));
        // Bank comes from the third camera angle, converted to radians for the rotations below.
        double bank = Math.toRadians(AircraftMath.cameraAngles(camera)[2]);
        double sin = Math.sin(bank);
        double cos = Math.cos(bank);

        // --- Attitude background: sky and ground split by the horizon line,
        // rotated by bank and shifted by pitch. ---------------------------
        int cx = 64, cy = 46;
        double horizonOffset = pitch * PPD;
        for (int py = 0; py < 100; py++) {
            for (int px = 0; px < 128; px++) {
                // u counts upward from the centre (image rows grow downward) and v rightward; w is
                // the signed distance from the banked horizon. Example: wings level at 10° nose-up
                // gives horizonOffset 32, so w = u + 32 and the horizon falls 32 rows below
                // centre, at row 78.
                double u = cy - (py + 0.5);
                double v = (px + 0.5) - cx;
                double w = -v * sin + u * cos + horizonOffset;  // + = sky
                int colour;
                // Pixels within 0.8 of the horizon form a white line about 1.6 pixels thick.
                if (Math.abs(w) < 0.8) {
                    colour = WHITE;
                } else if (w > 0) {
                    // Gradient saturates 70 pixels from the horizon; beyond that the colour stays
                    // at SKY_TOP.
                    colour = lerp(SKY_HORIZON, SKY_TOP, Math.min(1, w / 70));
                } else {
                    colour = lerp(GROUND_HORIZON, GROUND_BOTTOM, Math.min(1, -w / 70));
                }
                set(img, px, py, colour);
            }
        }

        // --- Pitch ladder: a rung every 5° within ±20° of the nose, labels every 10° ---
        for (int deg = (int) Math.floor((pitch - 20) / 5) * 5; deg <= pitch + 20; deg += 5) {
            // 0° is the horizon line already painted, and rungs beyond ±90° are never drawn.
            if (deg == 0 || deg < -90 || deg > 90) continue;
            // Rung offset from the aircraft symbol; a rung at the current pitch lies on the centre
            // row.
            double w = (deg - pitch) * PPD;
            boolean major = deg % 10 == 0;
            double dash = major ? 16 : 8;
            double gap = major ? 5 : 0;   // only the 10° rungs have a centre gap
            // Rungs below the horizon are dashed, those above solid.
            for (double u = -dash; u <= dash; u += 0.5) {
                if (Math.abs(u) < gap) continue;
                // Skips every other 3-unit stretch of u; floor keeps the pattern going across u =
                // 0, since negative quotients give -1 or 0 mod 2.
                if (deg < 0 && Math.floor(u / 3) % 2 == 0) continue;
                plotHorizon(img, cx, cy, sin, cos, u, w, WHITE);
            }
            if (major) {
                // Labels show magnitude only; negative rungs are told apart by their dashes.
                String label = Integer.toString(Math.abs(deg));
                // Label anchor lies 8 units beyond the rung end along the banked horizon; shifting
                // left by two pixels per character centres it on the 4-pixel glyph advance.
                int[] right = toScreen(cx, cy, sin, cos, dash + 8, w);
                text(img, label, right[0] - label.length() * 2, right[1] - 3, 1, WHITE);
            }
        }

        // --- Roll scale: ticks at 0, ±10, ±20, ±30, ±45, ±60, turning with bank ---
        for (int deg : new int[] {-60, -45, -30, -20, -10, 0, 10, 20, 30, 45, 60}) {
            // Subtracting bank turns the scale with the horizon while the pointer below stays
            // fixed at the top.
            double a = Math.toRadians(deg) - bank;
            // Multiples of 30 (0, ±30, ±60) get 5-pixel ticks, the rest 3.
            int len = Math.abs(deg) % 30 == 0 ? 5 : 3;
            for (int r = 40; r < 40 + len; r++) {
                int tx = (int) Math.round(cx + Math.sin(a) * r);
                int ty = (int) Math.round(cy - Math.cos(a) * r);
                set(img, tx, ty, WHITE);
            }
        }
        // Fixed bank pointer at the top of the scale.
        for (int i = 0; i < 4; i++) {
            // Rows cy-39 to cy-36 widen from 1 to 7 pixels, forming a triangle whose tip points up
            // at the scale's inner radius.
            hline(img, cx - i, cx + i, cy - 39 + i, YELLOW);
        }
        // Aircraft symbol: wings with tips turned down and a centre dot.
        hline(img, cx - 24, cx - 9, cy, YELLOW);
        hline(img, cx - 24, cx - 9, cy + 1, YELLOW);
        hline(img, cx + 9, cx + 24, cy, YELLOW);
        hline(img, cx + 9, cx + 24, cy + 1, YELLOW);
        vline(img, cx - 9, cy, cy + 4, YELLOW);
        vline(img, cx + 9, cy, cy + 4, YELLOW);
        rect(img, cx - 1, cy - 1, cx + 1, cy + 1, YELLOW);

        // --- Digital readouts ----
        double airspeed = jet.getAirspeed();
        // Ratio to the configured supersonic speed; at 1.0 or more the readout turns amber.
        double mach = airspeed / jet.flightParams().supersonicSpeed();
        int speedKmh = (int) Math.round(airspeed * F22Config.SPEED_DISPLAY_FACTOR.get());
        int altM = (int) Math.round(jet.getY() - F22Config.SEA_LEVEL.get());
        // Vertical velocity scaled by 20 before rounding.
        int vsFpm = (int) Math.round(jet.flight().velocity.y * 20);
        // The final % 360 folds a rounded 360 back to 0, so 359.6 reads 000.
        int heading = (int) Math.round(Mth.positiveModulo(
                AircraftMath.yawDegrees(camera) + 180, 360)) % 360;

        // Boxed speed (left) and altitude (right).
        box(img, 1, cy - 7, 36, cy + 7);
        // pad yields four characters; at scale 2 each glyph advances 8 pixels, so the readout
        // spans 32 of the box's 36.
        text(img, pad(speedKmh, 4), 4, cy - 5, 2, GREEN);
        box(img, 93, cy - 7, 126, cy + 7);
        text(img, pad(altM, 4), 95, cy - 5, 2, GREEN);

        text(img, String.format(Locale.ROOT, "M%.2f", mach), 2, 2, 1,
                mach >= 1 ? AMBER : WHITE);
        double g = jet.getCrewGLoad();
        // Amber above 80 % of the aircraft's G limit, e.g. above 7.2 for a limit of 9.
        text(img, String.format(Locale.ROOT, "G%.1f", g), 2, 9, 1,
                g > jet.aircraft().gLimit * 0.8 ? AMBER : WHITE);
        // Sign is printed explicitly and magnitude capped at 999 to fit the top-right corner;
        // amber when descending faster than 25.
        text(img, (vsFpm >= 0 ? "+" : "-") + Math.min(999, Math.abs(vsFpm)), 106, 2, 1,
                vsFpm < -25 ? AMBER : WHITE);
        // Black backing so the heading digits stay readable over the ground colours.
        rect(img, cx - 13, 88, cx + 13, 99, BLACK);
        text(img, String.format(Locale.ROOT, "%03d", heading), cx - 9, 89, 2, WHITE);
        // Slashes are stripped before drawing.
        text(img, jet.aircraft().designation.replace("/", ""), 2, 93, 1, WHITE);
        rectOutline(img, 0, 0, 127, 99, 0x303030);
    }

    /**
     * The round-dial panel for non-jet aircraft: airspeed, attitude and
     * altimeter on top; vertical speed, heading and fuel below.
     */
    private static void drawClassic(NativeImage img, AircraftEntity jet, float partialTick) {
        // Clears the whole buffer first, since the dials below only paint their own areas.
        rect(img, 0, 0, 127, 99, 0x1A1C1E);
        Quaternionf camera = jet.getRenderOrientation(partialTick);
        double pitch = Math.toDegrees(AircraftMath.pitchRadians(camera));
        double bank = Math.toRadians(AircraftMath.cameraAngles(camera)[2]);
        double speedKmh = jet.getAirspeed() * F22Config.SPEED_DISPLAY_FACTOR.get();
        double altM = jet.getY() - F22Config.SEA_LEVEL.get();
        double vs = jet.flight().velocity.y * 20;
        double heading = Mth.positiveModulo(AircraftMath.yawDegrees(camera) + 180, 360);

        // The three bezels: ASI · EADI · ALT on top, VSI · HSI · fuel below.
        int r = 19;
        int[] bx = {22, 64, 106};
        // Three columns 42 pixels apart on two rows; every bezel has radius r.
        int[] by = {25, 74};

        // ASI — full scale at 700 km/h; the needle rests on the stop beyond.
        dial(img, bx[0], by[0], r, 14, 300);
        // Needle sweeps -150° to +150° clockwise from up; 350 km/h points straight up, and speeds
        // past 700 stay on the top stop.
        needle(img, bx[0], by[0], r - 3,
                Math.toRadians(-150 + Math.min(700, speedKmh) / 700 * 300), WHITE);
        text(img, "KMH", bx[0] - 5, by[0] + 7, 1, GREY);

        // Attitude — sky and ground inside the bezel, split by the banked horizon.
        double sin = Math.sin(bank), cos = Math.cos(bank);
        for (int py = -r; py <= r; py++) {
            for (int px = -r; px <= r; px++) {
                // Fills only pixels inside radius r-1, leaving the bezel ring untouched.
                if (px * px + py * py > (r - 1) * (r - 1)) continue;
                // Same banked split as the jet display with 0.8 pixels per degree; wings level at
                // 10° nose-up puts the horizon 8 pixels below centre.
                double w = -px * sin - py * cos + pitch * 0.8;
                int fill = Math.abs(w) < 0.7 ? WHITE : (w > 0 ? 0x2F7FCF : 0x7A4A20);
                set(img, bx[1] + px, by[0] + py, fill);
            }
        }
        ring(img, bx[1], by[0], r, 0x606060);
        hline(img, bx[1] - 9, bx[1] - 3, by[0], YELLOW);   // fixed wings
        hline(img, bx[1] + 3, bx[1] + 9, by[0], YELLOW);
        set(img, bx[1], by[0], YELLOW);

        // Altimeter — short hand per 10,000, long hand per 1,000.
        dial(img, bx[2], by[0], r, 10, 360);
        // Negative altitude reads as zero on both hands.
        double feet = Math.max(0, altM);
        // Short hand makes one turn per 10,000 and the long hand one per 1,000; at 250 the long
        // hand points right, a quarter turn.
        needle(img, bx[2], by[0], r - 9, feet / 10000 * Math.PI * 2, GREY);
        needle(img, bx[2], by[0], r - 3, (feet % 1000) / 1000 * Math.PI * 2, WHITE);
        text(img, "ALT", bx[2] - 5, by[0] + 7, 1, GREY);

        // VSI — full deflection at ±30.
        dial(img, bx[0], by[1], r, 12, 320);
        // Zero reads at -90° (pointing left); +30 lands at +70° and -30 at -250°, clamped beyond.
        needle(img, bx[0], by[1], r - 3,
                Math.toRadians(-90 + Mth.clamp(vs, -30, 30) / 30 * 160), WHITE);
        text(img, "VS", bx[0] - 3, by[1] + 7, 1, GREY);

        // HSI — compass rose, heading digits under the lubber index.
        ring(img, bx[1], by[1], r, 0x606060);
        String[] cardinals = {"N", "E", "S", "W"};
        for (int i = 0; i < 4; i++) {
            // Each letter sits at its bearing minus the heading, so the current heading is always
            // at the top; heading 90 puts E under the lubber line.
            double a = Math.toRadians(i * 90 - heading);
            int tx = bx[1] + (int) Math.round(Math.sin(a) * (r - 7));
            int ty = by[1] - (int) Math.round(Math.cos(a) * (r - 7));
            text(img, cardinals[i], tx - 2, ty - 3, 1, i == 0 ? AMBER : WHITE);
        }
        vline(img, bx[1], by[1] - r + 1, by[1] - r + 5, YELLOW);
        text(img, String.format(Locale.ROOT, "%03d", (int) Math.round(heading) % 360),
                bx[1] - 8, by[1] + 9, 1, WHITE);

        // Fuel — the needle turns amber below 15 %.
        dial(img, bx[2], by[1], r, 4, 240);
        double fuel = jet.getFuelFraction();
        // Needle runs -120° empty to +120° full; half a tank points straight up.
        needle(img, bx[2], by[1], r - 3, Math.toRadians(-120 + fuel * 240),
                fuel < 0.15f ? AMBER : WHITE);
        text(img, "FUEL", bx[2] - 7, by[1] + 7, 1, GREY);
    }

    /** Bezel ring with tick marks along a sweep centred on straight up. */
    private static void dial(NativeImage img, int cx, int cy, int r, int ticks, double sweep) {
        // Ticks + 1 marks spread evenly across the sweep, each 3 pixels long just inside the ring.
        ring(img, cx, cy, r, 0x606060);
        for (int i = 0; i <= ticks; i++) {
            double a = Math.toRadians(-sweep / 2 + sweep * i / ticks);
            for (int k = r - 4; k < r - 1; k++) {
                set(img, cx + (int) Math.round(Math.sin(a) * k),
                        cy - (int) Math.round(Math.cos(a) * k), WHITE);
            }
        }
    }

    static void ring(NativeImage img, int cx, int cy, int r, int rgb) {
        // 120 samples, one every 3°, enough to close a ring of radius 19.
        for (int i = 0; i < 120; i++) {
            double a = Math.PI * 2 * i / 120;
            set(img, cx + (int) Math.round(Math.sin(a) * r), cy - (int) Math.round(Math.cos(a) * r), rgb);
        }
    }

    /**
     * Angle is clockwise from straight up in radians (x uses sin, y uses -cos); the 3×3 hub is
     * painted last, over the needle's base.
     */
    static void needle(NativeImage img, int cx, int cy, int len, double a, int rgb) {
        for (int k = 0; k <= len; k++) {
            set(img, cx + (int) Math.round(Math.sin(a) * k),
                    cy - (int) Math.round(Math.cos(a) * k), rgb);
        }
        rect(img, cx - 1, cy - 1, cx + 1, cy + 1, 0x909090);
    }

    /** Plots a point in horizon coordinates (u along the horizon, w across it), rotated by bank. */
    private static void plotHorizon(NativeImage img, int cx, int cy, double sin, double cos, double u, double w, int rgb) {
        int[] s = toScreen(cx, cy, sin, cos, u, w);
        set(img, s[0], s[1], rgb);
    }

    /**
     * Rotates (u, w) by bank about the centre and flips to image rows; with bank 0 the point lands
     * at (cx + u, cy - w).
     */
    private static int[] toScreen(int cx, int cy, double sin, double cos, double u, double w) {
        double v = u * sin + w * cos;
        double x = cx + (u * cos - w * sin);
        double y = cy - v;
        return new int[] {(int) Math.round(x), (int) Math.round(y)};
    }

    private static String pad(int value, int digits) {
        // Negative values show as 0, and values with more digits than requested are returned
        // whole.
        String s = Integer.toString(Math.max(0, value));
        return s.length() >= digits ? s : " ".repeat(digits - s.length()) + s;
    }

    private static void box(NativeImage img, int x0, int y0, int x1, int y1) {
        rect(img, x0, y0, x1, y1, BLACK);
        rectOutline(img, x0, y0, x1, y1, WHITE);
    }

    // --- 3×5 bitmap font: just the glyphs the readouts need ----------------

    private static final String GLYPHS = "0123456789.-+MGAFHKLTE/ CDBIJNOPQRSUVWXYZ%:<>";
    /**
     * Each entry is a 15-bit glyph for the character at the same index in GLYPHS, three bits per
     * row with the top row in the highest bits.
     */
    private static final int[] MASKS = {
            0b111_101_101_101_111, 0b010_110_010_010_111, 0b111_001_111_100_111,   // 0 1 2
            0b111_001_111_001_111, 0b101_101_111_001_001, 0b111_100_111_001_111,   // 3 4 5
            0b111_100_111_101_111, 0b111_001_010_010_010, 0b111_101_111_101_111,   // 6 7 8
            0b111_101_111_001_111, 0b000_000_000_000_010, 0b000_000_111_000_000,   // 9 . -
            0b000_010_111_010_000, 0b101_111_111_101_101, 0b111_100_101_101_111,   // + M G
            0b010_101_111_101_101, 0b111_100_110_100_100, 0b101_101_111_101_101,   // A F H
            0b101_110_100_110_101, 0b100_100_100_100_111, 0b111_010_010_010_010,   // K L T
            0b111_100_110_100_111, 0b001_001_010_100_100, 0b000_000_000_000_000,   // E / space
            0b111_100_100_100_111, 0b110_101_101_101_110, 0b110_101_110_101_110,   // C D B
            0b111_010_010_010_111, 0b001_001_001_101_111, 0b101_111_111_111_101,   // I J N
            0b111_101_101_101_111, 0b111_101_111_100_100, 0b111_101_101_111_001,   // O P Q
            0b110_101_110_101_101, 0b111_100_111_001_111, 0b101_101_101_101_111,   // R S U
            0b101_101_101_101_010, 0b101_101_111_111_101, 0b101_101_010_101_101,   // V W X
            0b101_101_010_010_010, 0b111_001_010_100_111, 0b101_001_010_100_101,   // Y Z %
            0b000_010_000_010_000, 0b001_010_100_010_001, 0b100_010_001_010_100,   // : < >
    };

    /** Draw text top-left at (x,y); each glyph is 3 wide, 5 tall, scaled. */
    static void text(NativeImage img, String s, int x, int y, int scale, int rgb) {
        for (int i = 0; i < s.length(); i++) {
            // Characters missing from GLYPHS draw as blank but still advance the cursor.
            int idx = GLYPHS.indexOf(Character.toUpperCase(s.charAt(i)));
            int mask = idx >= 0 ? MASKS[idx] : 0;
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 3; col++) {
                    // Bit (4-row)*3 + (2-col) picks the pixel: the top-left is bit 14, the
                    // bottom-right bit 0.
                    if (((mask >> ((4 - row) * 3 + (2 - col))) & 1) != 0) {
                        rect(img, x + col * scale, y + row * scale,
                                x + (col + 1) * scale - 1, y + (row + 1) * scale - 1, rgb);
                    }
                }
            }
            // Advance is 4*scale, one column more than the glyph, leaving a scaled 1-pixel gap.
            x += 4 * scale;
        }
    }

    static void set(NativeImage img, int x, int y, int rgb) {
        if (x >= 0 && y >= 0 && x < img.getWidth() && y < img.getHeight()) {
            // Alpha is forced opaque, so callers pass plain 0xRRGGBB values.
            img.setPixel(x, y, 0xFF000000 | rgb);
        }
    }

    static void hline(NativeImage img, int x0, int x1, int y, int rgb) {
        for (int x = x0; x <= x1; x++) set(img, x, y, rgb);
    }

    static void vline(NativeImage img, int x, int y0, int y1, int rgb) {
        for (int y = y0; y <= y1; y++) set(img, x, y, rgb);
    }

    /**
     * Both corners are inclusive.
     */
    static void rect(NativeImage img, int x0, int y0, int x1, int y1, int rgb) {
        for (int y = y0; y <= y1; y++) hline(img, x0, x1, y, rgb);
    }

    static void rectOutline(NativeImage img, int x0, int y0, int x1, int y1, int rgb) {
        hline(img, x0, x1, y0, rgb);
        hline(img, x0, x1, y1, rgb);
        vline(img, x0, y0, y1, rgb);
        vline(img, x1, y0, y1, rgb);
    }

    /**
     * Per-channel linear blend with truncation; halfway between 0x000000 and 0xFFFFFF gives
     * 0x7F7F7F.
     */
    static int lerp(int a, int b, double t) {
        int r = (int) (((a >> 16) & 0xFF) + (((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * t);
        int g = (int) (((a >> 8) & 0xFF) + (((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * t);
        int bl = (int) ((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * t);
        return (r << 16) | (g << 8) | bl;
    }
}
