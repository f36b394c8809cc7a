/*
 * Maps each landing grade to a display symbol, a point score and an XP reward, and builds each
 * grade's translation key from its lower-cased name.
 */
package com.oblenix.mission;

import java.util.Locale;

/**
 * Landing Signal Officer pass grades: display symbol, points and XP reward.
 */
public enum LsoGrade {
    PERFECT("_OK_", 5, 40),
    OK("OK", 4, 25),
    FAIR("(OK)", 3, 15),
    NO_GRADE("--", 2, 5),
    CUT("C", 0, 0),
    /**
     * WAVE_OFF scores more than CUT but comes last, so ordinal order does not follow points.
     */
    WAVE_OFF("WO", 1, 0);

    public final String symbol;
    public final int points;
    public final int xp;

    LsoGrade(String symbol, int points, int xp) {
        this.symbol = symbol;
        this.points = points;
        this.xp = xp;
    }

    public String key() {
        return "oblenix.lso." + name().toLowerCase(Locale.ROOT);
    }

    public static LsoGrade byOrdinal(int ordinal) {
        LsoGrade[] all = values();
        // floorMod wraps any int: -1 gives WAVE_OFF and 6 gives PERFECT.
        return all[Math.floorMod(ordinal, all.length)];
    }
}
