// Stand-in for the host's net.minecraft.world.item.DyeColor, written from the mod's calls.
package net.minecraft.world.item;

import java.util.Locale;

/** The sixteen dye colors. */
public enum DyeColor {
    WHITE,
    ORANGE,
    MAGENTA,
    LIGHT_BLUE,
    YELLOW,
    LIME,
    PINK,
    GRAY,
    LIGHT_GRAY,
    CYAN,
    PURPLE,
    BLUE,
    BROWN,
    GREEN,
    RED,
    BLACK;

    /** Lower-case name as used in ids, e.g. "light_gray". */
    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
