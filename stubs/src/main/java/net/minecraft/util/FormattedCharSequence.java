// Stand-in for the host's net.minecraft.util.FormattedCharSequence, written from the mod's calls.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** One laid-out line of text with the style it is drawn in. */
public record FormattedCharSequence(String text, Style style) {
}
