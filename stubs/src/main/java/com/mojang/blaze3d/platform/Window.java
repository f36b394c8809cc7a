// Stand-in for the host's com.mojang.blaze3d.platform.Window, written from the mod's calls.
package com.mojang.blaze3d.platform;

/** The game window: a handle and the GUI-scaled size screens and the HUD are laid out in. */
public class Window {
    private final long handle;
    private int guiScaledWidth;
    private int guiScaledHeight;

    public Window(long handle, int guiScaledWidth, int guiScaledHeight) {
        this.handle = handle;
        setGuiScaledSize(guiScaledWidth, guiScaledHeight);
    }

    public long handle() {
        return handle;
    }

    public void setGuiScaledSize(int width, int height) {
        this.guiScaledWidth = width;
        this.guiScaledHeight = height;
    }

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }
}
