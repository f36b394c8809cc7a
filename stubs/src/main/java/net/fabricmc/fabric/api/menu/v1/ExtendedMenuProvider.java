// Stand-in for the host's net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider, written from the mod's calls.
package net.fabricmc.fabric.api.menu.v1;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;

/** A menu provider that sends extra data to the client when its menu opens. */
public interface ExtendedMenuProvider<D> extends MenuProvider {
    D getScreenOpeningData(ServerPlayer player);
}
