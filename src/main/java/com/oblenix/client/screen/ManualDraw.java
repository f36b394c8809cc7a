package com.oblenix.client.screen;

import com.oblenix.client.Gui2D;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** Drawing helpers for the pilot manual: stretched texture regions and enlarged item icons. */
final class ManualDraw {

    private ManualDraw() {}

    /**
     * Draws the regionW×regionH region at (u, v) of a texW×texH texture stretched over the w×h
     * rectangle at (x, y).
     */
    static void blit(GuiGraphicsExtractor g, Identifier texture, int x, int y, int w, int h,
                     int u, int v, int regionW, int regionH, int texW, int texH) {
        g.blit(texture, x, y, w, h, u, v, regionW, regionH, texW, texH);
    }

    /** Draws the item's 16×16 icon at (x, y), scaled by a whole factor. */
    static void item(GuiGraphicsExtractor g, ItemStack stack, int x, int y, int scale) {
        Gui2D.push(g);
        Gui2D.translate(g, x, y);
        Gui2D.scale(g, scale, scale);
        g.item(stack, 0, 0);
        Gui2D.pop(g);
    }
}
