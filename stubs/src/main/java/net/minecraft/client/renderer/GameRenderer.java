// Stand-in for the host's net.minecraft.client.renderer.GameRenderer, written from the mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;

/** Draws the frames; holds the camera they are drawn from. */
public class GameRenderer {
    private final Camera mainCamera;
    private float fov;
    private boolean handDrawn;

    public GameRenderer(Camera mainCamera) {
        this.mainCamera = mainCamera;
    }

    public Camera mainCamera() {
        return mainCamera;
    }

    /** One frame's view: the camera placed at the camera entity, the field of view, the hand in first person. */
    public void renderLevel(float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        Entity viewer = mc.getCameraEntity();
        if (viewer == null) return;
        boolean firstPerson = mc.options.getCameraType().isFirstPerson();
        mainCamera.setup(viewer, !firstPerson, partialTick);
        fov = getFov(mainCamera, partialTick);
        handDrawn = false;
        if (firstPerson) renderItemInHand(partialTick);
    }

    /** The field of view in degrees: the option's value. */
    public float getFov(Camera camera, float partialTick) {
        return Minecraft.getInstance().options.fov().get();
    }

    /** Draws the held item in first person. */
    public void renderItemInHand(float partialTick) {
        handDrawn = true;
        Minecraft mc = Minecraft.getInstance();
        mc.getItemModelResolver().submit(mc.player.getMainHandItem(), ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, new PoseStack());
    }

    /** The field of view of the last frame. */
    public float fov() {
        return fov;
    }

    /** Whether the last frame drew the hand. */
    public boolean handDrawn() {
        return handDrawn;
    }
}
