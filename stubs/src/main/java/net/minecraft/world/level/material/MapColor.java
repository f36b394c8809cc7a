// Stand-in for the host's net.minecraft.world.level.material.MapColor, written from the mod's calls.
package net.minecraft.world.level.material;

/** A block's colour on maps, as 0xRRGGBB. */
public class MapColor {
    public static final MapColor NONE = new MapColor(0, 0x000000);
    public static final MapColor METAL = new MapColor(6, 0xA7A7A7);
    public static final MapColor COLOR_GRAY = new MapColor(21, 0x4C4C4C);
    public static final MapColor COLOR_GREEN = new MapColor(27, 0x667F33);
    public static final MapColor COLOR_RED = new MapColor(28, 0x993333);

    public final int id;
    public final int col;

    private MapColor(int id, int col) {
        this.id = id;
        this.col = col;
    }
}
