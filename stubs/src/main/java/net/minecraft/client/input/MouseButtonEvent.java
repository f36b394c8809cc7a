// Stand-in for the host's net.minecraft.client.input.MouseButtonEvent, written from the mod's calls.
package net.minecraft.client.input;

/** A mouse button press at a GUI position; button 0 is the left one. */
public record MouseButtonEvent(double x, double y, int button) {
}
