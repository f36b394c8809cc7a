/*
 * Draws one aircraft entity each frame: an optional refuelling hose, the airframe in its paint
 * livery, emissive lights, the canopy and HUD, cockpit instruments for a riding local player, and
 * then additive exhaust, vapour, drag-chute and muzzle effects. The constructor resolves the
 * texture, baked model, animator and smooth mesh for the aircraft type once, and looks up the
 * emissive parts by name. In draw, an outer pose push applies ride height and orientation, and an
 * inner push flips into y-down model space and scales. The inner push is popped before the
 * effects, so effect geometry uses the body frame without the flip or the scale. Animated amounts
 * come from the entity's animation state, interpolated by partialTick.
 */
package com.oblenix.client.render;

import com.oblenix.aircraft.AircraftType;
import com.oblenix.animation.AircraftAnimationState;
import com.oblenix.client.model.AircraftAnimator;
import com.oblenix.client.model.AircraftModel;
import com.oblenix.client.model.AircraftModels;
import com.oblenix.client.model.SmoothMesh;
import com.oblenix.config.ConfigSpec;
import com.oblenix.config.F22ClientConfig;
import com.oblenix.entity.AircraftEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class AircraftRenderer extends ModEntityRenderer<AircraftEntity> {
    // Vertical/horizontal ratio of the F-22's flattened nozzles
    private static final float F22_NOZZLE_ASPECT = 0.88888884f;

    private final AircraftType type;
    private final Identifier texture;
    private final AircraftModel model;
    private final AircraftAnimator animator;
    private final SmoothMesh mesh;

    // Emissive model parts, may be null
    @Nullable private final ModelPart navLeft, navRight, tailLight, strobeTop, strobeBottom, landingLight;
    @Nullable private final ModelPart glowLeft, glowRight;
    @Nullable private final ModelPart hudGlass;

    public AircraftRenderer(EntityRendererProvider.Context ctx, AircraftType type) {
        super(ctx);
        this.type = type;
        this.texture = AircraftModels.texture(type);
        this.model = new AircraftModel(ctx.bakeLayer(AircraftModels.layer(type)));
        this.animator = new AircraftAnimator(model, type);
        this.mesh = SmoothMesh.of(type);
        // The shadow radius is 58% of the hitbox width. For example, a 10-block-wide hitbox casts
        // a 5.8-block shadow.
        this.shadowRadius = type.hitboxWidth * 0.58f;
        this.shadowStrength = 0.7f;

        // Any of these lookups may leave its field null. renderLight and the hudGlass checks skip
        // null parts, so a model without a given part simply draws no light there.
        this.navLeft = AircraftModel.find(model.emissive, "nav_light_left");
        this.navRight = AircraftModel.find(model.emissive, "nav_light_right");
        this.tailLight = AircraftModel.find(model.emissive, "tail_light");
        this.strobeTop = AircraftModel.find(model.emissive, "strobe_top");
        this.strobeBottom = AircraftModel.find(model.emissive, "strobe_bottom");
        this.landingLight = AircraftModel.find(model.emissive, "landing_light");
        this.glowLeft = AircraftModel.find(model.emissive, "left_engine_glow");
        this.glowRight = AircraftModel.find(model.emissive, "right_engine_glow");
        this.hudGlass = AircraftModel.find(model.canopy, "hud_glass");
    }

    /**
     * Returns the config factor for a realism toggle. Callers multiply it into animation amounts,
     * so a factor of zero turns that effect off.
     */
    private static float realism(ConfigSpec.BooleanValue toggle) {
        return F22ClientConfig.realism(toggle);
    }

    /** Swings the canopy open around a hinge placed relative to the seats, up to 38 degrees. */
    private void hingeCanopy(PoseStack pose, float openness) {
        // Openness is scaled by the realism factor here. Values above 1 are clamped only at the
        // rotation, so the angle never exceeds 38 degrees.
        float open = openness * realism(F22ClientConfig.CANOPY_ANIMATION);
        if (open <= 0.001f || type.kind != AircraftType.Kind.JET || type.seats.isEmpty()) return;
        // These types keep the canopy shut whatever their openness value.
        if (type == AircraftType.B2_SPIRIT || type == AircraftType.KC135_TANKER || type == AircraftType.C130_HERCULES
                || type == AircraftType.SR71_BLACKBIRD) return;
        // Pivot follows the centreline seat with the lowest z.
        Vec3 hinge = type.seats.get(0);
        // The search starts from the first seat whatever its x. An off-centre first seat therefore
        // stays the hinge unless a seat with |x| under 0.6 lies at a lower z.
        for (Vec3 s : type.seats) {
            if (Math.abs(s.x) < 0.6 && s.z < hinge.z) hinge = s;
        }
        float s = type.modelScale;
        // The hinge offset is converted to model units by dividing by modelScale, and negated
        // because the pose is already flipped about X. For example, hinge y 1.05, z 2.75 and scale
        // 0.5 give -2 and -4. Despite its name, px is used as the y offset.
        float px = (float) -(hinge.y - 0.05) / s;
        float pz = (float) -(hinge.z - 0.75) / s;
        // Translating, rotating and translating back makes the canopy swing about the hinge
        // instead of the model origin.
        pose.translate(0, px, pz);
        // With openness 0.5 and a realism factor of 1, the canopy tilts by -19 degrees.
        pose.rotate(Axis.XP.rotationDegrees(-Math.min(1f, open) * 38f));
        pose.translate(0, -px, -pz);
    }

    @Override
    protected void draw(AircraftEntity jet, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        AircraftAnimationState anim = jet.animation();
        Quaternionf rot = jet.getRenderOrientation(partialTick);

        // Refuelling hose runs from the pump to the aircraft's fuel port.
        BlockPos hose = jet.getFuelHose();
        if (hose != null) {
            Vec3 renderPos = jet.getPosition(partialTick);
            // Both endpoints are offsets from the entity in world axes, since the pose has not yet
            // been rotated. The port is taken from the tick position, and the nozzle sits 0.7
            // above the pump block's centre relative to the interpolated position.
            Vec3 port = jet.fuelPort().subtract(jet.position());
            Vec3 nozzle = Vec3.atCenterOf(hose).add(0, 0.7, 0).subtract(renderPos);
            SmoothMesh.hose(pose, buffers.getBuffer(RenderTypes.entityCutout(texture)),
                    new Vector3f((float) nozzle.x, (float) nozzle.y, (float) nozzle.z),
                    new Vector3f((float) port.x, (float) port.y, (float) port.z), 0.05f,
                    packedLight, OverlayTexture.NO_OVERLAY);
        }

        pose.pushPose();
        // Ride height, lowered by the suspension compression on touchdown.
        pose.translate(0, jet.cgHeight() - realism(F22ClientConfig.TOUCHDOWN_EFFECTS) * 0.14 * anim.suspension.get(partialTick), 0);
        // Rotation comes after the ride-height lift, so the aircraft pivots about that raised
        // point rather than its base.
        pose.rotate(rot);
        // This inner push confines the y-down flip and the scale to the model parts, HUD and
        // cockpit display.
        pose.pushPose();
        pose.rotate(Axis.XP.rotationDegrees(180));   // model space is y-down
        if (type.modelScale != 1f) pose.scale(type.modelScale, type.modelScale, type.modelScale);
        // The animator must run before any part is rendered so that part poses and visibility
        // reflect this frame.
        animator.animate(jet, partialTick);

        int overlay = OverlayTexture.NO_OVERLAY;
        // Equipped paint livery re-tints the whole airframe.
        Identifier airframeTex = PaintShop.texture(texture, jet.paintScheme());
        model.airframe.render(pose, buffers.getBuffer(RenderTypes.entityCutout(airframeTex)), packedLight, overlay);
        mesh.render(pose, buffers.getBuffer(RenderTypes.entityCutout(airframeTex)), false, packedLight, overlay, -1, model.airframe);

        // Emissive passes (lights, engine glow, HUD)
        VertexConsumer glow = buffers.getBuffer(RenderTypes.eyes(texture));
        // This is full-bright packed light, with block and sky light both at 15 (15 << 4 = 0xF0 in
        // each half).
        int full = 0x00F000F0;
        boolean running = jet.isEngineRunning();
        renderLight(navLeft, pose, glow, 0xFFFF1A1A);    // red
        renderLight(navRight, pose, glow, 0xFF1AFF3A);   // green
        renderLight(tailLight, pose, glow, 0xFFFFFFFF);  // white
        // Anti-collision strobes: a short flash every 24 ticks, only with engines running.
        boolean strobe = running && (jet.tickCount % 24) < 2;
        // The strobe is lit on 2 of every 24 ticks. For example, ticks 48 and 49 flash and tick 50
        // does not.
        if (strobe) {
            renderLight(strobeTop, pose, glow, 0xFFFF3030);
            renderLight(strobeBottom, pose, glow, 0xFFFF3030);
        }
        // The landing light needs both running engines and gear locked down.
        if (running && jet.gear().isLockedDown()) renderLight(landingLight, pose, glow, 0xFFFFF4D6);

        float eg = anim.engineGlow.get(partialTick), ab = anim.afterburnerFlame.get(partialTick);
        if (eg > 0.01f) {
            // Alpha is fixed at full. With eg 1 and ab 0 the colour is (255, 90, 30), a dull red.
            // With eg 1 and ab 1 green and blue rise to 230 and 150.
            int c = 0xFF000000 | ((int) Mth.clamp(255 * eg, 0, 255) << 16) | ((int) Mth.clamp(90 * eg + 140 * ab, 0, 255) << 8) | ((int) Mth.clamp(30 * eg + 120 * ab, 0, 255));
            renderLight(glowLeft, pose, glow, c);
            renderLight(glowRight, pose, glow, c);
        }

        // Canopy glass is hidden for a crew member looking from the cockpit in first person.
        LocalPlayer viewer = Minecraft.getInstance().player;
        boolean crew = viewer != null && jet.hasPassenger(viewer);
        // Glass is drawn for third-person riders and for all other viewers.
        boolean seatedFirstPerson = crew
                && Minecraft.getInstance().options.getCameraType().isFirstPerson();
        // A jettisoned canopy removes both the glass and the HUD.
        if (!jet.isCanopyJettisoned()) {
            // This push keeps the hinge rotation off the HUD and the cockpit display drawn after
            // it.
            pose.pushPose();
            hingeCanopy(pose, anim.canopy.get(partialTick));
            // hudGlass is found inside the canopy part, so it is hidden while the tinted canopy
            // renders. It is then drawn on its own without the hinge rotation.
            if (hudGlass != null) hudGlass.visible = false;
            if (!seatedFirstPerson) {
                // Alpha 0xD8 makes the glass about 85% opaque.
                mesh.render(pose, buffers.getBuffer(RenderTypes.entityTranslucent(texture)), true, packedLight, overlay, 0xD8FFFFFF);
                model.canopy.render(pose, buffers.getBuffer(RenderTypes.entityTranslucent(texture)), packedLight, overlay, 0xD8FFFFFF);
            }
            pose.popPose();
            if (hudGlass != null) {
                hudGlass.visible = true;
                // The HUD is drawn at full brightness regardless of world light, with a faint
                // green tint of alpha 0x55, and only while the engines run.
                if (running) hudGlass.render(pose, buffers.getBuffer(RenderTypes.entityTranslucentEmissive(texture)), full, overlay, 0x5560FF9A);
            }
        }

        // Cockpit instruments for the local player riding in this aircraft
        if (crew) {
            // The cockpit display is drawn inside the model-space push, so it shares the flipped
            // and scaled frame.
            CockpitDisplay.render(jet, partialTick, pose, buffers);
        }

        pose.popPose();

        // Effects (body-frame, lightning pipeline = additive writes)
        VertexConsumer fx = buffers.getBuffer(RenderTypes.lightning());
        // Time in ticks plus the frame fraction drives the flicker and oscillation terms.
        float time = jet.tickCount + partialTick;
        if (!type.isNaval()) {
            renderEngineEffects(pose, fx, anim, jet, partialTick, time);
        }
        renderVaporCone(pose, fx, anim.vaporCone.get(partialTick));
        // Drag chute fans out behind the tail when deployed.
        float chute = anim.dragChute.get(partialTick);
        // The chute needs at least one nozzle. It is anchored 0.35 above and 0.3 behind the first
        // nozzle, and its size grows from 2 to 5 as chute goes from 0 to 1.
        if (chute > 0.02f && !type.nozzles.isEmpty()) {
            Vec3 t = type.nozzles.get(0);
            SmoothMesh.dragChute(pose, buffers.getBuffer(RenderTypes.entityCutout(texture)),
                    new Vector3f(0, (float) t.y + 0.35f, (float) t.z - 0.3f), 2f + 3f * chute,
                    chute, time, packedLight, OverlayTexture.NO_OVERLAY);
        }
        renderMuzzleFlash(pose, fx, anim.muzzleFlash.get(partialTick), time);
        // This closes the outer push opened for ride height and orientation.
        pose.popPose();
    }

    private static void renderLight(@Nullable ModelPart part, PoseStack pose, VertexConsumer buffer, int color) {
        // Hidden parts are skipped as well as null ones, so visibility set by the animator also
        // applies to lights.
        if (part != null && part.visible) {
            part.render(pose, buffer, 0x00F000F0, OverlayTexture.NO_OVERLAY, color);
        }
    }

    // Layered exhaust plume and afterburner cones per nozzle.
    private void renderEngineEffects(PoseStack pose, VertexConsumer vc, AircraftAnimationState anim, AircraftEntity jet, float pt, float time) {
        float ab = anim.afterburnerFlame.get(pt);
        float ex = anim.exhaustFlame.get(pt);
        float throttle = jet.getThrottle();
        // Flame colour and length shift with Mach between 0.5 and 1.5.
        float heat = Mth.clamp((anim.mach.get(pt) - 0.5f) / 1.0f, 0, 1);
        // At heat 0.5 the outer cone colour is (202, 130, 155), halfway from orange to blue.
        int oR = (int) Mth.lerp(heat, 255, 150), oG = (int) Mth.lerp(heat, 150, 110), oB = (int) Mth.lerp(heat, 55, 255);
        int cR = (int) Mth.lerp(heat, 255, 190), cG = (int) Mth.lerp(heat, 215, 210), cB = (int) Mth.lerp(heat, 140, 255);
        // Shock stretches the afterburner length by up to 1.6 at full heat.
        float shock = 1.0f + 0.6f * heat;
        // r1 is the vertical radius. For the F-22 it is flattened, so 0.27 gives about 0.24.
        float r0 = type.nozzleRadius, r1 = type == AircraftType.F22_RAPTOR ? r0 * F22_NOZZLE_ASPECT : r0;
        // A radius of 0.27 gives scale 1. A radius of 0.54 doubles every length.
        float scale = r0 / 0.27f;   // effect sizes scale with the nozzle radius
        int i = 0;
        for (Vec3 nozzle : type.nozzles) {
            float x = (float) nozzle.x, y = (float) nozzle.y, z = (float) nozzle.z;
            // The flicker stays within about 0.89 to 1.11. The nozzle index offsets its phase so
            // nozzles do not pulse in step.
            float flicker = 1f + 0.07f * Mth.sin(time * 2.3f + i * 2) + 0.04f * Mth.sin(time * 5.1f + i * 4);
            i++;
            // Exhaust plume for idle/cruise.
            if (ex > 0.03f && ab < 0.6f) {
                // The plume fades as the afterburner rises and is not drawn once ab reaches 0.6.
                // For example, ex 1 and ab 0.5 give alpha factor 0.5.
                float a = ex * (1f - ab);
                float len = (0.35f + 1.1f * ex) * flicker * scale;
                // The tube runs from the nozzle toward negative z, narrowing to 30% of the exit
                // radius.
                EffectGeometry.taperedTube(pose, vc, x, y, z, z - len, r0, r1, r0 * 0.3f, r1 * 0.3f,
                        EffectGeometry.argb(0.28f * a, 255, 140, 60), EffectGeometry.argb(0.0f, 255, 90, 30));
                // Inner blue core
                EffectGeometry.taperedTube(pose, vc, x, y, z, z - len * 0.45f, r0 * 0.6f, r1 * 0.55f, r0 * 0.15f, r1 * 0.12f,
                        EffectGeometry.argb(0.32f * a, 130, 160, 255), EffectGeometry.argb(0.0f, 130, 160, 255));
            }
            if (ab > 0.02f) {
                // With throttle 1, ab 1, scale 1, flicker 1 and heat 1, the length is 4.0 × 1.6 =
                // 6.4.
                float len = (2.2f + 1.8f * throttle) * ab * flicker * scale * shock;
                // Outer cone
                EffectGeometry.taperedTube(pose, vc, x, y, z, z - len, r0 * 1.15f, r1 * 1.12f, r0 * 0.18f, r1 * 0.17f,
                        EffectGeometry.argb(0.75f * ab * (1f - heat * 0.3f), oR, oG, oB), EffectGeometry.argb(0.0f, oR, oG / 2, oB / 3));
                // Mid cone
                EffectGeometry.taperedTube(pose, vc, x, y, z, z - len * 0.6f, r0 * 0.8f, r1 * 0.8f, r0 * 0.22f, r1 * 0.2f,
                        EffectGeometry.argb(0.8f * ab, cR, cG, cB), EffectGeometry.argb(0.0f, cR, cG, cB));
                // White-hot core
                EffectGeometry.taperedTube(pose, vc, x, y, z, z - len * 0.35f, r0 * 0.55f, r1 * 0.5f, r0 * 0.15f, r1 * 0.12f,
                        EffectGeometry.argb(0.9f * ab, 170, 200, 255), EffectGeometry.argb(0.1f * ab, 200, 220, 255));
                // Shock diamonds down the plume length
                for (int d = 1; d <= 4; d++) {
                    // Diamonds sit at 13%, 26%, 39% and 52% of the length. Their alpha factors are
                    // 0.64, 0.48, 0.32 and 0.16 of ab, and their radii shrink to 85%, 70%, 55% and
                    // 40% of r0 × 0.4.
                    float dz = z - d * len * 0.13f;
                    float dr = r0 * 0.4f * (1f - d * 0.15f) * (1f + 0.15f * Mth.sin(time * 3f + d));
                    EffectGeometry.disc(pose, vc, x, y, dz, dr, dr * 0.85f,
                            EffectGeometry.argb(0.8f * ab * (1f - d * 0.2f), 255, 250, 225));
                }
                // The exit disc sits just behind the nozzle plane, slightly wider than the nozzle.
                EffectGeometry.disc(pose, vc, x, y, z - 0.02f, r0 * 1.1f, r1 * 1.08f, EffectGeometry.argb(0.6f * ab, 255, 190, 110));
            }
        }
    }

    // Vapor cone, widening as its strength fades.
    private void renderVaporCone(PoseStack pose, VertexConsumer vc, float vapor) {
        if (vapor <= 0.01f) return;
        // An aircraft 13.4 long gives s = 1, and longer aircraft get proportionally larger cones.
        float s = (float) (type.length / 13.4);   // scaled by aircraft length
        // Tight runs from 1 at full vapour to 1.6 as vapour approaches zero.
        float tight = 1f + (1f - vapor) * 0.6f;
        EffectGeometry.cone(pose, vc, 1.5f * s, 0.4f * s, -4.5f * s, 4.2f * tight * s, 24,
                EffectGeometry.argb(0.05f * vapor, 255, 255, 255), EffectGeometry.argb(0.5f * vapor, 235, 242, 255));
        EffectGeometry.cone(pose, vc, 0.5f * s, 1.0f * s, -3.0f * s, 3.4f * tight * s, 24,
                EffectGeometry.argb(0.02f * vapor, 255, 255, 255), EffectGeometry.argb(0.28f * vapor, 245, 248, 255));
    }

    private void renderMuzzleFlash(PoseStack pose, VertexConsumer vc, float flash, float time) {
        if (flash <= 0.02f) return;
        float x = (float) type.gunPort.x, y = (float) type.gunPort.y, z = (float) type.gunPort.z;
        // The radius oscillates between 0.15 and 0.35.
        float r = 0.25f + 0.1f * Mth.sin(time * 9f);
        EffectGeometry.disc(pose, vc, x, y, z + 0.1f, r, r, EffectGeometry.argb(flash, 255, 230, 140));
        // The flash streak extends forward from the gun port along +z, up to 1.1 at full flash.
        EffectGeometry.ribbon(pose, vc, x, y, z, x, y, z + 1.1f * flash, 0.12f,
                EffectGeometry.argb(flash, 255, 240, 170), EffectGeometry.argb(0.0f, 255, 160, 60));
    }

    public Identifier getTextureLocation(AircraftEntity entity) {
        return texture;
    }
}
