// Stand-in for the host's net.minecraft.client.MouseHandler, written from the mod's calls.
package net.minecraft.client;

/** Mouse buttons, grab state and the motion gathered since the player was last turned. */
public class MouseHandler {
    private final Minecraft minecraft;
    private boolean left;
    private boolean middle;
    private boolean right;
    private boolean grabbed = true;
    private double accumulatedDX;
    private double accumulatedDY;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Host side: button 1 left, 2 middle, 3 right (as the key mappings number them). */
    public void setButton(int button, boolean down) {
        switch (button) {
            case 1 -> left = down;
            case 2 -> middle = down;
            case 3 -> right = down;
            default -> { }
        }
    }

    /** Host side: the mouse moved by this many pixels. */
    public void onMove(double dx, double dy) {
        accumulatedDX += dx;
        accumulatedDY += dy;
    }

    /** Takes the gathered motion and turns the player by it. */
    public void turnPlayer() {
        double dx = accumulatedDX;
        double dy = accumulatedDY;
        accumulatedDX = 0;
        accumulatedDY = 0;
        turnPlayer(dx, dy);
    }

    /** Turns the player 0.15 degrees per pixel of motion while the game has the mouse. */
    private void turnPlayer(double dx, double dy) {
        if (minecraft.player != null && grabbed && minecraft.gui.screen() == null) {
            double pitch = minecraft.options.invertMouseY().get() ? -dy : dy;
            minecraft.player.setYRot(minecraft.player.getYRot() + (float) dx * 0.15f);
            minecraft.player.setXRot(minecraft.player.getXRot() + (float) pitch * 0.15f);
        }
    }

    public boolean isLeftPressed() {
        return left;
    }

    public boolean isMiddlePressed() {
        return middle;
    }

    public boolean isRightPressed() {
        return right;
    }

    public boolean isMouseGrabbed() {
        return grabbed;
    }

    public void setMouseGrabbed(boolean grabbed) {
        this.grabbed = grabbed;
    }
}
