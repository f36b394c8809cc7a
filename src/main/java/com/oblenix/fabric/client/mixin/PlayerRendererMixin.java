/*
 * Wraps PlayerRenderer.submit in two injections so that PilotRenderHandler can change the pose
 * before the player is submitted and change it back once submit returns. Both hooks receive the
 * same PoseStack. The calls run in a fixed order: renderPlayerPre, then vanilla's submit body,
 * then renderPlayerPost.
 */
package com.oblenix.fabric.client.mixin;

import com.oblenix.client.render.PilotRenderHandler;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Seats a pilot in the aircraft's attitude while the player is drawn, and undoes it after. */
@Mixin(PlayerRenderer.class)
public abstract class PlayerRendererMixin {

    /**
     * HEAD runs before any of submit's own code, so the player is queued under whatever
     * renderPlayerPre applies to the pose.
     */
    @Inject(method = "submit(Lnet/minecraft/client/renderer/entity/state/HumanoidRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/renderer/state/level/CameraRenderState;)V",
            at = @At("HEAD"))
    private void oblenix$seatPilot(HumanoidRenderState state, PoseStack pose, SubmitNodeCollector collector,
                                   CameraRenderState camera, CallbackInfo ci) {
        PilotRenderHandler.renderPlayerPre(state, pose);
    }

    /**
     * RETURN targets every return instruction of submit, so the post call follows each normal
     * exit, including early ones.
     */
    @Inject(method = "submit(Lnet/minecraft/client/renderer/entity/state/HumanoidRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/renderer/state/level/CameraRenderState;)V",
            at = @At("RETURN"))
    private void oblenix$unseatPilot(HumanoidRenderState state, PoseStack pose, SubmitNodeCollector collector,
                                     CameraRenderState camera, CallbackInfo ci) {
        // Only the pose stack is passed back; the render state plays no part in the undo.
        PilotRenderHandler.renderPlayerPost(pose);
    }
}
