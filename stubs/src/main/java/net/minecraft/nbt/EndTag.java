// Stand-in for the host's net.minecraft.nbt.EndTag, written from the mod's calls.
package net.minecraft.nbt;

/** The empty tag: no value at all. */
public final class EndTag implements Tag {
    public static final EndTag INSTANCE = new EndTag();

    private EndTag() {
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String toString() {
        return "END";
    }
}
