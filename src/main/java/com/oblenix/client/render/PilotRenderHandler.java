package com.oblenix.client.render;

import com.oblenix.entity.AircraftEntity;
import com.oblenix.flight.AircraftMath;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Tilts and shrinks a player riding an aircraft so the body follows the jet's
 * attitude. The transform is pivoted at eye height; renderPlayerPost undoes
 * exactly what renderPlayerPre pushed onto the same PoseStack.
 */
public final class PilotRenderHandler {

    public static final float SEATED_SCALE = 0.82F;
    /**
     * Undoes the seat scale in renderPlayerPost: 1 / 0.82 ≈ 1.2195.
     */
    private static final float INV = 1.0F / SEATED_SCALE;

    private record Applied(Quaternionf tilt, float eye) {}
    /** PoseStack instance -> transform pushed by renderPlayerPre. */
    private static final Map<PoseStack, Applied> APPLIED = new IdentityHashMap<>();

    private PilotRenderHandler() {}

    public static void renderPlayerPre(Player player, float partialTicks, PoseStack poseStack) {
        if (!(player.getVehicle() instanceof AircraftEntity jet)) {
            return;
        }
        Quaternionf attitude = jet.getRenderOrientation(partialTicks);
        float bodyYaw = Mth.rotLerp(partialTicks, player.yBodyRotO, player.yBodyRot);
        Quaternionf yawOnly = AircraftMath.fromYaw(bodyYaw);
        // Attitude with the body yaw removed, since the renderer already applies it.
        Quaternionf tilt = new Quaternionf(attitude).mul(yawOnly.conjugate());
        float eye = player.getEyeHeight();
        // Translate up, rotate and scale, translate back: the tilt and shrink pivot at eye height
        // rather than at the feet.
        poseStack.translate(0.0F, eye, 0.0F);
        poseStack.rotate(tilt);
        poseStack.scale(SEATED_SCALE, SEATED_SCALE, SEATED_SCALE);
        poseStack.translate(0.0F, -eye, 0.0F);
        APPLIED.put(poseStack, new Applied(tilt, eye));
    }

    /** Entry from an entity render state: finds the aircraft-riding player at
     *  the state's position and applies the transform for them. */
    public static void renderPlayerPre(EntityRenderState state, PoseStack poseStack) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        float partialTicks = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        for (Player player : mc.level.players()) {
            if (player.getVehicle() instanceof AircraftEntity) {
                Vec3 at = player.getPosition(partialTicks);
                // A squared distance under 0.0001 means within 0.01 blocks. The first matching
                // rider is used.
                if (at.distanceToSqr(state.x, state.y, state.z) < 0.0001D) {
                    renderPlayerPre(player, partialTicks, poseStack);
                    return;
                }
            }
        }
    }

    public static void renderPlayerPost(PoseStack poseStack) {
        Applied applied = APPLIED.remove(poseStack);
        if (applied == null) {
            return;
        }
        // Exact reverse of renderPlayerPre's steps. For a unit quaternion the conjugate is the
        // inverse rotation.
        poseStack.translate(0.0F, applied.eye(), 0.0F);
        poseStack.scale(INV, INV, INV);
        poseStack.rotate(new Quaternionf(applied.tilt()).conjugate());
        poseStack.translate(0.0F, -applied.eye(), 0.0F);
    }
}
