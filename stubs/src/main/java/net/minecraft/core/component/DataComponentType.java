// Stand-in for the host's net.minecraft.core.component.DataComponentType, written from the mod's calls.
package net.minecraft.core.component;

import net.minecraft.resources.Identifier;

/** A key of an item stack's component map, with the value type it stands for. */
public final class DataComponentType<T> {
    private final Identifier id;

    DataComponentType(Identifier id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
