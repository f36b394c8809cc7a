/*
 * Holds the static hook bodies that the loader entry point calls. shouldBlockDismount cancels a
 * shift-dismount from an aircraft or an ejection seat when that vehicle allows neither a dismount
 * nor a normal exit. onPlayerTick runs the suit wearer updates, and onRegisterCommands forwards
 * the dispatcher to the command setup. onLevelTick advances construction, airbase spawning and
 * each mission system in a fixed order, then broadcasts hostile contacts. The class keeps no state
 * of its own.
 */
package com.oblenix.event;

import com.oblenix.carrier.AirbaseSpawner;
import com.oblenix.carrier.CarrierConstruction;
import com.oblenix.command.F22Commands;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.entity.EjectionSeatEntity;
import com.oblenix.item.AntiGSuitItem;
import com.oblenix.item.PressureSuitItem;
import com.oblenix.item.SurvivalSuitItem;
import com.oblenix.mission.BaseRaid;
import com.oblenix.mission.Races;
import com.oblenix.mission.TeamDogfight;
import com.oblenix.mission.Waves;
import com.oblenix.network.HostileContactsPacket;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Loader-neutral hook bodies that the loader entry points delegate to.
 */
public final class CommonEvents {
    private CommonEvents() {}

    /**
     * Block shift-dismounting a player out of an aircraft or ejection seat.
     * Returns true if the dismount should be cancelled.
     */
    public static boolean shouldBlockDismount(Entity passenger, Entity vehicle) {
        // Calls on the client always return false, so a dismount is only ever blocked on the
        // server.
        if (passenger.level().isClientSide()) {
            return false;
        }
        // Only a living, connected player holding shift is checked; any other passenger or
        // dismount cause passes through unchanged.
        if (passenger instanceof ServerPlayer player
                && player.isAlive()
                && !player.hasDisconnected()
                && player.isShiftKeyDown()) {
            if (vehicle instanceof AircraftEntity jet) {
                // Both flags must be false to cancel, so either a permitted dismount or a normal
                // exit lets the player leave; on cancel the player is shown the exit hint.
                if (!jet.isDismountPermitted() && !jet.canExitNormally()) {
                    jet.showExitHint(player);
                    return true;
                }
            } else if (vehicle instanceof EjectionSeatEntity seat && !seat.isDismountPermitted() && !seat.canExitNormally()) {
                seat.showExitHint(player);
                return true;
            }
        }
        return false;
    }

    public static void onPlayerTick(ServerPlayer player) {
        // The anti-G suit updates on every fifth tick of the player's own counter (0, 5, 10 and so
        // on), while the survival and pressure suits update on every call.
        if (player.tickCount % 5 == 0) {
            AntiGSuitItem.tickWearer(player);
        }
        SurvivalSuitItem.tickWearer(player);
        PressureSuitItem.tickWearer(player);
    }

    public static void onRegisterCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        F22Commands.register(dispatcher);
    }

    /**
     * Runs once for each level tick, calling each system in the order listed.
     */
    public static void onLevelTick(ServerLevel level) {
        CarrierConstruction.tick(level);
        AirbaseSpawner.tick(level);
        Waves.tick(level);
        TeamDogfight.tick(level);
        Races.tick(level);
        BaseRaid.tick(level);
        // Hostile contacts are broadcast every 10 ticks.
        if (level.getGameTime() % 10L == 0L) {
            HostileContactsPacket.broadcast(level);
        }
    }
}
