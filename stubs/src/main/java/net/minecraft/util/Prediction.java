// Stand-in for the host's net.minecraft.util.Prediction, written from the mod's calls.
package net.minecraft.util;

/** Whether an action is also predicted on the acting client or done by the server alone. */
public enum Prediction {
    SERVER_ONLY,
    CLIENT_PREDICTED
}
