/*
 * Wires up the client side. setup fills the SidedHooks fields so shared code can reach client
 * effects, the camera, screens and trackers. The register methods hand renderers, model layers and
 * particle providers to the sinks the caller passes in. clientTickPre and clientTickPost fix the
 * order of the per-tick client work, and onLoggingOut clears the session trackers.
 */
package com.oblenix.client;

import com.oblenix.aircraft.AircraftType;
import com.oblenix.client.camera.F22CameraController;
import com.oblenix.client.effect.F22ClientEffects;
import com.oblenix.client.effect.WreckEffects;
import com.oblenix.client.input.FlightControlHandler;
import com.oblenix.client.model.AircraftModels;
import com.oblenix.client.model.EjectionSeatModel;
import com.oblenix.client.particle.AircraftParticle;
import com.oblenix.client.render.AircraftItemRenderer;
import com.oblenix.client.render.AircraftRenderer;
import com.oblenix.client.render.AircraftSpecialRenderer;
import com.oblenix.client.render.CannonRoundRenderer;
import com.oblenix.client.render.EjectionSeatRenderer;
import com.oblenix.client.render.EquipmentRenderer;
import com.oblenix.client.render.FlareRenderer;
import com.oblenix.client.render.MissileRenderer;
import com.oblenix.client.render.PilotGearLayer;
import com.oblenix.client.screen.PilotManualScreen;
import com.oblenix.client.screen.RadarScreen;
import com.oblenix.client.sound.F22SoundController;
import com.oblenix.config.F22ClientConfig;
import com.oblenix.entity.EquipmentKind;
import com.oblenix.entity.SidedHooks;
import com.oblenix.flight.FlightStyle;
import com.oblenix.registry.ModEntities;
import com.oblenix.registry.ModItems;
import com.oblenix.registry.ModParticles;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public final class ObleNixClient {
    /**
     * Created on the first itemRenderer call and reused after that.
     */
    private static AircraftItemRenderer itemRenderer;

    private ObleNixClient() {
    }

    public static void earlyInit() {
        AircraftSpecialRenderer.register();
    }

    public static void setup() {
        // Each assignment installs a client implementation into a SidedHooks field, which shared
        // code calls through.
        SidedHooks.clientTick = F22ClientEffects::tick;
        SidedHooks.sonicBoom = F22ClientEffects::onSonicBoom;
        SidedHooks.cannonFired = F22ClientEffects::onCannonFired;
        SidedHooks.pilotImpact = F22ClientEffects::onPilotImpact;
        SidedHooks.catastrophicExplosion = WreckEffects::onCatastrophicExplosion;
        SidedHooks.wingLost = F22ClientEffects::onWingLost;
        SidedHooks.openRadarScope = () -> Minecraft.getInstance().gui.setScreen(new RadarScreen());
        SidedHooks.arrestedLanding = F22ClientEffects::onArrestedLanding;
        // A catapult launch only adds camera shake of 2.2, whatever the jet.
        SidedHooks.catapultLaunch = jet -> F22CameraController.addShake(2.2F);
        // Free look applies only when the passenger is the local player and the free-look input is
        // active.
        SidedHooks.freeLookPassenger = passenger -> passenger == Minecraft.getInstance().player
                && FlightControlHandler.freeLook();
        // False until the client config has loaded, so the option is read only once it has a
        // value.
        SidedHooks.boardingAnimation = () -> F22ClientConfig.SPEC.isLoaded()
                && F22ClientConfig.BOARDING_ANIMATION.get();
        SidedHooks.landingLensLoaded = LandingLensTracker::onLensLoaded;
        SidedHooks.hostileContacts = HostileContactTracker::accept;
        SidedHooks.arcade = ArcadeClient::accept;
        SidedHooks.openPilotManual = () -> Minecraft.getInstance().gui.setScreen(new PilotManualScreen());
        // True when the local player rides the jet in any seat.
        SidedHooks.isLocalCrew = jet -> Minecraft.getInstance().player != null
                && jet.hasPassenger(Minecraft.getInstance().player);
        // Only the controlling passenger gets the local pilot's style; everyone else gets CLASSIC.
        SidedHooks.localPilotStyle = jet -> Minecraft.getInstance().player != null
                && jet.getControllingPassenger() == Minecraft.getInstance().player
                ? FlightStyle.localPilot() : FlightStyle.CLASSIC;
    }

    /**
     * Every aircraft type gets an AircraftRenderer built for that type, which the lambda captures.
     */
    public static void registerRenderers(RendererSink renderers) {
        for (AircraftType type : AircraftType.values()) {
            renderers.register(ModEntities.aircraftType(type), context -> new AircraftRenderer(context, type));
        }
        renderers.register(ModEntities.MISSILE.get(), MissileRenderer::new);
        renderers.register(ModEntities.CANNON_ROUND.get(), CannonRoundRenderer::new);
        renderers.register(ModEntities.EJECTION_SEAT.get(), EjectionSeatRenderer::new);
        renderers.register(ModEntities.FLARE.get(), FlareRenderer::new);
        // Every equipment kind shares the same renderer constructor.
        for (EquipmentKind kind : EquipmentKind.values()) {
            renderers.register(ModEntities.equipmentType(kind), EquipmentRenderer::new);
        }
    }

    /**
     * One model layer per aircraft type, plus the missile, equipment and ejection seat layers;
     * each definition is built through its supplier when asked for.
     */
    public static void registerLayers(BiConsumer<ModelLayerLocation, Supplier<LayerDefinition>> layers) {
        for (AircraftType type : AircraftType.values()) {
            layers.accept(AircraftModels.layer(type), () -> AircraftModels.createLayer(type));
        }
        layers.accept(MissileRenderer.LAYER, MissileRenderer::createLayer);
        layers.accept(EquipmentRenderer.LAYER, EquipmentRenderer::createLayer);
        layers.accept(EjectionSeatModel.LAYER, EjectionSeatModel::createLayer);
    }

    /**
     * Each particle type uses AircraftParticle.Provider, differing only in Style, so a new
     * particle type needs its own line here.
     */
    public static void registerParticles(ParticleSink particles) {
        particles.register(ModParticles.JET_EXHAUST.get(),
                sprites -> new AircraftParticle.Provider(sprites, AircraftParticle.Style.JET_EXHAUST));
        particles.register(ModParticles.AFTERBURNER_SPARK.get(),
                sprites -> new AircraftParticle.Provider(sprites, AircraftParticle.Style.AFTERBURNER_SPARK));
        particles.register(ModParticles.WINGTIP_VAPOR.get(),
                sprites -> new AircraftParticle.Provider(sprites, AircraftParticle.Style.WINGTIP_VAPOR));
        particles.register(ModParticles.SHOCKWAVE.get(),
                sprites -> new AircraftParticle.Provider(sprites, AircraftParticle.Style.SHOCKWAVE));
        particles.register(ModParticles.MUZZLE_FLASH.get(),
                sprites -> new AircraftParticle.Provider(sprites, AircraftParticle.Style.MUZZLE_FLASH));
        particles.register(ModParticles.MISSILE_SMOKE.get(),
                sprites -> new AircraftParticle.Provider(sprites, AircraftParticle.Style.MISSILE_SMOKE));
        particles.register(ModParticles.DAMAGE_SMOKE.get(),
                sprites -> new AircraftParticle.Provider(sprites, AircraftParticle.Style.DAMAGE_SMOKE));
        particles.register(ModParticles.WRECK_SMOKE.get(),
                sprites -> new AircraftParticle.Provider(sprites, AircraftParticle.Style.WRECK_SMOKE));
        particles.register(ModParticles.WRECK_DEBRIS.get(),
                sprites -> new AircraftParticle.Provider(sprites, AircraftParticle.Style.WRECK_DEBRIS));
        particles.register(ModParticles.SEAT_ROCKET.get(),
                sprites -> new AircraftParticle.Provider(sprites, AircraftParticle.Style.SEAT_ROCKET));
        particles.register(ModParticles.FLARE_SMOKE.get(),
                sprites -> new AircraftParticle.Provider(sprites, AircraftParticle.Style.FLARE_SMOKE));
        particles.register(ModParticles.SHOW_SMOKE_RED.get(),
                sprites -> new AircraftParticle.Provider(sprites, AircraftParticle.Style.SHOW_SMOKE_RED));
        particles.register(ModParticles.SHOW_SMOKE_BLUE.get(),
                sprites -> new AircraftParticle.Provider(sprites, AircraftParticle.Style.SHOW_SMOKE_BLUE));
        particles.register(ModParticles.SHOW_SMOKE_YELLOW.get(),
                sprites -> new AircraftParticle.Provider(sprites, AircraftParticle.Style.SHOW_SMOKE_YELLOW));
        particles.register(ModParticles.CHAFF.get(),
                sprites -> new AircraftParticle.Provider(sprites, AircraftParticle.Style.CHAFF));
        particles.register(ModParticles.CONTRAIL.get(),
                sprites -> new AircraftParticle.Provider(sprites, AircraftParticle.Style.CONTRAIL));
    }

    /**
     * All aircraft items in AircraftType order, then the IR missile, the radar missile and the
     * ejection seat.
     */
    public static List<Item> modelItems() {
        List<Item> items = new ArrayList<>();
        for (AircraftType type : AircraftType.values()) {
            items.add(ModItems.aircraftItem(type));
        }
        items.addAll(List.of(ModItems.IR_MISSILE.get(), ModItems.RADAR_MISSILE.get(), ModItems.EJECTION_SEAT.get()));
        return items;
    }

    public static AircraftItemRenderer itemRenderer() {
        if (itemRenderer == null) {
            itemRenderer = new AircraftItemRenderer();
        }
        return itemRenderer;
    }

    public static void clientTickPre() {
        // Deck riding runs in the pre-tick, before the flight controls.
        CarrierDeckRider.tick();
        // Runs after CarrierDeckRider.tick, so the flight controls see the player already carried
        // by the deck.
        FlightControlHandler.clientTickPre();
    }

    public static void clientTickPost() {
        // Flight control post-tick runs first, then the camera, sound cleanup, wreck effects and
        // arcade particles.
        FlightControlHandler.clientTickPost();
        F22CameraController.clientTick();
        F22SoundController.cleanup(Minecraft.getInstance());
        WreckEffects.tick(Minecraft.getInstance());
        ArcadeClient.tick(Minecraft.getInstance());
        // Called on every post-tick.
        PilotGearLayer.install();
    }

    /** Drops the per-session client trackers so a new world starts clean. */
    public static void onLoggingOut() {
        // Clears the lens, hostile-contact and arcade state; crew physiology resets itself once no
        // player or level exists.
        LandingLensTracker.clear();
        HostileContactTracker.clear();
        ArcadeClient.clear();
    }

    /**
     * Lets registerRenderers work with any caller; the type parameter pairs an entity type with a
     * renderer provider for a supertype.
     */
    public interface RendererSink {
        <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> renderer);
    }

    /**
     * Pairs a particle type with a function that builds its provider from the sprite set.
     */
    public interface ParticleSink {
        void register(SimpleParticleType type, Function<SpriteSet, ParticleProvider<SimpleParticleType>> provider);
    }
}
