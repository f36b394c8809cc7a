// Stand-in for the host's net.minecraft.world.phys.shapes.CollisionContext, written from the mod's calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/** Who a shape is asked for: an entity, or nobody. */
public interface CollisionContext {
    @Nullable
    Entity entity();

    static CollisionContext empty() {
        return () -> null;
    }

    static CollisionContext of(Entity entity) {
        return () -> entity;
    }
}
