// Stand-in for the host's net.minecraft.client.renderer.state.level.CameraRenderState, written from the mod's calls.
package net.minecraft.client.renderer.state.level;

/** The camera of the frame being drawn; renderers receive it and the mod reads nothing from it. */
public class CameraRenderState {
}
