// Stand-in for the host's net.fabricmc.loader.api.FabricLoader, written from the mod's calls.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;

/** The loader: where configs live, which mods are loaded, and which side runs. */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Set<String> loadedMods = ConcurrentHashMap.newKeySet();
    private Path configDir = Path.of("config");
    private EnvType environment = EnvType.CLIENT;

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** The config directory (./config unless the host sets another). */
    public Path getConfigDir() {
        return configDir;
    }

    public void setConfigDir(Path configDir) {
        this.configDir = configDir;
    }

    public boolean isModLoaded(String id) {
        return loadedMods.contains(id);
    }

    /** Called by the host for each mod it loads (its fabric.mod.json id). */
    public void addLoadedMod(String id) {
        loadedMods.add(id);
    }

    public EnvType getEnvironmentType() {
        return environment;
    }

    public void setEnvironmentType(EnvType environment) {
        this.environment = environment;
    }
}
