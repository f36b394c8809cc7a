package com.oblenix.fabric.client.mixin;

import com.oblenix.client.input.FlightControlHandler;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Hands mouse motion to the flight controls; while they take it, the player's own turn is skipped. */
@Mixin(MouseHandler.class)
public abstract class MouseHandlerMixin {

    @Inject(method = "turnPlayer(DD)V", at = @At("HEAD"), cancellable = true)
    private void oblenix$captureMouse(double dx, double dy, CallbackInfo ci) {
        if (FlightControlHandler.captureMouse(dx, dy)) ci.cancel();
    }
}
