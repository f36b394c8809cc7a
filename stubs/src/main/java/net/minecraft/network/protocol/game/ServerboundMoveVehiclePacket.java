// Stand-in for the host's net.minecraft.network.protocol.game.ServerboundMoveVehiclePacket, written from the mod's calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** The pilot's client position, rotation and ground state of the vehicle it drives. */
public record ServerboundMoveVehiclePacket(Vec3 position, float yRot, float xRot, boolean onGround)
        implements Packet<ServerGamePacketListener> {
    public static ServerboundMoveVehiclePacket fromEntity(Entity vehicle) {
        return new ServerboundMoveVehiclePacket(vehicle.position(), vehicle.getYRot(), vehicle.getXRot(),
                vehicle.onGround());
    }
}
