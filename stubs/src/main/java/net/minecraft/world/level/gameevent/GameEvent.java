// Stand-in for the host's net.minecraft.world.level.gameevent.GameEvent, written from the mod's calls.
package net.minecraft.world.level.gameevent;

/** Something happening in the world that listeners (sculk, wardens) may notice. */
public record GameEvent(String name) {
    public static final GameEvent ENTITY_PLACE = new GameEvent("entity_place");
}
