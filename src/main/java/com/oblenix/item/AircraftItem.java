/*
 * Turns an aircraft item into an entity in the world. Non-naval types are placed in useOn through
 * placeParked, which stands the entity on the block beside the clicked face if its bounding box is
 * clear. Naval types pass in useOn and are handled in use through launch, which traces the
 * player's view to water, climbs to the surface and steps upward for a height where the hull fits.
 * Both paths set the owner from the player, add the entity, emit an ENTITY_PLACE game event and
 * shrink the stack unless the player is in creative mode.
 */
package com.oblenix.item;

import com.oblenix.Compat;
import com.oblenix.aircraft.AircraftType;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.registry.ModEntities;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The aircraft item. Clicking a block places the parked aircraft against the clicked face, facing the player's
 * heading; naval vessels are instead launched onto water.
 */
public class AircraftItem extends Item {
	private final AircraftType aircraft;

	public AircraftItem(AircraftType aircraft, Properties properties) {
		super(properties);
		this.aircraft = aircraft;
	}

	public AircraftType aircraft() {
		return aircraft;
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		if (aircraft.isNaval()) return InteractionResult.PASS; // naval vessels are launched from use instead
		if (context.getLevel() instanceof ServerLevel level) {
			// The setup callback aligns the new aircraft to the placing player's yaw before it
			// enters the level.
			AircraftEntity jet = placeParked(level, context, aircraft, (placed, yaw) -> placed.initialiseOrientation(yaw));
			if (jet == null) return InteractionResult.FAIL;
			Player player = context.getPlayer();
			// With no player the stack is still shrunk; only a creative player keeps the item.
			if (player == null || !player.getAbilities().instabuild) context.getItemInHand().shrink(1);
			return InteractionResult.CONSUME;
		}
		// The client reports success without placing anything; the server does the placement.
		return InteractionResult.SUCCESS;
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		return launch(level, player, hand) ? InteractionResult.SUCCESS : InteractionResult.PASS;
	}

	/**
	 * Launching afloat: right-click water with the ship item and the hull goes in. A cursor that misses water
	 * launches nothing.
	 */
	private boolean launch(Level level, Player player, InteractionHand hand) {
		if (!aircraft.isNaval()) return false;
		// SOURCE_ONLY lets the trace stop on a water source block instead of passing through it.
		BlockHitResult hit = getPlayerPOVHitResult(level, player, ClipContext.Fluid.SOURCE_ONLY);
		// The warning is sent only on the server, and the click then passes.
		if (hit.getType() != HitResult.Type.BLOCK || !level.getFluidState(hit.getBlockPos()).is(FluidTags.WATER)) {
			if (!level.isClientSide()) {
				Compat.message(player, Component.translatable("message.oblenix.ship_needs_water").withStyle(ChatFormatting.YELLOW), true);
			}
			return false;
		}
		// On the client the click counts as handled without spawning anything.
		if (!(level instanceof ServerLevel server)) return true;
		// Climb to the top of the water column to find the surface.
		BlockPos top = hit.getBlockPos();
		while (level.getFluidState(top.above()).is(FluidTags.WATER)) top = top.above();
		// The surface is the top water block's y plus the fluid height inside it, so a top block
		// at 62 with height 0.9 gives 62.9.
		double surface = top.getY() + level.getFluidState(top).getHeight(level, top);
		AircraftEntity ship = Compat.create(ModEntities.aircraftType(aircraft), server);
		if (ship == null) return false;
		float yaw = player.getYRot();
		boolean free = false;
		// The search starts cgHeight below the surface and steps up 0.25 until the box, shrunk by
		// 0.1, is clear. With surface 63.0 and cgHeight 1.0 it tries 62.0, 62.25, 62.5, 62.75 and
		// 63.0, then stops.
		for (double y = surface - aircraft.cgHeight; y <= surface && !free; y += 0.25) {
			Compat.moveTo(ship, hit.getLocation().x, y, hit.getLocation().z, yaw, 0f);
			free = server.noCollision(ship, ship.getBoundingBox().deflate(0.1));
		}
		// When no height up to the surface is clear, nothing spawns and the item is kept.
		if (!free) {
			Compat.message(player, Component.translatable("message.oblenix.ship_no_room").withStyle(ChatFormatting.RED), true);
			return false;
		}
		ship.initialiseOrientation(yaw);
		ship.setOwnerFromPlacer(player);
		server.addFreshEntity(ship);
		server.gameEvent(player, GameEvent.ENTITY_PLACE, ship.position());
		if (!player.getAbilities().instabuild) player.getItemInHand(hand).shrink(1);
		return true;
	}

	/**
	 * Places a parked aircraft against the clicked face if the space is free; {@code setup} runs before the entity
	 * is added to the level.
	 */
	@Nullable
	public static AircraftEntity placeParked(ServerLevel level, UseOnContext context, AircraftType type, BiConsumer<AircraftEntity, Float> setup) {
		// The aircraft goes in the block next to the clicked face, not inside the clicked block.
		BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
		Player player = context.getPlayer();
		AircraftEntity jet = Compat.create(ModEntities.aircraftType(type), level);
		if (jet == null) return null;
		// Without a player the aircraft faces yaw 0.
		float yaw = player != null ? player.getYRot() : 0f;
		Vec3 spawn = Vec3.atBottomCenterOf(pos);
		Compat.moveTo(jet, spawn.x, spawn.y, spawn.z, yaw, 0f);
		// The full bounding box is tested here, unlike the shrunken box used when launching on
		// water.
		if (!level.noCollision(jet, jet.getBoundingBox())) {
			if (player != null) Compat.message(player, Component.translatable("message.oblenix.no_space").withStyle(ChatFormatting.RED), true);
			return null;
		}
		// Setup runs before addFreshEntity, so the entity enters the level already configured.
		setup.accept(jet, yaw);
		jet.setOwnerFromPlacer(player);
		level.addFreshEntity(jet);
		level.gameEvent(player, GameEvent.ENTITY_PLACE, spawn);
		return jet;
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
		List<Component> lines = new ArrayList<>();
		tooltipLines(stack, context, lines, flag);
		lines.forEach(tooltip);
	}

	private void tooltipLines(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
		// The description key comes from the aircraft id, while the placement hint on the last
		// line uses one fixed key for every type.
		tooltip.add(Component.translatable("tooltip.oblenix." + aircraft.id).withStyle(ChatFormatting.GRAY));
		if (aircraft.seatCount() > 1) {
			tooltip.add(Component.translatable("tooltip.oblenix.two_seat").withStyle(ChatFormatting.DARK_AQUA));
		}
		tooltip.add(Component.translatable("tooltip.oblenix.f22_raptor.place").withStyle(ChatFormatting.DARK_GRAY));
	}
}
