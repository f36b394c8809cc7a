package com.oblenix.item;

import com.oblenix.registry.ModSounds;

import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.phys.Vec3;

/**
 * Survival gear: keeps the wearer from freezing, buoys them up in water, and
 * opens a parachute on a long fall.
 */
public class SurvivalSuitItem extends ChestFlightGearItem {

    /** Falls longer than this pop the chute. */
    public static final float AUTO_OPEN_FALL = 6.0F;
    /**
     * Slow falling lasts 40 ticks. It is refreshed on every tick that still meets the free-fall
     * test.
     */
    private static final int CANOPY_TICKS = 40;

    public SurvivalSuitItem(ArmorMaterial material, Item.Properties properties) {
        super(material, properties, "tooltip.oblenix.survival_suit");
    }

    public static boolean isWorn(LivingEntity entity) {
        return entity.getItemBySlot(EquipmentSlot.CHEST).getItem() instanceof SurvivalSuitItem;
    }

    /** Called every tick for a living entity; does nothing unless worn and not riding. */
    public static void tickWearer(LivingEntity entity) {
        // Passengers get none of the suit's effects, so nothing here touches a seated pilot.
        if (!isWorn(entity) || entity.isPassenger()) return;

        // The suit keeps the wearer warm.
        if (entity.getTicksFrozen() > 0) entity.setTicksFrozen(0);

        Vec3 motion = entity.getDeltaMovement();
        if (entity.isInWater()) {
            if (entity.isEyeInFluid(FluidTags.WATER)) {
                // submerged: buoyant, steady upward drift
                entity.setDeltaMovement(motion.x, Math.max(motion.y + 0.06, 0.1), motion.z);
                entity.syncVelocity = true;
            } else if (motion.y < -0.02) {
                // at the surface: damp any sinking
                entity.setDeltaMovement(motion.x, motion.y * 0.2, motion.z);
                entity.syncVelocity = true;
            }
            // In water the parachute check never runs.
            return;
        }

        // Free-fall spotted: canopy.
        if (!entity.onGround() && motion.y < -0.4 && entity.fallDistance > AUTO_OPEN_FALL) {
            // True only on the first tick of a canopy. The sound and the brake happen once, while
            // later ticks just refresh the effect.
            boolean opening = !entity.hasEffect(MobEffects.SLOW_FALLING);
            entity.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, CANOPY_TICKS, 0, true, false, true));
            // Clearing fallDistance drops the fall damage built up so far. Another drop of over 6
            // blocks is needed to trigger again.
            entity.fallDistance = 0.0;
            if (opening) {
                entity.level().playSound(null, entity.getX(), entity.getY() + 2.0, entity.getZ(),
                        ModSounds.PARACHUTE_OPEN.get(), SoundSource.PLAYERS, 1.4F, 1.1F);
                // brake the fall as the canopy opens
                entity.setDeltaMovement(motion.x * 0.5, Math.max(motion.y, -0.3), motion.z * 0.5);
                entity.syncVelocity = true;
            }
        }
    }
}
