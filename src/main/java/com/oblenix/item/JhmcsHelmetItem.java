package com.oblenix.item;

import com.oblenix.weapon.MissileType;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.phys.Vec3;

/**
 * Joint Helmet Mounted Cueing System (JHMCS) helmet: while worn, basic and
 * advanced missiles are cued along the pilot's look direction instead of
 * the boresight.
 */
public class JhmcsHelmetItem extends FlightHelmetItem {
    public JhmcsHelmetItem(ArmorMaterial material, Properties properties) {
        super(material, properties);
    }

    @Override
    protected String tooltipKey() {
        return "tooltip.oblenix.jhmcs_helmet";
    }

    /** True when the entity wears a JHMCS helmet. */
    public static boolean isWornBy(Entity entity) {
        // Only living entities have a head slot here, so any other entity never counts as wearing
        // one.
        return entity instanceof LivingEntity living
                && living.getItemBySlot(EquipmentSlot.HEAD).getItem() instanceof JhmcsHelmetItem;
    }

    /**
     * The direction a missile of this type is cued along: the shooter's look
     * direction for basic and advanced missiles when the shooter wears JHMCS,
     * otherwise the boresight.
     */
    public static Vec3 cue(Entity shooter, Vec3 boresight, MissileType type) {
        // A null shooter, any other missile type, or no helmet leaves the boresight unchanged.
        if (shooter == null
                || (type != MissileType.BASIC && type != MissileType.ADVANCED)
                || !isWornBy(shooter)) {
            return boresight;
        }
        // The look vector has length 1 and is built from the shooter's rotation. It does not keep
        // the boresight's length.
        return shooter.getLookAngle();
    }
}
