// Stand-in for Minecraft's BlockPos (net.minecraft.util.math.BlockPos, intermediary class_2338).
package net.minecraft;

public class class_2338 {
    private final int x, y, z;

    public class_2338(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int method_10263() { return x; }
    public int method_10264() { return y; }
    public int method_10260() { return z; }

    /** True when pos is closer than distance to this block's corner coordinates. */
    public boolean method_19769(class_2374 pos, double distance) {
        double dx = x - pos.getX(), dy = y - pos.getY(), dz = z - pos.getZ();
        return dx * dx + dy * dy + dz * dz < distance * distance;
    }

    @Override public boolean equals(Object o) { return o instanceof class_2338 p && p.x == x && p.y == y && p.z == z; }
    @Override public int hashCode() { return (y + z * 31) * 31 + x; }
    @Override public String toString() { return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}
