/*
 * Draws the pilot gear menu's panel from filled rectangles rather than a texture: a black-edged
 * grey frame, a coloured title strip, 18-pixel slot tiles and text labels. Each frame the
 * background pass draws every tile, greying out the kit row according to what the menu reports for
 * the kit kind. The label pass writes the titles in panel-relative coordinates. The render pass
 * then adds the hovered-item tooltip on top of everything the parent drew.
 */
package com.oblenix.client.screen;

import com.oblenix.item.PilotGearItem;
import com.oblenix.menu.PilotGearMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The pilot gear screen: a row of four gear slots, a row of four kit slots that are drawn inactive unless a kit is fitted,
 * and the player inventory below.
 */
public class PilotGearScreen extends AbstractContainerScreen<PilotGearMenu> {
    private static final int GREY = 0xFFC6C6C6;
    private static final int SHADOW = 0xFF373737;
    private static final int HIGHLIGHT = 0xFFFFFFFF;
    private static final int TITLE_BAR = 0xFF4E5A3C;

    public PilotGearScreen(PilotGearMenu menu, Inventory playerInventory, Component title) {
        // The 176 by 166 panel size sets imageWidth and imageHeight, which the background pass
        // uses with leftPos and topPos to place the frame.
        super(menu, playerInventory, title, 176, 166);
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        // At y 74 the inventory label sits just above the first inventory tile row, which starts
        // at y 83.
        this.inventoryLabelY = 74;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        super.extractBackground(g, mouseX, mouseY, partial);

        int x0 = leftPos;
        int y0 = topPos;
        // A full black rectangle with the grey face inset one pixel leaves a one-pixel black
        // border.
        g.fill(x0, y0, x0 + imageWidth, y0 + imageHeight, 0xFF000000);
        g.fill(x0 + 1, y0 + 1, x0 + imageWidth - 1, y0 + imageHeight - 1, GREY);
        // Strip behind the screen title.
        g.fill(x0 + 3, y0 + 3, x0 + imageWidth - 3, y0 + 16, TITLE_BAR);

        // Read once per frame; it picks the face colour for all four tiles in the lower row.
        boolean kit = menu.fitted(PilotGearItem.Kind.KIT, -1);
        for (int c = 0; c < 4; c++) {
            // Tiles step 18 pixels so they abut, giving columns at x 52, 70, 88 and 106.
            slot(g, x0 + 52 + c * 18, y0 + 20 - 1, true);
            slot(g, x0 + 52 + c * 18, y0 + 52 - 1, kit);
        }
        for (int row = 0; row < 4; row++) {
            for (int c = 0; c < 9; c++) {
                // Rows 0 to 2 land at y 83, 101 and 119, while the hotbar row jumps to 141,
                // leaving a gap above it.
                int y = row == 3 ? y0 + 142 - 1 : y0 + 84 - 1 + row * 18;
                slot(g, x0 + 7 + c * 18, y, true);
            }
        }
    }

    /** One inset tile: a dark edge, a bright corner and a grey face, darker when the slot is inactive. */
    private static void slot(GuiGraphicsExtractor g, int x, int y, boolean allowed) {
        // The three fills layer up: the shadow square stays visible only on the top and left
        // edges.
        g.fill(x, y, x + 18, y + 18, SHADOW);
        // The highlight, shifted one pixel down and right, then shows only on the right and bottom
        // edges.
        g.fill(x + 1, y + 1, x + 18, y + 18, HIGHLIGHT);
        // The face covers the 16 by 16 interior.
        g.fill(x + 1, y + 1, x + 17, y + 17, allowed ? 0xFF8B8B8B : 0xFF4A4A4A);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // The title is white with a shadow because it sits on the dark title strip; the other
        // labels are dark grey on the grey face.
        g.text(font, title, titleLabelX, titleLabelY, 0xFFFFFFFF, true);
        g.text(font, Component.translatable("gui.oblenix.pilot_gear.gear"), 8, 25, 0xFF404040, false);
        g.text(font, Component.translatable("gui.oblenix.pilot_gear.kit"), 8, 57, 0xFF404040, false);
        g.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF404040, false);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        super.extractRenderState(g, mouseX, mouseY, partial);
        // Called after super so the tooltip draws over the slots and items.
        extractTooltip(g, mouseX, mouseY);
    }
}
