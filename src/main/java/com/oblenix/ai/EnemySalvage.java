/*
 * Handles an enemy aircraft being shot down. On the server it logs the kill, drops randomized
 * salvage at the wreck and updates the wave and naval-battle tracking. It then credits a player
 * killer and sends a green chat call to nearby players. Credit goes to a player who dealt the
 * damage directly, or to the player flying the aircraft that did.
 */
package com.oblenix.ai;

import com.oblenix.Compat;
import com.oblenix.ObleNixMod;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.mission.NavalBattle;
import com.oblenix.mission.PilotRecords;
import com.oblenix.mission.Waves;
import com.oblenix.network.ArcadePacket;
import com.oblenix.registry.ModItems;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * What an enemy jet is worth when it is downed - the wreck drops salvage,
 * the player who downed it gets the kill credit, and players within
 * {@link #CALL_RANGE} hear the call.
 */
public final class EnemySalvage {

    /**
     * Measured in blocks and compared against distanceToSqr, so the squared limit is 2,250,000.
     */
    private static final double CALL_RANGE = 1500.0;

    private EnemySalvage() {}

    public static void onShotDown(AircraftEntity jet, DamageSource source) {
        // Returns at once off the server, so drops, credit and calls happen only on the server.
        if (!(jet.level() instanceof ServerLevel level)) return;

        ObleNixMod.LOGGER.info("Enemy {} shot down at {} by {} ({})",
                jet.aircraft().designation, jet.blockPosition().toShortString(),
                source.getEntity() != null ? source.getEntity().getName().getString() : "-",
                source.getMsgId());

        RandomSource random = jet.getRandom();
        // Panels always drop, 2 to 4 of them since nextInt(3) gives 0 to 2; each later roll is
        // independent, so one wreck can give several extras or none.
        Compat.spawnAtLocation(jet, new ItemStack(ModItems.AIRFRAME_PANEL.get(), 2 + random.nextInt(3)));
        if (random.nextFloat() < 0.35F) {
            Compat.spawnAtLocation(jet, new ItemStack(ModItems.JET_ENGINE.get()));
        }
        if (random.nextFloat() < 0.30F) {
            Compat.spawnAtLocation(jet, new ItemStack(ModItems.AVIONICS_MODULE.get()));
        }
        if (random.nextFloat() < 0.15F) {
            Compat.spawnAtLocation(jet, new ItemStack(ModItems.FLY_BY_WIRE_COMPUTER.get()));
        }
        if (random.nextFloat() < 0.50F) {
            // Half of kills also drop one or two cannon rounds.
            Compat.spawnAtLocation(jet, new ItemStack(ModItems.CANNON_AMMO.get(), 1 + random.nextInt(2)));
        }
        if (random.nextFloat() < 0.08F) {   // a downed pilot's gear
            ItemStack[] gear = {
                    new ItemStack(ModItems.JHMCS_HELMET.get()),
                    new ItemStack(ModItems.SURVIVAL_SUIT.get()),
                    new ItemStack(ModItems.PRESSURE_SUIT.get())
            };
            // Chooses one of the three pieces with equal chance.
            Compat.spawnAtLocation(jet, gear[random.nextInt(gear.length)]);
        }

        Player killer = killer(source);
        // Both trackers hear about every kill, whether or not a player gets credit.
        Waves.onKill(jet);
        NavalBattle.onSunk(level, jet);
        if (killer instanceof ServerPlayer shooter) {
            // Only server players get kill credit, with the naval flag passed through to the
            // record.
            PilotRecords.addKill(shooter, jet.aircraft().isNaval());
            // Sends the shooter an arcade packet with no int data and the wreck's position as
            // floats, with y raised by cgHeight.
            ArcadePacket.send(shooter, 4, new int[0],
                    new float[]{(float) jet.getX(), (float) (jet.getY() + jet.cgHeight()),
                            (float) jet.getZ()});
        }

        // With a killer the call names the jet and the killer's display name; otherwise it reports
        // a crash with only the designation.
        Component call = killer != null
                ? Component.translatable("message.oblenix.splash",
                jet.aircraft().designation, killer.getDisplayName())
                : Component.translatable("message.oblenix.splash_crash", jet.aircraft().designation);

        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(jet) < CALL_RANGE * CALL_RANGE) {
                // copy() gives each player a separate styled component, so the shared call is
                // never restyled.
                player.sendSystemMessage(call.copy().withStyle(ChatFormatting.GREEN));
            }
        }
    }

    /**
     * A direct player attacker is returned as is; for an aircraft attacker the credit goes to its
     * controlling passenger when that is a player. Any other case, such as an aircraft without a
     * player at the controls, mob damage or environmental damage, yields null.
     */
    private static @Nullable Player killer(DamageSource source) {
        Entity entity = source.getEntity();
        if (entity instanceof Player player) return player;
        if (entity instanceof AircraftEntity aircraft
                && aircraft.getControllingPassenger() instanceof Player pilot) {
            return pilot;
        }
        return null;
    }
}
