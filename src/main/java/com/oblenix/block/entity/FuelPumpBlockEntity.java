/*
 * Keeps a fuel tank and tracks one hose nozzle, which it lends to a player and couples to an
 * aircraft by entity id. interact() handles player use: it adds fuel items to the tank, hands out
 * the nozzle, hangs it up, or shows the fuel level. plugInto() couples the holder's hose to a jet,
 * and serverTick then moves up to FLOW fuel per check into that jet until it is full, the jet
 * becomes invalid, or the nozzle is abandoned. Only the fuel amount is saved, so the holder and
 * the coupling reset after a reload.
 */
package com.oblenix.block.entity;

import com.oblenix.Compat;
import com.oblenix.Nbt;
import com.oblenix.config.F22Config;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.registry.ModBlockEntities;
import com.oblenix.registry.ModItems;
import com.oblenix.registry.ModSounds;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Fuel pump with a hose nozzle. Jet fuel or lava buckets fill its tank; a
 * player takes the nozzle with an empty hand, plugs it into a parked jet to
 * transfer fuel, and hangs it back up by using the pump again.
 */
public class FuelPumpBlockEntity extends BlockEntity {

    /** Tank capacity in fuel units. */
    public static final double CAPACITY = 60_000.0;
    /** Base hose reach; the allowed distance is this plus a fixed margin. */
    public static final double HOSE_REACH = 7.0;
    /** Fuel transferred per pump cycle. */
    private static final double FLOW = 400.0;
    /** Fuel yield multiplier for a lava bucket. */
    private static final double LAVA_FACTOR = 1.5;

    /**
     * Kept within 0 to CAPACITY: filling refuses any overflow, and loading clamps the saved value.
     */
    private double stored;
    /** Ticks until the pumping sound may play again. */
    private int pumpingTicks;
    /** Player who took the nozzle, for the auto hang-up range/disconnect check. */
    @Nullable
    private UUID nozzleHolder;
    /** Entity id of the jet currently coupled, or -1. */
    private int plugged = -1;

    public FuelPumpBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FUEL_PUMP.get(), pos, state);
    }

    public double stored() {
        return stored;
    }

    public void interact(Player player) {
        ItemStack held = player.getMainHandItem();
        // One item's fuel from config, which is also the unit the level readout uses.
        double can = F22Config.FUEL_PER_ITEM.get().doubleValue();
        if (held.is(ModItems.JET_FUEL.get()) || held.is(Items.LAVA_BUCKET)) {
            boolean lava = held.is(Items.LAVA_BUCKET);
            double add = can * (lava ? LAVA_FACTOR : 1.0);
            // An item that would overflow the tank is refused whole, with no partial fill. For
            // example, if can is 1000 and stored is 59200, a lava bucket adds 1500 and is refused.
            if (stored + add > CAPACITY) {
                Compat.message(player, Component.translatable("message.oblenix.pump_full")
                        .withStyle(ChatFormatting.YELLOW), true);
                return;
            }
            stored += add;
            // In creative mode the held item is kept.
            if (!player.getAbilities().instabuild) {
                if (lava) {
                    player.setItemInHand(InteractionHand.MAIN_HAND,
                            new ItemStack(Items.BUCKET));
                } else {
                    held.shrink(1);
                }
            }
            level.playSound(null, worldPosition, ModSounds.REFUEL.get(),
                    SoundSource.BLOCKS, 1.0F, lava ? 0.7F : 1.0F);
            setChanged();
        } else if (player.isShiftKeyDown() || !(held.isEmpty() || held.is(ModItems.FUEL_NOZZLE.get()))) {
            // Any other held item or crouching falls through to the level readout.
        } else if (nozzleHolder == null && held.isEmpty()) {
            nozzleHolder = player.getUUID();
            player.setItemInHand(InteractionHand.MAIN_HAND,
                    new ItemStack(ModItems.FUEL_NOZZLE.get()));
            level.playSound(null, worldPosition, Compat.chainSound(), SoundSource.BLOCKS, 1.0F, 0.8F);
            Compat.message(player, Component.translatable("message.oblenix.nozzle_taken")
                    .withStyle(ChatFormatting.AQUA), true);
            setChanged();
            return;
        } else if (player.getUUID().equals(nozzleHolder)
                || (nozzleHolder == null && held.is(ModItems.FUEL_NOZZLE.get()))) {
            hangUp(player);
            return;
        }
        // Shows the stored fuel in items, rounded to one decimal, and the capacity in items. For
        // example, if can is 1000 and stored is 12345, this reads 12.3 of 60.
        Compat.message(player, Component.translatable("message.oblenix.pump_level",
                Math.round(stored / can * 10.0) / 10.0, Math.round(CAPACITY / can))
                .withStyle(ChatFormatting.AQUA), true);
    }

    /** Couples the nozzle to a jet. Returns true if a hose was attached. */
    public boolean plugInto(AircraftEntity vehicle, Player player) {
        // The jet must be within HOSE_REACH + 7 = 14 blocks of the pump centre, which is 196 when
        // squared.
        if (!player.getUUID().equals(nozzleHolder)) return false;
        if (vehicle.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5,
                worldPosition.getZ() + 0.5) > (HOSE_REACH + 7.0) * (HOSE_REACH + 7.0)) {
            return false;
        }
        // Releases any earlier jet so only one jet's hose points at this pump.
        unplug();
        plugged = vehicle.getId();
        vehicle.setFuelHose(worldPosition);
        // The nozzle item leaves the inventory but nozzleHolder stays set; serverTick therefore
        // skips its holder checks while plugged, since the item count would be zero.
        removeNozzle(player);
        level.playSound(null, vehicle.blockPosition(), SoundEvents.IRON_TRAPDOOR_CLOSE,
                SoundSource.BLOCKS, 1.0F, 1.4F);
        setChanged();
        return true;
    }

    /** Hangs the hose back up: takes the nozzle and lets go of the jet. */
    public void hangUp(@Nullable Player player) {
        // With a null player, the holder is looked up by UUID so the nozzle still leaves their
        // inventory.
        unplug();
        if (player != null) {
            removeNozzle(player);
        } else if (nozzleHolder != null && level instanceof ServerLevel sl) {
            Player holder = sl.getPlayerByUUID(nozzleHolder);
            if (holder != null) removeNozzle(holder);
        }
        nozzleHolder = null;
        level.playSound(null, worldPosition, Compat.chainSound(), SoundSource.BLOCKS, 1.0F, 1.2F);
        setChanged();
    }

    private void unplug() {
        if (plugged >= 0 && level != null
                && level.getEntity(plugged) instanceof AircraftEntity vehicle) {
            vehicle.setFuelHose(null);
        }
        plugged = -1;
    }

    /**
     * Clears every inventory slot holding a nozzle item, not just one stack.
     */
    private static void removeNozzle(Player player) {
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (inv.getItem(i).is(ModItems.FUEL_NOZZLE.get())) {
                inv.setItem(i, ItemStack.EMPTY);
            }
        }
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, FuelPumpBlockEntity pump) {
        if (pump.pumpingTicks > 0) pump.pumpingTicks--;
        // The tick runs its main work when the game time modulo 10 matches a position-derived
        // offset from 0 to 7, so each pump acts once every 10 ticks and nearby pumps are spread
        // across different ticks.
        if (!(level instanceof ServerLevel sl) || (level.getGameTime() % 10) != (pos.asLong() & 7)) return;
        // Hang up the nozzle when its holder is gone, too far away, or no longer carries it.
        if (pump.nozzleHolder != null && pump.plugged < 0) {
            Player holder = sl.getPlayerByUUID(pump.nozzleHolder);
            if (holder == null
                    || holder.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5)
                            > (HOSE_REACH + 7.0) * (HOSE_REACH + 7.0)
                    || holder.getInventory().countItem(ModItems.FUEL_NOZZLE.get()) == 0) {
                pump.hangUp(holder);
                return;
            }
        }
        if (pump.plugged < 0) return;
        if (!(level.getEntity(pump.plugged) instanceof AircraftEntity vehicle) || !vehicle.isAlive()
                || !vehicle.isParkedForService()
                || vehicle.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5)
                        > (HOSE_REACH + 7.0) * (HOSE_REACH + 7.0)) {
            pump.hangUp(null);
            return;
        }
        // An empty pump stays coupled to a jet that is not yet full; only a full jet triggers the
        // chime and the hang-up.
        if (pump.stored <= 0 || vehicle.getFuelFraction() >= 0.999f) {
            if (vehicle.getFuelFraction() >= 0.999f) {
                level.playSound(null, vehicle.blockPosition(), SoundEvents.NOTE_BLOCK_HAT.value(),
                        SoundSource.BLOCKS, 1.0F, 1.6F);
                pump.hangUp(null);
            }
            return;
        }
        // pumpFuel's return value is what gets deducted. At 400 per 10-tick check, filling an
        // empty 60000 tank takes at least 1500 ticks.
        double take = vehicle.pumpFuel(Math.min(FLOW, pump.stored));
        if (take <= 0) return;
        pump.stored -= take;
        pump.setChanged();
        // pumpingTicks drops by one every tick, so the pumping sound repeats at most once per 40
        // ticks.
        if (pump.pumpingTicks <= 0) {
            pump.pumpingTicks = 40;
            level.playSound(null, pos, ModSounds.FUEL_PUMP.get(), SoundSource.BLOCKS, 0.8F, 1.0F);
        }
        Vec3 port = vehicle.fuelPort();
        sl.sendParticles(ParticleTypes.FALLING_DRIPSTONE_WATER,
                port.x, port.y, port.z, 1, 0.05, 0.05, 0.05, 0);
    }

    @Override
    public void setRemoved() {
        // When the block goes away on the server, the pump releases the jet and takes the nozzle
        // back from its holder.
        if (level != null && !level.isClientSide()) {
            unplug();
            if (nozzleHolder != null && level instanceof ServerLevel sl) {
                Player holder = sl.getPlayerByUUID(nozzleHolder);
                if (holder != null) removeNozzle(holder);
            }
        }
        super.setRemoved();
    }

    /**
     * Finds the pump whose nozzle the player is holding, searching a box
     * around the given position, or null.
     */
    @Nullable
    public static FuelPumpBlockEntity heldBy(Level level, Player player, BlockPos near) {
        // r is ceil(14) = 14, so the search covers a 29x9x29 box and returns the first matching
        // pump in iteration order.
        int r = (int) Math.ceil(HOSE_REACH * 2);
        for (BlockPos p : BlockPos.betweenClosed(near.offset(-r, -4, -r), near.offset(r, 4, r))) {
            if (level.getBlockEntity(p) instanceof FuelPumpBlockEntity pump
                    && player.getUUID().equals(pump.nozzleHolder)) {
                return pump;
            }
        }
        return null;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        stored = Math.max(0, Math.min(CAPACITY, Nbt.getDouble(Nbt.read(input), "Fuel")));
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        CompoundTag data = new CompoundTag();
        data.putDouble("Fuel", stored);
        Nbt.write(output, data);
    }
}
