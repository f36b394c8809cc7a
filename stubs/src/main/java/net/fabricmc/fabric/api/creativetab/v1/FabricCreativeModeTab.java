// Stand-in for the host's net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab, written from the mod's calls.
package net.fabricmc.fabric.api.creativetab.v1;

import net.minecraft.world.item.CreativeModeTab;

public final class FabricCreativeModeTab {
    private FabricCreativeModeTab() {
    }

    /** A builder for a mod's own creative tab. */
    public static CreativeModeTab.Builder builder() {
        return new CreativeModeTab.Builder();
    }
}
