package com.oblenix.client.render;

import com.oblenix.ObleNixMod;
import com.oblenix.client.model.PilotGearModel;
import com.oblenix.item.AntiGSuitItem;
import com.oblenix.item.ChestFlightGearItem;
import com.oblenix.item.FlightHelmetItem;
import com.oblenix.item.JhmcsHelmetItem;
import com.oblenix.item.PressureSuitItem;
import com.oblenix.item.SurvivalSuitItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Render layer that draws the wearer's pilot gear (helmet, anti-G suit, flight
 * suit harness) as 3D parts from {@link PilotGearModel} on humanoid models.
 *
 * Installed into every LivingEntityRenderer whose model is humanoid via
 * {@link #install()}, which walks the entity renderer map reflectively. The
 * parts copy their pose from the rendered model so the gear follows it.
 */
public class PilotGearLayer<S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends RenderLayer<S, M> {

    /**
     * All three textures are used with the same baked parts; the chest item decides which one the
     * harness and suit legs sample.
     */
    private static final Identifier GEAR_TEXTURE = ObleNixMod.id("textures/entity/pilot_gear_flight.png");
    private static final Identifier SURVIVAL_TEXTURE = ObleNixMod.id("textures/entity/pilot_gear_survival.png");
    private static final Identifier PRESSURE_TEXTURE = ObleNixMod.id("textures/entity/pilot_gear_pressure.png");
    /**
     * Baked lazily on the first draw and then shared by every layer instance. part() relies on
     * draw() having set it.
     */
    private static ModelPart root;
    /** Renderers already instrumented (weak, so reload doesn't leak). */
    private static final Set<Object> INSTALLED = Collections.newSetFromMap(new WeakHashMap<>());
    /** LivingEntityRenderer's `layers` list, resolved reflectively. */
    private static Field layersField;
    /** Re-scan every 20 calls, so renderers created later are instrumented too. */
    private static int installTimer;

    public PilotGearLayer(RenderLayerParent<S, M> parent) {
        super(parent);
    }

    @Override
    public void submit(PoseStack pose, SubmitNodeCollector collector, int light, S state, float yRot, float xRot) {
        // Only humanoid states carry the equipment slots; babies are skipped.
        if (!(state instanceof HumanoidRenderState humanoid) || state.isBaby
                || !wearsGear(humanoid.headEquipment, humanoid.chestEquipment, humanoid.legsEquipment)) {
            return;
        }
        // Parts are collected into deferred buffers first, then handed to the collector in a
        // single submit once every part is drawn.
        DeferredBuffers buf = new DeferredBuffers();
        draw(pose, buf, light, humanoid.headEquipment, humanoid.chestEquipment, humanoid.legsEquipment);
        buf.submit(pose, collector);
    }

    private static boolean wearsGear(ItemStack head, ItemStack chest, ItemStack legs) {
        return head.getItem() instanceof FlightHelmetItem
                || chest.getItem() instanceof ChestFlightGearItem
                || legs.getItem() instanceof AntiGSuitItem;
    }

    private void draw(PoseStack pose, MultiBufferSource buffers, int light,
                      ItemStack head, ItemStack chest, ItemStack legs) {
        // Repeats the gear check so draw() holds on its own. A parent model that isn't humanoid
        // has no head, body or leg parts to follow.
        if (!wearsGear(head, chest, legs) || !(getParentModel() instanceof HumanoidModel<?> model)) {
            return;
        }
        if (root == null) {
            root = PilotGearModel.bake();
        }
        // Helmet and anti-G parts use the flight texture.
        var flight = buffers.getBuffer(RenderTypes.entityCutout(GEAR_TEXTURE));

        // Helmet on the head, hose on the body.
        if (head.getItem() instanceof FlightHelmetItem) {
            part("helmet", model.head, pose, flight, light);
            // Extra helmet-mounted display parts, only for a JHMCS helmet.
            if (head.getItem() instanceof JhmcsHelmetItem) {
                part("jhmcs", model.head, pose, flight, light);
            }
            part("hose", model.body, pose, flight, light);
        }
        // Anti-G trousers on the legs.
        if (legs.getItem() instanceof AntiGSuitItem) {
            part("right_anti_g", model.rightLeg, pose, flight, light);
            part("left_anti_g", model.leftLeg, pose, flight, light);
            // With a flight suit, the suit block below draws right_leg and left_leg in the suit
            // texture, so drawing them here as well would render the same parts twice.
            if (!(chest.getItem() instanceof ChestFlightGearItem)) {
                // Without a flight suit the belt and leg parts come from the flight texture.
                part("anti_g_belt", model.body, pose, flight, light);
                part("right_leg", model.rightLeg, pose, flight, light);
                part("left_leg", model.leftLeg, pose, flight, light);
            }
        }
        // Harness and legs in the suit's own texture.
        if (chest.getItem() instanceof ChestFlightGearItem) {
            // Survival and pressure suits have their own textures; any other ChestFlightGearItem
            // falls back to the flight texture.
            var suit = buffers.getBuffer(RenderTypes.entityCutout(
                    chest.getItem() instanceof SurvivalSuitItem ? SURVIVAL_TEXTURE
                            : chest.getItem() instanceof PressureSuitItem ? PRESSURE_TEXTURE
                            : GEAR_TEXTURE));
            part("harness", model.body, pose, suit, light);
            if (chest.getItem() instanceof SurvivalSuitItem) {
                part("survival", model.body, pose, suit, light);
            } else if (chest.getItem() instanceof PressureSuitItem) {
                part("pressure", model.body, pose, suit, light);
            }
            part("right_leg", model.rightLeg, pose, suit, light);
            part("left_leg", model.leftLeg, pose, suit, light);
        }
    }

    /** Copy a player model part's pose onto a gear part and render it. */
    private static void part(String name, ModelPart follow, PoseStack pose, VertexConsumer consumer, int light) {
        ModelPart group = root.getChild(name);
        // Copies the followed part's offset and rotation so the gear moves with the head, body or
        // leg. The child part is shared, so its pose is overwritten on every call.
        group.loadPose(follow.storePose());
        group.render(pose, consumer, light, OverlayTexture.NO_OVERLAY);
    }

    /** Add this layer to every humanoid renderer reachable from the entity
     *  render dispatcher; cheap to call often, it only re-scans every 20 calls. */
    public static void install() {
        // Post-decrement: a timer of 0 still scans. After a scan the next 20 calls return early
        // and the 21st scans again.
        if (installTimer-- > 0) {
            return;
        }
        installTimer = 20;
        var dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        if (dispatcher == null) {
            return;
        }
        try {
            // The renderer maps are instance fields of the dispatcher; find them by type.
            for (Field field : dispatcher.getClass().getDeclaredFields()) {
                if (!Map.class.isAssignableFrom(field.getType()) || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Object map = field.get(dispatcher);
                if (map == null) {
                    continue;
                }
                for (Object renderer : ((Map<?, ?>) map).values()) {
                    if (renderer instanceof LivingEntityRenderer<?, ?, ?> living && !INSTALLED.contains(living)) {
                        // Marked before the humanoid check, so later scans skip non-humanoid
                        // renderers too. Each renderer gets at most one layer.
                        INSTALLED.add(living);
                        if (living.getModel() instanceof HumanoidModel<?>) {
                            ((List) layers(living)).add(new PilotGearLayer((RenderLayerParent) living));
                        }
                    }
                }
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Counting down from Integer.MAX_VALUE keeps the early return firing for about two
            // billion calls, so in effect a failed scan is not retried.
            installTimer = Integer.MAX_VALUE;  // stop retrying
            ObleNixMod.LOGGER.warn("3D pilot gear layer not installed", e);
        }
    }

    private static java.util.List<?> layers(LivingEntityRenderer<?, ?, ?> renderer)
            throws ReflectiveOperationException {
        if (layersField == null) {
            // The List field on LivingEntityRenderer is taken as `layers`.
            for (Field field : LivingEntityRenderer.class.getDeclaredFields()) {
                // Only a field declared exactly as List matches; if several match, the last one
                // seen is kept.
                if (field.getType() == java.util.List.class) {
                    field.setAccessible(true);
                    layersField = field;
                }
            }
            if (layersField == null) {
                throw new NoSuchFieldException("LivingEntityRenderer.layers");
            }
        }
        // The field is resolved once and cached. The list returned is the renderer's own layer
        // list, so adding to it changes what that renderer draws.
        return (java.util.List<?>) layersField.get(renderer);
    }
}
