package com.oblenix.fabric.client.mixin;

import com.oblenix.client.camera.F22CameraController;
import com.oblenix.client.hud.F22HudOverlay;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** The flight field of view, and no hand drawn over the cockpit. */
@Mixin(GameRenderer.class)
public abstract class GameRendererMixin {

    /** Every FOV computation passes through modifyFov, which returns vanilla's value outside an aircraft. */
    @Inject(method = "getFov", at = @At("RETURN"), cancellable = true)
    private void oblenix$flightFov(Camera camera, float partialTick, CallbackInfoReturnable<Float> cir) {
        cir.setReturnValue((float) F22CameraController.modifyFov(cir.getReturnValueF(), partialTick));
    }

    @Inject(method = "renderItemInHand", at = @At("HEAD"), cancellable = true)
    private void oblenix$hideHand(float partialTick, CallbackInfo ci) {
        if (F22HudOverlay.shouldHideHand()) ci.cancel();
    }
}
