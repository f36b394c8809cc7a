/*
 * Registers one creative tab, titled by the translation key itemGroup.oblenix and using the F22
 * Raptor item as its icon, whose contents come from fill. fill takes any Consumer of ItemLike, so
 * the same ordered list can go to the tab or to another sink. The order of its accept calls is the
 * order in which items appear. Most entries are fixed ModItems fields. Aircraft beyond the first
 * five and all ground equipment come from loops over their enums, so new enum constants appear
 * without editing this list.
 */
package com.oblenix.registry;

import com.oblenix.aircraft.AircraftType;
import com.oblenix.entity.EquipmentKind;
import com.oblenix.platform.Platform;

import java.util.function.Consumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.ItemLike;

/** The single creative tab holding every Raptor-mod item. */
public final class ModCreativeTabs {

    /**
     * The displayItems callback ignores its parameters and hands output::accept to fill as the
     * Consumer. The icon supplier builds a new default stack of the F22 item each time it is
     * called.
     */
    public static final RegEntry<CreativeModeTab> MAIN = Platform.register(
            Registries.CREATIVE_MODE_TAB, "main", () ->
                    Platform.creativeTabBuilder()
                            .title(Component.translatable("itemGroup.oblenix"))
                            .icon(() -> ModItems.F22_RAPTOR.get().getDefaultInstance())
                            .displayItems((params, output) ->
                                    fill(output::accept))
                            .build());

    /** The creative-tab item list, in display order, sent to any item sink. */
    public static void fill(Consumer<ItemLike> output) {
        // Workbenches
        output.accept(ModItems.AIRCRAFT_ASSEMBLY_TABLE.get());
        output.accept(ModItems.ARMAMENT_TABLE.get());
        output.accept(ModItems.FUEL_REFINERY.get());

        // Aircraft
        output.accept(ModItems.F22_RAPTOR.get());
        // These four and the F22 above are the same five aircraft that ModEntities registers first
        // by name.
        output.accept(ModItems.F14_TOMCAT.get());
        output.accept(ModItems.F16_FIGHTING_FALCON.get());
        output.accept(ModItems.F18_SUPER_HORNET.get());
        output.accept(ModItems.SU27_FLANKER.get());
        // Every aircraft type after the first five, in enum order.
        for (AircraftType a : AircraftType.values()) {
            // The skip relies on the five items above being exactly the constants at or before
            // SU27_FLANKER. If they held ordinals 0 to 4, a type at ordinal 5 passes 5 > 4 and is
            // added, while F16_FIGHTING_FALCON fails and is not listed twice. A constant placed
            // before SU27_FLANKER in the enum would therefore be left out of the tab.
            if (a.ordinal() > AircraftType.SU27_FLANKER.ordinal()) {
                output.accept(ModItems.aircraftItem(a));
            }
        }

        // Munitions
        output.accept(ModItems.TORPEDO.get());
        output.accept(ModItems.DEPTH_CHARGE.get());
        output.accept(ModItems.HELLFIRE.get());
        output.accept(ModItems.BOMB.get());
        output.accept(ModItems.LASER_BOMB.get());
        output.accept(ModItems.SIGNAL_FLARE.get());

        // Ground equipment
        for (EquipmentKind k : EquipmentKind.values()) {
            // One item per EquipmentKind, in enum order, with no filter.
            output.accept(ModItems.equipmentItem(k));
        }

        // Ground utilities
        output.accept(ModItems.FUEL_PUMP.get());
        output.accept(ModItems.REPAIR_WRENCH.get());
        output.accept(ModItems.PAINT_KIT.get());
        output.accept(ModItems.TOW_BAR.get());
        output.accept(ModItems.SAM_SITE.get());

        // Manual, parts and deployables
        output.accept(ModItems.PILOT_MANUAL.get());
        output.accept(ModItems.PISTON_ENGINE.get());
        output.accept(ModItems.PROPELLER.get());
        output.accept(ModItems.HULL_PLATE.get());
        output.accept(ModItems.MARINE_DIESEL.get());
        output.accept(ModItems.SONAR_ARRAY.get());
        output.accept(ModItems.DEPLOYABLE_CARRIER.get());
        output.accept(ModItems.PORTABLE_HANGAR.get());
        output.accept(ModItems.TACTICAL_RADIO.get());

        // Headgear + pilot gear
        output.accept(ModItems.FLIGHT_HELMET.get());
        output.accept(ModItems.ANTI_G_SUIT.get());
        output.accept(ModItems.JHMCS_HELMET.get());
        output.accept(ModItems.SURVIVAL_SUIT.get());
        output.accept(ModItems.PRESSURE_SUIT.get());
        output.accept(ModItems.PILOT_RADIO.get());
        output.accept(ModItems.NAV_KIT.get());
        output.accept(ModItems.SURVIVAL_KIT.get());
        output.accept(ModItems.EJECTION_SEAT.get());

        // Generics / ammo / consumables
        output.accept(ModItems.JET_FUEL.get());
        output.accept(ModItems.CANNON_AMMO.get());
        output.accept(ModItems.IR_MISSILE.get());
        output.accept(ModItems.RADAR_MISSILE.get());
        output.accept(ModItems.FLARE_CARTRIDGE.get());
        output.accept(ModItems.MAINTENANCE_KIT.get());
        output.accept(ModItems.PYROTECHNIC_COMPOUND.get());

        // Carrier systems + deck items
        output.accept(ModItems.STEAM_CATAPULT.get());
        output.accept(ModItems.ARRESTING_GEAR.get());
        // Deck blocks follow an order of their own rather than their registration order in
        // ModBlocks. Reordering them here changes only what the tab, or any other sink given to
        // fill, receives.
        output.accept(ModItems.CARRIER_DECK.get());
        output.accept(ModItems.DECK_LINE_YELLOW.get());
        output.accept(ModItems.DECK_LINE_WHITE.get());
        output.accept(ModItems.DECK_LINE_RED.get());
        output.accept(ModItems.CATAPULT_TRACK.get());
        output.accept(ModItems.JET_BLAST_DEFLECTOR.get());
        output.accept(ModItems.ARRESTING_WIRE.get());
        output.accept(ModItems.ELEVATOR_PLATFORM.get());
        output.accept(ModItems.ELEVATOR_CONTROL.get());
        output.accept(ModItems.LANDING_LENS.get());

        // Advanced materials + aircraft parts
        output.accept(ModItems.STEALTH_PLATE.get());
        output.accept(ModItems.JET_ENGINE.get());
        output.accept(ModItems.AVIONICS_MODULE.get());
        output.accept(ModItems.AIRFRAME_PANEL.get());
        output.accept(ModItems.VARIABLE_SWEEP_WING.get());
        output.accept(ModItems.FLY_BY_WIRE_COMPUTER.get());
        output.accept(ModItems.ARRESTING_HOOK.get());
        output.accept(ModItems.NAVAL_LANDING_GEAR.get());
    }

    /** Forces class loading so the static registry entries initialise. */
    public static void init() {}

    /**
     * Private so the class is used only through its static members.
     */
    private ModCreativeTabs() {}
}
