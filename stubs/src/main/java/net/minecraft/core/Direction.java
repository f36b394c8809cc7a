// Stand-in for the host's net.minecraft.core.Direction, written from the mod's calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN("down", Axis.Y, 0, -1, 0, -1),
    UP("up", Axis.Y, 0, 1, 0, -1),
    NORTH("north", Axis.Z, 0, 0, -1, 2),
    SOUTH("south", Axis.Z, 0, 0, 1, 0),
    WEST("west", Axis.X, -1, 0, 0, 1),
    EAST("east", Axis.X, 1, 0, 0, 3);

    private final String name;
    private final Axis axis;
    private final Vec3i normal;
    /** Index in horizontal order S, W, N, E (the order of yaw 0, 90, 180, 270); -1 for vertical. */
    private final int horizontalIndex;

    Direction(String name, Axis axis, int x, int y, int z, int horizontalIndex) {
        this.name = name;
        this.axis = axis;
        this.normal = new Vec3i(x, y, z);
        this.horizontalIndex = horizontalIndex;
    }

    public Axis getAxis() {
        return axis;
    }

    public int getStepX() {
        return normal.getX();
    }

    public int getStepY() {
        return normal.getY();
    }

    public int getStepZ() {
        return normal.getZ();
    }

    public Vec3i getUnitVec3i() {
        return normal;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    /** Turned a quarter right seen from above (north to east); vertical directions have no turn. */
    public Direction getClockWise() {
        if (horizontalIndex < 0) throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        return from2DDataValue(horizontalIndex + 1);
    }

    public int get2DDataValue() {
        return horizontalIndex;
    }

    public static Direction from2DDataValue(int index) {
        // A negative index wraps with floorMod here, so -1 gives EAST; the game takes the absolute
        // value of index % 4, so -1 gives WEST there.
        return switch (Math.floorMod(index, 4)) {
            case 0 -> SOUTH;
            case 1 -> WEST;
            case 2 -> NORTH;
            default -> EAST;
        };
    }

    /** Yaw of this direction in degrees: south 0, west 90, north 180, east 270. */
    public float toYRot() {
        return (horizontalIndex & 3) * 90.0F;
    }

    public static Direction fromYRot(double yaw) {
        return from2DDataValue((int) Math.floor(yaw / 90.0 + 0.5));
    }

    /** The direction whose unit vector lies closest to (x, y, z). */
    public static Direction getNearest(double x, double y, double z) {
        Direction best = NORTH;
        // Starting from negative infinity, a zero vector gives DOWN here, the first value with dot
        // 0; the game starts from Float.MIN_VALUE and returns NORTH for it.
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction d : values()) {
            double dot = x * d.getStepX() + y * d.getStepY() + z * d.getStepZ();
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    public enum Axis implements StringRepresentable {
        X("x"),
        Y("y"),
        Z("z");

        private final String name;

        Axis(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(List.of(NORTH, EAST, SOUTH, WEST));

        private final List<Direction> faces;

        Plane(List<Direction> faces) {
            this.faces = faces;
        }

        @Override
        public Iterator<Direction> iterator() {
            return faces.iterator();
        }
    }
}
