// Stand-in for the host's net.minecraft.world.InteractionResult, written from the mod's calls.
package net.minecraft.world;

/** Outcome of a use or interaction: the success variants name which side swings the arm. */
public enum InteractionResult {
    SUCCESS,
    SUCCESS_SERVER,
    CONSUME,
    FAIL,
    PASS;

    /** True for the success variants: the action happened and no further handler runs. */
    public boolean consumesAction() {
        return this == SUCCESS || this == SUCCESS_SERVER || this == CONSUME;
    }
}
