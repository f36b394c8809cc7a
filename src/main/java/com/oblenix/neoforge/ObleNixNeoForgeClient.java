/*
 * Client-only NeoForge entry point that connects the mod's client code to loader events. Mod-bus
 * listeners register renderers, model layers, key mappings, the flight HUD layer, particles, menu
 * screens and the config screen. Game-bus listeners forward ticks, logout, mouse turning,
 * interaction keys, camera angles, camera distance, FOV, hand rendering, GUI layers and player
 * rendering to the flight-control, camera, HUD and pilot-render helpers. Most of these listeners
 * override vanilla only when a helper signals it, through a boolean, a null array or a negative
 * distance.
 */
package com.oblenix.neoforge;

import com.oblenix.ObleNixMod;
import com.oblenix.client.ObleNixClient;
import com.oblenix.client.camera.F22CameraController;
import com.oblenix.client.hud.F22HudOverlay;
import com.oblenix.client.input.F22KeyMappings;
import com.oblenix.client.input.FlightControlHandler;
import com.oblenix.client.render.AircraftSpecialRenderer;
import com.oblenix.client.render.PilotRenderHandler;
import com.oblenix.client.screen.PilotGearScreen;
import com.oblenix.client.screen.WorkbenchScreen;
import com.oblenix.registry.ModMenus;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.CalculateDetachedCameraDistanceEvent;
import net.neoforged.neoforge.client.event.CalculatePlayerTurnEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = "oblenix", dist = Dist.CLIENT)
public class ObleNixNeoForgeClient {

    public ObleNixNeoForgeClient(IEventBus modBus, ModContainer container) {
        // earlyInit runs in the constructor, before any of the registration events below fire.
        ObleNixClient.earlyInit();
        modBus.addListener((RegisterSpecialModelRendererEvent event) ->
                event.register(ObleNixMod.id("aircraft"), AircraftSpecialRenderer.Unbaked.MAP_CODEC));
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
        // enqueueWork defers setup to the main thread, because client setup listeners may run in
        // parallel.
        modBus.addListener((FMLClientSetupEvent event) -> event.enqueueWork(ObleNixClient::setup));
        // An anonymous class is needed here because RendererSink.register is generic, and a lambda
        // can't implement a generic method.
        modBus.addListener((EntityRenderersEvent.RegisterRenderers event) ->
                ObleNixClient.registerRenderers(new ObleNixClient.RendererSink() {
                    @Override public <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
                        event.registerEntityRenderer(type, provider);
                    }
                }));
        modBus.addListener((EntityRenderersEvent.RegisterLayerDefinitions event) ->
                ObleNixClient.registerLayers(event::registerLayerDefinition));
        modBus.addListener((RegisterKeyMappingsEvent event) ->
                F22KeyMappings.ALL.forEach(event::register));
        modBus.addListener((RegisterGuiLayersEvent event) -> {
            Identifier hudId = ObleNixMod.id("flight_hud");
            // One overlay instance is created at registration and reused for every frame, so any
            // state it holds persists across frames.
            F22HudOverlay hud = new F22HudOverlay();
            event.registerAboveAll(hudId, (graphics, deltaTracker) -> hud.render(graphics, deltaTracker));
        });
        modBus.addListener((RegisterParticleProvidersEvent event) ->
                ObleNixClient.registerParticles((type, provider) ->
                        event.registerSpriteSet(type, provider::apply)));
        modBus.addListener((RegisterMenuScreensEvent event) -> {
            event.register(ModMenus.WORKBENCH.get(),
                    (menu, inventory, title) -> new WorkbenchScreen(menu, inventory, title));
            event.register(ModMenus.PILOT_GEAR.get(),
                    (menu, inventory, title) -> new PilotGearScreen(menu, inventory, title));
        });

        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Pre event) -> ObleNixClient.clientTickPre());
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> ObleNixClient.clientTickPost());
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> ObleNixClient.onLoggingOut());
        NeoForge.EVENT_BUS.addListener((CalculatePlayerTurnEvent event) -> {
            Minecraft mc = Minecraft.getInstance();
            // captureMouse receives this turn's raw mouse velocity and returns true when flight
            // controls take the mouse. Vanilla turning and cinematic smoothing are then switched
            // off.
            if (FlightControlHandler.captureMouse(mc.mouseHandler.getXVelocity(),
                    mc.mouseHandler.getYVelocity())) {
                // A sensitivity of -1/3 makes vanilla's turn factor (0.6 * s + 0.2) zero
                event.setMouseSensitivity(-0.3333333333333333);
                event.setCinematicCameraEnabled(false);
            }
        });
        NeoForge.EVENT_BUS.addListener((InputEvent.InteractionKeyMappingTriggered event) -> {
            // Cancelling stops the attack, use or pick action. setSwingHand(false) also stops the
            // arm swing that a cancelled event would otherwise still show.
            if (FlightControlHandler.shouldCancelInteraction()) {
                event.setCanceled(true);
                event.setSwingHand(false);
            }
        });
        NeoForge.EVENT_BUS.addListener((ViewportEvent.ComputeCameraAngles event) -> {
            // Returns yaw, pitch and roll in that order, or null to keep the vanilla angles.
            float[] angles = F22CameraController.computeCameraAngles(
                    event.getPartialTick(), event.getYaw(), event.getPitch(), event.getRoll());
            if (angles != null) {
                event.setYaw(angles[0]);
                event.setPitch(angles[1]);
                event.setRoll(angles[2]);
            }
        });
        NeoForge.EVENT_BUS.addListener((CalculateDetachedCameraDistanceEvent event) -> {
            // A negative distance means no override, so vanilla's detached distance is kept. Zero
            // is still applied.
            float distance = F22CameraController.detachedCameraDistance();
            if (distance >= 0.0F) {
                event.setDistance(distance);
            }
        });
        // modifyFov is passed the incoming FOV, and its result always replaces it.
        NeoForge.EVENT_BUS.addListener((ViewportEvent.ComputeFov event) ->
                event.setFOV((float) F22CameraController.modifyFov(event.getFOV(), event.getPartialTick())));
        NeoForge.EVENT_BUS.addListener((RenderHandEvent event) -> {
            if (F22HudOverlay.shouldHideHand()) event.setCanceled(true);
        });
        NeoForge.EVENT_BUS.addListener((RenderGuiLayerEvent.Pre event) -> {
            // Only the listed vanilla layers are hidden, and only while the flight HUD asks for
            // it. Unlisted layers, such as chat, keep drawing.
            if (HIDDEN_VANILLA_LAYERS.contains(event.getName())
                    && F22HudOverlay.hidesVanillaHud()) {
                event.setCanceled(true);
            }
        });
        // LOWEST priority makes this listener run after the others. The isCanceled check skips the
        // pilot adjustments when one of them has cancelled the render.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, (RenderPlayerEvent.Pre event) -> {
            if (!event.isCanceled()) PilotRenderHandler.renderPlayerPre(
                    event.getRenderState(), event.getPoseStack());
        });
        // HIGHEST priority runs this before other Post listeners, mirroring the LOWEST Pre. The
        // pilot handler's two calls therefore sit closest to the vanilla player render on both
        // sides.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, (RenderPlayerEvent.Post event) ->
                PilotRenderHandler.renderPlayerPost(event.getPoseStack()));
    }

    /**
     * Eleven vanilla layers are hidden while hidesVanillaHud is true. Being static, the set is
     * filled at class load, before any listener registered in the constructor can read it.
     */
    private static final Set<Identifier> HIDDEN_VANILLA_LAYERS = Set.of(
            VanillaGuiLayers.CROSSHAIR,
            VanillaGuiLayers.HOTBAR,
            VanillaGuiLayers.CONTEXTUAL_INFO_BAR_BACKGROUND,
            VanillaGuiLayers.CONTEXTUAL_INFO_BAR,
            VanillaGuiLayers.EXPERIENCE_LEVEL,
            VanillaGuiLayers.SELECTED_ITEM_NAME,
            VanillaGuiLayers.PLAYER_HEALTH,
            VanillaGuiLayers.ARMOR_LEVEL,
            VanillaGuiLayers.FOOD_LEVEL,
            VanillaGuiLayers.AIR_LEVEL,
            VanillaGuiLayers.VEHICLE_HEALTH
    );
}
