// Stand-in for the host's net.minecraft.util.Util, written from the mod's calls.
package net.minecraft.util;

import java.util.function.Consumer;

public final class Util {
    private Util() {
    }

    /** Hands the object to the initializer and returns it. */
    public static <T> T make(T object, Consumer<? super T> initializer) {
        initializer.accept(object);
        return object;
    }
}
