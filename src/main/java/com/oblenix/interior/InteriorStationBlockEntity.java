package com.oblenix.interior;

import com.oblenix.Nbt;
import com.oblenix.registry.ModBlockEntities;
import com.oblenix.registry.ModTickets;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/** Persistent state of an interior station: which aircraft owns the compartment and where that vehicle last was. */
public class InteriorStationBlockEntity extends BlockEntity {
	/** The aircraft this compartment belongs to. */
	@Nullable UUID vehicle;
	/** Position of the compartment's hatch station. */
	BlockPos origin = BlockPos.ZERO;
	/** Where players arrive when entering the compartment. */
	BlockPos spawn = BlockPos.ZERO;
	/** Dimension the vehicle was last seen in; empty until first recorded. */
	String lastDimension = "";
	/**
	 * Vehicle position recorded by Interiors.remember; all zero until the first record.
	 */
	double lastX, lastY, lastZ;

	public InteriorStationBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.INTERIOR_STATION.get(), pos, state);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		CompoundTag tag = Nbt.read(input);
		// A missing "Vehicle" key leaves the compartment without an owner, matching
		// saveAdditional, which writes the key only when vehicle is set.
		this.vehicle = Nbt.getUUID(tag, "Vehicle");
		// Missing positions fall back to BlockPos.ZERO so origin and spawn are never null after
		// loading.
		this.origin = Objects.requireNonNullElse(Nbt.getBlockPos(tag, "Origin"), BlockPos.ZERO);
		this.spawn = Objects.requireNonNullElse(Nbt.getBlockPos(tag, "Spawn"), BlockPos.ZERO);
		this.lastDimension = Nbt.getString(tag, "LastDim");
		this.lastX = Nbt.getDouble(tag, "LastX");
		this.lastY = Nbt.getDouble(tag, "LastY");
		this.lastZ = Nbt.getDouble(tag, "LastZ");
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		CompoundTag tag = new CompoundTag();
		// Omitted when unowned, so no "Vehicle" key is written for a null owner.
		if (vehicle != null) Nbt.putUUID(tag, "Vehicle", vehicle);
		Nbt.putBlockPos(tag, "Origin", origin);
		Nbt.putBlockPos(tag, "Spawn", spawn);
		tag.putString("LastDim", lastDimension);
		tag.putDouble("LastX", lastX);
		tag.putDouble("LastY", lastY);
		tag.putDouble("LastZ", lastZ);
		Nbt.write(output, tag);
	}

	/**
	 * Every 40 ticks, a hatch with players nearby refreshes radio contact at the chunk where its vehicle was last
	 * seen, in that vehicle's dimension.
	 */
	static void serverTick(Level level, BlockPos pos, BlockState state, InteriorStationBlockEntity hatch) {
		// Helm and cargo stations share this block entity but never tick here. Only the hatch
		// acts, and only on every 40th game tick.
		if (state.getValue(InteriorStationBlock.STATION) != InteriorStationBlock.Station.HATCH
				|| level.getGameTime() % 40 != 0) return;
		// An empty lastDimension means no position has been recorded yet, so there is nowhere to
		// keep in contact.
		if (hatch.lastDimension.isEmpty() || !(level instanceof ServerLevel interiors)) return;
		// Squared distances are compared, so 160 * 160 = 25600 means within 160 blocks of the
		// hatch.
		if (interiors.getPlayers(p -> p.blockPosition().distSqr(pos) < 160.0 * 160.0).isEmpty()) return;
		for (ServerLevel outside : interiors.getServer().getAllLevels()) {
			// Matches the identifier string written by Interiors.remember.
			if (outside.dimension().identifier().toString().equals(hatch.lastDimension)) {
				// Floor before the shift keeps negative coordinates in the right chunk: lastX =
				// -0.5 floors to -1, and -1 >> 4 = -1. A plain cast would give 0 and chunk 0.
				ModTickets.radioContact(outside, new ChunkPos((int) Math.floor(hatch.lastX) >> 4, (int) Math.floor(hatch.lastZ) >> 4), 2);
			}
		}
	}
}
