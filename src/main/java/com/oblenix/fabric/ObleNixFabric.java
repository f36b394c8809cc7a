/*
 * Sets up the mod for Fabric: it runs common initialization, loads the server config, and
 * registers every shared payload type, giving each serverbound one a receiver that forwards to the
 * packet's handler. It then wires Fabric's lifecycle, entity, block entity, tick and command
 * events to the loader-neutral hooks. The config is loaded at initialization and again each time a
 * server starts. Each joining player whose client can receive it gets a snapshot of the current
 * values.
 */
package com.oblenix.fabric;

import com.oblenix.ObleNixMod;
import com.oblenix.block.entity.LandingLensBlockEntity;
import com.oblenix.config.F22Config;
import com.oblenix.event.CommonEvents;
import com.oblenix.network.ModNetwork;

import java.nio.file.Path;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerBlockEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** Fabric entry point: wires the loader-neutral registries and hook bodies. */
public class ObleNixFabric implements ModInitializer {
    /** The server config file in Fabric's config directory. */
    public static Path serverConfigFile() {
        // Resolves oblenix-server.toml inside the loader's config directory; the same path is used
        // both at initialization and at server start.
        return FabricLoader.getInstance().getConfigDir().resolve("oblenix-server.toml");
    }

    @Override
    public void onInitialize() {
        ObleNixMod.init();
        // Loading here binds the config values before any packet, event or server can read them.
        FabricConfigStore.load(F22Config.SPEC, serverConfigFile());

        // Packets: register the shared play-channel payloads from `network`;
        // only the config sync is Fabric-specific.
        for (ModNetwork.Serverbound<?> packet : ModNetwork.SERVERBOUND) {
            serverbound(packet);
        }
        for (ModNetwork.Clientbound<?> packet : ModNetwork.CLIENTBOUND) {
            clientboundType(packet);
        }

        // Registers the config payload on the clientbound play channel so it can be sent to
        // players when they join.
        PayloadTypeRegistry.clientboundPlay().register(ConfigSyncPayload.TYPE, ConfigSyncPayload.STREAM_CODEC);
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ServerPlayer player = handler.getPlayer();
            // canSend skips clients that did not announce this payload channel, so they are never
            // sent the snapshot.
            if (ServerPlayNetworking.canSend(player, ConfigSyncPayload.TYPE)) {
                ServerPlayNetworking.send(player, new ConfigSyncPayload(FabricConfigStore.snapshot(F22Config.SPEC)));
            }
        });

        // Re-read the config file whenever a server starts.
        ServerLifecycleEvents.SERVER_STARTING.register(server -> FabricConfigStore.load(F22Config.SPEC, serverConfigFile()));

        // Parts of multipart entities are indexed when the entity loads and removed when it
        // unloads, for each level.
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> FabricParts.onLoad(entity, level));
        ServerEntityEvents.ENTITY_UNLOAD.register((entity, level) -> FabricParts.onUnload(entity, level));
        ServerBlockEntityEvents.BLOCK_ENTITY_LOAD.register((blockEntity, level) -> {
            // Only landing lens block entities get their onLoad call; other block entities are
            // ignored.
            if (blockEntity instanceof LandingLensBlockEntity lens) {
                lens.onLoad();
            }
        });

        // The level hook runs at the end of each level's tick, while the player hook loops over
        // every online player once per server tick.
        ServerTickEvents.END_LEVEL_TICK.register(CommonEvents::onLevelTick);
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                CommonEvents.onPlayerTick(player);
            }
        });
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                CommonEvents.onRegisterCommands(dispatcher));
    }

    // Split so the wildcard capture binds to a generic method.
    private static <T extends CustomPacketPayload> void clientboundType(ModNetwork.Clientbound<T> packet) {
        PayloadTypeRegistry.clientboundPlay().register(packet.type(), packet.codec());
    }

    // Split so the wildcard capture binds to a generic method.
    private static <T extends CustomPacketPayload> void serverbound(ModNetwork.Serverbound<T> packet) {
        PayloadTypeRegistry.serverboundPlay().register(packet.type(), packet.codec());
        // The receiver passes the decoded payload and the sending player to the packet's handler.
        ServerPlayNetworking.registerGlobalReceiver(packet.type(),
                (payload, context) -> packet.handler().accept(payload, context.player()));
    }
}
