/*
 * Registers every item of the mod through Platform.register and keeps each returned RegEntry
 * handle, either as a public static field or in a map. Java runs these field initializers and
 * static blocks in textual order when the class is first initialized, and init triggers that, so
 * AIRCRAFT and EQUIPMENT already exist before anything is put into them. Aircraft items come from
 * AircraftType: a few have named fields, and a static loop registers the rest. A second loop
 * registers one equipment item per EquipmentKind. aircraftItem and equipmentItem read the two
 * maps, and block items fetch their block from ModBlocks when their supplier runs.
 */
package com.oblenix.registry;

import com.oblenix.aircraft.AircraftType;
import com.oblenix.entity.EquipmentKind;
import com.oblenix.item.AircraftItem;
import com.oblenix.item.AircraftSupplyItem;
import com.oblenix.item.AntiGSuitItem;
import com.oblenix.item.DeployableCarrierItem;
import com.oblenix.item.EquipmentItem;
import com.oblenix.item.FlightHelmetItem;
import com.oblenix.item.FuelNozzleItem;
import com.oblenix.item.JhmcsHelmetItem;
import com.oblenix.item.PilotGearItem;
import com.oblenix.item.PilotManualItem;
import com.oblenix.item.PortableHangarItem;
import com.oblenix.item.PressureSuitItem;
import com.oblenix.item.RepairWrenchItem;
import com.oblenix.item.SignalFlareItem;
import com.oblenix.item.SurvivalSuitItem;
import com.oblenix.platform.Platform;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;

/**
 * Every item in the mod. Aircraft item ids are derived from {@link
 * AircraftType#id} so the variant list stays the single source of truth.
 */
public final class ModItems {

    // ---------------- Aircraft ----------------
    private static final Map<AircraftType, RegEntry<AircraftItem>> AIRCRAFT = new EnumMap<>(AircraftType.class);
    /**
     * Each named aircraft goes through aircraft, which registers the item and records the entry in
     * AIRCRAFT. This works only because AIRCRAFT is declared above these fields: a map declared
     * below would still be null here, and put would throw NullPointerException.
     */
    public static final RegEntry<AircraftItem> F22_RAPTOR = aircraft(AircraftType.F22_RAPTOR);
    public static final RegEntry<AircraftItem> F14_TOMCAT = aircraft(AircraftType.F14_TOMCAT);
    public static final RegEntry<AircraftItem> F16_FIGHTING_FALCON = aircraft(AircraftType.F16_FIGHTING_FALCON);
    public static final RegEntry<AircraftItem> F18_SUPER_HORNET = aircraft(AircraftType.F18_SUPER_HORNET);
    public static final RegEntry<AircraftItem> SU27_FLANKER = aircraft(AircraftType.SU27_FLANKER);
    static {
        // Register the aircraft types that have no named field above.
        for (AircraftType type : AircraftType.values()) {
            // containsKey skips the types already registered by the named fields, so no aircraft
            // id is registered twice. For example, if AircraftType had seven constants, the five
            // named ones are skipped and the other two are registered here in declaration order.
            if (!AIRCRAFT.containsKey(type)) {
                // The returned entry is not stored in a field, so it can be reached only through
                // AIRCRAFT and aircraftItem.
                aircraft(type);
            }
        }
    }

    // ---------------- Weapons ----------------
    public static final RegEntry<AircraftSupplyItem> TORPEDO = Platform.register(Registries.ITEM, "torpedo",
            () -> new AircraftSupplyItem(Props.item().stacksTo(4).rarity(Rarity.UNCOMMON),
                    "tooltip.oblenix.torpedo"));
    /**
     * As with every registration here, the item is built inside a supplier handed to
     * Platform.register rather than in the field initializer. The field holds only the RegEntry,
     * and callers read the item through get.
     */
    public static final RegEntry<AircraftSupplyItem> DEPTH_CHARGE = Platform.register(Registries.ITEM, "depth_charge",
            () -> new AircraftSupplyItem(Props.item().stacksTo(8).rarity(Rarity.UNCOMMON),
                    "tooltip.oblenix.depth_charge"));
    public static final RegEntry<AircraftSupplyItem> HELLFIRE = Platform.register(Registries.ITEM, "hellfire",
            () -> new AircraftSupplyItem(Props.item().stacksTo(8).rarity(Rarity.UNCOMMON),
                    "tooltip.oblenix.hellfire"));
    public static final RegEntry<AircraftSupplyItem> BOMB = Platform.register(Registries.ITEM, "bomb",
            () -> new AircraftSupplyItem(Props.item().stacksTo(8).rarity(Rarity.UNCOMMON),
                    "tooltip.oblenix.bomb"));
    public static final RegEntry<AircraftSupplyItem> LASER_BOMB = Platform.register(Registries.ITEM, "laser_bomb",
            () -> new AircraftSupplyItem(Props.item().stacksTo(8).rarity(Rarity.UNCOMMON),
                    "tooltip.oblenix.laser_bomb"));
    public static final RegEntry<SignalFlareItem> SIGNAL_FLARE = Platform.register(Registries.ITEM, "signal_flare",
            () -> new SignalFlareItem(Props.item().stacksTo(4)));

    // ---------------- Complex crafting parts ----------------
    public static final RegEntry<Item> PISTON_ENGINE = Platform.register(Registries.ITEM, "piston_engine",
            () -> new Item(Props.item().stacksTo(16).rarity(Rarity.UNCOMMON)));
    /**
     * Plain Item instances have no behaviour of their own beyond the stack size and rarity set on
     * their properties.
     */
    public static final RegEntry<Item> PROPELLER = Platform.register(Registries.ITEM, "propeller",
            () -> new Item(Props.item().stacksTo(16)));
    /**
     * With no further calls on Props.item(), stack size and rarity stay at whatever Props.item
     * returns.
     */
    public static final RegEntry<Item> HULL_PLATE = Platform.register(Registries.ITEM, "hull_plate",
            () -> new Item(Props.item()));
    public static final RegEntry<Item> MARINE_DIESEL = Platform.register(Registries.ITEM, "marine_diesel",
            () -> new Item(Props.item().stacksTo(16).rarity(Rarity.UNCOMMON)));
    public static final RegEntry<Item> SONAR_ARRAY = Platform.register(Registries.ITEM, "sonar_array",
            () -> new Item(Props.item().stacksTo(16).rarity(Rarity.UNCOMMON)));

    // ---------------- Tools ----------------
    public static final RegEntry<RepairWrenchItem> REPAIR_WRENCH = Platform.register(Registries.ITEM, "repair_wrench",
            () -> new RepairWrenchItem(Props.item().stacksTo(1).durability(400)));
    public static final RegEntry<FuelNozzleItem> FUEL_NOZZLE = Platform.register(Registries.ITEM, "fuel_nozzle",
            () -> new FuelNozzleItem(Props.item().stacksTo(1)));
    public static final RegEntry<PilotManualItem> PILOT_MANUAL = Platform.register(Registries.ITEM, "pilot_manual",
            () -> new PilotManualItem(Props.item().stacksTo(1)));

    // ---------------- Plane consumables ----------------
    public static final RegEntry<AircraftSupplyItem> JET_FUEL = Platform.register(Registries.ITEM, "jet_fuel",
            () -> new AircraftSupplyItem(Props.item().stacksTo(16), "tooltip.oblenix.jet_fuel"));
    public static final RegEntry<AircraftSupplyItem> CANNON_AMMO = Platform.register(Registries.ITEM, "cannon_ammo",
            () -> new AircraftSupplyItem(Props.item().stacksTo(16), "tooltip.oblenix.cannon_ammo"));
    public static final RegEntry<AircraftSupplyItem> IR_MISSILE = Platform.register(Registries.ITEM, "ir_missile",
            () -> new AircraftSupplyItem(Props.item().stacksTo(4).rarity(Rarity.UNCOMMON),
                    "tooltip.oblenix.ir_missile"));
    /**
     * Rarity.RARE puts this one step above IR_MISSILE's UNCOMMON, and in vanilla rarity only
     * changes the colour of the item name.
     */
    public static final RegEntry<AircraftSupplyItem> RADAR_MISSILE = Platform.register(Registries.ITEM, "radar_missile",
            () -> new AircraftSupplyItem(Props.item().stacksTo(4).rarity(Rarity.RARE),
                    "tooltip.oblenix.radar_missile"));
    public static final RegEntry<AircraftSupplyItem> MAINTENANCE_KIT = Platform.register(Registries.ITEM, "maintenance_kit",
            () -> new AircraftSupplyItem(Props.item().stacksTo(8),
                    "tooltip.oblenix.maintenance_kit"));


    // ---------------- Headline equipment ----------------
    public static final RegEntry<Item> STEALTH_PLATE = Platform.register(Registries.ITEM, "stealth_plate",
            () -> new Item(Props.item()));
    public static final RegEntry<Item> JET_ENGINE = Platform.register(Registries.ITEM, "jet_engine",
            () -> new Item(Props.item().stacksTo(16).rarity(Rarity.UNCOMMON)));
    public static final RegEntry<Item> AVIONICS_MODULE = Platform.register(Registries.ITEM, "avionics_module",
            () -> new Item(Props.item().stacksTo(16).rarity(Rarity.UNCOMMON)));
    // ---------------- Progression items ----------------
    public static final RegEntry<Item> AIRFRAME_PANEL = Platform.register(Registries.ITEM, "airframe_panel",
            () -> new Item(Props.item()));
    public static final RegEntry<Item> VARIABLE_SWEEP_WING = Platform.register(Registries.ITEM, "variable_sweep_wing",
            () -> new Item(Props.item().stacksTo(4).rarity(Rarity.RARE)));
    public static final RegEntry<Item> FLY_BY_WIRE_COMPUTER = Platform.register(Registries.ITEM, "fly_by_wire_computer",
            () -> new Item(Props.item().stacksTo(16).rarity(Rarity.UNCOMMON)));
    public static final RegEntry<Item> ARRESTING_HOOK = Platform.register(Registries.ITEM, "arresting_hook",
            () -> new Item(Props.item().stacksTo(4).rarity(Rarity.UNCOMMON)));
    public static final RegEntry<Item> NAVAL_LANDING_GEAR = Platform.register(Registries.ITEM, "naval_landing_gear",
            () -> new Item(Props.item().stacksTo(4).rarity(Rarity.UNCOMMON)));
    public static final RegEntry<AircraftSupplyItem> EJECTION_SEAT = Platform.register(Registries.ITEM, "ejection_seat",
            () -> new AircraftSupplyItem(Props.item().stacksTo(4).rarity(Rarity.UNCOMMON),
                    "tooltip.oblenix.ejection_seat"));
    /**
     * fireResistant keeps the dropped item entity from burning up in fire or lava, the same
     * setting used for aircraft and the deployable carrier.
     */
    public static final RegEntry<PortableHangarItem> PORTABLE_HANGAR = Platform.register(Registries.ITEM, "portable_hangar",
            () -> new PortableHangarItem(Props.item().stacksTo(1).rarity(Rarity.RARE).fireResistant()));
    public static final RegEntry<AircraftSupplyItem> FLARE_CARTRIDGE = Platform.register(Registries.ITEM, "flare_cartridge",
            () -> new AircraftSupplyItem(Props.item().stacksTo(16), "tooltip.oblenix.flare_cartridge"));
    public static final RegEntry<Item> PYROTECHNIC_COMPOUND = Platform.register(Registries.ITEM, "pyrotechnic_compound",
            () -> new Item(Props.item()));

    // ---------------- Pilot helmets + suits ----------------
    public static final RegEntry<FlightHelmetItem> FLIGHT_HELMET = Platform.register(Registries.ITEM, "flight_helmet",
            () -> new FlightHelmetItem(ModArmorMaterials.ANTI_G_SUIT,
                    Props.item().stacksTo(1).rarity(Rarity.UNCOMMON)));
    public static final RegEntry<AntiGSuitItem> ANTI_G_SUIT = Platform.register(Registries.ITEM, "anti_g_suit",
            () -> new AntiGSuitItem(ModArmorMaterials.ANTI_G_SUIT,
                    Props.item().stacksTo(1).rarity(Rarity.UNCOMMON)));
    /**
     * Each armour piece takes its material from ModArmorMaterials as the first argument. That
     * static field is read only when the supplier runs, so ModArmorMaterials must be usable by
     * then.
     */
    public static final RegEntry<JhmcsHelmetItem> JHMCS_HELMET = Platform.register(Registries.ITEM, "jhmcs_helmet",
            () -> new JhmcsHelmetItem(ModArmorMaterials.JHMCS_HELMET,
                    Props.item().stacksTo(1).rarity(Rarity.UNCOMMON)));
    public static final RegEntry<SurvivalSuitItem> SURVIVAL_SUIT = Platform.register(Registries.ITEM, "survival_suit",
            () -> new SurvivalSuitItem(ModArmorMaterials.SURVIVAL_SUIT,
                    Props.item().stacksTo(1).rarity(Rarity.UNCOMMON)));
    public static final RegEntry<PressureSuitItem> PRESSURE_SUIT = Platform.register(Registries.ITEM, "pressure_suit",
            () -> new PressureSuitItem(ModArmorMaterials.PRESSURE_SUIT,
                    Props.item().stacksTo(1).rarity(Rarity.UNCOMMON)));

    // ---------------- Pilot gear pockets ----------------
    public static final RegEntry<PilotGearItem> PILOT_RADIO = Platform.register(Registries.ITEM, "pilot_radio",
            () -> new PilotGearItem(Props.item().stacksTo(1), PilotGearItem.Kind.RADIO));
    /**
     * The three pilot gear items share one class and differ only in the PilotGearItem.Kind passed
     * in, along with their registry name.
     */
    public static final RegEntry<PilotGearItem> NAV_KIT = Platform.register(Registries.ITEM, "nav_kit",
            () -> new PilotGearItem(Props.item().stacksTo(1), PilotGearItem.Kind.NAV));
    public static final RegEntry<PilotGearItem> SURVIVAL_KIT = Platform.register(Registries.ITEM, "survival_kit",
            () -> new PilotGearItem(Props.item().stacksTo(1), PilotGearItem.Kind.KIT));

    // ---------------- Deployable carrier + ship arsenal ----------------
    public static final RegEntry<DeployableCarrierItem> DEPLOYABLE_CARRIER = Platform.register(
            Registries.ITEM, "deployable_carrier",
            () -> new DeployableCarrierItem(Props.item().stacksTo(1).rarity(Rarity.EPIC).fireResistant()));
    public static final RegEntry<Item> STEAM_CATAPULT = Platform.register(Registries.ITEM, "steam_catapult",
            () -> new Item(Props.item().stacksTo(4).rarity(Rarity.RARE)));
    public static final RegEntry<Item> ARRESTING_GEAR = Platform.register(Registries.ITEM, "arresting_gear",
            () -> new Item(Props.item().stacksTo(4).rarity(Rarity.UNCOMMON)));

    // ---------------- Carrier blocks ----------------
    public static final RegEntry<BlockItem> CARRIER_DECK = Platform.register(Registries.ITEM, "carrier_deck",
            () -> new BlockItem(ModBlocks.CARRIER_DECK.get(), Props.blockItem()));
    /**
     * The block is fetched inside the supplier, not when this field is initialized, so it is
     * looked up only when the supplier is run. At that point the matching ModBlocks entry has to
     * return a block.
     */
    public static final RegEntry<BlockItem> DECK_LINE_YELLOW = Platform.register(Registries.ITEM, "deck_line_yellow",
            () -> new BlockItem(ModBlocks.DECK_LINE_YELLOW.get(), Props.blockItem()));
    public static final RegEntry<BlockItem> DECK_LINE_WHITE = Platform.register(Registries.ITEM, "deck_line_white",
            () -> new BlockItem(ModBlocks.DECK_LINE_WHITE.get(), Props.blockItem()));
    public static final RegEntry<BlockItem> CATAPULT_TRACK = Platform.register(Registries.ITEM, "catapult_track",
            () -> new BlockItem(ModBlocks.CATAPULT_TRACK.get(), Props.blockItem()));
    public static final RegEntry<BlockItem> ARRESTING_WIRE = Platform.register(Registries.ITEM, "arresting_wire",
            () -> new BlockItem(ModBlocks.ARRESTING_WIRE.get(), Props.blockItem()));

    // ---------------- Deck markings + utilities ----------------
    public static final RegEntry<BlockItem> DECK_LINE_RED = Platform.register(Registries.ITEM, "deck_line_red",
            () -> new BlockItem(ModBlocks.DECK_LINE_RED.get(), Props.blockItem()));
    public static final RegEntry<BlockItem> JET_BLAST_DEFLECTOR = Platform.register(Registries.ITEM, "jet_blast_deflector",
            () -> new BlockItem(ModBlocks.JET_BLAST_DEFLECTOR.get(), Props.blockItem()));
    public static final RegEntry<BlockItem> ELEVATOR_PLATFORM = Platform.register(Registries.ITEM, "elevator_platform",
            () -> new BlockItem(ModBlocks.ELEVATOR_PLATFORM.get(), Props.blockItem()));
    /**
     * The cast narrows whatever this ModBlocks entry returns to the Block that the BlockItem
     * constructor needs. If the object is not a Block, the supplier throws ClassCastException.
     */
    public static final RegEntry<BlockItem> ELEVATOR_CONTROL = Platform.register(Registries.ITEM, "elevator_control",
            () -> new BlockItem((Block) ModBlocks.ELEVATOR_CONTROL.get(), Props.blockItem()));
    public static final RegEntry<BlockItem> LANDING_LENS = Platform.register(Registries.ITEM, "landing_lens",
            () -> new BlockItem((Block) ModBlocks.LANDING_LENS.get(), Props.blockItem()));
    public static final RegEntry<BlockItem> TACTICAL_RADIO = Platform.register(Registries.ITEM, "tactical_radio",
            () -> new BlockItem((Block) ModBlocks.TACTICAL_RADIO.get(), Props.blockItem()));

    // ---------------- Workshop + logistics blocks ----------------
    public static final RegEntry<BlockItem> AIRCRAFT_ASSEMBLY_TABLE = Platform.register(Registries.ITEM,
            "aircraft_assembly_table", () -> new BlockItem(ModBlocks.AIRCRAFT_ASSEMBLY_TABLE.get(), Props.blockItem()));
    public static final RegEntry<BlockItem> ARMAMENT_TABLE = Platform.register(Registries.ITEM,
            "armament_table", () -> new BlockItem(ModBlocks.ARMAMENT_TABLE.get(), Props.blockItem()));
    public static final RegEntry<BlockItem> FUEL_REFINERY = Platform.register(Registries.ITEM,
            "fuel_refinery", () -> new BlockItem(ModBlocks.FUEL_REFINERY.get(), Props.blockItem()));
    public static final RegEntry<BlockItem> FUEL_PUMP = Platform.register(Registries.ITEM, "fuel_pump",
            () -> new BlockItem((Block) ModBlocks.FUEL_PUMP.get(), Props.blockItem()));
    public static final RegEntry<BlockItem> SAM_SITE = Platform.register(Registries.ITEM, "sam_site",
            () -> new BlockItem((Block) ModBlocks.SAM_SITE.get(), Props.blockItem()));

    // ---------------- Utility items ----------------
    public static final RegEntry<Item> PAINT_KIT = Platform.register(Registries.ITEM, "paint_kit",
            () -> new Item(Props.item().stacksTo(1)));
    /**
     * Stack size 1 means each tow bar occupies its own inventory slot.
     */
    public static final RegEntry<AircraftSupplyItem> TOW_BAR = Platform.register(Registries.ITEM, "tow_bar",
            () -> new AircraftSupplyItem(Props.item().stacksTo(1), "tooltip.oblenix.tow_bar"));

    // ---------------- Aircraft equipment (one item per kind) ----------------
    private static final Map<EquipmentKind, RegEntry<EquipmentItem>> EQUIPMENT = new EnumMap<>(EquipmentKind.class);
    static {
        // values() returns constants in declaration order, so equipment items are registered in
        // that order. The enhanced-for variable is a fresh, effectively final variable on each
        // pass, so each supplier captures its own kind.
        for (EquipmentKind kind : EquipmentKind.values()) {
            // kind.id becomes the registry name, so each EquipmentKind id has to differ from every
            // other item name registered here, aircraft ids included.
            EQUIPMENT.put(kind, Platform.register(Registries.ITEM, kind.id,
                    () -> new EquipmentItem(Props.item().stacksTo(1).rarity(Rarity.RARE), kind)));
        }
    }

    /**
     * Registers one aircraft item under type.id and records the entry in AIRCRAFT. Both the named
     * fields and the static loop go through here, so after class initialization the map holds an
     * entry for every AircraftType.
     */
    private static RegEntry<AircraftItem> aircraft(AircraftType type) {
        RegEntry<AircraftItem> entry = Platform.register(Registries.ITEM, type.id,
                () -> new AircraftItem(type, Props.item().stacksTo(1).rarity(Rarity.EPIC).fireResistant()));
        // The map stores the RegEntry handle returned by register, not the item itself. The item
        // is reached later through get.
        AIRCRAFT.put(type, entry);
        return entry;
    }

    /**
     * Two steps: the EnumMap gives the RegEntry for the type, then get returns the item. Every
     * AircraftType has an entry after class initialization, so only a null type fails: EnumMap.get
     * returns null for it, and calling get on that throws NullPointerException.
     */
    public static Item aircraftItem(AircraftType type) {
        return AIRCRAFT.get(type).get();
    }

    /**
     * Same two-step lookup as aircraftItem. The static loop puts every EquipmentKind into the map,
     * so only a null kind fails.
     */
    public static Item equipmentItem(EquipmentKind kind) {
        return EQUIPMENT.get(kind).get();
    }

    /**
     * Has no body. Calling it makes Java initialize ModItems if it has not been already, which
     * runs every registration above once, in textual order. Later calls do nothing.
     */
    public static void init() {
    }

    /**
     * Private and empty, so no instance can be created from outside; the class holds only static
     * members.
     */
    private ModItems() {
    }
}
