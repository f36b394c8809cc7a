// Stand-in for the host's net.minecraft.nbt.Tag, written from the mod's calls.
package net.minecraft.nbt;

/** A saved value: a compound, a list, a number or a string. */
public interface Tag {
    /** A deep copy (numbers and strings are immutable and return themselves). */
    Tag copy();
}
