package com.sk89q.worldedit.extent;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.block.BlockState;

/**
 * Stand-in for WorldEdit's Extent: something blocks are read from and written to.
 */
public interface Extent {

    BlockState getFullBlock(BlockVector3 position);

    boolean setBlock(BlockVector3 position, BlockState block);
}
