/*
 * Tracks the local player's g-stress and blackout timer once per game tick. While the player rides
 * an aircraft, CrewGSystem gets the crew g-load and the worn gear; outside one, both values decay.
 * Rendering reads an interpolated stress and a blackout fade.
 */
package com.oblenix.client;

import com.oblenix.entity.AircraftEntity;
import com.oblenix.item.AntiGSuitItem;
import com.oblenix.item.FlightHelmetItem;
import com.oblenix.system.CrewGSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;

public final class ClientCrewPhysiology {
    private static float stress;
    private static float prevStress;
    private static int unconsciousTicks;
    /**
     * The last game time processed; repeated calls within one game tick return early, so the
     * values advance once per tick.
     */
    private static long lastTick = Long.MIN_VALUE;

    private ClientCrewPhysiology() {
    }

    public static void tick(Minecraft minecraft) {
        LocalPlayer player = minecraft.player;
        if (player == null || minecraft.level == null) {
            prevStress = 0.0F;
            stress = 0.0F;
            unconsciousTicks = 0;
            return;
        }
        long time = minecraft.level.getGameTime();
        if (time == lastTick) {
            return;
        }
        lastTick = time;
        prevStress = stress;
        if (player.getVehicle() instanceof AircraftEntity jet) {
            // While unconscious, the load is taken as 1 g instead of the aircraft's.
            double g = unconsciousTicks > 0 ? 1.0 : jet.getCrewGLoad();
            stress = CrewGSystem.nextStress(stress, g,
                    AntiGSuitItem.isWorn(player), FlightHelmetItem.isWorn(player));
            unconsciousTicks = CrewGSystem.nextUnconscious(unconsciousTicks, stress);
        } else {
            // Outside an aircraft, stress falls 0.05 per tick and the blackout counter falls by
            // one.
            stress = Math.max(0.0F, stress - 0.05F);
            unconsciousTicks = Math.max(0, unconsciousTicks - 1);
        }
    }

    public static float stress(float partialTick) {
        return Mth.lerp(partialTick, prevStress, stress);
    }

    public static boolean isUnconscious() {
        return unconsciousTicks > 0;
    }

    public static float unconsciousFade() {
        if (unconsciousTicks <= 0) {
            return 0.0F;
        }
        // Full fade at 30 or more ticks left; for example, 15 ticks gives 0.5.
        return Math.min(1.0F, unconsciousTicks / 30.0F);
    }
}
