// Stand-in for the host's net.minecraft.client.multiplayer.MultiPlayerGameMode, written from the mod's calls.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;

/** The client's requests to the server about the player's own actions. */
public class MultiPlayerGameMode {
    private final ServerLink server;

    public MultiPlayerGameMode(ServerLink server) {
        this.server = server;
    }

    /** A press of a menu button (such as a craft button) in the open container. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        server.containerButtonClick(containerId, buttonId);
    }

    /** A click on a slot of the open container, done by the server's menu; the client's copy follows it. */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player player) {
        server.containerSlotClick(containerId, slotId, button, type);
    }

    /** Where the requests go: the host hands them to the server side. */
    public interface ServerLink {
        void containerButtonClick(int containerId, int buttonId);

        void containerSlotClick(int containerId, int slotId, int button, ClickType type);
    }
}
