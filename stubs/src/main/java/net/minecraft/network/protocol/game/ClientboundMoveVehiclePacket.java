// Stand-in for the host's net.minecraft.network.protocol.game.ClientboundMoveVehiclePacket, written from the mod's calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** The server's position and rotation of the vehicle the player drives. */
public record ClientboundMoveVehiclePacket(Vec3 position, float yRot, float xRot)
        implements Packet<ClientGamePacketListener> {
    public static ClientboundMoveVehiclePacket fromEntity(Entity vehicle) {
        return new ClientboundMoveVehiclePacket(vehicle.position(), vehicle.getYRot(), vehicle.getXRot());
    }
}
