/*
 * Common NeoForge entry point that runs shared initialisation and registers the mod's two configs
 * through NeoConfigBridge. It also routes game-bus events and network payloads to the
 * platform-neutral CommonEvents and ModNetwork handlers. The tick listeners forward only
 * server-side players and levels. Payload registration walks ModNetwork's lists, so each declared
 * packet gets a handler for its direction.
 */
package com.oblenix.neoforge;

import com.oblenix.ObleNixMod;
import com.oblenix.config.F22ClientConfig;
import com.oblenix.config.F22Config;
import com.oblenix.event.CommonEvents;
import com.oblenix.network.ModNetwork;
import com.oblenix.platform.Platform;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityMountEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@Mod("oblenix")
public class ObleNixNeoForge {

    public ObleNixNeoForge(IEventBus modBus, ModContainer container) {
        ObleNixMod.init();
        Platform.registerAll(modBus);
        modBus.addListener(ObleNixNeoForge::registerPayloads);

        // The shared flight config is registered as SYNCED and the client-only settings as CLIENT.
        // Each is built separately, so their bindings stay apart.
        container.registerConfig(ModConfig.Type.SYNCED, NeoConfigBridge.build(F22Config.SPEC));
        container.registerConfig(ModConfig.Type.CLIENT, NeoConfigBridge.build(F22ClientConfig.SPEC));

        // Only dismount attempts are checked. Cancelling the event keeps the rider mounted
        // whenever CommonEvents says the dismount must be blocked.
        NeoForge.EVENT_BUS.addListener((EntityMountEvent event) -> {
            if (event.isDismounting() && CommonEvents.shouldBlockDismount(event.getEntityMounting(), event.getEntityBeingMounted())) {
                event.setCanceled(true);
            }
        });
        NeoForge.EVENT_BUS.addListener((PlayerTickEvent.Post event) -> {
            // Player ticks fire on both logical sides, and the ServerPlayer check drops the
            // client-side ones.
            if (event.getEntity() instanceof ServerPlayer player) {
                CommonEvents.onPlayerTick(player);
            }
        });
        NeoForge.EVENT_BUS.addListener((LevelTickEvent.Post event) -> {
            if (event.getLevel() instanceof ServerLevel level) CommonEvents.onLevelTick(level);
        });
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent event) ->
                CommonEvents.onRegisterCommands(event.getDispatcher()));
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The registrar is created with the version string "5", which every payload below shares.
        PayloadRegistrar r = event.registrar("5");
        for (ModNetwork.Serverbound<?> s : ModNetwork.SERVERBOUND) serverbound(r, s);
        for (ModNetwork.Clientbound<?> c : ModNetwork.CLIENTBOUND) clientbound(r, c);
    }

    private static <T extends CustomPacketPayload> void serverbound(
            PayloadRegistrar r, ModNetwork.Serverbound<T> s) {
        r.playToServer(s.type(), s.codec(), (payload, ctx) -> {
            // Payloads whose context player isn't a ServerPlayer are ignored, so server handlers
            // only ever receive a ServerPlayer.
            if (ctx.player() instanceof ServerPlayer player) {
                s.handler().accept(payload, player);
            }
        });
    }

    private static <T extends CustomPacketPayload> void clientbound(
            PayloadRegistrar r, ModNetwork.Clientbound<T> c) {
        // Client handlers receive only the payload; the context isn't passed on.
        r.playToClient(c.type(), c.codec(), (payload, ctx) -> c.handler().accept(payload));
    }
}
