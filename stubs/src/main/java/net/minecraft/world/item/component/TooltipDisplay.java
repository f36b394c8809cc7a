// Stand-in for the host's net.minecraft.world.item.component.TooltipDisplay, written from the mod's calls.
package net.minecraft.world.item.component;

/** Whether a stack's tooltip is shown at all. */
public record TooltipDisplay(boolean hideTooltip) {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay(false);
}
