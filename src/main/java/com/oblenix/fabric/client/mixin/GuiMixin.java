/*
 * Cancels the vanilla crosshair and hotbar draws at their start whenever the flight HUD overlay
 * reports that it hides them.
 */
package com.oblenix.fabric.client.mixin;

import com.oblenix.client.hud.F22HudOverlay;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Hides the crosshair and hotbar while the flight HUD replaces them. */
@Mixin(Hud.class)
public abstract class GuiMixin {

    /**
     * One handler serves both methods because they share the graphics and delta-tracker
     * parameters; cancelling at HEAD skips the whole vanilla draw for that frame.
     */
    @Inject(method = {"extractCrosshair", "extractHotbarAndDecorations"}, at = @At("HEAD"), cancellable = true)
    private void oblenix$hideUnderFlightHud(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker, CallbackInfo ci) {
        if (F22HudOverlay.hidesVanillaHud()) ci.cancel();
    }
}
