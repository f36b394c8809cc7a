// Stand-in for the host's net.minecraft.world.item.TooltipFlag, written from the mod's calls.
package net.minecraft.world.item;

/** Whether tooltips show their advanced lines. */
public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;
    TooltipFlag ADVANCED = () -> true;

    boolean isAdvanced();
}
