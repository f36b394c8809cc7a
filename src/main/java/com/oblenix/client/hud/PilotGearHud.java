/*
 * Draws a top-left text readout for a player wearing pilot gear. A bitmask of worn pieces, one bit
 * per PilotGearItem.Kind ordinal, picks the lines: heading and altitude for NAV, then the nearest
 * tracked bandit for RADIO, stacked 11 pixels apart.
 */
package com.oblenix.client.hud;

import com.oblenix.client.HostileContactTracker;
import com.oblenix.config.F22Config;
import com.oblenix.item.PilotGear;
import com.oblenix.item.PilotGearItem;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.phys.Vec3;

/**
 * The pilot's gear HUD: heading and altitude with the NAV piece, and the nearest
 * {@link HostileContactTracker bandit} with the RADIO piece.
 */
public final class PilotGearHud {
    private PilotGearHud() {}

    private static final String[] CARDS = { "N", "NE", "E", "SE", "S", "SW", "W", "NW" };

    public static void render(GuiGraphicsExtractor g, Minecraft mc, float partial) {
        int mask = PilotGear.mask(PilotGear.suit(mc.player));
        // A zero mask means no gear piece is worn, so nothing is drawn.
        if (mask == 0) {
            return;
        }

        Font font = mc.font;
        int x = 6;
        int y = 6;
        Vec3 pos = mc.player.getPosition(partial);

        if ((mask & (1 << PilotGearItem.Kind.NAV.ordinal())) != 0) {
            // Yaw is turned by 180 and wrapped into 0..359; for example, a yaw of -90 gives 90.
            int heading = Math.floorMod(Math.round(mc.player.getViewYRot(partial)) + 180, 360);
            // Falls back to 63 as sea level while the config is not loaded.
            long altitude = Math.round(pos.y - (F22Config.SPEC.isLoaded() ? F22Config.SEA_LEVEL.get() : 63));
            // floorMod folds the top sector back to N: heading 350 rounds to index 8, which
            // becomes 0.
            String nav = String.format(Locale.ROOT, "HDG %03d %s   ALT %d m",
                    heading, CARDS[Math.floorMod(Math.round(heading / 45.0F), 8)], altitude);
            g.text(font, nav, x, y, 0xFF7FE07F, true);
            y += 11;
        }

        // Nearest bandit, or a "no bandits" line when there are none.
        if ((mask & (1 << PilotGearItem.Kind.RADIO.ordinal())) != 0) {
            List<HostileContactTracker.Bandit> bandits = HostileContactTracker.bandits(partial);
            HostileContactTracker.Bandit nearest = null;
            double nearestDist = Double.MAX_VALUE;
            // Linear scan for the smallest distance; on a tie the earlier bandit is kept.
            for (HostileContactTracker.Bandit b : bandits) {
                double d = b.position().distanceTo(pos);
                if (d < nearestDist) {
                    nearestDist = d;
                    nearest = b;
                }
            }
            if (nearest == null) {
                g.text(font, "RADIO  -  NO BANDITS", x, y, 0xFF9AA49A, true);
                return;
            }
            Vec3 rel = nearest.position().subtract(pos);
            // atan2(x, -z) puts negative z at bearing 0 and positive x at 90.
            int bearing = Math.floorMod((int) Math.round(Math.toDegrees(Math.atan2(rel.x, -rel.z))), 360);
            long dist = Math.round(nearestDist);
            // Blinks red once the bandit is within 400 blocks.
            boolean blink = mc.player.tickCount / 5 % 2 == 0;
            // The x count is every tracked bandit, not only the nearest.
            String standoff = String.format(Locale.ROOT, "RADIO  BANDIT %s x%d  BRG %03d  %dm",
                    nearest.designation(), bandits.size(), bearing, dist);
            // Red shows only in blink phases (five ticks on, five off) while under 400 blocks;
            // otherwise amber.
            g.text(font, standoff, x, y, blink && nearestDist < 400 ? 0xFFFF4040 : 0xFFFFB000, true);
        }
    }
}
