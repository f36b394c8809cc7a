// Stand-in for the host's net.minecraft.client.input.KeyEvent, written from the mod's calls.
package net.minecraft.client.input;

/** A key press: its key code and the held modifier bits. */
public record KeyEvent(int key, int modifiers) {
}
