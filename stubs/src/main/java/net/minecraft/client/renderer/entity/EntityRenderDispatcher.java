// Stand-in for the host's net.minecraft.client.renderer.entity.EntityRenderDispatcher, written from the mod's calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.jetbrains.annotations.Nullable;

/** The renderer of each entity type, and the frame step that runs one for an entity. */
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();

    public void register(EntityType<?> type, EntityRenderer<?, ?> renderer) {
        renderers.put(type, renderer);
    }

    @Nullable
    public EntityRenderer<?, ?> getRenderer(Entity entity) {
        return renderers.get(entity.getType());
    }

    /** Extracts the entity's render state and submits it; the pose is at the entity's position. */
    @SuppressWarnings("unchecked")
    public void submit(Entity entity, float partialTick, PoseStack pose, SubmitNodeCollector collector,
                       CameraRenderState camera) {
        EntityRenderer<Entity, EntityRenderState> renderer = (EntityRenderer<Entity, EntityRenderState>) getRenderer(entity);
        if (renderer != null) {
            EntityRenderState state = renderer.createRenderState();
            renderer.extractRenderState(entity, state, partialTick);
            renderer.submit(state, pose, collector, camera);
        }
    }
}
