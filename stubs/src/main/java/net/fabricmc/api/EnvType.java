// Stand-in for the host's net.fabricmc.api.EnvType, written from the mod's calls.
package net.fabricmc.api;

/** Which side a game process runs. */
public enum EnvType {
    CLIENT, SERVER
}
