/*
 * Draws a cannon round as two additive tracer ribbons trailing backward along its motion, with no
 * shadow. Nothing is drawn on its first tick or while it is nearly stationary.
 */
package com.oblenix.client.render;

import com.oblenix.entity.projectile.CannonRoundEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

public class CannonRoundRenderer extends ModEntityRenderer<CannonRoundEntity> {
    public CannonRoundRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0;
    }

    @Override
    protected void draw(CannonRoundEntity round, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        // Tracer streak drawn back along the motion vector; its length grows with speed, capped at 2.8.
        Vec3 dv = round.getDeltaMovement();
        double len = dv.length();
        // The speed floor also keeps the division by len on the next line away from zero.
        if (len < 1.0e-3 || round.tickCount < 1) return;
        // Scaling by -L/len gives a vector of length L opposite the motion, where L = min(2.8,
        // 0.45 × speed). For example, speed 4 gives 1.8 and speed 10 gives 2.8.
        Vec3 back = dv.scale(-Math.min(2.8, len * 0.45) / len);
        VertexConsumer vc = buffers.getBuffer(RenderTypes.lightning());
        pose.pushPose();
        pose.translate(0, 0.125, 0);
        EffectGeometry.ribbon(pose, vc, 0, 0, 0, (float) back.x, (float) back.y, (float) back.z, 0.045f,
                EffectGeometry.argb(1f, 255, 240, 170), EffectGeometry.argb(0f, 255, 140, 40));
        // A wider, dimmer glow covers the first 40% of the streak at twice the width.
        EffectGeometry.ribbon(pose, vc, 0, 0, 0, (float) back.x * 0.4f, (float) back.y * 0.4f, (float) back.z * 0.4f, 0.09f,
                EffectGeometry.argb(0.6f, 255, 200, 90), EffectGeometry.argb(0f, 255, 120, 30));
        pose.popPose();
    }

    public Identifier getTextureLocation(CannonRoundEntity entity) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
