/*
 * Registers two menu types in the menu registry, each supplier passing a fromNetwork method
 * reference to Platform.menuType. Calling the empty init initializes the class, which runs both
 * registrations once.
 */
package com.oblenix.registry;

import com.oblenix.menu.PilotGearMenu;
import com.oblenix.menu.WorkbenchMenu;
import com.oblenix.platform.Platform;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;

public final class ModMenus {

    public static final RegEntry<MenuType<WorkbenchMenu>> WORKBENCH =
            Platform.register(Registries.MENU, "workbench",
                    () -> Platform.menuType(WorkbenchMenu::fromNetwork));

    public static final RegEntry<MenuType<PilotGearMenu>> PILOT_GEAR =
            Platform.register(Registries.MENU, "pilot_gear",
                    () -> Platform.menuType(PilotGearMenu::fromNetwork));

    public static void init() {
    }

    private ModMenus() {
    }
}
