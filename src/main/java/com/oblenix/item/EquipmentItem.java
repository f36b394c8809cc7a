package com.oblenix.item;

import com.oblenix.Compat;
import com.oblenix.entity.EquipmentKind;
import com.oblenix.entity.GroundEquipmentEntity;
import com.oblenix.registry.ModEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;

/**
 * One item per {@link EquipmentKind}: clicking a block places that ground equipment on the
 * clicked face, turned to the player's heading. Dismantling the equipment gives the item back.
 */
public class EquipmentItem extends Item {
    private final EquipmentKind kind;

    public EquipmentItem(Properties properties, EquipmentKind kind) {
        super(properties);
        this.kind = kind;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // The client only reports success; placement happens on the server.
        if (!(context.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        GroundEquipmentEntity equipment = Compat.create(ModEntities.equipmentType(kind), level);
        if (equipment == null) return InteractionResult.FAIL;
        Player player = context.getPlayer();
        // The equipment stands in the block next to the clicked face; without a player it faces
        // yaw 0.
        Vec3 spawn = Vec3.atBottomCenterOf(context.getClickedPos().relative(context.getClickedFace()));
        equipment.place(spawn, player != null ? player.getYRot() : 0f, false);
        level.addFreshEntity(equipment);
        level.gameEvent(player, GameEvent.ENTITY_PLACE, spawn);
        // Creative players keep the item. A context with no player always consumes one.
        if (player == null || !player.getAbilities().instabuild) context.getItemInHand().shrink(1);
        return InteractionResult.CONSUME;
    }
}
