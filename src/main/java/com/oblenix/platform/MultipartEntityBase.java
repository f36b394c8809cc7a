package com.oblenix.platform;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * An entity split into independently-targetable parts; each part subclasses
 * {@link PartEntityBase} and {@link #partEntities()} lists them.
 */
public abstract class MultipartEntityBase extends Entity {

    /**
     * Nothing here spawns the parts. partsAddedToLevel is just a callback that subclasses may
     * override.
     */
    protected MultipartEntityBase(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** The part entities this entity is composed of. */
    public abstract PartEntityBase<?>[] partEntities();

    /** Hook for when the parts have been added to the level; does nothing by default. */
    public void partsAddedToLevel() {
    }
}
