// Stand-in for the host's net.minecraft.commands.CommandSourceStack, written from the mod's calls.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Who runs a command: where, facing where, with which permissions, and where its replies go. */
public class CommandSourceStack {
    private final Consumer<Component> output;
    private final Vec3 position;
    private final float xRot;
    private final float yRot;
    private final ServerLevel level;
    private final PermissionSet permissions;
    private final MinecraftServer server;
    @Nullable
    private final Entity entity;

    /** Facing {@code xRot} (pitch) and {@code yRot} (yaw); replies go to {@code output}. */
    public CommandSourceStack(Consumer<Component> output, Vec3 position, float xRot, float yRot, ServerLevel level,
                              PermissionSet permissions, MinecraftServer server, @Nullable Entity entity) {
        this.output = output;
        this.position = position;
        this.xRot = xRot;
        this.yRot = yRot;
        this.level = level;
        this.permissions = permissions;
        this.server = server;
        this.entity = entity;
    }

    public Vec3 getPosition() {
        return position;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public PermissionSet permissions() {
        return permissions;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Nullable
    public Entity getEntity() {
        return entity;
    }

    /** The player running the command, or null for other sources. */
    @Nullable
    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /** A reply; {@code broadcastToAdmins} is accepted, the reply goes to this source only. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        output.accept(message.get());
    }

    public void sendFailure(Component message) {
        output.accept(message.copy().withStyle(ChatFormatting.RED));
    }

    /** The source's rotation as (xRot, yRot). */
    public Vec2 getRotation() {
        return new Vec2(xRot, yRot);
    }
}
