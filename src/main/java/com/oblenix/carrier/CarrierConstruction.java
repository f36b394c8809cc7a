/*
 * Queues block layouts as jobs in one static list shared by all levels and works them off from
 * each level's tick. A job first waits until every chunk its placements touch is loaded, or until
 * its wait runs out, and refreshes tickets on those chunks meanwhile. Then each tick places the
 * next batch in list order, with particles and a sound at the last block. When the final placement
 * is set, the job is removed, its equipment is spawned and filled, a horn plays, and the starting
 * player, if online, gets a message.
 */
package com.oblenix.carrier;

import com.oblenix.Compat;
import com.oblenix.entity.EquipmentKind;
import com.oblenix.entity.GroundEquipmentEntity;
import com.oblenix.registry.ModEntities;
import com.oblenix.registry.ModSounds;
import com.oblenix.registry.ModTickets;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Places queued block layouts on the server tick, a batch per tick once their chunks are loaded, then
 * spawns the layout's equipment and announces completion.
 */
public final class CarrierConstruction {
    private CarrierConstruction() {}

    /**
     * A 9000-placement layout takes three ticks once ready: 4000, 4000, then 1000.
     */
    private static final int BLOCKS_PER_TICK = 4000;

    /** How many ticks a build waits for unloaded chunks before building anyway. */
    private static final int MAX_CHUNK_WAIT_TICKS = 1200;

    private static final List<Job> JOBS = new ArrayList<>();

    private static final class Job {
        final ServerLevel level;
        final List<CarrierLayout.Placement> placements;
        final BlockPos deckCenter;
        @Nullable
        final UUID player;
        final List<EquipmentSpawn> equipment;
        /**
         * Distinct chunks in first-seen order, stored as pairs.
         */
        final int[] chunks; // flattened cx0,cz0,cx1,cz1,...
        int next;
        int age;
        boolean chunksReady;

        Job(ServerLevel level, List<CarrierLayout.Placement> placements, BlockPos deckCenter,
                @Nullable UUID player, List<EquipmentSpawn> equipment) {
            this.level = level;
            this.placements = placements;
            this.deckCenter = deckCenter;
            this.player = player;
            this.equipment = equipment;
            Set<Long> seen = new LinkedHashSet<>();
            for (CarrierLayout.Placement placement : placements) {
                // Packs cx into the high 32 bits and cz into the low ones; the mask stops a
                // negative cz from sign-extending over cx. For x = -20 and z = 35, cx = -2 and cz
                // = 2, and the unpacking below gives back -2 and 2.
                seen.add((long) (placement.pos().getX() >> 4) << 32
                        | (placement.pos().getZ() >> 4) & 0xFFFFFFFFL);
            }
            chunks = new int[seen.size() * 2];
            int i = 0;
            for (long key : seen) {
                chunks[i++] = (int) (key >> 32);
                chunks[i++] = (int) key;
            }
        }

        boolean chunksLoaded(ServerLevel level) {
            // refresh the chunk tickets every 40 ticks while waiting, and build anyway once the wait runs out
            boolean refresh = age++ % 40 == 0;
            boolean all = true;
            for (int i = 0; i < chunks.length; i += 2) {
                if (refresh) {
                    ModTickets.radioContact(level, new ChunkPos(chunks[i], chunks[i + 1]), 1);
                }
                // Once one chunk is found missing, or readiness has latched, the remaining chunks
                // are not checked.
                if (!chunksReady && all && !level.getChunkSource().hasChunk(chunks[i], chunks[i + 1])) {
                    all = false;
                }
            }
            // Readiness latches, so a chunk that unloads later does not pause the job.
            chunksReady |= all || age > MAX_CHUNK_WAIT_TICKS;
            return chunksReady;
        }
    }

    /** Equipment to spawn once the build finishes: a world position, a yaw, a kind. */
    public record EquipmentSpawn(Vec3 pos, float yaw, EquipmentKind kind) {}

    public static void start(ServerLevel level, List<CarrierLayout.Placement> placements, BlockPos deckCenter,
            @Nullable ServerPlayer player, List<EquipmentSpawn> equipment) {
        JOBS.add(new Job(level, placements, deckCenter, player != null ? player.getUUID() : null, equipment));
        level.playSound(null, deckCenter, SoundEvents.PISTON_EXTEND, SoundSource.BLOCKS, 4.0f, 0.5f);
    }

    /**
     * Overload for builds with no equipment.
     */
    public static void start(ServerLevel level, List<CarrierLayout.Placement> placements, BlockPos deckCenter,
            @Nullable ServerPlayer player) {
        start(level, placements, deckCenter, player, List.of());
    }

    /** Whether a build is still queued or running in this level. */
    public static boolean isBuilding(ServerLevel level) {
        // Matches by level identity, so any job in this level counts, whether waiting or placing.
        return JOBS.stream().anyMatch(job -> job.level == level);
    }

    public static void tick(ServerLevel level) {
        for (Iterator<Job> it = JOBS.iterator(); it.hasNext(); ) {
            Job job = it.next();
            // Jobs of other levels are left for that level's own tick.
            if (job.level != level) {
                continue;
            }
            if (!job.chunksLoaded(level)) {
                continue;
            }
            int end = Math.min(job.placements.size(), job.next + BLOCKS_PER_TICK);
            for (int i = job.next; i < end; i++) {
                CarrierLayout.Placement placement = job.placements.get(i);
                // Flag 2 sends the change to clients without neighbour updates.
                level.setBlock(placement.pos(), placement.state(), 2);
                if (placement.blockEntity() != null
                        && (Object) level.getBlockEntity(placement.pos()) instanceof BlockEntity blockEntity) {
                    blockEntity.loadCustomOnly(TagValueInput.create(ProblemReporter.DISCARDING,
                            level.registryAccess(), placement.blockEntity()));
                    blockEntity.setChanged();
                    // resend the block so clients receive the loaded block entity data
                    level.sendBlockUpdated(placement.pos(), placement.state(), placement.state(), 2);
                }
            }
            job.next = end;
            BlockPos last = job.placements.get(end - 1).pos();
            level.sendParticles(ParticleTypes.CLOUD,
                    last.getX() + 0.5, last.getY() + 1, last.getZ() + 0.5, 20, 4, 1, 4, 0.05);
            level.playSound(null, last, SoundEvents.ANVIL_PLACE,
                    SoundSource.BLOCKS, 1.5f, 0.6f + level.getRandom().nextFloat() * 0.2f);

            if (job.next >= job.placements.size()) {
                // Removing through the iterator keeps the loop valid while the list shrinks.
                it.remove();
                for (EquipmentSpawn spawn : job.equipment) {
                    GroundEquipmentEntity equipment = Compat.create(
                            ModEntities.equipmentType(spawn.kind()), level);
                    // If Compat.create returns null, that spawn is skipped.
                    if (equipment != null) {
                        equipment.place(spawn.pos(), spawn.yaw(), false);
                        equipment.fillUp();
                        level.addFreshEntity(equipment);
                    }
                }
                level.playSound(null, job.deckCenter, ModSounds.CARRIER_HORN.get(),
                        SoundSource.BLOCKS, 12.0f, 1.0f);
                // The player is looked up by UUID only at completion, so a player who left
                // meanwhile gets no message.
                ServerPlayer player = job.player != null
                        ? level.getServer().getPlayerList().getPlayer(job.player) : null;
                if (player != null) {
                    Compat.message(player,
                            Component.translatable("message.oblenix.carrier_ready")
                                    .withStyle(ChatFormatting.AQUA), true);
                }
            }
        }
    }
}
