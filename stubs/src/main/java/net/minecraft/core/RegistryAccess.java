// Stand-in for the host's net.minecraft.core.RegistryAccess, written from the mod's calls.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * The registries a server knows: the data-loaded ones added here (damage types, dimensions...)
 * and, behind them, every built-in registry.
 */
public class RegistryAccess implements HolderLookup.Provider {
    private final Map<Identifier, Registry<?>> registries = new LinkedHashMap<>();

    public <T> Registry<T> add(Registry<T> registry) {
        registries.put(registry.key().identifier(), registry);
        return registry;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<?> registry = registries.get(key.identifier());
        if (registry == null) registry = BuiltInRegistries.REGISTRY.getValue(key.identifier());
        return Optional.ofNullable((Registry<T>) registry);
    }

    @Override
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry " + key.identifier()));
    }
}
