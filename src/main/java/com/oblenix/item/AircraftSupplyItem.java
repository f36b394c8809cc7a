package com.oblenix.item;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * Fuel, ammunition, ordnance and spares loaded into an aircraft. The item does nothing by
 * itself: using it on an aircraft lets the aircraft take it in.
 */
public class AircraftSupplyItem extends Item {
    private final String tooltipKey;

    public AircraftSupplyItem(Properties properties, String tooltipKey) {
        super(properties);
        this.tooltipKey = tooltipKey;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> out, TooltipFlag flag) {
        out.accept(Component.translatable(tooltipKey).withStyle(ChatFormatting.GRAY));
    }
}
