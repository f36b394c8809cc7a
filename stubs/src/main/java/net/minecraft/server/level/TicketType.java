// Stand-in for the host's net.minecraft.server.level.TicketType, written from the mod's calls.
package net.minecraft.server.level;

/** A reason to keep chunks loaded: tickets of this type last {@code timeout} ticks (0: until removed). */
public class TicketType {
    private final long timeout;
    private final int flags;

    public TicketType(long timeout, int flags) {
        this.timeout = timeout;
        this.flags = flags;
    }

    public long timeout() {
        return timeout;
    }

    public int flags() {
        return flags;
    }
}
