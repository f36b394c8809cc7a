/*
 * Maps each AircraftType to the render assets its entity needs: the model layer location, the
 * layer geometry, the texture path, and the cockpit screen quads. Each lookup is a switch on the
 * type. Most types get a dedicated model class, while the five warbirds and the four submarines
 * share one class each and are told apart by a per-type spec. Types without their own case fall
 * back to a layer named after the type's id and to the F22 geometry. createLayer sets the
 * SmoothMesh.ROUND_BOXES flag for the whole build and clears it afterwards.
 */
package com.oblenix.client.model;

import com.oblenix.ObleNixMod;
import com.oblenix.aircraft.AircraftType;

import java.util.List;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.Identifier;

/** Model layer, texture and cockpit display lookup per aircraft type. */
public final class AircraftModels {
    /**
     * Holds only static lookups, so it is never instantiated.
     */
    private AircraftModels() { }

    /**
     * The location returned here must match the geometry that createLayerFor builds for the same
     * type, so a new type needs a case in both switches. F16 and F2 share ViperModel but use
     * separate layers, and so do F35 and F35B.
     */
    public static ModelLayerLocation layer(AircraftType type) {
        return switch (type) {
            case F22_RAPTOR -> ObleNixModel.LAYER;
            case F14_TOMCAT -> F14TomcatModel.LAYER;
            case F16_FIGHTING_FALCON -> ViperModel.F16_LAYER;
            case F2_VIPER_ZERO -> ViperModel.F2_LAYER;
            case EUROFIGHTER_TYPHOON -> TyphoonModel.LAYER;
            case F18_SUPER_HORNET -> F18HornetModel.LAYER;
            case SU27_FLANKER -> Su27FlankerModel.LAYER;
            case F35_LIGHTNING -> F35LightningModel.LAYER;
            case F35B_LIGHTNING -> F35LightningModel.LAYER_B;
            case AV8B_HARRIER -> HarrierModel.LAYER;
            // The warbird types share WarbirdModel, and the layer comes from the per-type spec
            // rather than from a constant.
            case P51_MUSTANG, SPITFIRE, BF109, A6M_ZERO, YAK3 -> WarbirdModel.spec(type).layer();
            case TYPE_VII_UBOAT, GATO_SUBMARINE, T_CLASS_SUBMARINE, I201_SUBMARINE -> SubmarineModel.spec(type).layer();
            case C130_HERCULES -> C130HerculesModel.LAYER;
            case UH60_BLACK_HAWK -> BlackHawkModel.LAYER;
            case AH64_APACHE -> ApacheModel.LAYER;
            case CH47_CHINOOK -> ChinookModel.LAYER;
            case KC135_TANKER -> Kc135Model.LAYER;
            case B2_SPIRIT -> B2SpiritModel.LAYER;
            case A10_WARTHOG -> A10WarthogModel.LAYER;
            case SR71_BLACKBIRD -> Sr71BlackbirdModel.LAYER;
            case MIG29_FULCRUM -> Mig29FulcrumModel.LAYER;
            case F15E_STRIKE_EAGLE -> F15EagleModel.LAYER;
            case RAFALE -> RafaleModel.LAYER;
            case ARLEIGH_BURKE -> ArleighBurkeModel.LAYER;
            case NIMITZ_CARRIER -> CarrierModel.LAYER;
            // Any type not listed gets its own location, built from the mod id plus type.id with
            // layer name "main".
            default -> new ModelLayerLocation(ObleNixMod.id(type.id), "main");
        };
    }

    /**
     * Naval types, the C-130 and the Black Hawk build with ROUND_BOXES false, and every other type
     * builds with it true.
     */
    public static LayerDefinition createLayer(AircraftType type) {
        // Rounded boxes for everything except naval hulls, the C-130 and the Black Hawk.
        SmoothMesh.ROUND_BOXES.set(!(type.isNaval() || type == AircraftType.C130_HERCULES
                || type == AircraftType.UH60_BLACK_HAWK));
        // The finally block removes the flag even if building throws, so a later build never
        // inherits this type's rounding setting.
        try { return createLayerFor(type); } finally { SmoothMesh.ROUND_BOXES.remove(); }
    }

    /**
     * The case list mirrors layer(). Boolean arguments select a variant inside a shared builder:
     * ViperModel gets true only for F2, and F35LightningModel takes true for F35B.
     */
    private static LayerDefinition createLayerFor(AircraftType type) {
        return switch (type) {
            case F22_RAPTOR -> ObleNixModel.createLayer();
            case F14_TOMCAT -> F14TomcatModel.createLayer();
            case F16_FIGHTING_FALCON -> ViperModel.createLayer(false);
            case F2_VIPER_ZERO -> ViperModel.createLayer(true);
            case EUROFIGHTER_TYPHOON -> TyphoonModel.createLayer();
            case F18_SUPER_HORNET -> F18HornetModel.createLayer();
            case SU27_FLANKER -> Su27FlankerModel.createLayer();
            case F35_LIGHTNING -> F35LightningModel.createLayer();
            case F35B_LIGHTNING -> F35LightningModel.createLayer(true);
            case AV8B_HARRIER -> HarrierModel.createLayer();
            case P51_MUSTANG, SPITFIRE, BF109, A6M_ZERO, YAK3 -> WarbirdModel.createLayer(WarbirdModel.spec(type));
            case TYPE_VII_UBOAT, GATO_SUBMARINE, T_CLASS_SUBMARINE, I201_SUBMARINE -> SubmarineModel.createLayer(SubmarineModel.spec(type));
            case C130_HERCULES -> C130HerculesModel.createLayer();
            case UH60_BLACK_HAWK -> BlackHawkModel.createLayer();
            case AH64_APACHE -> ApacheModel.createLayer();
            case CH47_CHINOOK -> ChinookModel.createLayer();
            case KC135_TANKER -> Kc135Model.createLayer();
            case B2_SPIRIT -> B2SpiritModel.createLayer();
            case A10_WARTHOG -> A10WarthogModel.createLayer();
            case SR71_BLACKBIRD -> Sr71BlackbirdModel.createLayer();
            case MIG29_FULCRUM -> Mig29FulcrumModel.createLayer();
            case F15E_STRIKE_EAGLE -> F15EagleModel.createLayer();
            case RAFALE -> RafaleModel.createLayer();
            case ARLEIGH_BURKE -> ArleighBurkeModel.createLayer();
            case NIMITZ_CARRIER -> CarrierModel.createLayer();
            // Unlisted types are built with the F22 geometry. Because layer() gives each of them
            // its own "main" location, they still register separately and use their own texture.
            default -> ObleNixModel.createLayer();
        };
    }

    /**
     * Every type, the fallback types included, resolves to "textures/entity/<type.id>.png" under
     * the mod namespace, so each id needs a matching file.
     */
    public static Identifier texture(AircraftType type) {
        return ObleNixMod.id("textures/entity/" + type.id + ".png");
    }

    /** 3D screen quads placed at instrument-panel glass inside the cockpit view. */
    public static List<DisplayPanel> cockpitDisplays(AircraftType type) {
        // An x of 0 puts a single panel on the centerline. A pair with equal and opposite x
        // mirrors two panels across it, and the F14's two panels share an x and differ only in z.
        // Types with no case here, such as the Apache, Chinook, KC-135 and naval types, get an
        // empty list.
        return switch (type) {
            case F22_RAPTOR -> List.of(new DisplayPanel(0.0f, -12.8f, -65.9f, 4.5f));
            case F14_TOMCAT -> List.of(
                    new DisplayPanel(0.0f, -10.8f, -74.9f, 4.5f),
                    new DisplayPanel(0.0f, -10.8f, -52.9f, 4.5f));
            case F16_FIGHTING_FALCON -> List.of(new DisplayPanel(0.0f, -9.9f, -58.9f, 3.8f));
            case F2_VIPER_ZERO -> List.of(new DisplayPanel(0.0f, -9.9f, -58.9f, 3.8f));
            case EUROFIGHTER_TYPHOON -> List.of(new DisplayPanel(0.0f, -11.8f, -63.9f, 5.0f));
            case F18_SUPER_HORNET -> List.of(new DisplayPanel(0.0f, -10.8f, -72.9f, 4.5f));
            case SU27_FLANKER -> List.of(new DisplayPanel(0.0f, -11.3f, -72.9f, 4.5f));
            case F35_LIGHTNING, F35B_LIGHTNING -> List.of(new DisplayPanel(0.0f, -11.8f, -62.9f, 7.0f));
            case AV8B_HARRIER -> List.of(new DisplayPanel(0.0f, -8.3f, -56.5f, 6.0f));
            // The warbirds take their single panel from the spec, so its placement follows the
            // same per-type data as the warbird geometry.
            case P51_MUSTANG, SPITFIRE, BF109, A6M_ZERO, YAK3 ->
                    List.of(WarbirdModel.instrumentPanel(WarbirdModel.spec(type)));
            // The panels sit at x = 6.7 and -6.7 with the same top and z, which places two screens
            // side by side.
            case C130_HERCULES -> List.of(
                    new DisplayPanel(6.7f, -12.9f, -142.9f, 9.0f),
                    new DisplayPanel(-6.7f, -12.9f, -142.9f, 9.0f));
            case UH60_BLACK_HAWK -> List.of(
                    new DisplayPanel(5.5f, -5.9f, -56.9f, 8.0f),
                    new DisplayPanel(-5.5f, -5.9f, -56.9f, 8.0f));
            case B2_SPIRIT -> List.of(
                    new DisplayPanel(7.0f, -7.9f, -110.9f, 6.0f),
                    new DisplayPanel(-7.0f, -7.9f, -110.9f, 6.0f));
            case A10_WARTHOG -> List.of(new DisplayPanel(0.0f, -8.9f, -71.9f, 5.0f));
            case SR71_BLACKBIRD -> List.of(new DisplayPanel(0.0f, -7.9f, -120.9f, 4.0f));
            case MIG29_FULCRUM -> List.of(new DisplayPanel(0.0f, -9.9f, -71.9f, 5.0f));
            case F15E_STRIKE_EAGLE -> List.of(new DisplayPanel(0.0f, -9.9f, -71.9f, 5.0f));
            case RAFALE -> List.of(new DisplayPanel(0.0f, -11.8f, -63.9f, 5.0f));
            default -> List.of();   // no cockpit displays
        };
    }

    /** A flat screen quad in model space: centered (x,z), top edge at {@code top}, given width. */
    public record DisplayPanel(float x, float top, float z, float width) { }
}
