// Stand-in for the host's net.minecraft.world.phys.HitResult, written from the mod's calls.
package net.minecraft.world.phys;

/** Where a ray or pick landed. */
public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public Vec3 getLocation() {
        return location;
    }

    public abstract Type getType();

    public enum Type {
        MISS,
        BLOCK,
        ENTITY
    }
}
