// Stand-in for the host's net.minecraft.core.component.DataComponents, written from the mod's calls.
package net.minecraft.core.component;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.equipment.Equippable;

/** The component types item stacks carry. */
public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data");
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size");
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage");
    public static final DataComponentType<Integer> DAMAGE = register("damage");
    public static final DataComponentType<Rarity> RARITY = register("rarity");
    public static final DataComponentType<Equippable> EQUIPPABLE = register("equippable");

    private DataComponents() {
    }

    /**
     * This only builds the type. Unlike the game, which registers each component type in its data
     * component type registry, this stub registers nothing.
     */
    private static <T> DataComponentType<T> register(String name) {
        return new DataComponentType<>(Identifier.withDefaultNamespace(name));
    }
}
