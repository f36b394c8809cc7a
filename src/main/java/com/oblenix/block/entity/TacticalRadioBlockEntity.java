/*
 * While transmitting, calls in hostile flights one wave at a time. Once a second serverTick prunes
 * the flight list. While no flight is up, it counts down a cooldown, picks a spawn point, keeps
 * that point's chunk ticketed until it is entity-ticking, and then spawns the flight through
 * spawnFlight. call relays the clear and bandit reports to players near the radio, or to players
 * flying within a wider range. Only transmitting, wave and cooldown are saved; the flight and the
 * pending spawn live in memory.
 */
package com.oblenix.block.entity;

import com.oblenix.Compat;
import com.oblenix.ObleNixMod;
import com.oblenix.Nbt;
import com.oblenix.aircraft.AircraftType;
import com.oblenix.block.TacticalRadioBlock;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.registry.ModBlockEntities;
import com.oblenix.registry.ModSounds;
import com.oblenix.registry.ModTickets;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Tactical Radio.
 *
 * While transmitting, it calls in waves of hostile aircraft at a random bearing some distance
 * away, headed toward the radio, and announces each wave to players nearby. A new wave is only
 * called once the previous flight is gone.
 */
public class TacticalRadioBlockEntity extends BlockEntity {

    /** Delay before the first wave after switching on. */
    public static final int FIRST_WAVE_TICKS = 400;
    /** Delay before the next wave once a flight has been cleared. */
    public static final int WAVE_INTERVAL_TICKS = 1600;
    public static final double SPAWN_DISTANCE = 500.0;
    public static final int MAX_FLIGHT = 4;
    private static final double LISTEN_RANGE = 300.0;
    private static final double CALL_RANGE = 1_500.0;
    /**
     * Ticks to wait for the spawn point to become entity-ticking before dropping it and retrying
     * 200 ticks later.
     */
    private static final int MAX_SPAWN_WAIT_TICKS = 600;

    private boolean transmitting;
    private int wave;
    private int cooldown;
    /**
     * UUIDs from the latest wave; while the list is non-empty, no new wave is called.
     */
    private final List<UUID> flight = new ArrayList<>();

    /**
     * Spawn point chosen for the next wave, or null while none is pending; pendingTicks counts
     * ticks since it was chosen.
     */
    private @Nullable Vec3 pendingSpawn;
    private int pendingTicks;

    public TacticalRadioBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TACTICAL_RADIO.get(), pos, state);
    }

    public boolean isTransmitting() { return transmitting; }
    public int wave() { return wave; }
    public List<UUID> flight() { return flight; }

    /** Player toggles transmission; switching on needs open sky above the radio. */
    public void toggle(ServerLevel level, Player operator) {
        if (!transmitting && !level.canSeeSky(worldPosition.above())) {
            Compat.message(operator, Component.translatable("message.oblenix.radio_no_sky")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        setTransmitting(level, !transmitting);
        level.playSound(null, worldPosition, ModSounds.RADIO_STATIC.get(), SoundSource.BLOCKS,
                1.0F, transmitting ? 1.0F : 0.8F);
        Compat.message(operator, Component.translatable(
                transmitting ? "message.oblenix.radio_on" : "message.oblenix.radio_off")
                .withStyle(transmitting ? ChatFormatting.GOLD : ChatFormatting.GRAY), false);
    }

    public void setTransmitting(ServerLevel level, boolean on) {
        this.transmitting = on;
        this.pendingSpawn = null;
        // Turning on waits 400 ticks before the first wave; a pending spawn point is discarded in
        // either direction.
        this.cooldown = on ? FIRST_WAVE_TICKS : 0;
        BlockState state = getBlockState();
        // The block is written only when it has LIT and the value differs, and flag 3 updates
        // neighbours and clients.
        if (state.hasProperty(TacticalRadioBlock.LIT) && state.getValue(TacticalRadioBlock.LIT) != on) {
            level.setBlock(worldPosition, state.setValue(TacticalRadioBlock.LIT, on), 3);
        }
        setChanged();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, TacticalRadioBlockEntity radio) {
        if (!(level instanceof ServerLevel server) || !radio.transmitting) return;

        if (server.getGameTime() % 20 == 0) {
            boolean hadFlight = !radio.flight.isEmpty();
            // Drops ids whose entity is not loaded, is not an aircraft, is dead or is no longer
            // hostile, so a flight that leaves loaded chunks counts as cleared.
            radio.flight.removeIf(id -> !(server.getEntity(id) instanceof AircraftEntity jet)
                    || !jet.isAlive() || !jet.isHostile());
            // Only the change from non-empty to empty reports clear and restarts the 1600-tick
            // interval.
            if (hadFlight && radio.flight.isEmpty()) {
                radio.call(server, Component.translatable("message.oblenix.awacs_clear")
                        .withStyle(ChatFormatting.AQUA));
                radio.cooldown = WAVE_INTERVAL_TICKS;
            }
            // Occasional static to anyone nearby
            if (server.getRandom().nextInt(8) == 0) {
                // Plays on one in eight per-second checks, with pitch between 0.9 and 1.1.
                server.playSound(null, pos, ModSounds.RADIO_STATIC.get(), SoundSource.BLOCKS,
                        0.45F, 0.9F + server.getRandom().nextFloat() * 0.2F);
            }
        }

        if (!radio.flight.isEmpty()) return; // wave already airborne
        if (radio.pendingSpawn == null) {
            if (radio.cooldown > 0) {
                radio.cooldown--;
                return;
            }
            boolean anyoneListening = server.players().stream().anyMatch(p ->
                    !p.isSpectator() && p.distanceToSqr(Vec3.atCenterOf(pos)) < LISTEN_RANGE * LISTEN_RANGE);
            if (!anyoneListening) {
                // With no non-spectator player within 300 blocks, checks again after 100 ticks.
                radio.cooldown = 100;
                return;
            }
            double bearing = server.getRandom().nextDouble() * Math.PI * 2;
            // At least 120 above the radio and 130 above sea level, capped 20 below build height.
            // A radio at y 64 with sea level 63 gives max(184, 193) = 193.
            double y = Math.max(pos.getY() + 120, server.getSeaLevel() + 130);
            // Bearing 0 puts the point 500 blocks toward +z, and a bearing of 90 degrees puts it
            // toward −x.
            radio.pendingSpawn = new Vec3(
                    pos.getX() + 0.5 - Math.sin(bearing) * SPAWN_DISTANCE,
                    Math.min(y, Compat.maxBuildHeight(server) - 20),
                    pos.getZ() + 0.5 + Math.cos(bearing) * SPAWN_DISTANCE);
            radio.pendingTicks = 0;
        }

        // Keep the spawn chunk loaded while waiting to spawn the flight
        ChunkPos chunk = Compat.chunkPos(BlockPos.containing(radio.pendingSpawn));
        // Checked before pendingTicks increments, so the ticket is requested at 0, 40, 80 and so
        // on while the spawn waits.
        if (radio.pendingTicks % 40 == 0) ModTickets.radioContact(server, chunk, 4);

        // Tries every tenth tick once the point is entity-ticking, and the pending point is
        // cleared whether or not any aircraft spawn.
        if (++radio.pendingTicks % 10 == 0
                && server.isPositionEntityTicking(BlockPos.containing(radio.pendingSpawn))) {
            // Waves 0 and 1 give 2 aircraft, waves 2 and 3 give 3, and wave 4 onward gives the cap
            // of 4.
            int count = Mth.clamp(2 + radio.wave / 2, 2, MAX_FLIGHT);
            List<AircraftEntity> jets = radio.spawnFlight(server, radio.pendingSpawn, count);
            radio.pendingSpawn = null;
            // If nothing spawned, wave stays unchanged and cooldown is still 0, so the next tick
            // picks a fresh spawn point.
            if (!jets.isEmpty()) {
                radio.wave++;
                ObleNixMod.LOGGER.info("Tactical radio at {} called in wave {}: {} aircraft",
                        pos.toShortString(), radio.wave, jets.size());
                AircraftEntity lead = jets.get(0);
                Vec3 self = Vec3.atCenterOf(pos);
                double dx = lead.getX() - self.x;
                double dz = lead.getZ() - self.z;
                long distance = Math.round(Math.sqrt(dx * dx + dz * dz));
                // Compass heading from the radio to the lead, with north (−z) as 000 and east (+x)
                // as 090; floorMod turns −90 into 270.
                int heading = Math.floorMod((int) Math.round(Math.toDegrees(Math.atan2(dx, -dz))), 360);
                radio.call(server, Component.translatable("message.oblenix.awacs_bandits",
                        jets.size(), lead.aircraft().designation, String.format("%03d", heading),
                        distance, Math.round(lead.getY()))
                        .withStyle(ChatFormatting.RED));
                server.playSound(null, pos, ModSounds.RADIO_STATIC.get(), SoundSource.BLOCKS,
                        1.2F, 1.1F);
            }
        } else if (radio.pendingTicks > MAX_SPAWN_WAIT_TICKS) {
            radio.pendingSpawn = null;
            radio.cooldown = 200;
        }
    }

    /** Spawns a hostile flight in formation around the lead position, headed for the radio. */
    public List<AircraftEntity> spawnFlight(ServerLevel level, Vec3 lead, int count) {
        List<AircraftEntity> jets = new ArrayList<>();
        Vec3 toward = Vec3.atCenterOf(worldPosition).subtract(lead);
        // Game yaw convention, where facing is (−sin yaw, 0, cos yaw), so forward points from the
        // lead point toward the radio.
        float yaw = (float) Math.toDegrees(Math.atan2(-toward.x, toward.z));
        // Spread formation across the line of attack, offset in the aircraft's own frame
        Vec3 forward = new Vec3(-Math.sin(Math.toRadians(yaw)), 0, Math.cos(Math.toRadians(yaw)));
        Vec3 right = new Vec3(-forward.z, 0, forward.x);
        for (int i = 0; i < count; i++) {
            // Index 0 sits on the lead point. Later indices alternate sides, moving 14 across, 18
            // back and 3 up per rank: indices 1 and 2 are at rank 1, and index 3 is 28 across, 36
            // back and 6 up.
            int side = (i % 2 == 0) ? 1 : -1;
            int rank = (i + 1) / 2;
            Vec3 pos = lead.add(right.scale(side * rank * 14.0)).add(forward.scale(-rank * 18.0))
                    .add(0, rank * 3.0, 0);
            AircraftEntity jet = AircraftEntity.createHostile(level, AircraftType.SU27_FLANKER, pos, yaw, worldPosition);
            // Only aircraft the level accepted are returned and tracked in flight.
            if (jet != null && level.addFreshEntity(jet)) {
                jets.add(jet);
                flight.add(jet.getUUID());
            }
        }
        setChanged();
        return jets;
    }

    private void call(ServerLevel level, Component message) {
        Vec3 self = Vec3.atCenterOf(worldPosition);
        for (ServerPlayer player : level.players()) {
            double dist = player.distanceToSqr(self);
            // Players within 300 blocks hear it, and riding an aircraft extends that to 1500.
            if (dist < LISTEN_RANGE * LISTEN_RANGE || (player.getVehicle() instanceof AircraftEntity
                    && dist < CALL_RANGE * CALL_RANGE)) {
                player.sendSystemMessage(message);
            }
        }
    }

    /** Surviving aircraft of the current flight. */
    public List<AircraftEntity> activeFlight(ServerLevel level) {
        List<AircraftEntity> jets = new ArrayList<>();
        for (UUID id : flight) {
            Entity jet = level.getEntity(id);
            // Checks only for a live aircraft, not isHostile as serverTick does, and leaves flight
            // unchanged.
            if (jet instanceof AircraftEntity a && a.isAlive()) jets.add(a);
        }
        return jets;
    }

    // ---- serialization ----

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        CompoundTag tag = Nbt.read(input);
        transmitting = Nbt.getBoolean(tag, "Transmitting");
        wave = Nbt.getInt(tag, "Wave");
        // Flight and pendingSpawn are not restored, so a reloaded radio starts with no flight and
        // resumes the saved cooldown.
        cooldown = Nbt.getInt(tag, "Cooldown");
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("Transmitting", transmitting);
        tag.putInt("Wave", wave);
        tag.putInt("Cooldown", cooldown);
        Nbt.write(output, tag);
    }
}
