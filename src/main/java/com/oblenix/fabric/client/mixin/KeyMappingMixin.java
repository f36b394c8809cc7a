package com.oblenix.fabric.client.mixin;

import com.oblenix.platform.ClientPlatform;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.KeyMapping;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Keeps the aircraft key mappings out of vanilla's key lookup and out of
 *  conflicts with non-aircraft keys. */
@Mixin(KeyMapping.class)
public abstract class KeyMappingMixin {

    @Shadow @Final private static Map<String, KeyMapping> ALL;

    @Shadow @Final private static Map<InputConstants.Key, List<KeyMapping>> MAP;

    /** Rebuilds the key lookup map without the aircraft keys, which are
     *  polled separately. */
    @Inject(method = "resetMapping", at = @At("TAIL"))
    private static void oblenix$keepVanillaKeys(CallbackInfo ci) {
        // Runs after vanilla has rebuilt the map, so it discards that result and rebuilds it.
        // Aircraft keys therefore never get vanilla press events; only the tick poll drives them.
        MAP.clear();
        for (KeyMapping mapping : ALL.values()) {
            if (!ClientPlatform.AIRCRAFT_KEYS.contains(mapping)) {
                // Several mappings can share one bound key, so each key holds a list.
                MAP.computeIfAbsent(ClientPlatform.boundKey(mapping), key -> new ArrayList<>()).add(mapping);
            }
        }
    }

    /** An aircraft key and a non-aircraft key are never treated as the same binding. */
    @Inject(method = "same", at = @At("HEAD"), cancellable = true)
    private void oblenix$noCrossConflict(KeyMapping other, CallbackInfoReturnable<Boolean> cir) {
        // A mixed pair returns false, so no conflict is reported. Two aircraft keys or two other
        // keys fall through to the vanilla comparison.
        if (ClientPlatform.AIRCRAFT_KEYS.contains((KeyMapping) (Object) this)
                != ClientPlatform.AIRCRAFT_KEYS.contains(other)) {
            cir.setReturnValue(false);
        }
    }
}
