// Stand-in for the host's net.minecraft.server.permissions.PermissionSet, written from the mod's calls.
package net.minecraft.server.permissions;

/** What a player or command source may do. */
public interface PermissionSet {
    boolean hasPermission(Permission permission);

    /** The permissions of an operator level (0 for a plain player). */
    static PermissionSet forLevel(int level) {
        return permission -> level >= permission.level();
    }
}
