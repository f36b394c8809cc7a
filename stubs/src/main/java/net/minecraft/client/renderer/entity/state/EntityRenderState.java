// Stand-in for the host's net.minecraft.client.renderer.entity.state.EntityRenderState, written from the mod's calls.
package net.minecraft.client.renderer.entity.state;

/** What a renderer extracted from an entity for one frame. */
public class EntityRenderState {
    public double x;
    public double y;
    public double z;
    public int lightCoords;
}
