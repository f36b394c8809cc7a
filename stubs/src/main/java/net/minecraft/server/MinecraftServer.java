// Stand-in for the host's net.minecraft.server.MinecraftServer, written from the mod's calls.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

/**
 * The integrated server: its levels by dimension, its players, the world folder and the tick
 * count, plus tasks handed to it to run on its own thread. The host fills and ticks it.
 */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final RecipeManager recipeManager = new RecipeManager();
    private final Path worldPath;
    private int tickCount;

    public MinecraftServer(Path worldPath) {
        this.worldPath = worldPath;
    }

    public void addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Collection<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** A file or folder of the world, e.g. ROOT for the world folder itself. */
    public Path getWorldPath(LevelResource resource) {
        return worldPath.resolve(resource.getId()).normalize();
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Queues a task for the server thread; the host runs them each tick. */
    public synchronized void execute(Runnable task) {
        tasks.add(task);
    }

    /** One server tick's bookkeeping: counts the tick and runs the queued tasks. */
    public void tick() {
        tickCount++;
        Runnable task;
        while ((task = nextTask()) != null) task.run();
    }

    private synchronized Runnable nextTask() {
        return tasks.poll();
    }
}
