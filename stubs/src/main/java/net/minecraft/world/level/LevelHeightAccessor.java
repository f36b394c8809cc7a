// Stand-in for the host's net.minecraft.world.level.LevelHeightAccessor, written from the mod's calls.
package net.minecraft.world.level;

/** The vertical extent of a level: getHeight() block rows from getMinY() up. */
public interface LevelHeightAccessor {
    int getHeight();

    int getMinY();

    /** The top buildable y, inclusive. */
    default int getMaxY() {
        return getMinY() + getHeight() - 1;
    }

    default boolean isOutsideBuildHeight(int y) {
        return y < getMinY() || y > getMaxY();
    }
}
