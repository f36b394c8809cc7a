// Stand-in for the host's net.minecraft.client.renderer.entity.EntityRenderer, written from the mod's calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Draws one entity type: copies what it needs from the entity into a render state, then submits
 * geometry from that state.
 */
public abstract class EntityRenderer<E extends Entity, S extends EntityRenderState> {
    /** Packed block and sky light at full; the world has no lighting. */
    private static final int FULL_LIGHT = 0xF000F0;

    protected float shadowRadius;
    protected float shadowStrength = 1.0f;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public abstract S createRenderState();

    public void extractRenderState(E entity, S state, float partialTick) {
        Vec3 pos = entity.getPosition(partialTick);
        state.x = pos.x;
        state.y = pos.y;
        state.z = pos.z;
        state.lightCoords = FULL_LIGHT;
    }

    protected AABB getBoundingBoxForCulling(E entity, float partialTick) {
        return entity.getBoundingBox();
    }

    public void submit(S state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
    }
}
