/*
 * Tracks per-entity hypoxia above a fixed height: each tick call either clears an entity's
 * exposure count or adds one to it. The count is cleared when the entity is below the line, wears
 * this chest item, or is a player who is invulnerable or spectating. The count lives in a shared
 * map keyed by UUID that isHypoxic also reads, so it only measures ticks if tickWearer runs every
 * tick. A server player gets one red warning when the count reaches half the delay, and from the
 * delay on, every twentieth count reapplies nausea, blindness and weakness.
 */
package com.oblenix.item;

import com.oblenix.Compat;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.equipment.ArmorMaterial;

/**
 * Full pressure suit. Anyone above {@link #ARMSTRONG_Y} without it develops
 * hypoxia: exposure builds, a warning appears halfway through the grace period,
 * and past it nausea, blindness and weakness set in.
 */
public class PressureSuitItem extends ChestFlightGearItem {

    /** Armstrong line. */
    public static final double ARMSTRONG_Y = 420.0;
    /**
     * Grace period in counted ticks: isHypoxic turns true once exposure reaches it, and the
     * warning fires at half of it, 30.
     */
    public static final int HYPOXIA_DELAY  = 60;

    /**
     * A missing entry means zero exposure, because entries are removed as soon as the entity is
     * safe.
     */
    private static final Map<UUID, Integer> EXPOSURE = new ConcurrentHashMap<>();

    public PressureSuitItem(ArmorMaterial material, Item.Properties properties) {
        super(material, properties, "tooltip.oblenix.pressure_suit");
    }

    public static boolean isWorn(LivingEntity entity) {
        return entity.getItemBySlot(EquipmentSlot.CHEST).getItem() instanceof PressureSuitItem;
    }

    public static boolean isHypoxic(LivingEntity entity) {
        // An entity never counted above the line has no entry and reads as 0, so it is not
        // hypoxic.
        return EXPOSURE.getOrDefault(entity.getUUID(), 0) >= HYPOXIA_DELAY;
    }

    /** Called every tick for a living entity; counts exposure above the line. */
    public static void tickWearer(LivingEntity entity) {
        UUID id = entity.getUUID();
        // A single safe tick drops the whole count rather than lowering it, so the grace period
        // starts over.
        if (entity.getY() < ARMSTRONG_Y || isWorn(entity)
                || (entity instanceof Player p && (p.getAbilities().invulnerable || p.isSpectator()))) {
            EXPOSURE.remove(id);
            return;
        }
        // merge stores 1 on the first exposed tick and otherwise adds 1, returning the new count;
        // the 30th exposed tick in a row returns 30.
        int exposure = EXPOSURE.merge(id, 1, Integer::sum);
        // Equality rather than >= sends the warning once per unbroken run of exposure, and only
        // server players receive it.
        if (exposure == HYPOXIA_DELAY / 2 && entity instanceof ServerPlayer sp) {
            Compat.message(sp, Component.translatable("message.oblenix.hypoxia")
                    .withStyle(ChatFormatting.RED), true);
        }
        // With a delay of 60 this fires at 60, 80, 100 and so on; each effect lasts longer than
        // the 20-tick gap, so all three stay on while exposure continues.
        if (exposure >= HYPOXIA_DELAY && exposure % 20 == 0) {
            entity.addEffect(new MobEffectInstance(Compat.nausea(), 120, 0, false, false, true));
            entity.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 40, 0, false, false, true));
            entity.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 120, 1, false, false, true));
        }
    }
}
