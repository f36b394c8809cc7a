/*
 * Tracks per-player G-stress and unconsciousness for a crew list. The static nextStress and
 * nextUnconscious hold the per-tick arithmetic. tick applies them to each ServerPlayer, stores the
 * results in two UUID-keyed maps, applies vision effects and forgets players no longer aboard.
 * stress and isUnconscious read those maps, defaulting to zero.
 */
package com.oblenix.system;

import com.oblenix.Compat;
import com.oblenix.item.AntiGSuitItem;
import com.oblenix.item.FlightHelmetItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;

/**
 * Physiological load model: each pilot accumulates G-stress and may black out or
 * lose consciousness when it builds up.
 */
public final class CrewGSystem {

    public static final double TOLERANCE = 4.5;
    public static final double SUIT_BONUS = 3.5;
    public static final double HELMET_BONUS = 1.0;
    public static final double NEGATIVE_TOLERANCE = -1.5;
    public static final float GREYOUT = 1.0F;
    public static final float BLACKOUT = 2.2F;
    public static final float GLOC = 3.0F;
    public static final float MAX_STRESS = 3.4F;
    public static final int GLOC_TICKS = 110;
    private static final int EFFECT_INTERVAL = 10;

    private final Map<UUID, Float> stress = new HashMap<>();
    private final Map<UUID, Integer> unconscious = new HashMap<>();

    private int ticks;

    /** Pure integration step for G-stress. */
    public static float nextStress(float stress, double gLoad, boolean suit, boolean helmet) {
        double tolerance = TOLERANCE + (suit ? SUIT_BONUS : 0.0) + (helmet ? HELMET_BONUS : 0.0);
        // Excess is the larger of positive overload and negative overload weighted by 1.5. With no
        // gear the tolerance is 4.5, so 9 G gives 4.5 excess and +0.09 stress per tick. At -3 G
        // the negative term is (-1.5+3)*1.5 = 2.25, giving +0.045 per tick.
        double excess = Math.max(gLoad - tolerance, (NEGATIVE_TOLERANCE - gLoad) * 1.5);
        float next;
        if (excess > 0.0) {
            next = stress + (float) (excess * 0.020);
        } else {
            // Stress recovers faster below 2.5 G (0.04 per tick) than under moderate load (0.02).
            // The clamp keeps the result within 0 to MAX_STRESS.
            next = stress - (gLoad < 2.5 ? 0.04F : 0.02F);
        }
        return Mth.clamp(next, 0.0F, MAX_STRESS);
    }

    /** Pure step for the unconsciousness counter. */
    public static int nextUnconscious(int unconscious, float stress) {
        if (unconscious > 0) {
            return unconscious - 1;
        }
        // A new blackout starts only once the counter has run down to zero. A started episode
        // therefore lasts its full GLOC_TICKS even if stress falls meanwhile.
        return stress >= GLOC ? GLOC_TICKS : 0;
    }

    public void tick(List<Entity> crew, double gLoad) {
        // Effects are reapplied only every EFFECT_INTERVAL ticks, including the first call because
        // ticks starts at 0. Stress and the counter still update every tick.
        boolean applyEffects = ticks++ % EFFECT_INTERVAL == 0;
        Set<UUID> aboard = new HashSet<>();
        for (Entity entity : crew) {
            if (!(entity instanceof ServerPlayer player)) {
                continue;
            }
            UUID id = player.getUUID();
            aboard.add(id);
            boolean suit = AntiGSuitItem.isWorn(player);
            boolean helmet = FlightHelmetItem.isWorn(player);
            int out = unconscious.getOrDefault(id, 0);
            float value = nextStress(stress.getOrDefault(id, 0.0F),
                    out > 0 ? 1.0 : gLoad,
                    suit,
                    helmet);
            int nextOut = nextUnconscious(out, value);
            if (out == 0 && nextOut > 0) {
                player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 140, 0, false, false, false));
                player.addEffect(new MobEffectInstance(Compat.nausea(), 270, 0, false, false, true));
            }
            stress.put(id, value);
            unconscious.put(id, nextOut);
            if (!applyEffects) {
                continue;
            }
            if (value >= GREYOUT && !suit) {
                player.addEffect(new MobEffectInstance(Compat.nausea(), 160, 0, false, false, true));
            }
            if (value >= BLACKOUT) {
                player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 60, 0, false, false, false));
            }
        }
        // Players absent from this tick's crew lose their stored stress and counter, so boarding
        // again starts from zero.
        stress.keySet().retainAll(aboard);
        unconscious.keySet().retainAll(aboard);
    }

    public float stress(UUID player) {
        return stress.getOrDefault(player, 0.0F);
    }

    public boolean isUnconscious(UUID player) {
        return unconscious.getOrDefault(player, 0) > 0;
    }
}
