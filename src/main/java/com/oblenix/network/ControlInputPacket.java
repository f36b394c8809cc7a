/*
 * Carries pilot stick axes, throttle, trigger, orientation and g-load from client to server. The
 * of method builds the packet on the client, packing four booleans into a flag byte. The handle
 * method unpacks it into a FlightInput and a quaternion and passes them to the aircraft the sender
 * rides.
 */
package com.oblenix.network;

import com.oblenix.ObleNixMod;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.flight.FlightInput;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

import org.joml.Quaternionf;

/**
 * Pilot input: stick axes, throttle, input flags, orientation and g-load, handed to the
 * aircraft the sender is riding.
 */
public record ControlInputPacket(
    float pitch, float roll, float yaw,
    byte flags,
    float throttle,
    float qx, float qy, float qz, float qw,
    float gLoad
) implements CustomPacketPayload {
    public static final Type<ControlInputPacket> TYPE = new Type<>(ObleNixMod.id("control_input"));

    /**
     * Each mask is a distinct single bit, so the four booleans share the flags byte without
     * overlapping.
     */
    private static final int FLAG_THROTTLE_UP = 1;
    private static final int FLAG_THROTTLE_DOWN = 2;
    private static final int FLAG_AFTERBURNER = 4;
    private static final int FLAG_TRIGGER = 8;

    /**
     * The packet is nine floats and one byte, 37 bytes in all, and the writer and reader must list
     * fields in the same order, which is also the order of the record components passed to the
     * constructor.
     */
    public static final StreamCodec<ByteBuf, ControlInputPacket> STREAM_CODEC = StreamCodec.of(
        (buf, packet) -> {
            buf.writeFloat(packet.pitch);
            buf.writeFloat(packet.roll);
            buf.writeFloat(packet.yaw);
            buf.writeByte(packet.flags);
            buf.writeFloat(packet.throttle);
            buf.writeFloat(packet.qx);
            buf.writeFloat(packet.qy);
            buf.writeFloat(packet.qz);
            buf.writeFloat(packet.qw);
            buf.writeFloat(packet.gLoad);
        },
        buf -> new ControlInputPacket(
            buf.readFloat(), buf.readFloat(), buf.readFloat(),
            buf.readByte(),
            buf.readFloat(),
            buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
            buf.readFloat()
        )
    );

    /** Packs the client's input, trigger state and orientation into one packet. */
    public static ControlInputPacket of(FlightInput input, boolean trigger, float throttle, Quaternionf orientation, float gLoad) {
        // Example: throttle up with the trigger held gives 1 | 8 = 9, and handle tests each bit
        // back out with its mask.
        int flags = (input.throttleUp() ? FLAG_THROTTLE_UP : 0)
            | (input.throttleDown() ? FLAG_THROTTLE_DOWN : 0)
            | (input.afterburner() ? FLAG_AFTERBURNER : 0)
            | (trigger ? FLAG_TRIGGER : 0);
        return new ControlInputPacket(input.pitch(), input.roll(), input.yaw(),
            (byte) flags, throttle, orientation.x, orientation.y, orientation.z, orientation.w, gLoad);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ControlInputPacket packet, ServerPlayer player) {
        // Input from a player who is not riding an aircraft is dropped.
        if (!(player.getVehicle() instanceof AircraftEntity jet)) return;
        FlightInput input = new FlightInput(packet.pitch, packet.roll, packet.yaw,
            (packet.flags & FLAG_THROTTLE_UP) != 0,
            (packet.flags & FLAG_THROTTLE_DOWN) != 0,
            (packet.flags & FLAG_AFTERBURNER) != 0
        );
        // The trigger bit is passed separately from FlightInput, and a new quaternion is rebuilt
        // from the four raw components.
        jet.receivePilotInput(player, input, (packet.flags & FLAG_TRIGGER) != 0, packet.throttle,
            new Quaternionf(packet.qx, packet.qy, packet.qz, packet.qw), packet.gLoad);
    }
}
