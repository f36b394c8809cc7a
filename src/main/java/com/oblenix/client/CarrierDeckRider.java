package com.oblenix.client;

import com.oblenix.entity.AircraftEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Keeps a player standing on a carrier deck: snaps them onto the deck plane and, while they stand on it, carries
 * them along with the hull's movement and yaw change each tick. Only yaw is followed; roll and pitch are not.
 * Call this from the client tick.
 */
public final class CarrierDeckRider {
    private CarrierDeckRider() {}

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null || player.isPassenger() || player.getAbilities().flying) {
            return;
        }
        // Checks carriers within 100 blocks horizontally and 24 vertically. Sinking hulls never
        // carry.
        for (AircraftEntity ship : mc.level.getEntitiesOfClass(AircraftEntity.class,
                player.getBoundingBox().inflate(100.0, 24.0, 100.0),
                e -> e.aircraft().isCarrier() && !e.isSinking())) {
            Vec3 local = AircraftEntity.deckLocalOf(ship, player.position());
            // The deck plane sits 15.5 blocks above the hull origin in deck-local coordinates.
            double aboveDeck = local.y - 15.5;
            // The player must be within ±18 by ±82 of the deck centre, and from 2.5 below to 0.6
            // above the plane.
            if (Math.abs(local.x) > 18.0 || Math.abs(local.z)
                    > 82.0 || aboveDeck > 0.6 || aboveDeck < -2.5) {
                continue;
            }
            // Landing/standing snap: a deck holds what touches it.
            if (aboveDeck < 0.02 && player.getDeltaMovement().y <= 0.0) {
                player.setPos(player.getX(), player.getY() - aboveDeck, player.getZ());
                player.setDeltaMovement(player.getDeltaMovement().x, 0.0, player.getDeltaMovement().z);
                player.setOnGround(true);
                player.resetFallDistance();
            }
            // Airborne players inside the band are not carried.
            if (!player.onGround()) {
                continue;
            }
            // Carry heading: rotate the offset from hull center by this tick's yaw delta and push along the
            // hull's movement.
            Vec3 move = ship.position().subtract(ship.xo, ship.yo, ship.zo);
            // Rotating about Y leaves offset.y unchanged. The player's yaw turns by the same
            // amount so the view stays fixed to the deck.
            final float turn = ship.yawChangeThisTick();
            Vec3 offset = player.position().subtract(ship.position());
            if (Math.abs(turn) > 1.0E-4f) {
                Vector3f o = new Quaternionf()
                        .rotationY((float) Math.toRadians(-turn))
                        .transform(new Vector3f((float) offset.x, (float) offset.y, (float) offset.z));
                offset = new Vec3(o.x, o.y, o.z);
                player.setYRot(player.getYRot() + turn);
            }
            Vec3 target = ship.position().add(offset).add(move);
            // Height follows only the hull's vertical movement, not the rotated offset.
            player.setPos(target.x, player.getY() + move.y, target.z);
            return; // only the first matching hull carries the player
        }
    }
}
