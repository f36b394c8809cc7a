/*
 * Lets an entity give its own bounding box for render culling.
 */
package com.oblenix.entity;

import net.minecraft.world.phys.AABB;

public interface CustomCulling {
    AABB getBoundingBoxForCulling();
}
