package com.oblenix.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The GUI's 2D pose in one place: push and pop nest, and a translate or scale applies to every
 * fill, text and item drawn until the matching pop.
 */
public final class Gui2D {

    private Gui2D() {}

    public static void push(GuiGraphicsExtractor g) {
        g.pose().pushMatrix();
    }

    public static void pop(GuiGraphicsExtractor g) {
        g.pose().popMatrix();
    }

    public static void translate(GuiGraphicsExtractor g, float x, float y) {
        g.pose().translate(x, y);
    }

    public static void scale(GuiGraphicsExtractor g, float sx, float sy) {
        g.pose().scale(sx, sy);
    }
}
