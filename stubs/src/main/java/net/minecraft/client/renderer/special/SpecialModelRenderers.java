// Stand-in for the host's net.minecraft.client.renderer.special.SpecialModelRenderers, written from the mod's calls.
package net.minecraft.client.renderer.special;

import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** The special model renderer types item model definitions may name, by id. */
public final class SpecialModelRenderers {
    public static final Map<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked<?>>> ID_MAPPER = new HashMap<>();

    private SpecialModelRenderers() {
    }
}
