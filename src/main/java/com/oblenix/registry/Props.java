package com.oblenix.registry;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Creates properties for registered instances (entity types, items, blocks) that
 * must know their own registry key.
 *
 * <p>The key is supplied per thread while the registration callback runs, which the
 * wrapper below arranges.
 */
public final class Props {

    /**
     * Holds the key only while a keyed() callback runs on this thread; it is null at all other
     * times.
     */
    private static final ThreadLocal<ResourceKey<?>> CURRENT = new ThreadLocal<>();

    /**
     * Wraps a registration callback so the object it creates can read the
     * {@link ResourceKey} it is being registered under via {@link #current}.
     */
    public static <R, T> Supplier<T> keyed(
            ResourceKey<? extends Registry<R>> registry, Identifier id, Supplier<T> factory) {
        return () -> {
            // The previous key is saved so that a nested keyed() call, such as a block creating
            // its item, leaves the outer key intact afterwards.
            ResourceKey<?> previous = CURRENT.get();
            CURRENT.set(ResourceKey.create(registry, id));
            try {
                return factory.get();
            } finally {
                CURRENT.set(previous);
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> current(ResourceKey<? extends Registry<T>> registry) {
        ResourceKey<?> key = CURRENT.get();
        // Requires a matching registry, so item() called while a block is being registered fails
        // here instead of stamping a key from the wrong registry.
        if (key == null || !key.isFor(registry)) {
            throw new IllegalStateException("Properties created outside the registration of a "
                    + registry.identifier());
        }
        // The cast is unchecked; the isFor test above is what ties the key to T's registry.
        return (ResourceKey<T>) key;
    }

    /** The registry key of the entity type under registration. */
    public static ResourceKey<EntityType<?>> entityKey() {
        return current(Registries.ENTITY_TYPE);
    }

    /** Item properties stamped with the registry key of the item under construction. */
    public static Item.Properties item() {
        Item.Properties properties = new Item.Properties();
        properties.setId(current(Registries.ITEM));
        return properties;
    }

    /**
     * Item properties for a block's item, using the block's description key for its name.
     */
    public static Item.Properties blockItem() {
        Item.Properties properties = item();
        properties.useBlockDescriptionPrefix();
        return properties;
    }

    /**
     * Block properties stamped with the key of the block under construction.
     */
    public static BlockBehaviour.Properties block() {
        BlockBehaviour.Properties properties = BlockBehaviour.Properties.of();
        properties.setId(current(Registries.BLOCK));
        return properties;
    }

    private Props() {
    }
}
