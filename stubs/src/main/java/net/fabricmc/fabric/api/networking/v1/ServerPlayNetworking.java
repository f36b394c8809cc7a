// Stand-in for the host's net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking, written from the mod's calls.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * The server's payload receivers, and the in-process link to the one client: payloads to the player the host
 * {@link #connectClient connected} pass through their codec to the client's receivers; payloads to other players
 * (which have no client) are dropped.
 */
public final class ServerPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();
    @Nullable
    private static ServerPlayer clientPlayer;

    private ServerPlayNetworking() {
    }

    /** Set by the host when the local client joins as {@code player} (null when it leaves). */
    public static void connectClient(@Nullable ServerPlayer player) {
        clientPlayer = player;
    }

    @Nullable
    public static ServerPlayer connectedPlayer() {
        return clientPlayer;
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                                 PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** Whether the player has a client that registered a receiver for the type. */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return player == clientPlayer && ClientPlayNetworking.hasReceiver(type);
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        if (player != clientPlayer) return;
        ClientPlayNetworking.receive(PayloadTypeRegistry.clientboundPlay()
                .transfer(payload, player.level().registryAccess()));
    }

    /** A payload from the client of {@code player}; handled on the server's next tick. */
    @SuppressWarnings("unchecked")
    public static void receive(ServerPlayer player, CustomPacketPayload sent) {
        CustomPacketPayload payload = PayloadTypeRegistry.serverboundPlay().transfer(sent, player.level().registryAccess());
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type());
        if (handler != null) player.getServer().execute(() -> handler.receive(payload, new Context(player)));
    }

    /** Who sent a payload. */
    public record Context(ServerPlayer player) {
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }
}
