// Stand-in for the host's net.minecraft.client.renderer.special.SpecialModelRenderer, written from the mod's calls.
package net.minecraft.client.renderer.special;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import java.util.function.Consumer;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3fc;

/** Draws an item model in code, from an argument taken from the stack. */
public interface SpecialModelRenderer<T> {
    void submit(@Nullable T argument, PoseStack pose, SubmitNodeCollector collector, int light, int overlay,
                boolean hasFoil, int outlineColor);

    /** Points the drawn geometry spans, in the item's unit block. */
    void getExtents(Consumer<Vector3fc> output);

    @Nullable
    T extractArgument(ItemStack stack);

    /** The form read from item model definitions, baked into a renderer once models load. */
    interface Unbaked<T> {
        @Nullable
        SpecialModelRenderer<T> bake(BakingContext context);

        MapCodec<? extends Unbaked<T>> type();
    }

    /** What unbaked renderers are baked with. */
    record BakingContext(EntityModelSet entityModelSet) {
    }
}
