package com.oblenix.fabric.client.mixin;

import net.minecraft.client.KeyMapping;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the click counter so the aircraft-key poll can register presses
 *  directly. */
@Mixin(KeyMapping.class)
public interface KeyMappingAccessor {

    /**
     * Both accessors target the same field, so a get then set adds one click.
     */
    @Accessor("clickCount")
    int oblenix$getClickCount();

    @Accessor("clickCount")
    void oblenix$setClickCount(int count);
}
