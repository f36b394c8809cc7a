/*
 * Draws a glowing flare as two stacked camera-facing quads centred halfway up the entity's box,
 * skipped entirely once the flare's intensity is near zero. Both quads share one flicker factor
 * built from two sines of the interpolated age. The entity's intensity scales the halo's size and
 * both quads' colour, so a fading flare shrinks and dims together. The billboard helper writes
 * each quad twice in opposite windings so it shows from either side.
 */
package com.oblenix.client.render;

import com.oblenix.ObleNixMod;
import com.oblenix.entity.projectile.FlareEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * Renders a flare as two bright, camera-facing glow quads that flicker
 * with soft noise, drawn with the {@code eyes} render type.
 */
public class FlareRenderer extends ModEntityRenderer<FlareEntity> {
    /**
     * This one texture feeds the eyes buffer in draw and is also what getTextureLocation reports.
     */
    private static final Identifier GLOW = ObleNixMod.id("textures/entity/flare_glow.png");

    public FlareRenderer(EntityRendererProvider.Context context) {
        super(context);
        // A zero radius means no ground shadow is drawn under the flare.
        this.shadowRadius = 0f;
    }

    @Override
    protected void draw(FlareEntity flare, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int light) {
        float intensity = flare.intensity(partialTick);
        // Below this threshold the quads would be nearly black, so nothing is emitted.
        if (intensity <= 0.01f) return;

        // Adding the partial tick makes the flicker phase move smoothly between ticks rather than
        // stepping once per tick.
        float age = flare.tickCount + partialTick;
        // Two incommensurate sines give a convincing high-frequency flicker
        // without visible repetition.
        float flicker = 1f + 0.16f * Mth.sin(age * 3.7f + flare.getId())
                + 0.08f * Mth.sin(age * 9.1f);

        VertexConsumer vc = buffers.getBuffer(RenderTypes.eyes(GLOW));
        poseStack.pushPose();
        // Raise the quads to half the bounding-box height so they sit on the entity's centre.
        poseStack.translate(0, flare.getBbHeight() * 0.5f, 0);
        // Applying the camera's rotation turns the quads' local XY plane to face the viewer.
        poseStack.rotate(Minecraft.getInstance().gameRenderer.mainCamera().rotation());

        // Half-extent of the halo: at intensity 1 and flicker 1 it is 1.8, a 3.6-block quad; at
        // intensity 0.5 it drops to 1.8 × 0.75 = 1.35.
        float size = 1.8f * flicker * (0.5f + 0.5f * intensity);
        // Soft outer halo: warm orange.
        billboard(poseStack, vc, size, (int) (255 * intensity), (int) (190 * intensity), (int) (120 * intensity));
        // Hot white core.
        float core = 0.55f * flicker;
        // The core's size ignores intensity and only its brightness fades; it is drawn after the
        // halo in the same plane.
        billboard(poseStack, vc, core, (int) (255 * intensity), (int) (255 * intensity), (int) (255 * intensity));

        poseStack.popPose();
    }

    /** Double-sided quad centred on the origin. */
    private static void billboard(PoseStack poseStack, VertexConsumer vc, float half,
                                  int r, int g, int b) {
        // The first four vertices wind one way and the last four retrace them in reverse, so one
        // face always points toward the camera.
        PoseStack.Pose pose = poseStack.last();
        vertex(vc, pose, -half, -half, 0f, 1f, r, g, b);
        vertex(vc, pose, half, -half, 1f, 1f, r, g, b);
        vertex(vc, pose, half, half, 1f, 0f, r, g, b);
        vertex(vc, pose, -half, half, 0f, 0f, r, g, b);
        vertex(vc, pose, -half, half, 0f, 0f, r, g, b);
        vertex(vc, pose, half, half, 1f, 0f, r, g, b);
        vertex(vc, pose, half, -half, 1f, 1f, r, g, b);
        vertex(vc, pose, -half, -half, 0f, 1f, r, g, b);
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose pose,
                               float x, float y, float u, float v, int r, int g, int b) {
        // Every vertex gets full alpha, a fixed light value and a normal along local +Z, so the
        // scene's light level does not dim the flare.
        vc.addVertex(pose, x, y, 0f)
                .setColor(r, g, b, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(15728880)
                .setNormal(pose, 0f, 0f, 1f);
    }

    public Identifier getTextureLocation(FlareEntity entity) {
        return GLOW;
    }
}
