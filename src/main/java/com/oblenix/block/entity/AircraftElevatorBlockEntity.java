/*
 * Moves a rectangular plane of platform blocks up and down a vertical shaft, one block per step,
 * and carries the entities standing on it. On a master station, use() flips targetY between topY
 * and bottomY. serverTick then steps currentY toward targetY every TICKS_PER_BLOCK ticks: it fills
 * the next plane with platform blocks, clears the plane it left and moves riders with it. An
 * unconfigured station first runs autoLink, which either measures the platform and shaft itself or
 * stores a nearby configured station as its master. A station with master set forwards use() to
 * that master and does nothing in its tick.
 */
package com.oblenix.block.entity;

import com.oblenix.Compat;
import com.oblenix.Nbt;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.platform.Platform;
import com.oblenix.registry.ModBlockEntities;
import com.oblenix.registry.ModBlocks;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * A control station of an elevator platform. Using a master station moves the
 * platform between the top and bottom of its shaft; an unconfigured station
 * either configures itself from an adjacent platform or links as a remote to
 * the nearest configured master.
 */
public class AircraftElevatorBlockEntity extends BlockEntity {

    /** Game ticks per block of travel. */
    private static final int TICKS_PER_BLOCK = 3;

    /**
     * Set only by autoLink or by loading a tag; while false, serverTick does nothing and
     * isAtHangarDeck reports false.
     */
    private boolean configured;
    /**
     * The footprint bounds are inclusive block coordinates, so ridersBox adds 1 to the maxima to
     * cover the last row and column.
     */
    private int minX;
    private int minZ;
    private int maxX;
    private int maxZ;
    private int topY;
    private int bottomY;
    /**
     * Holds Integer.MIN_VALUE when autoLink found no fluid, which makes the currentY <= waterY
     * refill test false at any height.
     */
    private int waterY;
    /**
     * currentY is the plane the platform occupies; when it equals targetY the platform is at rest,
     * and use() refuses to start a new trip while they differ.
     */
    private int currentY;
    private int targetY;

    /** When set, this station is the remote end and delegates to this master. */
    @Nullable
    private BlockPos master;

    /**
     * Counts ticks since the last step and is reset to 0 on each step; it is not saved.
     */
    private int cooldown;

    public AircraftElevatorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.AIRCRAFT_ELEVATOR.get(), pos, state);
    }

    /**
     * Builds a master tag with the keys loadAdditional reads, normalising the corners so their
     * order does not matter. For example, corners (5,_,2) and (1,_,8) give MinX 1, MaxX 5, MinZ 2,
     * MaxZ 8. CurrentY and TargetY both start at topY, so the platform begins at rest at the top.
     */
    public static CompoundTag masterTag(BlockPos corner1, BlockPos corner2, int topY,
                                        int bottomY, int waterY) {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("Configured", true);
        tag.putInt("MinX", Math.min(corner1.getX(), corner2.getX()));
        tag.putInt("MinZ", Math.min(corner1.getZ(), corner2.getZ()));
        tag.putInt("MaxX", Math.max(corner1.getX(), corner2.getX()));
        tag.putInt("MaxZ", Math.max(corner1.getZ(), corner2.getZ()));
        tag.putInt("TopY", topY);
        tag.putInt("BottomY", bottomY);
        tag.putInt("WaterY", waterY);
        tag.putInt("CurrentY", topY);
        tag.putInt("TargetY", topY);
        return tag;
    }

    /**
     * Writes only the Master key; a station loaded from this tag forwards every use() to that
     * position.
     */
    public static CompoundTag remoteTag(BlockPos master) {
        CompoundTag tag = new CompoundTag();
        Nbt.putBlockPos(tag, "Master", master);
        return tag;
    }

    /**
     * A remote forwards the call only when the target is still a master station; otherwise it
     * reports it is unlinked.
     */
    public void use(ServerLevel level, Player player) {
        if (master != null) {
            // Remote station: always controlled by the linked master.
            if (level.getBlockEntity(master) instanceof AircraftElevatorBlockEntity m
                    && m.master == null) {
                m.use(level, player);
            } else {
                tell(player, "message.oblenix.elevator_unlinked", ChatFormatting.RED);
            }
            return;
        }
        // autoLink can succeed by turning this station into a remote instead of configuring it, so
        // master is checked again right after.
        if (!configured && !autoLink(level, player)) {
            return;
        }
        // The use() that links a remote ends here; the platform only moves on a later use.
        if (master != null) {
            return;
        }
        if (currentY != targetY) {
            tell(player, "message.oblenix.elevator_moving", ChatFormatting.YELLOW);
            return;
        }
        // Any aircraft in the rider space that has a passenger blocks the trip.
        List<AircraftEntity> crewed = level.getEntitiesOfClass(
                AircraftEntity.class, ridersBox(), Entity::isVehicle);
        if (!crewed.isEmpty()) {
            tell(player, "message.oblenix.elevator_crewed", ChatFormatting.YELLOW);
            return;
        }
        // Any position other than topY sends the platform up. For example, with topY 64, bottomY
        // 50 and currentY 57 after an obstruction stop, targetY becomes 64.
        boolean goingDown = currentY == topY;
        targetY = goingDown ? bottomY : topY;
        tell(player, goingDown ? "message.oblenix.elevator_down" : "message.oblenix.elevator_up",
                ChatFormatting.AQUA);
        level.playSound(null, worldPosition, SoundEvents.NOTE_BLOCK_BELL.value(),
                SoundSource.BLOCKS, 2.0F, 0.6F);
        // Only the target changes here; serverTick performs the movement, and setChanged keeps
        // targetY saved in the meantime.
        setChanged();
    }

    /**
     * Configures this station as a master from an adjacent elevator platform
     * and the shaft below it, or, with no platform nearby, links it as a
     * remote to the nearest configured master.
     */
    private boolean autoLink(ServerLevel level, Player player) {
        // Find a nearby elevator platform to derive the level (top) and the
        // footprint of the shaft from.
        BlockPos seed = null;
        // Scans a 5x3x5 box centred on the station and seeds from the first platform block found
        // in iteration order.
        for (BlockPos p : BlockPos.betweenClosed(
                worldPosition.offset(-2, -1, -2), worldPosition.offset(2, 1, 2))) {
            if (level.getBlockState(p).is(ModBlocks.ELEVATOR_PLATFORM.get())) {
                seed = p.immutable();
                break;
            }
        }
        if (seed != null) {
            int planeY = seed.getY();
            // Breadth-first fill over horizontal neighbours on the seed's plane, limited to less
            // than 24 blocks from the seed on each axis. seen also holds the non-platform
            // positions it tested, so the 576 cap counts tested positions rather than platform
            // blocks. Only platform blocks are queued, so min/max span platform blocks only.
            ArrayDeque<BlockPos> queue = new ArrayDeque<>(List.of(seed));
            Set<BlockPos> seen = new HashSet<>(List.of(seed));
            int minx = seed.getX();
            int maxx = minx;
            int minz = seed.getZ();
            int maxz = minz;
            while (!queue.isEmpty() && seen.size() < 576) {
                BlockPos cur = queue.poll();
                minx = Math.min(minx, cur.getX());
                maxx = Math.max(maxx, cur.getX());
                minz = Math.min(minz, cur.getZ());
                maxz = Math.max(maxz, cur.getZ());
                for (Direction d : Direction.Plane.HORIZONTAL) {
                    BlockPos np = cur.relative(d);
                    if (Math.abs(np.getX() - seed.getX()) < 24
                            && Math.abs(np.getZ() - seed.getZ()) < 24
                            && seen.add(np)
                            && level.getBlockState(np).is(ModBlocks.ELEVATOR_PLATFORM.get())) {
                        queue.add(np);
                    }
                }
            }
            // Centre of the platform's footprint.
            int originX = (minx + maxx) / 2;
            // Integer division truncates toward zero; for example, minx -3 and maxx 0 give an
            // origin X of -1.
            int originZ = (minz + maxz) / 2;
            // Walk down the centre of the shaft until a solid block, noting the
            // first fluid encountered as the water level.
            int bottom = planeY;
            int waterLevel = Integer.MIN_VALUE;
            // Fluid counts as open shaft. For example, with planeY 64, air at 63 to 60, water at
            // 59 to 55 and stone at 54, waterLevel becomes 59 and bottom becomes 55.
            for (int dy = 1; dy <= 48; dy++) {
                BlockState below = level.getBlockState(new BlockPos(originX, planeY - dy, originZ));
                if (!below.getFluidState().isEmpty() && waterLevel == Integer.MIN_VALUE) {
                    waterLevel = planeY - dy;
                }
                if (!below.isAir() && below.getFluidState().isEmpty() && !below.canBeReplaced()) {
                    break;
                }
                bottom = planeY - dy;
            }
            // A solid block directly under the platform leaves bottom at planeY, meaning there is
            // no room to descend.
            if (bottom == planeY) {
                tell(player, "message.oblenix.elevator_no_shaft", ChatFormatting.YELLOW);
                return false;
            }
            configured = true;
            minX = minx;
            maxX = maxx;
            minZ = minz;
            maxZ = maxz;
            topY = planeY;
            bottomY = bottom;
            currentY = planeY;
            targetY = planeY;
            waterY = waterLevel;
            setChanged();
            // The message arguments are the footprint width, the footprint depth and the travel
            // distance in blocks.
            Compat.message(player, Component.translatable("message.oblenix.elevator_linked",
                    maxx - minx + 1, maxz - minz + 1, planeY - bottom)
                    .withStyle(ChatFormatting.AQUA), true);
            return true;
        }
        // No platform nearby: link as a remote to the nearest configured,
        // unlinked station within reach.
        AircraftElevatorBlockEntity near = null;
        // Starting at 32 squared means only stations strictly closer than 32 blocks qualify, even
        // though the scan box reaches further diagonally.
        double best = 32.0 * 32.0;
        for (BlockPos p : BlockPos.betweenClosed(
                worldPosition.offset(-32, -16, -32), worldPosition.offset(32, 16, 32))) {
            if (!(level.getBlockEntity(p) instanceof AircraftElevatorBlockEntity other)) continue;
            if (other == this || !other.configured || other.master != null) continue;
            double d = p.distSqr(worldPosition);
            if (d < best) {
                best = d;
                near = other;
            }
        }
        if (near == null) {
            tell(player, "message.oblenix.elevator_unlinked", ChatFormatting.RED);
            return false;
        }
        // A master is accepted only if it has no master of its own at link time; use() re-checks
        // this condition on each forward.
        master = near.worldPosition.immutable();
        setChanged();
        Compat.message(player, Component.translatable("message.oblenix.elevator_remote_linked",
                master.getX(), master.getY(), master.getZ()).withStyle(ChatFormatting.AQUA), true);
        return true;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, AircraftElevatorBlockEntity be) {
        if (!(level instanceof ServerLevel sl)) return;
        if (be.master != null || !be.configured || be.currentY == be.targetY) return;
        // The step fires on the third tick, so a 14-block shaft takes 42 ticks.
        if (++be.cooldown < TICKS_PER_BLOCK) return;
        be.cooldown = 0;
        int dir = Integer.signum(be.targetY - be.currentY);
        int destY = be.currentY + dir;
        BlockState platform = ModBlocks.ELEVATOR_PLATFORM.get().defaultBlockState();
        // The destination plane must be air, replaceable or already platform;
        // otherwise the elevator stops where it is.
        for (BlockPos p : BlockPos.betweenClosed(be.minX, destY, be.minZ, be.maxX, destY, be.maxZ)) {
            BlockState s = sl.getBlockState(p);
            if (!s.isAir() && !s.canBeReplaced() && !s.is(ModBlocks.ELEVATOR_PLATFORM.get())) {
                be.targetY = be.currentY;
                sl.playSound(null, pos, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 1.0F, 0.5F);
                be.setChanged();
                return;
            }
        }
        // Riders are collected before anything moves, using the box above the current plane.
        List<Entity> riders = sl.getEntities((Entity) null, be.ridersBox(),
                e -> !Platform.isPartEntity(e) && !e.isPassenger() && !e.isSpectator());
        // Lift riders one block ahead of the platform while it rises.
        if (dir > 0) riders.forEach(e -> lift(e, 1.0));
        // With only UPDATE_CLIENTS, the block changes are sent to clients without notifying
        // neighbouring blocks.
        for (BlockPos p : BlockPos.betweenClosed(be.minX, destY, be.minZ, be.maxX, destY, be.maxZ)) {
            sl.setBlock(p, platform, Block.UPDATE_CLIENTS);
        }
        // Clear the vacated plane; flooded shafts refill with water.
        BlockState fill = be.currentY <= be.waterY
                ? Blocks.WATER.defaultBlockState()
                : Blocks.AIR.defaultBlockState();
        for (BlockPos p : BlockPos.betweenClosed(be.minX, be.currentY, be.minZ, be.maxX, be.currentY, be.maxZ)) {
            sl.setBlock(p, fill, Block.UPDATE_CLIENTS);
        }
        // Dropping riders follow after the blocks are gone.
        if (dir < 0) riders.forEach(e -> lift(e, -1.0));
        be.currentY = destY;
        // Arrival plays a door sound; otherwise a chain sound plays on every Y divisible by 3,
        // which Java's remainder also satisfies for negative multiples such as -3.
        if (be.currentY == be.targetY || be.currentY % 3 == 0) {
            BlockPos centre = new BlockPos((be.minX + be.maxX) / 2, be.currentY, (be.minZ + be.maxZ) / 2);
            sl.playSound(null, centre, be.currentY == be.targetY
                            ? SoundEvents.IRON_DOOR_CLOSE : SoundEvents.CHAIN_PLACE,
                    SoundSource.BLOCKS, 2.5F, 0.5F);
        }
        be.setChanged();
    }

    /** Moves a rider vertically along with the platform. */
    private static void lift(Entity e, double blocksUp) {
        // Players are moved with teleportTo so their client follows; other entities simply have
        // their position set.
        if (e instanceof ServerPlayer sp) {
            sp.teleportTo(sp.getX(), sp.getY() + blocksUp, sp.getZ());
        } else {
            e.setPos(e.getX(), e.getY() + blocksUp, e.getZ());
        }
    }

    /** The space above the platform in which riders are carried. */
    private AABB ridersBox() {
        // For example, a footprint spanning X 10 to 14 at currentY 64 gives X 10 to 15 and Y 64.5
        // to 70.
        return new AABB(minX, currentY + 0.5, minZ, maxX + 1.0, currentY + 6.0, maxZ + 1.0);
    }

    private static void tell(Player player, String key, ChatFormatting color) {
        Compat.message(player, Component.translatable(key).withStyle(color), true);
    }

    public int currentY() { return currentY; }
    public int targetY() { return targetY; }

    /** True while the platform sits at the bottom of the shaft. */
    public boolean isAtHangarDeck() { return configured && currentY == bottomY; }

    /**
     * Reads the same keys that masterTag, remoteTag and saveAdditional write; cooldown is not
     * among them.
     */
    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        CompoundTag data = Nbt.read(input);
        master = Nbt.getBlockPos(data, "Master");
        configured = Nbt.getBoolean(data, "Configured");
        minX = Nbt.getInt(data, "MinX");
        minZ = Nbt.getInt(data, "MinZ");
        maxX = Nbt.getInt(data, "MaxX");
        maxZ = Nbt.getInt(data, "MaxZ");
        topY = Nbt.getInt(data, "TopY");
        bottomY = Nbt.getInt(data, "BottomY");
        waterY = Nbt.getInt(data, "WaterY");
        currentY = Nbt.getInt(data, "CurrentY");
        targetY = Nbt.getInt(data, "TargetY");
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        CompoundTag data = new CompoundTag();
        // Master is written only for remotes, so a master station saves without that key.
        if (master != null) Nbt.putBlockPos(data, "Master", master);
        data.putBoolean("Configured", configured);
        data.putInt("MinX", minX);
        data.putInt("MinZ", minZ);
        data.putInt("MaxX", maxX);
        data.putInt("MaxZ", maxZ);
        data.putInt("TopY", topY);
        data.putInt("BottomY", bottomY);
        data.putInt("WaterY", waterY);
        data.putInt("CurrentY", currentY);
        data.putInt("TargetY", targetY);
        Nbt.write(output, data);
    }

}
