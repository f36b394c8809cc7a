package com.oblenix.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;

/**
 * Flight gear worn in the chest slot (the survival and pressure suits). Each subclass
 * passes its own tooltip key.
 */
public class ChestFlightGearItem extends Item {
    private final String tooltipKey;

    public ChestFlightGearItem(ArmorMaterial material, Item.Properties properties, String tooltipKey) {
        // Registers the item as chestplate armor of the given material, so it equips into the
        // chest slot.
        super(properties.humanoidArmor(material, ArmorType.CHESTPLATE));
        this.tooltipKey = tooltipKey;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> out, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        tooltipLines(lines);
        lines.forEach(out);
    }

    private void tooltipLines(List<Component> tooltip) {
        // The ".effects" line uses the same key as a prefix, so each suit needs both translations.
        tooltip.add(Component.translatable(tooltipKey).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable(tooltipKey + ".effects").withStyle(ChatFormatting.DARK_AQUA));
    }
}
