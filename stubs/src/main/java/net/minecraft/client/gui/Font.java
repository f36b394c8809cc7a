// Stand-in for the host's net.minecraft.client.gui.Font, written from the mod's calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Text measuring and wrapping with a fixed advance per character. */
public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    /** Breaks the text into lines no wider than {@code maxWidth}: at line breaks, between words, and inside over-long words. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        String all = text.getString();
        if (all.isEmpty()) {
            return lines;
        }
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String paragraph : all.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                int needed = line.length() == 0 ? word.length() : line.length() + 1 + word.length();
                if (needed > perLine && line.length() > 0) {
                    lines.add(new FormattedCharSequence(line.toString(), text.getStyle()));
                    line.setLength(0);
                }
                if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(word);
                while (line.length() > perLine) {
                    lines.add(new FormattedCharSequence(line.substring(0, perLine), text.getStyle()));
                    line.delete(0, perLine);
                }
            }
            lines.add(new FormattedCharSequence(line.toString(), text.getStyle()));
        }
        return lines;
    }
}
