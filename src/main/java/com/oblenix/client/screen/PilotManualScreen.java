/*
 * Builds a fixed list of pages once, in the constructor, and flips through it with previous and
 * next buttons. Chapter pages take their title and body from keys built from each chapter name.
 * Each aircraft type gets a page with its description followed by a formatted spec line. Each
 * listed munition gets a page showing its tooltip text. turn keeps the page index in range and
 * enables or disables the buttons. Rendering draws the page texture, then the title and page
 * number, then the optional art, then word-wraps the body until it reaches the button strip.
 */
package com.oblenix.client.screen;

import com.oblenix.ObleNixMod;
import com.oblenix.aircraft.AircraftType;
import com.oblenix.registry.ModItems;
import com.oblenix.registry.RegEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The flip-through pilot manual: prose chapters first, then one page per aircraft type with its picture and specs, then one
 * page per munition with its item icon.
 */
public class PilotManualScreen extends Screen {
    /**
     * The array order is the chapter page order; each name forms the keys
     * oblenix.manual.<name>.title and .body.
     */
    private static final String[] CHAPTERS = {
        "intro", "controls", "flight", "weapons", "carrier", "naval", "submarine", "ground_crew", "settings"
    };

    private static final Identifier PAGE_TEXTURE = ObleNixMod.id("textures/gui/manual_page.png");
    private static final Identifier VEHICLES = ObleNixMod.id("textures/gui/manual_vehicles.png");

    /**
     * The page texture is drawn at its full 300 by 250 size, unscaled.
     */
    private static final int PAGE_W = 300;
    private static final int PAGE_H = 250;
    /**
     * These describe the vehicle sprite sheet: a cell index maps to column index % 4 and row index
     * / 4.
     */
    private static final int CELL_W = 192;
    private static final int CELL_H = 108;
    private static final int COLUMNS = 4;
    private static final int TEXT = 0xFF2A2418;

    /** One leaf: exactly one of the two art slots is set (or neither, for the prose pages). */
    private static final class Page {
        final Component title;
        final Component body;
        /**
         * Holds an AircraftType ordinal used as a sprite-sheet cell index, or -1 when the page has
         * no vehicle picture.
         */
        final int vehicle;
        final RegEntry<? extends Item> munition;

        Page(Component title, Component body, int vehicle, RegEntry<? extends Item> munition) {
            this.title = title;
            this.body = body;
            this.vehicle = vehicle;
            this.munition = munition;
        }
    }

    private final List<Page> pages = new ArrayList<>();
    /**
     * Starts at 0 and keeps its value when init runs again, so the page survives a window resize.
     */
    private int page;
    private Button previous;
    private Button next;

    public PilotManualScreen() {
        super(Component.translatable("item.oblenix.pilot_manual"));
        for (String chapter : CHAPTERS) {
            pages.add(new Page(
                Component.translatable("oblenix.manual." + chapter + ".title"),
                Component.translatable("oblenix.manual." + chapter + ".body"), -1, null));
        }
        // The pages follow enum declaration order, and each ordinal doubles as the sprite cell, so
        // the sheet must use the same order.
        for (AircraftType type : AircraftType.values()) {
            pages.add(new Page(
                Component.translatable("entity.oblenix." + type.id),
                Component.translatable("oblenix.manual.vehicle." + type.id).append("\n\n").append(specs(type)),
                type.ordinal(), null));
        }
        // Each leaf reuses its item's own description line: the tooltip and the page cannot drift apart.
        for (RegEntry<? extends Item> item : Arrays.asList(ModItems.IR_MISSILE, ModItems.RADAR_MISSILE, ModItems.HELLFIRE,
            ModItems.BOMB, ModItems.LASER_BOMB, ModItems.TORPEDO, ModItems.DEPTH_CHARGE)) {
            // The id path supplies both the item.oblenix name key and the tooltip.oblenix
            // description key.
            String id = item.id().getPath();
            pages.add(new Page(Component.translatable("item.oblenix." + id),
                Component.translatable("tooltip.oblenix." + id), -1, item));
        }
    }

    /**
     * Fills the oblenix.manual.specs template with the designation, the translated kind, the
     * scaled length, the seat count, and the fuel and integrity rounded to whole numbers.
     */
    private static Component specs(AircraftType type) {
        String kind = type.kind.name().toLowerCase(Locale.ROOT);
        // The length is divided by 0.5 for naval types and by 0.7 otherwise; a length of 14 on a
        // non-naval type gives 20.0. The root locale keeps a dot as the decimal separator.
        double scale = type.length / (type.isNaval() ? 0.5 : 0.7);
        return Component.translatable("oblenix.manual.specs", type.designation,
            Component.translatable("oblenix.manual.kind." + kind),
            String.format(Locale.ROOT, "%.1f", scale),
            type.seatCount(),
            Math.round(type.internalFuelKg),
            Math.round(type.maxIntegrity()));
    }

    @Override
    protected void init() {
        // The page is centred in the window; init runs again on resize, so the buttons are rebuilt
        // at the new position.
        int left = (width - PAGE_W) / 2;
        int top = (height - PAGE_H) / 2;

        previous = addRenderableWidget(Button.builder(Component.literal("<"), b -> turn(-1))
            .bounds(left + 10, top + PAGE_H - 27, 30, 20).build());
        next = addRenderableWidget(Button.builder(Component.literal(">"), b -> turn(1))
            .bounds(left + PAGE_W - 40, top + PAGE_H - 27, 30, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
            .bounds(width / 2 - 40, top + PAGE_H - 27, 80, 20).build());

        // A zero step leaves the page where it is but sets both buttons' active state for it.
        turn(0);
    }

    private void turn(int delta) {
        // The index is clamped to the list; on the last of 30 pages, for example, a +1 step gives
        // min(29, 30), which stays at 29.
        page = Math.max(0, Math.min(pages.size() - 1, page + delta));
        previous.active = page > 0;
        next.active = page < pages.size() - 1;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        super.extractBackground(g, mouseX, mouseY, partial);
        // The source rectangle covers the whole 300 by 250 texture, drawn one to one.
        ManualDraw.blit(g, PAGE_TEXTURE, (width - PAGE_W) / 2, (height - PAGE_H) / 2, PAGE_W, PAGE_H,
            0, 0, PAGE_W, PAGE_H, PAGE_W, PAGE_H);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        int left = (width - PAGE_W) / 2;
        int top = (height - PAGE_H) / 2;

        // The page content is drawn after super so it lands on top of the panel.
        super.extractRenderState(g, mouseX, mouseY, partial);

        Page content = pages.get(page);
        g.text(font, content.title, left + 10, top + 7, 0xFFE8E0C0, false);
        // The page number is one-based, so index 0 shows as 1 followed by the total.
        String number = (page + 1) + "/" + pages.size();
        // Subtracting the string width right-aligns the number 10 pixels from the page edge.
        g.text(font, number, left + PAGE_W - 10 - font.width(number), top + 7, 0xFFB8B090, false);

        int textX = left + 12;
        int textW = PAGE_W - 24;
        int y = top + 30;

        if (content.vehicle >= 0) {
            // 176 by 99 keeps the 192 by 108 cell's 16:9 shape at a smaller size.
            int w = 176;
            int h = 99;
            int x = left + (PAGE_W - w) / 2;
            g.fill(x - 3, y - 3, x + w + 3, y + h + 3, 0xFF3B4228);
            g.fill(x - 2, y - 2, x + w + 2, y + h + 2, 0xFF55624A);
            // Rounds up: for example, 10 types need (10 + 3) / 4 = 3 rows, making the sheet 768 by
            // 324.
            int rows = (AircraftType.values().length + COLUMNS - 1) / COLUMNS;
            // Ordinal 5 picks column 1, row 1, so the source origin is u 192, v 108.
            ManualDraw.blit(g, VEHICLES, x, y, w, h,
                content.vehicle % COLUMNS * CELL_W, content.vehicle / COLUMNS * CELL_H, CELL_W, CELL_H,
                COLUMNS * CELL_W, rows * CELL_H);
            // The body text starts 7 pixels below the picture.
            y += h + 7;
        } else if (content.munition != null) {
            // A 72-pixel box with a 1-pixel frame holds the icon at a 4-pixel inset.
            g.fill(textX - 1, y - 1, textX + 73, y + 73, 0xFF3B4228);
            g.fill(textX, y, textX + 72, y + 72, 0xFF55624A);
            ManualDraw.item(g, new ItemStack(content.munition.get()), textX + 4, y + 4, 4);
            // The text column moves right by the box width plus a 10-pixel gap and narrows by the
            // same amount.
            textX += 82;
            textW -= 82;
        }

        // Draw only what fits above the buttons and stop.
        for (String paragraph : content.body.getString().split("\n", -1)) {
            List<FormattedCharSequence> wrapped = font.split(Component.literal(paragraph), textW);
            // A paragraph that wraps to no lines adds a 5-pixel gap instead of a 10-pixel line.
            if (wrapped.isEmpty()) {
                y += 5; // An empty paragraph still leaves a small gap.
            }
            for (FormattedCharSequence line : wrapped) {
                // Text stops at top + 208, clear of the buttons at top + 223; the return also
                // skips every later paragraph.
                if (y > top + PAGE_H - 42) {
                    return;
                }
                g.text(font, line, textX, y, TEXT, false);
                y += 10;
            }
        }
    }

    @Override
    public boolean isPauseScreen() {
        // The world keeps running while the manual is open.
        return false;
    }
}
