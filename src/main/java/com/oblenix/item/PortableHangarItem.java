/*
 * Packs an aircraft into item data and deploys it again on a surface. store saves the jet's hangar
 * state as a compound under one custom-data key, plays effects and removes the jet. useOn reads
 * that compound back, resolves the aircraft type from it and places a parked jet through
 * AircraftItem.placeParked, which loads the saved state with the placement yaw. The key is cleared
 * only after placement succeeds. The glint and the tooltip are both driven by the presence and
 * contents of the stored compound.
 */
package com.oblenix.item;

import com.oblenix.Compat;
import com.oblenix.aircraft.AircraftType;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.weapon.MissileType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * The Portable Hangar: an aircraft stored as item data. Use on a surface to
 * deploy the stored jet; a jet packed into the hangar keeps its saved state
 * and redeploys with it.
 */
public class PortableHangarItem extends Item {
    private static final String STORED = "StoredF22";

    public PortableHangarItem(Properties properties) {
        super(properties);
    }

    /** True when this hangar carries a jet. */
    public static boolean hasAircraft(ItemStack stack) {
        // Only the key's presence counts. Its contents are not checked, and copyTag reads a copy,
        // so the item is never modified here.
        return stack.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                net.minecraft.world.item.component.CustomData.EMPTY).copyTag().contains(STORED);
    }

    private static net.minecraft.nbt.CompoundTag storedState(ItemStack stack) {
        return com.oblenix.Nbt.getCompound(stack.getOrDefault(
                net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                net.minecraft.world.item.component.CustomData.EMPTY).copyTag(), STORED);
    }

    /**
     * Pack a jet into the hangar unless it already holds one or the jet
     * refuses; the jet's state is saved to the item and the jet is removed.
     */
    public static void store(ItemStack stack, AircraftEntity jet, Player player) {
        // Two refusals are checked in order, a full hangar and then the jet's own refusal. Either
        // one returns before any state is saved or the jet is touched.
        if (hasAircraft(stack)) {
            message(player, "message.oblenix.hangar_full", ChatFormatting.YELLOW);
            return;
        }
        // The refusal is a translation key, shown through the same message helper as the fixed
        // keys.
        String refusal = jet.hangarRefusal(player);
        if (refusal != null) {
            message(player, refusal, ChatFormatting.YELLOW);
            return;
        }
        // The state is written into the item before the jet is discarded, so the jet's data
        // already sits on the stack by the time the entity is removed.
        net.minecraft.nbt.CompoundTag state = jet.saveHangarState();
        CustomData.update(net.minecraft.core.component.DataComponents.CUSTOM_DATA, stack,
                tag -> tag.put(STORED, state));
        if (jet.level() instanceof ServerLevel level) {
            // Cloud and packing sound where the jet stood.
            net.minecraft.world.phys.AABB box = jet.getBoundingBox();
            // Forty cloud particles appear 1.5 blocks above the jet's feet. They spread over 60%
            // of its hitbox width on X and Z and 1 block vertically.
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.CLOUD,
                    jet.getX(), jet.getY() + 1.5, jet.getZ(),
                    40, box.getXsize() * 0.6, 1.0, box.getZsize() * 0.6, 0.02);
            level.playSound(null, jet.getX(), jet.getY(), jet.getZ(), com.oblenix.registry.ModSounds.HANGAR_PACK.get(), net.minecraft.sounds.SoundSource.NEUTRAL, 1.0f, 1.0f);
        }
        jet.discard();
        message(player, "message.oblenix.hangar_stored", ChatFormatting.AQUA);
    }

    // ---- deploy -------------------------------------------------------------

    @Override
    public net.minecraft.world.InteractionResult useOn(net.minecraft.world.item.context.UseOnContext context) {
        ItemStack stack = context.getItemInHand();
        Player player = context.getPlayer();
        // An empty hangar returns PASS so other use handling can proceed. The hint is sent from
        // the server only.
        if (!hasAircraft(stack)) {
            if (player != null && !context.getLevel().isClientSide()) {
                message(player, "message.oblenix.hangar_empty", ChatFormatting.GRAY);
            }
            return net.minecraft.world.InteractionResult.PASS;
        }
        // The client reports SUCCESS without reading or editing the stored state. All placement
        // happens on the server.
        if (!(context.getLevel() instanceof ServerLevel level)) {
            return net.minecraft.world.InteractionResult.SUCCESS;
        }
        net.minecraft.nbt.CompoundTag state = storedState(stack);
        AircraftType type = AircraftType.byId(com.oblenix.Nbt.getString(state, "AircraftType"));
        // A null result means nothing was placed. In that case FAIL is returned with the stored
        // state still on the item, so the jet is not lost.
        AircraftEntity jet = AircraftItem.placeParked(level, context, type,
                (placed, yaw) -> placed.loadHangarState(state, yaw));
        if (jet == null) {
            return net.minecraft.world.InteractionResult.FAIL;
        }
        // The key is removed only after a successful placement, so each stored jet can be deployed
        // once.
        CustomData.update(net.minecraft.core.component.DataComponents.CUSTOM_DATA, stack,
                tag -> tag.remove(STORED));
        // When the stored jet was the only custom data, the whole component is dropped, leaving
        // the stack without an empty leftover component.
        if (stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).isEmpty()) {
            stack.remove(DataComponents.CUSTOM_DATA);
        }
        // Cloud and deploy sound where the jet appears.
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.CLOUD,
                jet.getX(), jet.getY() + 1.5, jet.getZ(), 40, 2.5, 1.0, 2.5, 0.02);
        // A null player argument makes the sound play for every nearby listener, including the
        // user.
        level.playSound(null, jet.getX(), jet.getY(), jet.getZ(), com.oblenix.registry.ModSounds.HANGAR_DEPLOY.get(), net.minecraft.sounds.SoundSource.NEUTRAL, 1.0f, 1.0f);
        if (player != null) {
            message(player, "message.oblenix.hangar_deployed", ChatFormatting.AQUA);
        }
        // The hangar itself is not shrunk. It stays in hand, now empty and ready to store another
        // jet.
        return net.minecraft.world.InteractionResult.CONSUME;
    }

    // ---- presentation -------------------------------------------------------

    @Override
    public boolean isFoil(ItemStack stack) {
        // The glint shows only while a jet is stored.
        return hasAircraft(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> out, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        tooltipLines(stack, context, lines, flag);
        lines.forEach(out);
    }

    private void tooltipLines(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.oblenix.portable_hangar").withStyle(ChatFormatting.GRAY));
        if (!hasAircraft(stack)) {
            tooltip.add(Component.translatable("tooltip.oblenix.portable_hangar.empty").withStyle(ChatFormatting.DARK_GRAY));
            return;
        }
        net.minecraft.nbt.CompoundTag state = storedState(stack);
        // The stored type id selects both the display name key, item.oblenix.<id>, and the
        // capacities used for the percentages.
        AircraftType type = AircraftType.byId(com.oblenix.Nbt.getString(state, "AircraftType"));
        tooltip.add(Component.translatable("tooltip.oblenix.portable_hangar.stored", Component.translatable("item.oblenix." + type.id)).withStyle(ChatFormatting.AQUA));
        if (com.oblenix.config.F22Config.SPEC.isLoaded()) {
            // Capacities come from the config, so the percentages only show
            // once it is loaded.
            int fuel = (int) Math.round(Math.min(1.0, com.oblenix.Nbt.getDouble(state, "Fuel") / type.fuelCapacity()) * 100);
            // Both ratios are capped at 1.0 before being scaled to percent. Example: Fuel 300 of
            // capacity 400 gives round(0.75 × 100) = 75, and Integrity above the maximum still
            // shows 100.
            int hp = Math.round(Math.min(1.0f, com.oblenix.Nbt.getFloat(state, "Integrity") / type.maxIntegrity()) * 100);
            tooltip.add(Component.translatable("tooltip.oblenix.portable_hangar.condition", fuel, hp).withStyle(ChatFormatting.GRAY));
        }
        // The cannon ammo and both missile counts come from the stored state, with the missile
        // keys built as Missiles_ plus each MissileType id.
        tooltip.add(Component.translatable("tooltip.oblenix.portable_hangar.weapons",
                        com.oblenix.Nbt.getInt(state, "CannonAmmo"),
                        com.oblenix.Nbt.getInt(state, "Missiles_" + MissileType.BASIC.id),
                        com.oblenix.Nbt.getInt(state, "Missiles_" + MissileType.ADVANCED.id))
                .withStyle(ChatFormatting.GRAY));
        // A missing EjectionSeat key counts as fitted. Only an explicit false shows the red
        // no_seat line.
        boolean seat = !state.contains("EjectionSeat") || com.oblenix.Nbt.getBoolean(state, "EjectionSeat");
        tooltip.add(Component.translatable(seat ? "tooltip.oblenix.portable_hangar.seat" : "tooltip.oblenix.portable_hangar.no_seat")
                .withStyle(seat ? ChatFormatting.GRAY : ChatFormatting.RED));
    }

    // ---- plumbing -----------------------------------------------------------

    private static void message(Player player, String key, ChatFormatting color) {
        // Every hangar message passes true to Compat.message, unlike the obstruction report in the
        // carrier item, which passes false.
        Compat.message(player, Component.translatable(key).withStyle(color), true);
    }
}
