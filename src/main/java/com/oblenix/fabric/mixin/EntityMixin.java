/*
 * Stops an entity from leaving its vehicle by cancelling removeVehicle at its start when
 * CommonEvents.shouldBlockDismount says so.
 */
package com.oblenix.fabric.mixin;

import com.oblenix.event.CommonEvents;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Cancels leaving a vehicle when CommonEvents says the dismount must be blocked. */
@Mixin(Entity.class)
public abstract class EntityMixin {

    @Shadow public abstract Entity getVehicle();

    @Inject(method = "removeVehicle", at = @At("HEAD"), cancellable = true)
    private void oblenix$blockDismount(CallbackInfo ci) {
        Entity vehicle = getVehicle();
        // With no vehicle there is nothing to block and the call proceeds; otherwise the rider and
        // its vehicle are passed to the check.
        if (vehicle != null && CommonEvents.shouldBlockDismount((Entity) (Object) this, vehicle)) ci.cancel();
    }
}
