package com.oblenix.platform;

import net.minecraft.world.entity.Entity;

/**
 * One part of a {@link MultipartEntityBase}. A part shares its parent's entity type and level;
 * the parent makes its parts in its own constructor and gives them their ids, and they are
 * never spawned into the level on their own.
 */
public abstract class PartEntityBase<T extends Entity> extends Entity {

    private final T parent;

    protected PartEntityBase(T parent) {
        super(parent.getType(), parent.level());
        this.parent = parent;
    }

    /** The entity this part belongs to. */
    public T getParent() {
        return parent;
    }
}
