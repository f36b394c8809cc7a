// Stand-in for the host's net.minecraft.client.gui.screens.inventory.ContainerScreen: the game's own screen for its chest menus.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

/** A chest menu's screen: its rows of slots over the player's inventory, and the hovered item's tooltip. */
public class ContainerScreen extends AbstractContainerScreen<ChestMenu> {
    public ContainerScreen(ChestMenu menu, Inventory inventory, Component title) {
        // Rows of 18 pixels, the player's 36 slots below.
        super(menu, inventory, title, 176, 114 + (menu.slots.size() - 36) / 9 * 18);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        extractTooltip(graphics, mouseX, mouseY);
    }
}
