package com.oblenix.cockpit;

import net.minecraft.util.Mth;

/** Multi-function display paging and radar/FLIR readout rules, kept free of rendering. */
public final class MfdLogic {

    /** MFD page. The HUD draws one page on each display. */
    public enum Page {
        /** Radar scope. */
        RADAR("RDR"),
        /** FLIR thermal view. */
        FLIR("FLIR"),
        SMS("SMS"),
        /** Tactical display. */
        TAC("TAC"),
        /** Systems status. */
        STAT("STAT");

        public final String label;
        Page(String label) { this.label = label; }

        /** Cycle to the next page (STAT wraps to RDR). */
        public Page next() {
            Page[] all = values();
            // Wraps by declaration order, so STAT (ordinal 4) gives 5 % 5 = 0, which is RADAR.
            // Reordering the constants changes the cycle.
            return all[(ordinal() + 1) % all.length];
        }

        /**
         * Matches the enum name (for example "RADAR"), not the label, and is case-sensitive. A
         * null or unknown name returns the fallback.
         */
        public static Page byName(String name, Page fallback) {
            for (Page page : values()) if (page.name().equals(name)) return page;
            return fallback;
        }
    }

    /** Radar range ring radius per step (blocks). */
    public static final int[] RADAR_RANGES = {96, 192, 384, 768};

    /**
     * Index 3 (768 blocks) wraps to 0 (96 blocks). The result is only valid for an index in 0..3.
     */
    public static int nextRange(int index) {
        return (index + 1) % RADAR_RANGES.length;
    }

    /** Project a world-space offset onto the radar scope. Returns null when the contact is
     *  behind the aircraft or outside the range ring; otherwise {@code {right, forward}}
     *  scaled by the range. */
    public static float[] radarBlip(double dx, double dz, double headingRadians, int rangeBlocks) {
        // Rotates the world offset into the aircraft frame. At heading 0, forward = dz and right =
        // -dx, so an offset of (0, 100) is 100 blocks dead ahead.
        double forward = dx * -Math.sin(headingRadians) + dz * Math.cos(headingRadians);
        double right = dx * -Math.cos(headingRadians) - dz * Math.sin(headingRadians);
        double length = Math.sqrt(forward * forward + right * right);
        // A contact exactly abeam (forward == 0) or exactly on the ring is still shown. The check
        // compares the horizontal distance only.
        if (forward < 0.0 || length > rangeBlocks) return null;
        // Both components stay within -1..1 because length <= range. With range 192, a contact 96
        // blocks ahead gives forward 0.5.
        return new float[]{(float) (right / rangeBlocks), (float) (forward / rangeBlocks)};
    }

    /** FLIR grayscale level (0–255) for a surface heat value in 0–1. With {@code blackHot}
     *  the polarity flips. */
    public static int flirLevel(float heat, boolean blackHot) {
        // Clamps before scaling, and the cast truncates: heat 0.5 gives 127, or 128 when
        // black-hot.
        int level = (int) (Mth.clamp(heat, 0.0f, 1.0f) * 255.0f);
        return blackHot ? 255 - level : level;
    }

    /** Lock progression: SEARCH (no track), LOCKING (dwell building), LOCKED. */
    public enum LockState { SEARCH, LOCKING, LOCKED }

    /** Ticks of continuous track on one target before "locked". */
    public static final int LOCK_TICKS = 24;

    /** Stateful lock tracker. Feed it each tick with the tracked entity id, or -1; it owns
     *  the dwell counter. */
    public static final class LockTracker {
        /**
         * -1 means no target. state() and progress() read it as SEARCH and 0.
         */
        private int targetId = -1;
        private int ticks;

        /** @param hottestTracker entity id of the tracked target, or a negative value for none. */
        public LockState tick(int hottestTracker) {
            if (hottestTracker < 0) {
                // A dropped track resets the dwell.
                targetId = -1;
                ticks = 0;
                return LockState.SEARCH;
            }
            // Switching to a different id restarts the dwell. The increment below then counts this
            // tick as 1.
            if (hottestTracker != targetId) {
                targetId = hottestTracker;
                ticks = 0;
            }
            // The cap keeps progress() at or below 1. LOCKED is first returned on the 24th
            // consecutive tick on the same id.
            ticks = Math.min(LOCK_TICKS, ticks + 1);
            return state();
        }

        public LockState state() {
            if (targetId < 0) return LockState.SEARCH;
            return ticks >= LOCK_TICKS ? LockState.LOCKED : LockState.LOCKING;
        }

        /** 0..1 dwell toward a solution. */
        public float progress() { return targetId < 0 ? 0.0f : (float) ticks / LOCK_TICKS; }

        /** Ticks between beeps: infinite while searching (silence), 8 falling to 4 while
         *  locking, 2 when locked. */
        public int toneInterval() {
            return switch (state()) {
                case SEARCH -> Integer.MAX_VALUE;
                // At 12 ticks, progress 0.5 gives (int) 2.5 = 2, so the interval is 6. LOCKING
                // never reaches progress 1, so the smallest value is 4.
                case LOCKING -> 8 - (int) (progress() * 5.0f);   // 8 → 4 over the dwell
                case LOCKED -> 2;
            };
        }
    }

    /** Caution blink: lit in alternating 5-tick spans while integrity, engine health or
     *  fuel is low. */
    public static boolean cautionLit(float integrity, float engineHealth, float fuelFraction, long tick) {
        boolean caution = integrity < 0.5f || engineHealth < 0.5f || fuelFraction < 0.15f;
        // Ticks 0–4 are lit and 5–9 are dark, repeating every 10 ticks.
        return caution && (tick / 5) % 2 == 0;
    }

    /** Pilot's MFD layout: per-MFD page, radar range step, FLIR polarity. */
    public record Layout(Page left, Page right, int rangeIndex, boolean blackHot) {
        /**
         * Range index 1 is the 192-block ring.
         */
        public static final Layout DEFAULT = new Layout(Page.RADAR, Page.STAT, 1, false);

        public String encode() {
            // Writes enum names, not labels, so that decode can read them back through
            // Page.byName. Example: "RADAR,STAT,1,false".
            return left.name() + "," + right.name() + "," + rangeIndex + "," + blackHot;
        }

        public static Layout decode(String s) {
            if (s == null) return DEFAULT;
            // String.split drops trailing empty fields, so "RADAR,STAT,1," yields 3 parts and
            // falls back to DEFAULT.
            String[] p = s.split(",");
            if (p.length != 4) return DEFAULT;
            int range;
            try {
                // An out-of-range index is clamped rather than rejected: 9 becomes 3 and -2
                // becomes 0.
                range = Mth.clamp(Integer.parseInt(p[2].trim()), 0, RADAR_RANGES.length - 1);
            } catch (NumberFormatException e) {
                range = DEFAULT.rangeIndex;
            }
            // Each page falls back on its own. parseBoolean is true only for "true" in any case;
            // any other text means white-hot.
            return new Layout(Page.byName(p[0].trim(), DEFAULT.left), Page.byName(p[1].trim(), DEFAULT.right),
                    range, Boolean.parseBoolean(p[3].trim()));
        }
    }

    private MfdLogic() {}
}
