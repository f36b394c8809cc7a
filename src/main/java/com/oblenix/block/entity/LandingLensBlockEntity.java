/*
 * Holds a landing lens's touchdown point and approach yaw, saves them and syncs them to clients
 * only when the lens counts as configured, and on the client reports each load and unload to
 * SidedHooks.landingLensLoaded. No key stores the configured state itself. loadAdditional derives
 * it from whether TouchdownX is present, and both the static tag builder and saveAdditional write
 * that key, so all three must use the same key names.
 */
package com.oblenix.block.entity;

import com.oblenix.Nbt;
import com.oblenix.entity.SidedHooks;
import com.oblenix.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * Holds the configured touchdown point and approach yaw of a landing lens. A lens without a
 * stored touchdown point counts as not configured.
 */
public class LandingLensBlockEntity extends BlockEntity {

    /** Target glide slope, in degrees below horizontal. */
    public static final float GLIDE_SLOPE = 3.5F;

    /**
     * Stays at the origin until a loaded tag sets it, so read it only after isConfigured returns
     * true.
     */
    private Vec3 touchdown = Vec3.ZERO;
    private float approachYaw;
    /**
     * Set only in loadAdditional, and saveAdditional writes nothing while it is false, so an
     * unconfigured lens stays unconfigured across saves and client syncs.
     */
    private boolean configured;

    public LandingLensBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.LANDING_LENS.get(), pos, state);
    }

    /** Builds a tag holding a configured touchdown point and approach yaw. */
    public static CompoundTag tag(Vec3 touchdown, float approachYaw) {
        // Writes the same keys that loadAdditional reads, so a lens loaded from this tag reports
        // isConfigured as true.
        CompoundTag tag = new CompoundTag();
        tag.putDouble("TouchdownX", touchdown.x);
        tag.putDouble("TouchdownY", touchdown.y);
        tag.putDouble("TouchdownZ", touchdown.z);
        tag.putFloat("ApproachYaw", approachYaw);
        return tag;
    }

    public Vec3 touchdown() {
        return touchdown;
    }

    public float approachYaw() {
        return approachYaw;
    }

    public boolean isConfigured() {
        return configured;
    }

    /** Reports the lens to the client-side hooks when it loads on the client. */
    @Override
    public void onLoad() {
        // True registers this position with the client hook; setRemoved and onChunkUnloaded send
        // false for the same position.
        if (level != null && level.isClientSide()) SidedHooks.landingLensLoaded.accept(worldPosition, true);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (level != null && level.isClientSide()) SidedHooks.landingLensLoaded.accept(worldPosition, false);
    }

    @Override
    public void onChunkUnloaded() {
        if (level != null && level.isClientSide()) SidedHooks.landingLensLoaded.accept(worldPosition, false);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        CompoundTag tag = Nbt.read(input);
        // Only TouchdownX decides the flag; the other coordinates and the yaw are read from the
        // same tag whether or not that key is present.
        configured = tag.contains("TouchdownX");
        touchdown = new Vec3(Nbt.getDouble(tag, "TouchdownX"), Nbt.getDouble(tag, "TouchdownY"),
                Nbt.getDouble(tag, "TouchdownZ"));
        approachYaw = Nbt.getFloat(tag, "ApproachYaw");
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        CompoundTag tag = new CompoundTag();
        if (configured) {
            tag.putDouble("TouchdownX", touchdown.x);
            tag.putDouble("TouchdownY", touchdown.y);
            tag.putDouble("TouchdownZ", touchdown.z);
            tag.putFloat("ApproachYaw", approachYaw);
        }
        Nbt.write(output, tag);
    }

    /** Sends the saved lens data to clients. */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // saveCustomOnly runs saveAdditional, so clients receive exactly the persisted keys and
        // derive the same configured state as the server.
        return saveCustomOnly(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

}
