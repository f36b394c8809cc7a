/*
 * Deploys a carrier when the player uses the item while aiming at water. The aim trace stops only
 * at fluid source blocks, and anything other than a water hit is refused with a warning. On the
 * server the build is refused while CarrierConstruction reports one in progress. Otherwise it
 * shifts an origin ahead of the aimed block, asks CarrierLayout for the block placements and
 * checks them for obstructions. Only when that check passes does it start construction and spend
 * one item. The client returns SUCCESS without touching the world.
 */
package com.oblenix.item;

import com.oblenix.Compat;
import com.oblenix.carrier.CarrierConstruction;
import com.oblenix.carrier.CarrierLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Deploys an aircraft carrier on water: use while aiming at a water source
 * block, and the ship is built with its bow in the player's facing direction.
 */
public class DeployableCarrierItem extends Item {
    /** Bow setback from the aimed water column, in blocks. */
    private static final int STERN_OFFSET = 3;

    public DeployableCarrierItem(Properties properties) {
        super(properties);
    }

    /** Placement verdicts. */
    private static InteractionResult fail(ItemStack stack) {
        return InteractionResult.FAIL;
    }

    private static InteractionResult success(ItemStack stack) {
        return InteractionResult.SUCCESS;
    }

    private static InteractionResult consume(ItemStack stack) {
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // SOURCE_ONLY makes the ray collide with fluid source blocks only, so it passes through
        // flowing water and can land on the block behind it, which the water check below then
        // rejects.
        BlockHitResult hit = getPlayerPOVHitResult(level, player, ClipContext.Fluid.SOURCE_ONLY);
        // A MISS result, or a solid block hit that holds no water, fails here on both sides.
        if (hit.getType() != HitResult.Type.BLOCK
                || !level.getFluidState(hit.getBlockPos()).is(FluidTags.WATER)) {
            // Both sides reach this branch and return FAIL, but only the server sends the warning.
            if (!level.isClientSide()) {
                Compat.message(player, Component.translatable("message.oblenix.carrier_needs_water")
                        .withStyle(ChatFormatting.YELLOW), true);
            }
            return fail(stack);
        }

        if (level instanceof ServerLevel server && player instanceof ServerPlayer serverPlayer) {
            // Checked before any layout work, so a refused second deployment keeps the item and
            // changes nothing in the world.
            if (CarrierConstruction.isBuilding(server)) {
                Compat.message(player, Component.translatable("message.oblenix.carrier_busy")
                        .withStyle(ChatFormatting.YELLOW), true);
                return fail(stack);
            }
            // Origin sits STERN_OFFSET ahead of the aimed water block in the
            // player's facing direction.
            Direction bow = player.getDirection();
            // Example: facing NORTH (-Z) while aiming at water at (10, 62, 20) gives an origin of
            // (10, 62, 17).
            BlockPos origin = hit.getBlockPos().relative(bow, STERN_OFFSET);
            List<CarrierLayout.Placement> placements = CarrierLayout.build(origin, bow);
            // A non-null result is the first blocking position found. It is reported with its
            // coordinates, and nothing has been placed or consumed at that point.
            BlockPos obstruction = CarrierLayout.findObstruction(level, placements, origin);
            if (obstruction != null) {
                Compat.message(player, Component.translatable("message.oblenix.carrier_obstructed",
                        obstruction.getX(), obstruction.getY(), obstruction.getZ())
                        .withStyle(ChatFormatting.RED), false);
                return fail(stack);
            }
            // The same origin and bow direction that produced the placements also give the deck
            // centre and the equipment, so all three stay aligned.
            CarrierConstruction.start(server, placements, CarrierLayout.deckCenter(origin, bow),
                    serverPlayer, CarrierLayout.equipment(origin, bow));
            Compat.message(player, Component.translatable("message.oblenix.carrier_deploying")
                    .withStyle(ChatFormatting.AQUA), true);
            // The item is spent only after construction has started, so every earlier refusal
            // leaves the stack intact.
            stack.consume(1, player);
            return consume(stack);
        }
        // Reached on the client, or when the level or player is not the server type.
        return success(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> out, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        // Lines are collected into a list first and then forwarded one by one to the consumer in
        // the order they were added.
        tooltipLines(stack, context, lines, flag);
        lines.forEach(out);
    }

    private void tooltipLines(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.oblenix.deployable_carrier").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.oblenix.deployable_carrier.use").withStyle(ChatFormatting.DARK_AQUA));
    }
}
