/*
 * Registers six block-entity types and keeps the returned RegEntry handles as static fields. Each
 * type is built by Compat.blockEntityType from a block-entity constructor and the one block from
 * ModBlocks it attaches to. Each block is fetched with get() inside the supplier given to
 * Platform.register, not while the field itself initialises, so the matching ModBlocks entry must
 * resolve whenever that supplier runs. Calling init() loads the class, which runs these
 * registrations in field order.
 */
package com.oblenix.registry;

import com.oblenix.Compat;
import com.oblenix.block.entity.AircraftElevatorBlockEntity;
import com.oblenix.block.entity.FuelPumpBlockEntity;
import com.oblenix.block.entity.LandingLensBlockEntity;
import com.oblenix.block.entity.SamSiteBlockEntity;
import com.oblenix.block.entity.TacticalRadioBlockEntity;
import com.oblenix.interior.InteriorStationBlockEntity;
import com.oblenix.platform.Platform;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Every block-entity (tile) type Raptor adds. */
public final class ModBlockEntities {

    /**
     * The elevator block entity attaches to the ELEVATOR_CONTROL block only; the ELEVATOR_PLATFORM
     * segments get none.
     */
    public static final RegEntry<BlockEntityType<AircraftElevatorBlockEntity>> AIRCRAFT_ELEVATOR =
            Platform.register(Registries.BLOCK_ENTITY_TYPE, "aircraft_elevator", () ->
                    Compat.blockEntityType(AircraftElevatorBlockEntity::new, ModBlocks.ELEVATOR_CONTROL.get()));

    public static final RegEntry<BlockEntityType<LandingLensBlockEntity>> LANDING_LENS =
            Platform.register(Registries.BLOCK_ENTITY_TYPE, "landing_lens", () ->
                    Compat.blockEntityType(LandingLensBlockEntity::new, ModBlocks.LANDING_LENS.get()));

    public static final RegEntry<BlockEntityType<TacticalRadioBlockEntity>> TACTICAL_RADIO =
            Platform.register(Registries.BLOCK_ENTITY_TYPE, "tactical_radio", () ->
                    Compat.blockEntityType(TacticalRadioBlockEntity::new, ModBlocks.TACTICAL_RADIO.get()));

    public static final RegEntry<BlockEntityType<FuelPumpBlockEntity>> FUEL_PUMP =
            Platform.register(Registries.BLOCK_ENTITY_TYPE, "fuel_pump", () ->
                    Compat.blockEntityType(FuelPumpBlockEntity::new, ModBlocks.FUEL_PUMP.get()));

    public static final RegEntry<BlockEntityType<SamSiteBlockEntity>> SAM_SITE =
            Platform.register(Registries.BLOCK_ENTITY_TYPE, "sam_site", () ->
                    Compat.blockEntityType(SamSiteBlockEntity::new, ModBlocks.SAM_SITE.get()));

    /**
     * As with every entry here, the registry id matches the name of the block it binds to, so the
     * block and its block entity share one name.
     */
    public static final RegEntry<BlockEntityType<InteriorStationBlockEntity>> INTERIOR_STATION =
            Platform.register(Registries.BLOCK_ENTITY_TYPE, "interior_station", () ->
                    Compat.blockEntityType(InteriorStationBlockEntity::new, ModBlocks.INTERIOR_STATION.get()));

    /** Forces class loading so the static registry entries initialise. */
    public static void init() {}

    private ModBlockEntities() {}
}
