// Stand-in for the host's net.minecraft.client.model.geom.builders.CubeListBuilder, written from the mod's calls.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

/** Collects boxes, each with the texture offset current when it was added. */
public class CubeListBuilder {
    /** One box: texture offset, corner and size in model units. */
    record Box(int u, int v, float x, float y, float z, float w, float h, float d) { }

    final List<Box> boxes = new ArrayList<>();
    private int u;
    private int v;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) {
        this.u = u;
        this.v = v;
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d) {
        boxes.add(new Box(u, v, x, y, z, w, h, d));
        return this;
    }
}
