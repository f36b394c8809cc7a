/*
 * Wires the shared client code into Fabric at startup. It loads the client config, installs the
 * packet sender, and registers receivers, renderers, model layers, particles, screens, key
 * mappings and the HUD, then hooks entity, block-entity and tick events. Server config arrives as
 * a sync payload and is replaced by the local file on disconnect. Each tick begins by polling the
 * aircraft keys directly and raising KeyMapping click counts through the accessor mixin, before
 * the shared pre-tick logic runs.
 */
package com.oblenix.fabric.client;

import com.oblenix.ObleNixMod;
import com.oblenix.block.entity.LandingLensBlockEntity;
import com.oblenix.client.ObleNixClient;
import com.oblenix.client.hud.F22HudOverlay;
import com.oblenix.client.input.F22KeyMappings;
import com.oblenix.client.screen.PilotGearScreen;
import com.oblenix.client.screen.WorkbenchScreen;
import com.oblenix.config.F22ClientConfig;
import com.oblenix.config.F22Config;
import com.oblenix.fabric.ConfigSyncPayload;
import com.oblenix.fabric.ObleNixFabric;
import com.oblenix.fabric.FabricConfigStore;
import com.oblenix.fabric.FabricParts;
import com.oblenix.fabric.client.mixin.KeyMappingAccessor;
import com.oblenix.network.ModNetwork;
import com.oblenix.platform.ClientPlatform;
import com.oblenix.platform.Platform;
import com.oblenix.registry.ModMenus;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientBlockEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** Client entry point on Fabric: registers the client-side content and hooks. */
public class ObleNixFabricClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        ObleNixClient.earlyInit();
        // Client-side TOML config.
        FabricConfigStore.load(F22ClientConfig.SPEC,
                FabricLoader.getInstance().getConfigDir().resolve("oblenix-client.toml"));
        // Outgoing client packets go through Fabric's play networking, and the sender is assigned
        // before setup() runs.
        Platform.clientSender = ClientPlayNetworking::send;
        ObleNixClient.setup();

        // Every packet in the shared clientbound list gets a global receiver through the generic
        // helper below.
        for (ModNetwork.Clientbound<?> packet : ModNetwork.CLIENTBOUND) clientbound(packet);
        // Synced server values are applied over F22Config.SPEC and stay in effect until the
        // disconnect hook reloads the local file.
        ClientPlayNetworking.registerGlobalReceiver(ConfigSyncPayload.TYPE,
                (payload, ctx) -> FabricConfigStore.apply(F22Config.SPEC, payload.values()));
        // On leaving a server, drop its synced values and reload the local server config.
        ClientPlayConnectionEvents.DISCONNECT.register((listener, client) -> {
            ObleNixClient.onLoggingOut();
            // Shared logout handling runs first, then the server config is reread from disk, so
            // values synced from the last server do not carry over.
            FabricConfigStore.load(F22Config.SPEC, ObleNixFabric.serverConfigFile());
        });

        // An anonymous class is needed here because register is a generic method, which a lambda
        // cannot implement.
        ObleNixClient.registerRenderers(new ObleNixClient.RendererSink() {
            @Override
            public <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
                EntityRendererRegistry.register(type, provider);
            }
        });
        // supplier::get and factory::apply adapt the shared functional types to the interfaces
        // Fabric's registries expect.
        ObleNixClient.registerLayers(
                (layer, supplier) -> ModelLayerRegistry.registerModelLayer(layer, supplier::get));
        ObleNixClient.registerParticles(
                (type, factory) -> ParticleProviderRegistry.getInstance().register(type, factory::apply));
        MenuScreens.register(ModMenus.WORKBENCH.get(), WorkbenchScreen::new);
        MenuScreens.register(ModMenus.PILOT_GEAR.get(), PilotGearScreen::new);

        F22KeyMappings.ALL.forEach(KeyMappingHelper::registerKeyMapping);

        F22HudOverlay hud = new F22HudOverlay();
        // The overlay is appended after the other HUD elements, and GuiMixin separately hides the
        // vanilla crosshair and hotbar when the overlay asks.
        HudElementRegistry.addLast(ObleNixMod.id("hud"), hud::render);

        ClientEntityEvents.ENTITY_LOAD.register(FabricParts::onLoad);
        ClientEntityEvents.ENTITY_UNLOAD.register(FabricParts::onUnload);
        // Only LandingLensBlockEntity receives load and unload callbacks; other block entities
        // pass through.
        ClientBlockEntityEvents.BLOCK_ENTITY_LOAD.register((be, level) -> {
            if (be instanceof LandingLensBlockEntity lens) lens.onLoad();
        });
        ClientBlockEntityEvents.BLOCK_ENTITY_UNLOAD.register((be, level) -> {
            if (be instanceof LandingLensBlockEntity lens) lens.onChunkUnloaded();
        });
        // Keys are polled before clientTickPre so the shared pre-tick logic sees this tick's down
        // states and clicks.
        ClientTickEvents.START_CLIENT_TICK.register(mc -> {
            pollAircraftKeys(mc);
            ObleNixClient.clientTickPre();
        });
        ClientTickEvents.END_CLIENT_TICK.register(mc -> ObleNixClient.clientTickPost());
    }

    /**
     * Binding T ties packet.type() to packet.handler(), so the typed payload reaches the handler,
     * and the Fabric context is dropped.
     */
    private static <T extends CustomPacketPayload> void clientbound(ModNetwork.Clientbound<T> packet) {
        ClientPlayNetworking.registerGlobalReceiver(packet.type(), (payload, ctx) -> packet.handler().accept(payload));
    }

    /** Polls the aircraft key mappings directly each tick and counts a click
     *  on every rising edge. */
    private static void pollAircraftKeys(Minecraft mc) {
        mc.getWindow().handle();
        // With a screen open or no player, every aircraft key reads as up, which also releases
        // keys that were held when the screen opened.
        boolean gameHasInput = mc.gui.screen() == null && mc.player != null;
        for (KeyMapping key : ClientPlatform.AIRCRAFT_KEYS) {
            boolean down = false;
            if (gameHasInput && !key.isUnbound()) {
                InputConstants.Key bound = ClientPlatform.boundKey(key);
                down = switch (bound.getType()) {
                    case KEYBOARD -> InputConstants.isKeyDown(bound.getValue());
                    // Mouse button values 1, 3 and 2 are read as left, right and middle; any other
                    // mouse value counts as not down.
                    case MOUSE -> bound.getValue() == 1 ? mc.mouseHandler.isLeftPressed()
                            : bound.getValue() == 3 ? mc.mouseHandler.isRightPressed()
                            : bound.getValue() == 2 && mc.mouseHandler.isMiddlePressed();
                };
            }
            // Only the change from up to down counts. A key held for three ticks gives one click,
            // because from the second tick key.isDown() is already true.
            if (down && !key.isDown()) {
                // Rising edge: register one click on the mapping.
                KeyMappingAccessor accessor = (KeyMappingAccessor) key;
                accessor.oblenix$setClickCount(accessor.oblenix$getClickCount() + 1);
            }
            // Stores this tick's state, which the next tick compares against to find the rising
            // edge.
            key.setDown(down);
        }
    }
}
