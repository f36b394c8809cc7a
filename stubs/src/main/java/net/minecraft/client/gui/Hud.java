// Stand-in for the host's net.minecraft.client.gui.Hud, written from the mod's calls.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/** The game's own in-game overlay: crosshair, hotbar and health. */
public class Hud {
    private final Minecraft minecraft;
    private boolean hidden;

    public Hud(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Only the crosshair, hotbar and health are drawn in this stub; the game's overlay also shows
     * hunger, armour, experience, chat and more.
     */
    public void extract(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        if (!hidden && minecraft.player != null) {
            extractCrosshair(graphics, deltaTracker);
            extractHotbarAndDecorations(graphics, deltaTracker);
        }
    }

    public void extractCrosshair(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        if (!minecraft.options.getCameraType().isFirstPerson()) {
            return;
        }
        int cx = graphics.guiWidth() / 2;
        int cy = graphics.guiHeight() / 2;
        graphics.fill(cx - 4, cy, cx + 5, cy + 1, 0xFFFFFFFF);
        graphics.fill(cx, cy - 4, cx + 1, cy + 5, 0xFFFFFFFF);
    }

    public void extractHotbarAndDecorations(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Inventory inventory = minecraft.player.getInventory();
        int x = graphics.guiWidth() / 2 - 91;
        int y = graphics.guiHeight() - 22;
        graphics.fill(x, y, x + 182, y + 22, 0x80000000);
        int selected = inventory.getSelectedSlot();
        graphics.fill(x + selected * 20, y, x + selected * 20 + 22, y + 22, 0x80FFFFFF);
        for (int slot = 0; slot < 9; slot++) {
            ItemStack stack = inventory.getItem(slot);
            graphics.item(stack, x + 3 + slot * 20, y + 3);
            graphics.itemDecorations(minecraft.font, stack, x + 3 + slot * 20, y + 3);
        }
        // The game draws health as rows of hearts; this stub writes it as one red line of text
        // above the hotbar.
        String health = "HP " + Math.round(minecraft.player.getHealth());
        graphics.text(minecraft.font, health, x, y - 10, 0xFFFF5555, true);
    }
}
