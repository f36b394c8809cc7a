package com.oblenix.registry;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

/**
 * A registered object together with its id and {@linkplain Holder holder}.
 */
public interface RegEntry<T> extends Supplier<T> {

    /**
     * Identifier the object was registered under; get() returns the object itself.
     */
    Identifier id();

    Holder<T> holder();
}
