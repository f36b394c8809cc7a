// Stand-in for the host's net.minecraft.client.DeltaTracker, written from the mod's calls.
package net.minecraft.client;

/** Fraction of the current game tick that has passed when a frame is drawn. */
public class DeltaTracker {
    private float partialTick;

    /** Host side: the frame's partial tick. */
    public void setPartialTick(float partialTick) {
        this.partialTick = partialTick;
    }

    public float getGameTimeDeltaPartialTick(boolean runsWhilePaused) {
        return partialTick;
    }
}
