package com.oblenix.item;

import com.oblenix.Compat;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;

/**
 * Flight helmet worn in the head slot, with night vision goggles that the
 * wearer can raise and lower.
 */
public class FlightHelmetItem extends Item {
    public FlightHelmetItem(ArmorMaterial material, Properties properties) {
        // Registers the item as helmet armor of the given material, so it equips into the head
        // slot.
        super(properties.humanoidArmor(material, ArmorType.HELMET));
    }

    // ---- tooltip ------------------------------------------------------------

    /** Subclasses override to pick a different tooltip key. */
    protected String tooltipKey() {
        // The ".effects" line uses the same key as a prefix, so a subclass key needs both
        // translations.
        return "tooltip.oblenix.flight_helmet";
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> out, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        tooltipLines(stack, context, lines, flag);
        lines.forEach(out);
    }

    private void tooltipLines(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable(tooltipKey()).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable(tooltipKey() + ".effects").withStyle(ChatFormatting.DARK_AQUA));
    }

    // ---- night vision -------------------------------------------------------

    /** Players who have raised their night vision goggles. */
    public static final Set<UUID> GOGGLES_UP = ConcurrentHashMap.newKeySet();

    /** Raise/lower the visor on the server. No effect unless the helmet is worn. */
    public static void toggleNightVision(ServerPlayer player) {
        if (!isWorn(player)) return;
        // remove() returns true when the goggles were up, so "down" means they are now lowered. A
        // player who is not yet in the set is added, which raises the goggles.
        boolean down = GOGGLES_UP.remove(player.getUUID());
        if (!down) GOGGLES_UP.add(player.getUUID());
        // Apply the new state right away rather than on the next tick.
        AntiGSuitItem.tickWearer(player);
        Compat.message(player, Component.translatable(
                down ? "message.oblenix.nvg_on" : "message.oblenix.nvg_off")
                .withStyle(down ? ChatFormatting.GREEN : ChatFormatting.GRAY), true);
    }

    public static boolean isWorn(LivingEntity entity) {
        // Any subclass counts as well, including the JHMCS helmet.
        return entity.getItemBySlot(EquipmentSlot.HEAD).getItem() instanceof FlightHelmetItem;
    }
}
