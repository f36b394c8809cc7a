package com.oblenix.client.render;

import com.oblenix.entity.CustomCulling;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

/**
 * Immediate-style entity rendering for the mod's projectiles.
 *
 * <p>The render state keeps the live entity and the partial tick; during
 * {@code submit} subclasses draw into a deferred buffer source, which is then
 * handed to the submit collector. Entities implementing {@link CustomCulling}
 * supply their own culling box.
 */
public abstract class ModEntityRenderer<E extends Entity>
        extends EntityRenderer<E, ModEntityRenderer.State<E>> {

    protected ModEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Build the geometry.
     *
     * @param poseStack pose at the entity
     */
    protected abstract void draw(E entity, float partialTick, PoseStack poseStack,
                                 MultiBufferSource buffers, int packedLight);

    /**
     * Holds the live entity, so draw reads current entity fields rather than a copied snapshot.
     */
    public static class State<E> extends EntityRenderState {
        /** The live entity backing this submit. */
        public E entity;
        public float partialTick;
    }

    @Override
    public State<E> createRenderState() {
        return new State<>();
    }

    @Override
    public void extractRenderState(E entity, State<E> state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.entity = entity;
        state.partialTick = partialTick;
    }

    @Override
    protected AABB getBoundingBoxForCulling(E entity, float partialTick) {
        // A CustomCulling box ignores partialTick.
        return entity instanceof CustomCulling custom ? custom.getBoundingBoxForCulling()
                : super.getBoundingBoxForCulling(entity, partialTick);
    }

    @Override
    public void submit(State<E> state, PoseStack poseStack,
                       SubmitNodeCollector collector, CameraRenderState camera) {
        // A state whose entity was never set draws nothing, but super.submit still runs.
        if (state.entity != null) {
            // Each submit gets fresh buffers, so geometry from different entities is never mixed.
            DeferredBuffers buffers = new DeferredBuffers();
            draw(state.entity, state.partialTick, poseStack, buffers, state.lightCoords);
            // This hands over only after draw has returned, once all geometry is collected.
            buffers.submit(poseStack, collector);
        }
        super.submit(state, poseStack, collector, camera);
    }
}
