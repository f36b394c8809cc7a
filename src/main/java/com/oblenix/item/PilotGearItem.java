package com.oblenix.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * A module that fits into a pilot suit's gear slots (radio / nav computer /
 * kit). No effects of its own - the suit reads its inventory (see
 * {@link PilotGear}).
 */
public class PilotGearItem extends Item {
    /**
     * The declaration order sets the mask bits (RADIO 1, NAV 2, KIT 4) and the saved masks.
     * Reordering these changes what stored masks mean.
     */
    public enum Kind {RADIO, NAV, KIT}

    /** This module's kind. */
    public final Kind kind;

    public PilotGearItem(Properties properties, Kind kind) {
        super(properties);
        this.kind = kind;
    }

    /** This piece's bit in the suit's gear mask. */
    public int bit() {
        // The same bit PilotGear.has tests for this kind.
        return 1 << kind.ordinal();
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> out, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        tooltipLines(lines);
        lines.forEach(out);
    }

    private void tooltipLines(List<Component> tooltip) {
        // Example: RADIO gives "tooltip.oblenix.pilot_gear.radio". Locale.ROOT keeps the
        // lowercase key the same under every system locale.
        tooltip.add(Component.translatable("tooltip.oblenix.pilot_gear." + kind.name().toLowerCase(java.util.Locale.ROOT))
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.oblenix.pilot_gear").withStyle(ChatFormatting.DARK_AQUA));
    }
}
