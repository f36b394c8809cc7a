/*
 * Registers the mod's blocks through Platform.register and maps each WorkbenchType to its
 * workbench block. Two helpers supply shared settings: deckProperties gives the gray, tough deck
 * family (hardness 5, blast resistance 12), and properties(color, light) gives the lighter
 * equipment family (hardness 3.5, resistance 6, no occlusion, a fixed light level). Some entries
 * chain more calls onto a deckProperties() result, such as noOcclusion plus light 4 for the
 * elevator control and light 12 for the landing lens, and deckProperties() is called afresh for
 * each block. Two blocks build their settings inline: the tactical radio emits light 5 only while
 * its LIT state is true, and the interior station uses hardness -1, which the game treats as
 * unbreakable. ModBlockEntities binds block-entity types to several of these entries.
 */
package com.oblenix.registry;

import com.oblenix.block.AircraftElevatorBlock;
import com.oblenix.block.ArrestingWireBlock;
import com.oblenix.block.CatapultTrackBlock;
import com.oblenix.block.DeckAxisBlock;
import com.oblenix.block.FuelPumpBlock;
import com.oblenix.block.JetBlastDeflectorBlock;
import com.oblenix.block.LandingLensBlock;
import com.oblenix.block.SamSiteBlock;
import com.oblenix.block.TacticalRadioBlock;
import com.oblenix.block.WorkbenchBlock;
import com.oblenix.crafting.WorkbenchType;
import com.oblenix.interior.InteriorStationBlock;
import com.oblenix.platform.Platform;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/** Every block Raptor adds. */
public final class ModBlocks {

    /**
     * Settings for the deck hull, markings, catapult track, arresting wire, deflector and elevator
     * blocks. All of them require the correct tool to drop anything, so mining one by hand yields
     * no item.
     */
    private static BlockBehaviour.Properties deckProperties() {
        return Props.block()
                .mapColor(MapColor.COLOR_GRAY)
                .strength(5.0F, 12.0F)
                .sound(SoundType.METAL)
                .requiresCorrectToolForDrops();
    }

    /** Shared metal properties for workbenches and placed equipment, with a fixed light level. */
    private static BlockBehaviour.Properties properties(MapColor color, int light) {
        // The lambda captures light and ignores the block state, so the level never changes: the
        // fuel refinery always emits 6, the fuel pump 3, and the other callers 0. noOcclusion
        // keeps these blocks from culling the faces of their neighbours.
        return Props.block()
                .mapColor(color)
                .strength(3.5F, 6.0F)
                .sound(SoundType.METAL)
                .requiresCorrectToolForDrops()
                .noOcclusion()
                .lightLevel(state -> light);
    }

    /** The Aircraft Assembly Table workbench. */
    public static final RegEntry<WorkbenchBlock> AIRCRAFT_ASSEMBLY_TABLE = Platform.register(
            Registries.BLOCK, "aircraft_assembly_table",
            () -> new WorkbenchBlock(
                    WorkbenchType.AIRCRAFT_ASSEMBLY,
                    properties(MapColor.METAL, 0)));

    /** The Armament Table workbench. */
    public static final RegEntry<WorkbenchBlock> ARMAMENT_TABLE = Platform.register(
            Registries.BLOCK, "armament_table",
            () -> new WorkbenchBlock(
                    WorkbenchType.ARMAMENT,
                    properties(MapColor.COLOR_GREEN, 0)));

    /** The Fuel Refinery workbench. */
    public static final RegEntry<WorkbenchBlock> FUEL_REFINERY = Platform.register(
            Registries.BLOCK, "fuel_refinery",
            () -> new WorkbenchBlock(
                    WorkbenchType.FUEL_REFINERY,
                    properties(MapColor.COLOR_GRAY, 6)));

    /** Carrier-deck hull plating. */
    public static final RegEntry<Block> CARRIER_DECK = Platform.register(
            Registries.BLOCK, "carrier_deck",
            () -> new Block(deckProperties()));

    /** A yellow deck marking. */
    public static final RegEntry<DeckAxisBlock> DECK_LINE_YELLOW = Platform.register(
            Registries.BLOCK, "deck_line_yellow",
            () -> new DeckAxisBlock(deckProperties()));

    /** A white deck marking. */
    public static final RegEntry<DeckAxisBlock> DECK_LINE_WHITE = Platform.register(
            Registries.BLOCK, "deck_line_white",
            () -> new DeckAxisBlock(deckProperties()));

    /** A catapult launch-track segment. */
    public static final RegEntry<CatapultTrackBlock> CATAPULT_TRACK = Platform.register(
            Registries.BLOCK, "catapult_track",
            () -> new CatapultTrackBlock(deckProperties()));

    /** The deck arresting wire. */
    public static final RegEntry<ArrestingWireBlock> ARRESTING_WIRE = Platform.register(
            Registries.BLOCK, "arresting_wire",
            () -> new ArrestingWireBlock(deckProperties()));

    /** A red deck marking. */
    public static final RegEntry<DeckAxisBlock> DECK_LINE_RED = Platform.register(
            Registries.BLOCK, "deck_line_red",
            () -> new DeckAxisBlock(deckProperties()));

    /** A jet-blast deflector panel. */
    public static final RegEntry<JetBlastDeflectorBlock> JET_BLAST_DEFLECTOR = Platform.register(
            Registries.BLOCK, "jet_blast_deflector",
            () -> new JetBlastDeflectorBlock(deckProperties().noOcclusion()));

    /** An aircraft elevator deck segment. */
    public static final RegEntry<Block> ELEVATOR_PLATFORM = Platform.register(
            Registries.BLOCK, "elevator_platform",
            () -> new Block(deckProperties()));

    /** The aircraft elevator controller. */
    public static final RegEntry<AircraftElevatorBlock> ELEVATOR_CONTROL = Platform.register(
            Registries.BLOCK, "elevator_control",
            () -> new AircraftElevatorBlock(deckProperties()
                    .noOcclusion()
                    .lightLevel(state -> 4)));

    /** The carrier landing lens. */
    public static final RegEntry<LandingLensBlock> LANDING_LENS = Platform.register(
            Registries.BLOCK, "landing_lens",
            () -> new LandingLensBlock(deckProperties()
                    .noOcclusion()
                    .lightLevel(state -> 12)));

    /** The placeable tactical radio; glows while lit. */
    public static final RegEntry<TacticalRadioBlock> TACTICAL_RADIO = Platform.register(
            Registries.BLOCK, "tactical_radio",
            () -> new TacticalRadioBlock(Props.block()
                    .mapColor(MapColor.COLOR_GREEN)
                    .strength(2.5F, 6.0F)
                    .sound(SoundType.METAL)
                    .noOcclusion()
                    .lightLevel(state -> state.getValue(TacticalRadioBlock.LIT) ? 5 : 0)));

    /** The fuel pump. */
    public static final RegEntry<FuelPumpBlock> FUEL_PUMP = Platform.register(
            Registries.BLOCK, "fuel_pump",
            () -> new FuelPumpBlock(properties(MapColor.COLOR_RED, 3)));

    /** A placed ground SAM battery. */
    public static final RegEntry<SamSiteBlock> SAM_SITE = Platform.register(
            Registries.BLOCK, "sam_site",
            () -> new SamSiteBlock(properties(MapColor.COLOR_GREEN, 0)));

    /** Interior station block; unbreakable and blast-proof. */
    public static final RegEntry<InteriorStationBlock> INTERIOR_STATION = Platform.register(
            Registries.BLOCK, "interior_station",
            () -> new InteriorStationBlock(Props.block()
                    .mapColor(MapColor.METAL)
                    .strength(-1.0F, 3_600_000.0F)
                    .sound(SoundType.METAL)
                    .noOcclusion()));

    /** The block for a given workbench station (the {@link WorkbenchType} axis). */
    public static Block forStation(WorkbenchType station) {
        // A switch expression over the enum with no default branch must cover every constant, so
        // adding a WorkbenchType constant stops this from compiling until a case is added here.
        // Each branch calls get() on its registry entry at call time, so nothing is cached in this
        // class.
        return switch (station) {
            // For example, AIRCRAFT_ASSEMBLY resolves to the block registered as
            // aircraft_assembly_table.
            case AIRCRAFT_ASSEMBLY -> AIRCRAFT_ASSEMBLY_TABLE.get();
            case ARMAMENT -> ARMAMENT_TABLE.get();
            // The fuel refinery station maps to the only workbench block with a nonzero light
            // level.
            case FUEL_REFINERY -> FUEL_REFINERY.get();
        };
    }

    /** Forces class loading so the static registry entries initialise. */
    public static void init() {}

    /**
     * Private so no instance is made; the class is used only through its static fields and
     * methods.
     */
    private ModBlocks() {}
}
