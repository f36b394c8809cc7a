package com.oblenix.client.render;

import com.oblenix.ObleNixMod;
import com.oblenix.client.model.EjectionSeatModel;
import com.oblenix.entity.EjectionSeatEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * Renders an ejection seat. During the rocket phase the seat is drawn with a fading rocket
 * plume; afterwards the parachute is drawn, growing as it opens and swaying with the seat's
 * horizontal motion. Oriented by the entity's yaw.
 */
public class EjectionSeatRenderer extends ModEntityRenderer<EjectionSeatEntity> {
    public static final Identifier TEXTURE = ObleNixMod.id("textures/entity/ejection_seat.png");

    private final ModelPart seat;
    private final ModelPart parachute;

    public EjectionSeatRenderer(EntityRendererProvider.Context context) {
        super(context);
        ModelPart root = context.bakeLayer(EjectionSeatModel.LAYER);
        this.seat = root.getChild("seat");
        this.parachute = root.getChild("parachute");
        // Radius of the ground shadow in blocks.
        this.shadowRadius = 0.5f;
    }

    @Override
    protected void draw(EjectionSeatEntity entity, float partialTicks, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        // Balanced by the pop at the end of draw. The yaw applies to both the seat and the
        // parachute branches.
        poseStack.pushPose();
        // yaw the seat to the entity's interpolated heading
        float yaw = Mth.rotLerp(partialTicks, entity.yRotO, entity.getYRot());
        // rotLerp interpolates the short way round, so a heading that crosses ±180 does not spin
        // the seat.
        poseStack.rotate(Axis.YP.rotationDegrees(-yaw));

        VertexConsumer vc = buffer.getBuffer(RenderTypes.entityCutout(TEXTURE));
        // Ticks since spawn plus the frame fraction, so the flame and the sway move smoothly
        // between ticks.
        float age = (float) entity.tickCount + partialTicks;

        if (entity.phase() == EjectionSeatEntity.Phase.ROCKET) {
            poseStack.pushPose();
            poseStack.rotate(Axis.XP.rotationDegrees(180f)); // flip the model into render space
            seat.render(poseStack, vc, packedLight, OverlayTexture.NO_OVERLAY);
            poseStack.popPose();

            // The flame fades out over the first 8 ticks.
            float life = 1.f - age / 8.f;

            if (life > 0.f) {
                // A separate buffer from the textured seat, because EffectGeometry emits only
                // position and color.
                VertexConsumer addVc = buffer.getBuffer(RenderTypes.lightning());
                poseStack.pushPose();
                poseStack.translate(0.f, 0.02f, -0.47f);
                poseStack.rotate(Axis.XP.rotationDegrees(-90f)); // flame grows along local -Z
                // Ranges 0.85..1.15, so at full life the flame is 1.275..1.725 long.
                float flick = 1.f + 0.15f * Mth.sin(age * 7.f);
                float length = 1.5f * life * flick;
                // The half-size shrinks from 0.10 at the nozzle to 0.03 at the tip. The tip alpha
                // is 0, so the flame fades to nothing at its end.
                EffectGeometry.taperedTube(poseStack, addVc,
                        0, 0, 0, -length,
                        0.10f, 0.10f, 0.03f, 0.03f,
                        EffectGeometry.argb(0.9f * life, 255, 225, 160),
                        EffectGeometry.argb(0.0f, 255, 110, 30));
                EffectGeometry.disc(poseStack, addVc, 0, 0, -0.010f,
                        0.16f, 0.16f,
                        EffectGeometry.argb(0.8f * life, 255, 240, 200));
                poseStack.popPose();
            }
        } else {
            float open = entity.canopyOpening(partialTicks);

            // Lean the canopy against the horizontal motion of the last tick, plus a slow wobble.
            double dx = entity.getX() - entity.xo;
            double dz = entity.getZ() - entity.zo;
            double yawRad = Math.toRadians(yaw);
            // Projects the last tick's motion onto the seat's forward and sideways axes for the
            // current yaw.
            double forward = -dx * Math.sin(yawRad) + dz * Math.cos(yawRad);
            double lateral = dx * Math.cos(yawRad) + dz * Math.sin(yawRad);
            // 0.1 blocks per tick forward gives -9°. After the clamp, the wobble can push pitch to
            // ±16° and roll to ±17°.
            float targetPitch = (float) Mth.clamp(-forward * 90.0, -14.0, 14.0)
                    + Mth.cos(age * 0.05f) * 2.0f;
            float targetRoll = (float) Mth.clamp(lateral * 90.0, -14.0, 14.0)
                    + Mth.sin(age * 0.07f) * 3.0f;

            // Scale with an ease-out curve so inflation is fast at first and settles gently.
            float pivot = 1.4375f;
            // Assumes open is in 0..1. Open 0 gives t=0, open 0.5 gives t=0.875, and open 1 gives
            // t=1.
            float t = 1.f - (1.f - open) * (1.f - open) * (1.f - open); // ease-out cubic
            float s = 0.12f + 0.88f * t;
            // Canopies flatten as they fill: grow sideways, compress vertically.
            float flatten = 1.45f - 0.45f * t;
            poseStack.pushPose();
            // Scaling and sway pivot about a point 1.4375 up rather than the origin. The flip
            // comes afterwards, so the pivot is given in unflipped space.
            poseStack.translate(0.f, pivot, 0.f);
            poseStack.rotate(Axis.XP.rotationDegrees(targetPitch)); // sway, pitch
            poseStack.rotate(Axis.ZP.rotationDegrees(targetRoll));  // sway, roll
            poseStack.scale(s, flatten, s);
            poseStack.translate(0.f, -pivot, 0.f);
            poseStack.rotate(Axis.XP.rotationDegrees(180f)); // flip the model into render space
            parachute.render(poseStack, vc, packedLight, OverlayTexture.NO_OVERLAY);
            poseStack.popPose();
        }

        poseStack.popPose();
    }

    public Identifier getTextureLocation(EjectionSeatEntity entity) {
        return TEXTURE;
    }
}
