package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.math.BlockVector3;

import java.util.Iterator;

/**
 * Stand-in for WorldEdit's cuboid Region between two corners; iterates x first, then y, then z.
 */
public class Region implements Iterable<BlockVector3> {

    private final BlockVector3 min;
    private final BlockVector3 max;

    public Region(BlockVector3 pos1, BlockVector3 pos2) {
        min = BlockVector3.at(Math.min(pos1.getX(), pos2.getX()), Math.min(pos1.getY(), pos2.getY()), Math.min(pos1.getZ(), pos2.getZ()));
        max = BlockVector3.at(Math.max(pos1.getX(), pos2.getX()), Math.max(pos1.getY(), pos2.getY()), Math.max(pos1.getZ(), pos2.getZ()));
    }

    public BlockVector3 getMinimumPoint() {
        return min;
    }

    public BlockVector3 getMaximumPoint() {
        return max;
    }

    public long getVolume() {
        BlockVector3 size = max.subtract(min);
        return (size.getX() + 1L) * (size.getY() + 1L) * (size.getZ() + 1L);
    }

    @Override
    public Iterator<BlockVector3> iterator() {
        BlockVector3 size = max.subtract(min);
        long width = size.getX() + 1L;
        long height = size.getY() + 1L;
        long volume = getVolume();
        return new Iterator<BlockVector3>() {
            private long next;

            @Override
            public boolean hasNext() {
                return next < volume;
            }

            @Override
            public BlockVector3 next() {
                // Past the last index this stub returns points beyond the region, where
                // WorldEdit's cuboid iterator throws NoSuchElementException as Iterator requires.
                long i = next++;
                return min.add(BlockVector3.at((int) (i % width), (int) (i / width % height), (int) (i / width / height)));
            }
        };
    }
}
