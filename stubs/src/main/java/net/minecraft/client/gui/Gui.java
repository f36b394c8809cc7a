// Stand-in for the host's net.minecraft.client.gui.Gui, written from the mod's calls.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.jetbrains.annotations.Nullable;

/** The client's GUI: the open screen (if any) and the in-game HUD. */
public class Gui {
    public final Hud hud;
    private final Minecraft minecraft;
    @Nullable private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.hud = new Hud(minecraft);
    }

    @Nullable
    public Screen screen() {
        return screen;
    }

    /** Closes the open screen and opens {@code screen} laid out to the window; null returns to the game. */
    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = screen;
        minecraft.mouseHandler.setMouseGrabbed(screen == null);
        if (screen != null) {
            screen.init(minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
        }
    }
}
