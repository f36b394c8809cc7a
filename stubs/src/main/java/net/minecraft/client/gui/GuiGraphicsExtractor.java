// Stand-in for the host's net.minecraft.client.gui.GuiGraphicsExtractor, written from the mod's calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * One frame of 2D drawing, recorded: every fill, text, texture and item lands in {@link #drawn()} at its screen
 * position after the pose; draws outside the scissor rectangle are clipped or dropped.
 */
public class GuiGraphicsExtractor {
    /** One recorded draw: kind ("fill", "text", "blit", "item", "tooltip"), screen box, colour (ARGB) and text. */
    public record Drawn(String kind, int x1, int y1, int x2, int y2, int color, String text) {
        @Override
        public String toString() {
            return kind + " " + x1 + "," + y1 + (kind.equals("text") ? "" : " " + x2 + "," + y2)
                    + String.format(" #%08X", color) + (text.isEmpty() ? "" : " " + text);
        }
    }

    private final int width;
    private final int height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<Drawn> drawn = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public List<Drawn> drawn() {
        return drawn;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    /** Clips later draws to the rectangle (in screen space, nested inside any outer one) until {@link #disableScissor}. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        int[] outer = scissors.peek();
        scissors.push(outer == null ? new int[]{x1, y1, x2, y2}
                : new int[]{Math.max(x1, outer[0]), Math.max(y1, outer[1]), Math.min(x2, outer[2]), Math.min(y2, outer[3])});
    }

    public void disableScissor() {
        scissors.poll();
    }

    private boolean record(String kind, float x1, float y1, float x2, float y2, int color, String text) {
        Vector2f a = pose.transformPosition(new Vector2f(x1, y1));
        Vector2f b = pose.transformPosition(new Vector2f(x2, y2));
        int left = Math.round(Math.min(a.x, b.x));
        int top = Math.round(Math.min(a.y, b.y));
        int right = Math.round(Math.max(a.x, b.x));
        int bottom = Math.round(Math.max(a.y, b.y));
        int[] clip = scissors.peek();
        if (clip != null) {
            left = Math.max(left, clip[0]);
            top = Math.max(top, clip[1]);
            right = Math.min(right, clip[2]);
            bottom = Math.min(bottom, clip[3]);
            if (left >= right || top >= bottom) {
                return false;
            }
        }
        return drawn.add(new Drawn(kind, left, top, right, bottom, color, text));
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        if (x1 != x2 && y1 != y2) {
            record("fill", x1, y1, x2, y2, color, "");
        }
    }

    /**
     * The shadow flag is ignored in this stub, which records only the text's box and colour; the
     * game draws a dark drop shadow under the text when it is true.
     */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (!text.isEmpty()) {
            record("text", x, y, x + font.width(text), y + font.lineHeight, color, text);
        }
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getVisualOrderText(), x, y, color, shadow);
    }

    /** Text drawn in its style's colour when it has one, keeping the given alpha. */
    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        Style style = text.style();
        text(font, text.text(), x, y, style.getColor() != null ? (color & 0xFF000000) | style.getColor() : color, shadow);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        centeredText(font, text.getVisualOrderText(), x, y, color);
    }

    public void centeredText(Font font, FormattedCharSequence text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void textWithWordWrap(Font font, Component text, int x, int y, int width, int color) {
        for (FormattedCharSequence line : font.split(text, width)) {
            text(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }

    /** The {@code regionW}×{@code regionH} area at (u, v) of a {@code texW}×{@code texH} texture, stretched over w×h. */
    public void blit(Identifier texture, int x, int y, int w, int h, float u, float v, int regionW, int regionH,
                     int texW, int texH) {
        record("blit", x, y, x + w, y + h, 0xFFFFFFFF,
                texture + " " + (int) u + "," + (int) v + " " + regionW + "x" + regionH + " of " + texW + "x" + texH);
    }

    /** The item's 16×16 icon, drawn through its item model unless clipped. */
    public void item(ItemStack stack, int x, int y) {
        if (!stack.isEmpty() && record("item", x, y, x + 16, y + 16, 0xFFFFFFFF, stack.getHoverName().getString())) {
            Minecraft.getInstance().getItemModelResolver().submit(stack, ItemDisplayContext.GUI, new PoseStack());
        }
    }

    /** The stack count in the icon's corner when more than one. */
    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        // Only the count is drawn in this stub; the game also draws the durability bar of a
        // damaged item and the cooldown overlay.
        if (stack.getCount() != 1 && !stack.isEmpty()) {
            String count = String.valueOf(stack.getCount());
            text(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFFFF, true);
        }
    }

    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
        setComponentTooltipForNextFrame(font, Screen.getTooltipFromItem(Minecraft.getInstance(), stack), x, y);
    }

    /**
     * This stub records the tooltip at once, in the current pose and scissor; the game keeps it
     * and draws it over everything else after the rest of the frame.
     */
    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        if (!lines.isEmpty()) {
            StringBuilder text = new StringBuilder();
            int widest = 0;
            for (Component line : lines) {
                text.append(text.length() == 0 ? "" : " | ").append(line.getString());
                widest = Math.max(widest, font.width(line));
            }
            record("tooltip", x + 12, y - 12, x + 12 + widest, y - 12 + lines.size() * font.lineHeight, 0xFFFFFFFF,
                    text.toString());
        }
    }
}
