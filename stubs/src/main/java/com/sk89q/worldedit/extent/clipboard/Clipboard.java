/*
 * Keeps copied blocks by position and gives air for any other; setBlock also accepts positions
 * outside the region, which WorldEdit's array clipboard refuses.
 */
package com.sk89q.worldedit.extent.clipboard;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.block.BlockState;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for WorldEdit's Clipboard: the blocks of a region, air where none was copied, and the
 * origin a paste is placed by.
 */
public class Clipboard implements Extent {

    private static final BlockState AIR = new BlockState("minecraft:air");

    private final Region region;
    private final Map<BlockVector3, BlockState> blocks = new HashMap<>();
    private BlockVector3 origin;

    public Clipboard(Region region) {
        this.region = region;
        this.origin = region.getMinimumPoint();
    }

    public Region getRegion() {
        return region;
    }

    public BlockVector3 getOrigin() {
        return origin;
    }

    public void setOrigin(BlockVector3 origin) {
        this.origin = origin;
    }

    @Override
    public BlockState getFullBlock(BlockVector3 position) {
        BlockState block = blocks.get(position);
        return block == null ? AIR : block;
    }

    @Override
    public boolean setBlock(BlockVector3 position, BlockState block) {
        blocks.put(position, block);
        return true;
    }
}
