package com.oblenix.client;

import com.oblenix.Compat;
import com.oblenix.aircraft.AircraftType;
import com.oblenix.client.input.FlightControlHandler;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.entity.projectile.MissileEntity;
import com.oblenix.weapon.MissileType;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The targeting pod (TGP). While active in a jet the player is piloting, it zooms
 * the view in steps, marks nearby entities as hot, ranges the point being looked
 * at and draws the pod display with the laser-bomb status.
 */
public final class TargetingPod {

    private TargetingPod() {}

    /**
     * FOV divisors: index 0 is the wide 3x step and index 1 the tight 8x step.
     */
    private static final double[] ZOOM = {3.0, 8.0};
    private static boolean active;
    private static int zoom;

    /** Only jets carry the pod. */
    public static boolean available(AircraftEntity jet) {
        return jet.aircraft().kind == AircraftType.Kind.JET;
    }

    /**
     * Turns the pod off for good once the player is no longer controlling a jet that carries it.
     */
    public static boolean active() {
        if (!active) return false;
        Minecraft mc = Minecraft.getInstance();
        AircraftEntity jet = FlightControlHandler.occupiedJet();
        if (jet == null || !available(jet) || mc.player == null
                || jet.getControllingPassenger() != mc.player) {
            active = false;
            return false;
        }
        return true;
    }

    /** Toggle through modes: off -> wide -> tight -> off. */
    public static void toggle(Minecraft mc) {
        // With two zoom steps this cycles off, 3x, 8x, off; zoom keeps its last index while off.
        if (!active) { active = true; zoom = 0; }
        else if (zoom < ZOOM.length - 1) zoom++;
        else active = false;
        if (mc.player != null)
            Compat.message(mc.player, Component.translatable(active ? "message.oblenix.pod_on"
                    : "message.oblenix.pod_off", (int) ZOOM[zoom])
                    .withStyle(ChatFormatting.AQUA), true);
    }

    /** Narrowing the FOV by the zoom divisor is magnification. */
    public static double modifyFov(double fov) {
        // Example: a 70 degree FOV at 8x becomes 8.75 degrees.
        return active() ? fov / ZOOM[zoom] : fov;
    }

    /** Range beyond which entities are not shown hot. */
    private static final double HOT_RANGE = 450;

    /** Living entities, aircraft and missiles in range are shown hot. */
    public static boolean isHot(Entity entity) {
        if (!active()) return false;
        Minecraft mc = Minecraft.getInstance();
        // mc.player is non-null here, because active() returned true.
        if (entity == mc.player || entity == mc.player.getVehicle()) return false;
        // Squared distances avoid a square root; the limit is 202500.
        if (entity.distanceToSqr(mc.player) > HOT_RANGE * HOT_RANGE) return false;
        return entity instanceof LivingEntity || entity instanceof AircraftEntity
                || entity instanceof MissileEntity;
    }

    /** The block point the pod is looking at, or null if nothing is hit within 700 blocks. */
    public static Vec3 spot(Minecraft mc) {
        Vec3 eye = mc.player.getEyePosition();
        // The ray is 700 blocks long, stops at block colliders and also hits any fluid surface.
        BlockHitResult hit = mc.player.level().clip(new ClipContext(eye,
                eye.add(mc.player.getLookAngle().scale(700)), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.ANY, mc.player));
        return hit.getType() == HitResult.Type.MISS ? null : hit.getLocation();
    }

    /** Draws the pod display. */
    public static void render(GuiGraphicsExtractor g, Minecraft mc, AircraftEntity jet) {
        int w = g.guiWidth();
        int h = g.guiHeight();
        int cx = w / 2;
        int cy = h / 2;
        // Tinted wash with scanlines over it.
        g.fill(0, 0, w, h, 0x7A1A1D1F);
        // A 1-pixel dark line on every third row.
        for (int y = 0; y < h; y += 3) g.fill(0, y, w, y + 1, 0x18000000);
        // Boresight cross and corner brackets.
        int bright = 0xFFE8E8E8;
        // Cross arms leave a 6-pixel gap around the centre pixel.
        g.fill(cx - 40, cy, cx - 6, cy + 1, bright);
        g.fill(cx + 6, cy, cx + 40, cy + 1, bright);
        g.fill(cx, cy - 30, cx + 1, cy - 6, bright);
        g.fill(cx, cy + 6, cx + 1, cy + 30, bright);
        int sq = Math.min(w, h) / 3;
        // Corners sit sq pixels from centre; each gets two 14-pixel arms pointing inward. min and
        // max keep fill coordinates ordered, and +1 includes the corner pixel.
        for (int sx = -1; sx <= 1; sx += 2) for (int sy = -1; sy <= 1; sy += 2) {
            int x = cx + sx * sq;
            int y = cy + sy * sq;
            g.fill(Math.min(x, x - sx * 14), y, Math.max(x, x - sx * 14) + 1, y + 1, bright);
            g.fill(x, Math.min(y, y - sy * 14), x + 1, Math.max(y, y - sy * 14) + 1, bright);
        }
        Font f = mc.font;
        Vec3 spot = spot(mc);
        g.text(f, "TGP  WHOT  " + (int) ZOOM[zoom] + "x", 8, 8, bright, false);
        g.text(f, spot == null ? "RNG ---"
                        : String.format("RNG %.0f  ELV %.0f", spot.distanceTo(mc.player.getEyePosition()), spot.y),
                8, 20, bright, false);
        // Laser-bomb count, selected weapon and lasing state.
        int laser = jet.getMissileCount(MissileType.LASER_BOMB);
        g.text(f, "GBU " + laser + "   " + jet.getSelectedWeapon().hudName, 8, 32,
                laser > 0 ? bright : 0xFFFF6060, false);
        // Lasing means any laser bomb exists within 700 blocks of the jet's bounding box.
        boolean lasing = !mc.player.level().getEntitiesOfClass(MissileEntity.class,
                jet.getBoundingBox().inflate(700), m -> m.missileType() == MissileType.LASER_BOMB).isEmpty();
        // The text blinks, shown for 5 game ticks and hidden for the next 5.
        if (lasing && (jet.level().getGameTime() / 5) % 2 == 0)
            g.text(f, "L  LASING", cx - 22, cy + 40, bright, false);
        // Control help line.
        String help = Component.translatable("hud.oblenix.pod_help").getString();
        // Centered horizontally, 30 pixels above the bottom.
        g.text(f, help, cx - f.width(help) / 2, h - 30, 0xFFB0B0B0, false);
    }
}
