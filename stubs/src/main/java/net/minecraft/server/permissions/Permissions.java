// Stand-in for the host's net.minecraft.server.permissions.Permissions, written from the mod's calls.
package net.minecraft.server.permissions;

/** The named permissions, each granted from an operator level up. */
public final class Permissions {
    /** Game-master commands: operator level 2 and up. */
    public static final Permission COMMANDS_GAMEMASTER = new Permission("commands.gamemaster", 2);

    private Permissions() {
    }
}
