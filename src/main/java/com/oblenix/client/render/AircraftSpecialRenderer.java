/*
 * Renders aircraft item models by delegating to the mod's item renderer and forwarding what it
 * draws to the node collector. The Unbaked record is the codec-backed form registered under the
 * "aircraft" id, and baking it yields a renderer carrying the clean flag. Each submit call renders
 * into a fresh buffer set and then submits it with the same pose.
 */
package com.oblenix.client.render;

import com.oblenix.ObleNixMod;
import com.oblenix.client.ObleNixClient;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Special-model renderer for aircraft items. Drawing is done by the mod's item renderer into a
 * {@link DeferredBuffers}, which is then submitted to the node collector.
 *
 * <p>The {@code clean} variant renders in the GUI display context; the default one uses
 * {@link ItemDisplayContext#NONE}.
 */
public final class AircraftSpecialRenderer implements SpecialModelRenderer<ItemStack> {
    private final boolean clean;

    public AircraftSpecialRenderer(boolean clean) {
        this.clean = clean;
    }

    @Override
    public void submit(@Nullable ItemStack stack, PoseStack pose, SubmitNodeCollector collector,
                       int packedLight, int packedOverlay, boolean hasFoil, int outlineColors) {
        // A null stack draws nothing.
        if (stack == null) {
            return;
        }
        // A new buffer set per call keeps submissions from sharing geometry.
        DeferredBuffers deferred = new DeferredBuffers();
        ObleNixClient.itemRenderer().renderByItem(stack,
                clean ? ItemDisplayContext.GUI : ItemDisplayContext.NONE,
                pose, deferred, packedLight, packedOverlay);
        deferred.submit(pose, collector);
    }

    public void getExtents(Consumer<Vector3fc> output) {
        // Corners of the unit cube.
        for (int i = 0; i < 8; i++) {
            // Bits 0, 1 and 2 of i choose x, y and z. For example, i = 5 (binary 101) gives (1, 0,
            // 1).
            output.accept(new Vector3f((i & 1) == 0 ? 0 : 1, (i & 2) == 0 ? 0 : 1, (i & 4) == 0 ? 0 : 1));
        }
    }

    @Override
    public ItemStack extractArgument(ItemStack stack) {
        return stack;
    }

    public record Unbaked(boolean clean) implements SpecialModelRenderer.Unbaked<ItemStack> {
        /**
         * When the field is absent, clean defaults to false, giving the NONE display context.
         */
        public static final MapCodec<Unbaked> MAP_CODEC = RecordCodecBuilder.mapCodec(i ->
                i.group(Codec.BOOL.optionalFieldOf("clean", false).forGetter(Unbaked::clean))
                        .apply(i, Unbaked::new));

        public SpecialModelRenderer<ItemStack> bake(SpecialModelRenderer.BakingContext context) {
            return new AircraftSpecialRenderer(clean);
        }

        public MapCodec<AircraftSpecialRenderer.Unbaked> type() {
            return MAP_CODEC;
        }
    }

    public static void register() {
        // This lets item model definitions name this renderer type by the mod's "aircraft" id.
        SpecialModelRenderers.ID_MAPPER.put(ObleNixMod.id("aircraft"), Unbaked.MAP_CODEC);
    }
}
