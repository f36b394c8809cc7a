// Stand-in for the host's net.minecraft.client.multiplayer.MultiPlayerGameMode, written from the mod's calls.
package net.minecraft.client.multiplayer;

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

    /** Where the requests go: the host hands them to the server side. */
    public interface ServerLink {
        void containerButtonClick(int containerId, int buttonId);
    }
}
