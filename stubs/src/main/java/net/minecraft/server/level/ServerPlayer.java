// Stand-in for the host's net.minecraft.server.level.ServerPlayer, written from the mod's calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.jetbrains.annotations.Nullable;

/** The server's player. It has no network: what is sent to it is kept for the host to read. */
public class ServerPlayer extends Player {
    public final Connection connection = new Connection();
    private final MinecraftServer server;
    private int containerCounter;
    private boolean disconnected;
    @Nullable
    private Object openingData;
    private Component openedMenuTitle = Component.empty();

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public boolean hasDisconnected() {
        return disconnected;
    }

    public void disconnect() {
        disconnected = true;
    }

    /** Moves the player, into another level when {@code level} is not its own; relative axes add to the current value. */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relative, float yRot, float xRot,
            boolean resetCamera) {
        stopRiding();
        double nx = relative.contains(Relative.X) ? getX() + x : x;
        double ny = relative.contains(Relative.Y) ? getY() + y : y;
        double nz = relative.contains(Relative.Z) ? getZ() + z : z;
        float nyRot = relative.contains(Relative.Y_ROT) ? getYRot() + yRot : yRot;
        float nxRot = relative.contains(Relative.X_ROT) ? getXRot() + xRot : xRot;
        if (level != level()) {
            level().removePlayer(this);
            setLevel(level);
            snapTo(nx, ny, nz, nyRot, nxRot);
            level.addPlayer(this);
        } else {
            snapTo(nx, ny, nz, nyRot, nxRot);
        }
        setYHeadRot(nyRot);
        return true;
    }

    /** Builds the provider's menu and makes it the open one. */
    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        openingData = provider instanceof ExtendedMenuProvider<?> extended ? extended.getScreenOpeningData(this) : null;
        openedMenuTitle = provider.getDisplayName();
        return OptionalInt.of(containerCounter);
    }

    /** The open menu's screen-opening data (from an extended provider), for the client's copy of the menu. */
    @Nullable
    public Object openingData() {
        return openingData;
    }

    public Component openedMenuTitle() {
        return openedMenuTitle;
    }

    /** Stands in for the network link: keeps each packet sent to this player until the host takes it. */
    public class Connection {
        private final List<Packet<?>> sent = new ArrayList<>();

        public ServerPlayer getPlayer() {
            return ServerPlayer.this;
        }

        public void send(Packet<?> packet) {
            sent.add(packet);
        }

        public List<Packet<?>> takeSent() {
            List<Packet<?>> taken = new ArrayList<>(sent);
            sent.clear();
            return taken;
        }
    }
}
