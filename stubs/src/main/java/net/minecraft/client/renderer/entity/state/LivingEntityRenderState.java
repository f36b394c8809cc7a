// Stand-in for the host's net.minecraft.client.renderer.entity.state.LivingEntityRenderState, written from the mod's calls.
package net.minecraft.client.renderer.entity.state;

/** Render state of a living entity. */
public class LivingEntityRenderState extends EntityRenderState {
    public boolean isBaby;
    public float yRot;
    public float xRot;
}
