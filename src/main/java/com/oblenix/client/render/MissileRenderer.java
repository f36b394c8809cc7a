/*
 * Draws each missile kind from one baked model layer that holds one named part per type, and
 * indexes those parts by type ordinal. The body is placed along the interpolated yaw and pitch and
 * flipped upright. While the motor burns, a flickering tapered plume and a glow disc are added
 * behind the tail, whose distance depends on the type. createLayer must define a part for every
 * type name the constructor looks up.
 */
package com.oblenix.client.render;

import com.oblenix.ObleNixMod;
import com.oblenix.client.model.ObleNixModel;
import com.oblenix.client.model.F22TextureRegion;
import com.oblenix.entity.projectile.MissileEntity;
import com.oblenix.weapon.MissileType;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * Renders every missile type: a cutout body in the shared {@code entityCutout}
 * pass, picked from one shared model by type, and a motor plume on top while
 * the motor burns.
 */
public class MissileRenderer extends ModEntityRenderer<MissileEntity> {
    /**
     * createLayer supplies the definition for this location; the constructor bakes it.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ObleNixMod.id("missile"), "main");
    public static final Identifier TEXTURE = ObleNixMod.id("textures/entity/f22_raptor.png");

    /**
     * Indexed by MissileType ordinal, so every type needs an entry here.
     */
    private final ModelPart[] models = new ModelPart[MissileType.values().length];

    public MissileRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Bake the whole model once, then pick out each weapon's part.
        ModelPart root = context.bakeLayer(LAYER);
        for (MissileType type : MissileType.values()) {
            // Each type's id must match a child name added in createLayer; the lookup goes by that
            // name.
            models[type.ordinal()] = root.getChild(type.id);
        }
        this.shadowRadius = 0f;
    }

    /** @return the layer definition holding one part per missile type. */
    public static LayerDefinition createLayer() {
        MeshDefinition meshDefinition = new MeshDefinition();
        PartDefinition root = meshDefinition.getRoot();

        root.addOrReplaceChild(MissileType.BASIC.id,
                ObleNixModel.missile(new ObleNixModel.Boxes(200), MissileType.BASIC, -9f).builder,
                PartPose.ZERO);
        root.addOrReplaceChild(MissileType.ADVANCED.id,
                ObleNixModel.missile(new ObleNixModel.Boxes(201), MissileType.ADVANCED, -17.5f).builder,
                PartPose.ZERO);
        root.addOrReplaceChild(MissileType.TORPEDO.id,
                ObleNixModel.missile(new ObleNixModel.Boxes(202), MissileType.TORPEDO, -16f).builder,
                PartPose.ZERO);
        root.addOrReplaceChild(MissileType.HELLFIRE.id,
                ObleNixModel.missile(new ObleNixModel.Boxes(204), MissileType.HELLFIRE, -8f).builder,
                PartPose.ZERO);
        root.addOrReplaceChild(MissileType.BOMB.id,
                ObleNixModel.missile(new ObleNixModel.Boxes(205), MissileType.BOMB, -9f).builder,
                PartPose.ZERO);
        root.addOrReplaceChild(MissileType.LASER_BOMB.id,
                ObleNixModel.missile(new ObleNixModel.Boxes(206), MissileType.LASER_BOMB, -9f).builder,
                PartPose.ZERO);
        root.addOrReplaceChild(MissileType.SAM_HEAVY.id,
                ObleNixModel.missile(new ObleNixModel.Boxes(207), MissileType.SAM_HEAVY, -40f).builder,
                PartPose.ZERO);

        // Depth charge: a drum with a metal rim at each end.
        ObleNixModel.Boxes drumBoxes = new ObleNixModel.Boxes(203);
        // A 6×6×8 drum spanning z −4 to 4; the two rims are 0.4 wider on each side and sit at z
        // −3.5 to −2.5 and 2.5 to 3.5, inside the drum's length.
        drumBoxes.add(F22TextureRegion.DARK, -3f, -3f, -4f, 6f, 6f, 8f);
        drumBoxes.add(F22TextureRegion.METAL, -3.4f, -3.4f, -3.5f, 6.8f, 6.8f, 1f);
        drumBoxes.add(F22TextureRegion.METAL, -3.4f, -3.4f, 2.5f, 6.8f, 6.8f, 1f);
        root.addOrReplaceChild(MissileType.DEPTH_CHARGE.id, drumBoxes.builder, PartPose.ZERO);

        // The UV space is 512×512, so the regions used above address texels in that space.
        return LayerDefinition.create(meshDefinition, 512, 512);
    }

    @Override
    protected void draw(MissileEntity missile, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int light) {
        MissileType type = missile.missileType();
        // rotLerp takes the short way across the wrap: from 350 to 10 at partial 0.5 it gives 0,
        // not 180.
        float yaw = Mth.rotLerp(partialTick, missile.yRotO, missile.getYRot());
        float pitch = Mth.lerp(partialTick, missile.xRotO, missile.getXRot());

        poseStack.pushPose();
        // Lift the model a quarter block above the entity origin.
        poseStack.translate(0, 0.25, 0);
        // Orient the model along the interpolated yaw and pitch.
        poseStack.rotate(Axis.YP.rotationDegrees(yaw));
        // Pitch is negated before rotating about X so the model's nose follows the entity's pitch
        // sign.
        poseStack.rotate(Axis.XP.rotationDegrees(-pitch));

        // Wrapping the flip in its own push/pop keeps the plume below in the unflipped frame,
        // pointing along −Z.
        poseStack.pushPose();
        // Flip the model parts right way up.
        poseStack.rotate(Axis.XP.rotationDegrees(180f));
        models[type.ordinal()].render(poseStack,
                buffers.getBuffer(RenderTypes.entityCutout(TEXTURE)),
                light, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();

        if (missile.isMotorBurning()) {
            // Distance from the origin to the tail, in blocks.
            float exitZ = (type == MissileType.SAM_HEAVY ? 38f : type == MissileType.ADVANCED ? 21f : 11.5f) / 16f;
            // Plume length swings between 0.65 and 1.15 blocks.
            float flicker = 0.9f + 0.25f * Mth.sin((missile.tickCount + partialTick) * 4f);
            VertexConsumer plume = buffers.getBuffer(RenderTypes.lightning());
            // The tube narrows from 0.09 to 0.02 in radius and fades from 0.9 alpha to fully
            // transparent along its length.
            EffectGeometry.taperedTube(poseStack, plume, 0, 0, -exitZ, -exitZ - flicker,
                    0.09f, 0.09f, 0.02f, 0.02f,
                    EffectGeometry.argb(0.9f, 255, 235, 180), EffectGeometry.argb(0f, 255, 120, 40));
            // The disc sits 0.02 behind the exit.
            EffectGeometry.disc(poseStack, plume, 0, 0, -exitZ - 0.02f, 0.16f, 0.16f,
                    EffectGeometry.argb(0.7f, 255, 220, 150));
        }

        poseStack.popPose();
    }

    /**
     * Every missile type reports the same atlas, matching the cutout buffer used for the body.
     */
    public Identifier getTextureLocation(MissileEntity entity) {
        return TEXTURE;
    }
}
