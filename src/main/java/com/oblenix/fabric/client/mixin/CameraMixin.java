/*
 * Mixin on Camera that swaps in flight angles during setup and may replace the third-person
 * distance; both hooks defer to vanilla whenever the controller opts out.
 */
package com.oblenix.fabric.client.mixin;

import com.oblenix.client.camera.F22CameraController;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** The camera follows the aircraft: its angles and its chase distance come from F22CameraController. */
@Mixin(Camera.class)
public abstract class CameraMixin {

    /** A null result keeps vanilla's angles; otherwise the array is yaw, pitch, roll. */
    @Redirect(method = "setup", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/Camera;setRotation(FFF)V"))
    private void oblenix$flightAngles(Camera camera, float yaw, float pitch, float roll,
                                      Entity entity, boolean detached, float partialTick) {
        // The vanilla yaw, pitch and roll go in, so the controller can base its result on them.
        float[] angles = F22CameraController.computeCameraAngles(partialTick, yaw, pitch, roll);
        if (angles != null) {
            camera.setRotation(angles[0], angles[1], angles[2]);
        } else {
            // The redirect removes the original setRotation call, so this branch has to repeat it;
            // without it the camera would get no rotation when not flying.
            camera.setRotation(yaw, pitch, roll);
        }
    }

    @Inject(method = "detachedDistance", at = @At("HEAD"), cancellable = true)
    private void oblenix$chaseDistance(CallbackInfoReturnable<Float> cir) {
        float distance = F22CameraController.detachedCameraDistance();
        // A negative result means no override, so vanilla computes the distance; 4.0, for example,
        // is returned as is.
        if (distance >= 0.0F) cir.setReturnValue(distance);
    }
}
