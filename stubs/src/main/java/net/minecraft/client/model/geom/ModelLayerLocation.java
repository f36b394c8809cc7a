// Stand-in for the host's net.minecraft.client.model.geom.ModelLayerLocation, written from the mod's calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

/** Names one layer of a model: the model id and the layer name. */
public record ModelLayerLocation(Identifier model, String layer) {
    @Override
    public String toString() {
        return model + "#" + layer;
    }
}
