// Stand-in for the host's net.minecraft.server.permissions.Permission, written from the mod's calls.
package net.minecraft.server.permissions;

/** A permission granted to holders of at least {@code level} (0 everyone, 4 owner). */
public record Permission(String name, int level) {
}
