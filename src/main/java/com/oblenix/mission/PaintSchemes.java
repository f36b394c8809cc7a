/*
 * Holds the catalogue of paint schemes, each pairing a pattern with up to three 0xRRGGBB colours
 * and the lowest pilot rank that unlocks it. Lookups by index wrap with floorMod, so any int,
 * including a negative one, picks a scheme. Cycling through next skips any scheme whose rank
 * ordinal is above the given rank. unlockedBy builds a display list of the schemes a rank itself
 * unlocks. Scheme names are translation keys built from each scheme's id.
 */
package com.oblenix.mission;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Unlockable paint schemes: a pattern and its colours, gated by pilot rank.
 */
public final class PaintSchemes {
    /**
     * NONE marks the factory scheme, which has no colours and is left out of the lists built by
     * unlockedBy.
     */
    public enum Pattern {
        NONE,
        SPLOTCH,
        SPLINTER,
        STRIPES,
        SOLID,
        DIGITAL,
        BANDS
    }

    /** A scheme's pattern and colours, and the rank that unlocks it. */
    public record Scheme(String id, PilotRecords.Rank rank, Pattern pattern, int[] colours) {}

    /** Colours are 0xRRGGBB. */
    public static final Scheme[] ALL = {
            new Scheme("factory", PilotRecords.Rank.CADET, Pattern.NONE, new int[]{}),
            new Scheme("desert", PilotRecords.Rank.CADET, Pattern.SPLOTCH, new int[]{0xC8AC7A, 0xA07E55, 0x7A6248}),
            new Scheme("arctic", PilotRecords.Rank.CADET, Pattern.SPLINTER, new int[]{0xECEFF2, 0xBFC5CC, 0x7C858E}),
            new Scheme("jungle", PilotRecords.Rank.CADET, Pattern.SPLOTCH, new int[]{0x5A6B3C, 0x3D4B2C, 0x7A6844}),
            new Scheme("navy", PilotRecords.Rank.CAPTAIN, Pattern.SPLINTER, new int[]{0x5E7390, 0x405574, 0x8BA0B6}),
            new Scheme("night", PilotRecords.Rank.MAJOR, Pattern.SPLOTCH, new int[]{0x34373F, 0x23252B, 0x484C56}),
            new Scheme("tiger", PilotRecords.Rank.COLONEL, Pattern.STRIPES, new int[]{0xE0952A, 0x2A221C, 0xE0952A}),
            new Scheme("red_ace", PilotRecords.Rank.ACE, Pattern.SOLID, new int[]{0xB3221E, 0x8E1A17, 0xC93A33}),
            new Scheme("ghost_grey", PilotRecords.Rank.CADET, Pattern.SOLID, new int[]{0xA9AFB5, 0x989EA5, 0xB8BDC2}),
            new Scheme("woodland", PilotRecords.Rank.CADET, Pattern.SPLOTCH, new int[]{0x4F5B33, 0x6B5638, 0x24261F}),
            new Scheme("digital_blue", PilotRecords.Rank.CADET, Pattern.DIGITAL, new int[]{0x6F8BA8, 0x3E5672, 0xA9BCCB}),
            new Scheme("digital_desert", PilotRecords.Rank.LIEUTENANT, Pattern.DIGITAL, new int[]{0xCBB590, 0x9C8460, 0x6F5D45}),
            new Scheme("aggressor", PilotRecords.Rank.LIEUTENANT, Pattern.SPLINTER, new int[]{0x8AA3B8, 0x4C6A86, 0xD8DEE2}),
            new Scheme("black_ops", PilotRecords.Rank.CAPTAIN, Pattern.SOLID, new int[]{0x1E1F22, 0x16171A, 0x2A2C30}),
            new Scheme("display_team", PilotRecords.Rank.MAJOR, Pattern.BANDS, new int[]{0x1C3F8F, 0xE8C21E, 0xF2F2F2}),
            new Scheme("sunset", PilotRecords.Rank.COLONEL, Pattern.BANDS, new int[]{0xC8461E, 0xF0A030, 0x3A1E3C}),
            new Scheme("arctic_camo", PilotRecords.Rank.CADET, Pattern.SPLOTCH, new int[]{0xF4F6F8, 0xD2D7DC, 0xA4ABB3}),
            new Scheme("desert_tiger", PilotRecords.Rank.CADET, Pattern.STRIPES, new int[]{0xD6BC8A, 0x6E4A2A, 0xB8955E}),
            new Scheme("midnight_blue", PilotRecords.Rank.CADET, Pattern.SPLINTER, new int[]{0x1F2D4D, 0x15203A, 0x34466B}),
            new Scheme("sand_shark", PilotRecords.Rank.CADET, Pattern.SPLOTCH, new int[]{0xB9AE98, 0x8E8A80, 0x5F5E5A})
    };

    /**
     * This is the divisor for every wrap in get and next, so adding or removing an entry in ALL
     * changes where the indexes wrap.
     */
    public static final int COUNT = ALL.length;

    private PaintSchemes() {}

    /**
     * floorMod keeps the result in 0 to COUNT-1 even for negative input; with the 20 entries in
     * ALL, index -1 gives 19, sand_shark.
     */
    public static Scheme get(int index) {
        return ALL[Math.floorMod(index, COUNT)];
    }

    /**
     * The key is the prefix plus the scheme id, so index 1 yields oblenix.paint.desert.
     */
    public static Component name(int index) {
        return Component.translatable("oblenix.paint." + get(index).id());
    }

    /**
     * The next scheme in the given direction that the rank has unlocked,
     * wrapping around; 0 if there is none.
     */
    public static int next(int current, int step, PilotRecords.Rank rank) {
        // Each try moves step places further from current, so step -1 from 0 tries 19 first. On
        // the last try the offset is step*COUNT, a multiple of COUNT, so it lands back on current.
        // With step 0 every try is current.
        for (int i = 1; i <= COUNT; i++) {
            int candidate = Math.floorMod(current + step * i, COUNT);
            if (get(candidate).rank().ordinal() <= rank.ordinal()) return candidate;
        }
        return 0;
    }

    /**
     * The rank must match exactly, not be at or below the given rank. The flag first stays true
     * when nothing matched, and then a lone dash is returned instead of an empty text.
     */
    public static Component unlockedBy(PilotRecords.Rank rank) {
        MutableComponent names = Component.literal("");
        boolean first = true;
        for (int i = 0; i < COUNT; i++) {
            if (ALL[i].rank() == rank && ALL[i].pattern() != Pattern.NONE) {
                if (!first) names.append(", ");
                names.append(name(i));
                first = false;
            }
        }
        return first ? Component.literal("-") : names;
    }
}
