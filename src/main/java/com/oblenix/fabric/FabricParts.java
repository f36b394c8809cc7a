/*
 * Keeps a per-level index from entity id to the part entities of multipart entities, filled by the
 * entity load and unload hooks so that parts can be listed or found by id. The outer map is
 * synchronized and holds levels as weak keys; each level's inner map is a plain fastutil hash map.
 */
package com.oblenix.fabric;

import com.oblenix.platform.MultipartEntityBase;
import com.oblenix.platform.PartEntityBase;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Registry of loaded part entities on the Fabric runtime: parts are indexed
 * on entity load and dropped on unload, keyed by level.
 */
public final class FabricParts {
    /**
     * Weak keys let a level that is no longer referenced be collected together with its index.
     */
    private static final Map<Level, Int2ObjectMap<PartEntityBase<?>>> PARTS =
            Collections.synchronizedMap(new WeakHashMap<>());

    private FabricParts() {}

    public static void onLoad(Entity entity, Level level) {
        if (entity instanceof MultipartEntityBase multipart) {
            Int2ObjectMap<PartEntityBase<?>> map =
                    PARTS.computeIfAbsent(level, l -> new Int2ObjectOpenHashMap<>());
            for (PartEntityBase<?> part : multipart.partEntities()) {
                // A part whose id is already present replaces the earlier entry.
                map.put(part.getId(), part);
            }
            // This runs after the parts are indexed, so lookups by id already find them inside it.
            multipart.partsAddedToLevel();
        }
    }

    public static void onUnload(Entity entity, Level level) {
        if (entity instanceof MultipartEntityBase multipart) {
            Int2ObjectMap<PartEntityBase<?>> map = PARTS.get(level);
            if (map != null) {
                for (PartEntityBase<?> part : multipart.partEntities()) {
                    // The two-argument remove drops an entry only if it still maps to this part,
                    // so a different part registered under the same id stays.
                    map.remove(part.getId(), part);
                }
            }
        }
    }

    public static Collection<PartEntityBase<?>> parts(Level level) {
        Int2ObjectMap<PartEntityBase<?>> map = PARTS.get(level);
        // Returns the map's live values view rather than a copy; a level with no index yields an
        // empty list.
        return map == null ? Collections.emptyList() : map.values();
    }

    @Nullable
    public static PartEntityBase<?> get(Level level, int id) {
        Int2ObjectMap<PartEntityBase<?>> map = PARTS.get(level);
        return map == null ? null : map.get(id);
    }
}
