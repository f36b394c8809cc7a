// Stand-in for the host's net.minecraft.client.renderer.GameRenderer, written from the mod's calls.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

/** Draws the frames; holds the camera they are drawn from. */
public class GameRenderer {
    private final Camera mainCamera;

    public GameRenderer(Camera mainCamera) {
        this.mainCamera = mainCamera;
    }

    public Camera mainCamera() {
        return mainCamera;
    }
}
