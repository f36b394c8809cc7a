// Stand-in for the host's net.minecraft.server.packs.resources.ResourceManager, written from the mod's calls.
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.Identifier;

/** Finds the client's assets: {@code ns:path} is {@code assets/ns/path} on the class path. */
public class ResourceManager {
    private final ClassLoader loader;

    public ResourceManager(ClassLoader loader) {
        this.loader = loader;
    }

    public Optional<Resource> getResource(Identifier id) {
        String path = "assets/" + id.getNamespace() + "/" + id.getPath();
        return loader.getResource(path) == null ? Optional.empty()
                : Optional.of(new Resource(() -> loader.getResourceAsStream(path)));
    }
}
