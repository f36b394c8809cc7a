package com.oblenix.fabric.client.mixin;

import com.oblenix.client.input.FlightControlHandler;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Aboard an aircraft the use and attack buttons fly it, so they start no vanilla interaction. */
@Mixin(Minecraft.class)
public abstract class MinecraftMixin {

    @Inject(method = {"startUseItem", "startAttack"}, at = @At("HEAD"), cancellable = true)
    private void oblenix$cancelInteraction(CallbackInfo ci) {
        if (FlightControlHandler.shouldCancelInteraction()) ci.cancel();
    }
}
