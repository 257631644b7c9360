/*
 * Immutable integer position compared by its coordinates, so it works as a map key.
 */
package com.sk89q.worldedit.math;

/**
 * Stand-in for WorldEdit's BlockVector3: an immutable block position.
 */
public final class BlockVector3 {

    private final int x;
    private final int y;
    private final int z;

    private BlockVector3(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static BlockVector3 at(int x, int y, int z) {
        return new BlockVector3(x, y, z);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public BlockVector3 add(BlockVector3 other) {
        return at(x + other.x, y + other.y, z + other.z);
    }

    public BlockVector3 subtract(BlockVector3 other) {
        return at(x - other.x, y - other.y, z - other.z);
    }

    public Vector3 toVector3() {
        return Vector3.at(x, y, z);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BlockVector3)) return false;
        BlockVector3 v = (BlockVector3) o;
        return x == v.x && y == v.y && z == v.z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
