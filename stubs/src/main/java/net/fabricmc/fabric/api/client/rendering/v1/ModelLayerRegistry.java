// Stand-in for the host's net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry, written from the mod's calls.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/** Each model layer's definition provider, for the host's model set. */
public final class ModelLayerRegistry {
    private static final Map<ModelLayerLocation, LayerProvider> LAYERS = new LinkedHashMap<>();

    private ModelLayerRegistry() {
    }

    public static void registerModelLayer(ModelLayerLocation layer, LayerProvider provider) {
        LAYERS.put(layer, provider);
    }

    public static Map<ModelLayerLocation, LayerProvider> layers() {
        return Collections.unmodifiableMap(LAYERS);
    }

    @FunctionalInterface
    public interface LayerProvider {
        LayerDefinition createLayer();
    }
}
