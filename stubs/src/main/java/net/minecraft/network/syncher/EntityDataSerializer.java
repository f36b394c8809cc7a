// Stand-in for the host's net.minecraft.network.syncher.EntityDataSerializer, written from the mod's calls.
package net.minecraft.network.syncher;

import java.util.function.UnaryOperator;

/** How values of one synched type are copied when sent to the other side. */
public final class EntityDataSerializer<T> {
    private final UnaryOperator<T> copier;

    public EntityDataSerializer(UnaryOperator<T> copier) {
        this.copier = copier;
    }

    public T copy(T value) {
        return copier.apply(value);
    }
}
