// Stand-in for the host's net.minecraft.world.item.Items, written from the mod's calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;

/** The game's own items the mod and its data name, registered in the item registry (with their tags) when this class loads. */
public final class Items {
    /**
     * Air is a plain item in this stub, with no block behind it, while in the game it is the air
     * block's item.
     */
    public static final Item AIR = register("air", p -> p);
    public static final Item APPLE = register("apple", p -> p);
    public static final Item BREAD = register("bread", p -> p);
    public static final Item COOKED_COD = register("cooked_cod", p -> p);
    public static final Item DRIED_KELP = register("dried_kelp", p -> p);
    public static final Item COAL = register("coal", p -> p);
    public static final Item CHARCOAL = register("charcoal", p -> p);
    public static final Item IRON_INGOT = register("iron_ingot", p -> p);
    public static final Item COPPER_INGOT = register("copper_ingot", p -> p);
    public static final Item NETHERITE_INGOT = register("netherite_ingot", p -> p.fireResistant());
    public static final Item DIAMOND = register("diamond", p -> p);
    public static final Item QUARTZ = register("quartz", p -> p);
    public static final Item LEATHER = register("leather", p -> p);
    public static final Item BUCKET = register("bucket", p -> p.stacksTo(16));
    public static final Item WATER_BUCKET = register("water_bucket", p -> p.stacksTo(1).craftRemainder(BUCKET));
    public static final Item LAVA_BUCKET = register("lava_bucket", p -> p.stacksTo(1).craftRemainder(BUCKET));
    public static final Item CROSSBOW = register("crossbow", p -> p.durability(465));

    static {
        // The game fills these tags from its data packs when tags load; this stub binds them once,
        // as this class loads, and they hold only the items listed.
        tag(ItemTags.COALS, COAL, CHARCOAL);
        tag(ItemTags.REPAIRS_LEATHER_ARMOR, LEATHER);
    }

    private Items() {
    }

    /** The game's own tag contents. */
    private static void tag(TagKey<Item> tag, Item... items) {
        List<Holder.Reference<Item>> holders = new ArrayList<>();
        for (Item item : items) holders.add(BuiltInRegistries.ITEM.get(item.key()).orElseThrow());
        BuiltInRegistries.ITEM.bindTag(tag, holders);
    }

    private static Item register(String name, UnaryOperator<Item.Properties> settings) {
        Identifier id = Identifier.withDefaultNamespace(name);
        Item item = new Item(settings.apply(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id))));
        Registry.registerForHolder(BuiltInRegistries.ITEM, id, item);
        return item;
    }
}
