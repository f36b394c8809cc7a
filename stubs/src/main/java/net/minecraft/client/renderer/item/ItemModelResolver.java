// Stand-in for the host's net.minecraft.client.renderer.item.ItemModelResolver, written from the host's item drawing.
package net.minecraft.client.renderer.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * The items' model definitions (assets/&lt;namespace&gt;/items/&lt;item&gt;.json), baked as they load, and the drawing of a
 * stack through its item's one: a {@code minecraft:select} on the display context picks its case, a {@code minecraft:special}
 * model runs the renderer of its type (looked up in {@link SpecialModelRenderers#ID_MAPPER}). Each draw's vertices are
 * counted per item and display context.
 */
public class ItemModelResolver {
    private static final int FULL_LIGHT = 0xF000F0;

    /** A baked item model: what it submits for a stack drawn in a display context. */
    private interface Model {
        void submit(ItemStack stack, ItemDisplayContext context, PoseStack pose, SubmitNodeCollector collector);
    }

    private final Map<Item, Model> models = new HashMap<>();
    private final MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
    private final Map<String, Integer> drawn = new TreeMap<>();

    /** Host side: bakes an item's model definition. */
    public void load(Identifier item, JsonObject definition, SpecialModelRenderer.BakingContext context) {
        models.put(BuiltInRegistries.ITEM.getValue(item), bake(definition.getAsJsonObject("model"), context));
    }

    private static Model bake(JsonObject model, SpecialModelRenderer.BakingContext context) {
        String type = Identifier.parse(model.get("type").getAsString()).toString();
        if (type.equals("minecraft:special")) {
            JsonObject special = model.getAsJsonObject("model");
            Identifier id = Identifier.parse(special.get("type").getAsString());
            MapCodec<? extends SpecialModelRenderer.Unbaked<?>> codec = SpecialModelRenderers.ID_MAPPER.get(id);
            if (codec == null) throw new IllegalArgumentException("unknown special model type " + id);
            SpecialModelRenderer<?> renderer = codec.codec().parse(JsonOps.INSTANCE, special).getOrThrow().bake(context);
            return (stack, c, pose, collector) -> submit(renderer, stack, pose, collector);
        }
        if (type.equals("minecraft:select")
                && Identifier.parse(model.get("property").getAsString()).toString().equals("minecraft:display_context")) {
            Map<String, Model> cases = new HashMap<>();
            for (JsonElement e : model.getAsJsonArray("cases")) {
                cases.put(e.getAsJsonObject().get("when").getAsString(), bake(e.getAsJsonObject().getAsJsonObject("model"), context));
            }
            Model fallback = bake(model.getAsJsonObject("fallback"), context);
            return (stack, c, pose, collector) -> cases.getOrDefault(c.name().toLowerCase(Locale.ROOT), fallback)
                    .submit(stack, c, pose, collector);
        }
        throw new IllegalArgumentException("unknown item model " + model);
    }

    private static <T> void submit(SpecialModelRenderer<T> renderer, ItemStack stack, PoseStack pose, SubmitNodeCollector collector) {
        renderer.submit(renderer.extractArgument(stack), pose, collector, FULL_LIGHT, OverlayTexture.NO_OVERLAY, false, 0);
    }

    /** Draws the stack through its item's model, if it has one, counting the vertices under the item and context. */
    public void submit(ItemStack stack, ItemDisplayContext context, PoseStack pose) {
        Model model = models.get(stack.getItem());
        if (stack.isEmpty() || model == null) return;
        String what = "item " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " (" + context.name().toLowerCase(Locale.ROOT) + ")";
        try {
            model.submit(stack, context, pose, new SubmitNodeCollector(buffers));
            drawn.merge(what, buffers.vertexCount(), Integer::sum);
        } catch (RuntimeException ex) {
            drawn.merge(what + " (render failed: " + ex + ")", 0, Integer::sum);
        }
        buffers.endBatch();
    }

    /** Host side: the vertices drawn per item and context since the last call. */
    public Map<String, Integer> takeDrawn() {
        Map<String, Integer> taken = new TreeMap<>(drawn);
        drawn.clear();
        return taken;
    }
}
