/*
 * Sets up the mod: init runs the init of each registry holder in a fixed sequence, from sounds and
 * particles first to creative tabs last. id builds identifiers in the mod's namespace, and the
 * shared logger lives here too.
 */
package com.oblenix;

import com.oblenix.registry.ModArmorMaterials;
import com.oblenix.registry.ModBlockEntities;
import com.oblenix.registry.ModBlocks;
import com.oblenix.registry.ModCreativeTabs;
import com.oblenix.registry.ModEntities;
import com.oblenix.registry.ModItems;
import com.oblenix.registry.ModMenus;
import com.oblenix.registry.ModParticles;
import com.oblenix.registry.ModRecipes;
import com.oblenix.registry.ModSounds;
import com.oblenix.registry.ModTickets;
import com.mojang.logging.LogUtils;

import net.minecraft.resources.Identifier;

import org.slf4j.Logger;

public final class ObleNixMod {

    /**
     * Namespace that id() puts every path into.
     */
    public static final String MOD_ID = "oblenix";

    /**
     * Shared logger; EnemySalvage writes its kill reports through it.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    public static void init() {
        ModSounds.init();
        ModParticles.init();
        ModEntities.init();
        ModBlocks.init();
        ModBlockEntities.init();
        ModArmorMaterials.init();
        ModTickets.init();
        ModItems.init();
        ModMenus.init();
        ModRecipes.init();
        ModCreativeTabs.init();
    }

    /**
     * Puts the path in the mod namespace, e.g. id("panel") gives oblenix:panel.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    private ObleNixMod() {}
}
