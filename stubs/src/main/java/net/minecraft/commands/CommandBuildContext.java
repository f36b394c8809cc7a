// Stand-in for the host's net.minecraft.commands.CommandBuildContext, written from the mod's calls.
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;

/** The registries commands are built against. */
public record CommandBuildContext(HolderLookup.Provider registries) {
}
