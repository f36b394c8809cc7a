// Stand-in for the host's net.minecraft.server.level.ServerChunkCache, written from the mod's calls.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.Long2LongMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.world.level.ChunkPos;

/**
 * Which chunks of a server level are loaded: those around players, forced ones, and those under a live
 * ticket. Tickets and forcing take effect on the next tick; loading a chunk directly is immediate.
 */
public class ServerChunkCache {
    /** Chunks loaded around each player, in each direction. */
    public static final int VIEW_DISTANCE = 16;

    private final ServerLevel level;
    private final Long2LongMap tickets = new Long2LongOpenHashMap();
    private final LongSet forced = new LongOpenHashSet();
    private final LongSet loaded = new LongOpenHashSet();

    ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public boolean hasChunk(int x, int z) {
        return loaded.contains(ChunkPos.asLong(x, z));
    }

    /** Keeps the chunks within {@code radius} of {@code center} loaded for the type's timeout. */
    public void addTicketWithRadius(TicketType type, ChunkPos center, int radius) {
        long expiry = type.timeout() == 0 ? Long.MAX_VALUE : level.getGameTime() + type.timeout();
        for (int x = center.x - radius; x <= center.x + radius; x++) {
            for (int z = center.z - radius; z <= center.z + radius; z++) {
                long key = ChunkPos.asLong(x, z);
                tickets.put(key, Math.max(tickets.getOrDefault(key, 0L), expiry));
            }
        }
    }

    void setForced(int x, int z, boolean force) {
        if (force) forced.add(ChunkPos.asLong(x, z));
        else forced.remove(ChunkPos.asLong(x, z));
    }

    /** Loads one chunk now; it stays until the next tick finds no reason to keep it. */
    void load(int x, int z) {
        loaded.add(ChunkPos.asLong(x, z));
    }

    /** Drops expired tickets and recomputes the loaded set. */
    void tick() {
        long now = level.getGameTime();
        tickets.long2LongEntrySet().removeIf(ticket -> ticket.getLongValue() < now);
        loaded.clear();
        loaded.addAll(tickets.keySet());
        loaded.addAll(forced);
        for (ServerPlayer player : level.players()) {
            int cx = player.getBlockX() >> 4;
            int cz = player.getBlockZ() >> 4;
            for (int x = cx - VIEW_DISTANCE; x <= cx + VIEW_DISTANCE; x++) {
                for (int z = cz - VIEW_DISTANCE; z <= cz + VIEW_DISTANCE; z++) {
                    loaded.add(ChunkPos.asLong(x, z));
                }
            }
        }
    }
}
