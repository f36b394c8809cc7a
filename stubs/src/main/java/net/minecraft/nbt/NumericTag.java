// Stand-in for the host's net.minecraft.nbt.NumericTag, written from the mod's calls.
package net.minecraft.nbt;

/** A number of one Java type (byte, short, int, long, float or double); booleans are bytes 0 and 1. */
public record NumericTag(Number value) implements Tag {
    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
