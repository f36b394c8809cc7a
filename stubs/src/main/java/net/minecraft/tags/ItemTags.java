// Stand-in for the host's net.minecraft.tags.ItemTags, written from the mod's calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/** Item tags the mod and its data name; members are bound in the item registry ({@link net.minecraft.world.item.Items}). */
public final class ItemTags {
    public static final TagKey<Item> REPAIRS_LEATHER_ARMOR = create("repairs_leather_armor");
    /** Coal and charcoal; named by the mod's recipes. */
    public static final TagKey<Item> COALS = create("coals");

    private ItemTags() {
    }

    private static TagKey<Item> create(String name) {
        return TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
    }
}
