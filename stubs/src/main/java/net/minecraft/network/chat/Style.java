// Stand-in for the host's net.minecraft.network.chat.Style, written from the mod's calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import org.jetbrains.annotations.Nullable;

/** Text style: an optional RGB colour and bold. Immutable. */
public final class Style {
    public static final Style EMPTY = new Style(null, false);

    @Nullable private final Integer color;
    private final boolean bold;

    private Style(@Nullable Integer color, boolean bold) {
        this.color = color;
        this.bold = bold;
    }

    @Nullable
    public Integer getColor() {
        return color;
    }

    public boolean isBold() {
        return bold;
    }

    public Style applyFormat(ChatFormatting format) {
        return format.isColor() ? new Style(format.getColor(), bold) : new Style(color, true);
    }
}
