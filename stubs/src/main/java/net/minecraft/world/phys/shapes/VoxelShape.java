// Stand-in for the host's net.minecraft.world.phys.shapes.VoxelShape, written from the mod's calls.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** A block's shape as a union of boxes in block-local coordinates (0..1). */
public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    public VoxelShape move(double dx, double dy, double dz) {
        return new VoxelShape(boxes.stream().map(b -> b.move(dx, dy, dz)).toList());
    }

    /** The nearest hit of the segment on this shape placed at {@code pos}, or null. */
    @Nullable
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        Vec3 hit = null;
        AABB hitBox = null;
        double best = Double.MAX_VALUE;
        for (AABB local : boxes) {
            AABB box = local.move(pos.getX(), pos.getY(), pos.getZ());
            var at = box.clip(from, to);
            if (at.isPresent() && at.get().distanceToSqr(from) < best) {
                best = at.get().distanceToSqr(from);
                hit = at.get();
                hitBox = box;
            }
        }
        if (hit == null) return null;
        boolean inside = hitBox.contains(from);
        return new BlockHitResult(hit, inside ? nearest(from.subtract(to))
                : face(hitBox, hit), pos, inside);
    }

    private static Direction nearest(Vec3 v) {
        return Direction.getNearest(v.x, v.y, v.z);
    }

    /** The face of {@code box} that {@code p} lies on. */
    private static Direction face(AABB box, Vec3 p) {
        double[] d = {p.x - box.minX, box.maxX - p.x, p.y - box.minY, box.maxY - p.y, p.z - box.minZ,
                box.maxZ - p.z};
        Direction[] faces = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH,
                Direction.SOUTH};
        int best = 0;
        for (int i = 1; i < 6; i++) {
            if (Math.abs(d[i]) < Math.abs(d[best])) best = i;
        }
        return faces[best];
    }
}
