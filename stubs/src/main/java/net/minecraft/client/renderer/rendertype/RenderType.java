// Stand-in for the host's net.minecraft.client.renderer.rendertype.RenderType, written from the mod's calls.
package net.minecraft.client.renderer.rendertype;

import java.util.Objects;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/** A named drawing pass, optionally bound to a texture. Equal name and texture mean the same pass. */
public final class RenderType {
    private final String name;
    @Nullable private final Identifier texture;

    RenderType(String name, @Nullable Identifier texture) {
        this.name = name;
        this.texture = texture;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RenderType other && name.equals(other.name) && Objects.equals(texture, other.texture);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + Objects.hashCode(texture);
    }

    @Override
    public String toString() {
        return texture == null ? name : name + "[" + texture + "]";
    }
}
