// Stand-in for the host's net.minecraft.client.particle.Particle, written from the mod's calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

/** A short-lived client-side effect that moves each tick and dies at the end of its lifetime. */
public abstract class Particle {
    /** Downward acceleration per tick at gravity 1, in blocks per tick squared. */
    private static final double GRAVITY = 0.04;
    /** Packed block and sky light at full; the world has no lighting. */
    private static final int FULL_LIGHT = 0xF000F0;

    protected final ClientLevel level;
    protected double xo;
    protected double yo;
    protected double zo;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected boolean onGround;
    protected boolean hasPhysics = true;
    protected boolean removed;
    protected int age;
    protected int lifetime = 20;
    protected float gravity;
    protected float friction = 0.98f;
    protected final RandomSource random = RandomSource.create();

    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this.level = level;
        this.x = this.xo = x;
        this.y = this.yo = y;
        this.z = this.zo = z;
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= GRAVITY * gravity;
        move(xd, yd, zd);
        xd *= friction;
        yd *= friction;
        zd *= friction;
    }

    /** Moves by the given amount; with physics, each axis stops at a solid block. */
    public void move(double dx, double dy, double dz) {
        if (hasPhysics) {
            onGround = false;
            if (dy != 0 && blocked(x, y + dy, z)) {
                onGround = dy < 0;
                dy = 0;
                yd = 0;
            }
            if (dx != 0 && blocked(x + dx, y + dy, z)) {
                dx = 0;
                xd = 0;
            }
            if (dz != 0 && blocked(x + dx, y + dy, z + dz)) {
                dz = 0;
                zd = 0;
            }
        }
        x += dx;
        y += dy;
        z += dz;
    }

    private boolean blocked(double x, double y, double z) {
        BlockPos pos = BlockPos.containing(x, y, z);
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }

    protected int getLightCoords(float partialTick) {
        return FULL_LIGHT;
    }
}
