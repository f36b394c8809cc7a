// Stand-in for the host's net.minecraft.world.phys.Vec2, written from the mod's calls.
package net.minecraft.world.phys;

/** A pair of floats; a command source's rotation is (xRot, yRot). */
public final class Vec2 {
    public final float x;
    public final float y;

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
