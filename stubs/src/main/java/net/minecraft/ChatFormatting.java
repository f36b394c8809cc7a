// Stand-in for the host's net.minecraft.ChatFormatting, written from the mod's calls.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** Chat colours and formats: a colour carries its RGB, a format carries none. */
public enum ChatFormatting {
    DARK_AQUA(0x00AAAA),
    DARK_RED(0xAA0000),
    GOLD(0xFFAA00),
    GRAY(0xAAAAAA),
    DARK_GRAY(0x555555),
    BLUE(0x5555FF),
    GREEN(0x55FF55),
    AQUA(0x55FFFF),
    RED(0xFF5555),
    YELLOW(0xFFFF55),
    WHITE(0xFFFFFF),
    BOLD(null);

    @Nullable private final Integer color;

    ChatFormatting(@Nullable Integer color) {
        this.color = color;
    }

    public boolean isColor() {
        return color != null;
    }

    @Nullable
    public Integer getColor() {
        return color;
    }
}
