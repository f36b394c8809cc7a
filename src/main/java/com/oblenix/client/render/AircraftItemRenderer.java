/*
 * Draws aircraft, missile and ejection-seat item stacks as 3D models. Each renderByItem call first
 * bakes the model parts once, then centres the pose on the item's unit cube and picks a draw
 * method from the stack's item. The baked parts are kept in fields and reused across calls, so the
 * aircraft path hides gear and station parts only for GUI and fixed contexts and makes them
 * visible again before returning.
 */
package com.oblenix.client.render;

import com.oblenix.aircraft.AircraftType;
import com.oblenix.client.model.AircraftModel;
import com.oblenix.client.model.AircraftModels;
import com.oblenix.client.model.EjectionSeatModel;
import com.oblenix.client.model.SmoothMesh;
import com.oblenix.item.AircraftItem;
import com.oblenix.registry.ModItems;
import com.oblenix.weapon.MissileType;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Renders aircraft, missile and ejection seat items as their 3D models. The
 * held stack identifies what to draw, the {@link ItemDisplayContext} decides
 * how it is presented.
 *
 * <p>GUI/fixed contexts show the clean airframe: landing gear and weapon
 * station parts are hidden for that render.
 */
public class AircraftItemRenderer {
    /** Length an item-displayed aircraft is scaled to, in blocks. */
    private static final float ITEM_LENGTH = 0.965F;

    /**
     * Pairs a baked aircraft model with the parts that are hidden for GUI and fixed display.
     */
    private record BakedJet(AircraftModel model, List<ModelPart> hidden) {}

    private final Map<AircraftType, BakedJet> jets = new EnumMap<>(AircraftType.class);
    private @Nullable ModelPart missiles;
    private @Nullable ModelPart seat;

    private void bake() {
        // Missiles is assigned last in this method, so it works as the "already baked" flag; if an
        // earlier step throws, the next call bakes everything again.
        if (missiles != null) return;
        final EntityModelSet models = Minecraft.getInstance().getEntityModels();
        for (final AircraftType type : AircraftType.values()) {
            final AircraftModel model = new AircraftModel(models.bakeLayer(AircraftModels.layer(type)));
            // Collects the three gear names plus station_0 up to station_(n-1), where n is the
            // type's station count, so a type with 4 stations checks station_0 to station_3; names
            // whose lookup yields null are dropped.
            final List<ModelPart> hidden = Stream.concat(
                    Stream.of("front_gear", "left_gear", "right_gear"),
                    Stream.iterate(0, i -> i + 1).limit(type.stations.size())
                            .map(i -> "station_" + i))
                    .map(name -> AircraftModel.find(model.airframe, name))
                    .filter(Objects::nonNull)
                    .toList();
            jets.put(type, new BakedJet(model, hidden));
        }
        seat = models.bakeLayer(EjectionSeatModel.LAYER).getChild("seat");
        missiles = models.bakeLayer(MissileRenderer.LAYER);
    }

    public void renderByItem(final ItemStack stack, final ItemDisplayContext context, final PoseStack pose,
                             final MultiBufferSource buffers, final int packedLight, final int packedOverlay) {
        // Must run before any draw method, because they use requireNonNull on the baked fields.
        bake();
        pose.pushPose();
        // Moves the origin to the centre of the item's unit cube, so the scales and rotations
        // below pivot around it; the push/pop pair keeps all of this out of the caller's pose.
        pose.translate(0.5F, 0.5F, 0.5F);
        if (stack.getItem() instanceof AircraftItem aircraft) {
            renderJet(aircraft.aircraft(), context, pose, buffers, packedLight, packedOverlay);
        } else if (stack.is(ModItems.IR_MISSILE.get())) {
            renderMissile(MissileType.BASIC, pose, buffers, packedLight, packedOverlay);
        } else if (stack.is(ModItems.RADAR_MISSILE.get())) {
            renderMissile(MissileType.ADVANCED, pose, buffers, packedLight, packedOverlay);
        } else if (stack.is(ModItems.EJECTION_SEAT.get())) {
            renderSeat(pose, buffers, packedLight, packedOverlay);
        }
        // Pops even when no branch matched, so the push and pop always balance.
        pose.popPose();
    }

    // GUI/fixed render the clean airframe with gear and stations hidden.
    private void renderJet(final AircraftType type, final ItemDisplayContext context, final PoseStack pose,
                           final MultiBufferSource buffers, final int light, final int overlay) {
        // Bake stores an entry for every AircraftType value, so this lookup only fails if bake
        // never ran.
        final BakedJet jet = Objects.requireNonNull(jets.get(type));
        final boolean clean = context == ItemDisplayContext.GUI || context == ItemDisplayContext.FIXED;
        // Visibility is a field on the shared baked parts, so this change lasts until it is undone
        // at the end of this method.
        jet.hidden.forEach(part -> part.visible = !clean);
        // Scale the aircraft so its length fits ITEM_LENGTH.
        final float scale = (float) (ITEM_LENGTH / type.length);
        // A type with a length of 19 gets a scale of 0.965 / 19, about 0.0508, so every aircraft
        // ends up the same length whatever its real size.
        pose.scale(scale, scale, scale);
        // Centre vertically; outside GUI/fixed the model is raised by part of
        // its centre-of-gravity height.
        pose.translate(0F, clean ? -verticalCentre(type)
                : -verticalCentre(type) + (float) type.cgHeight * 0.34f, 0F);
        // Flip the model upright.
        pose.rotate(Axis.XP.rotationDegrees(180F));
        final Identifier texture = AircraftModels.texture(type);
        // Draws the airframe cutout first, so the translucent layers after it are drawn over
        // finished geometry.
        jet.model.airframe.render(pose, buffers.getBuffer(RenderTypes.entityCutout(texture)), light, overlay);
        final SmoothMesh smooth = SmoothMesh.of(type);
        // Opaque smooth surfaces first, then the translucent ones and the canopy.
        smooth.render(pose, buffers.getBuffer(RenderTypes.entityCutout(texture)), false, light, overlay, -1, jet.model.airframe);
        // 0xD8FFFFFF is an ARGB white tint with alpha 0xD8, about 85 percent opaque, so these
        // surfaces and the canopy stay partly see-through.
        smooth.render(pose, buffers.getBuffer(RenderTypes.entityTranslucent(texture)), true, light, overlay, 0xD8FFFFFF);
        jet.model.canopy.render(pose, buffers.getBuffer(RenderTypes.entityTranslucent(texture)), light, overlay, 0xD8FFFFFF);
        // Without this reset, a GUI render would leave gear and stations hidden in the next
        // in-hand render.
        jet.hidden.forEach(part -> part.visible = true);
    }

    // Per-type vertical centre of the model; other types use a share of the
    // centre-of-gravity height.
    private static float verticalCentre(final AircraftType type) {
        // For the default branch, a type with a cgHeight of 2.0 is centred at 1.4.
        return switch (type) {
            case F22_RAPTOR -> 1.05f;
            case F14_TOMCAT -> 1.0f;
            case F16_FIGHTING_FALCON -> 0.85f;
            case F18_SUPER_HORNET -> 1.0f;
            case SU27_FLANKER -> 1.05f;
            default -> (float) type.cgHeight * 0.7f;
        };
    }

    private void renderMissile(final MissileType type, final PoseStack pose, final MultiBufferSource buffers,
                               final int light, final int overlay) {
        // The ADVANCED model is shrunk more than BASIC so that both fit the item space.
        final float scale = type == MissileType.ADVANCED ? 0.36F : 0.620F;
        pose.scale(scale, scale, scale);
        // Turn the missile sideways, then flip it upright.
        pose.rotate(Axis.YP.rotationDegrees(90F));
        pose.rotate(Axis.XP.rotationDegrees(180F));
        // Picks the missile's model child by the type's id.
        Objects.requireNonNull(missiles).getChild(type.id)
                .render(pose, buffers.getBuffer(RenderTypes.entityCutout(MissileRenderer.TEXTURE)), light, overlay);
    }

    private void renderSeat(final PoseStack pose, final MultiBufferSource buffers, final int light, final int overlay) {
        pose.scale(0.400F, 0.400F, 0.400F);
        // The translate comes after the scale, so -1.15 model units moves the seat down 0.46
        // blocks in item space.
        pose.translate(0F, -1.15F, 0F);
        pose.rotate(Axis.XP.rotationDegrees(180F));
        Objects.requireNonNull(seat).render(pose, buffers.getBuffer(RenderTypes.entityCutout(EjectionSeatRenderer.TEXTURE)), light, overlay);
    }
}
