package com.sk89q.worldedit.function.operation;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;

/**
 * Stand-in for WorldEdit's ForwardExtentCopy: copies a region of one extent into another, each
 * position moved by to - from, all in one resume.
 */
public class ForwardExtentCopy implements Operation {

    private final Extent source;
    private final Region region;
    private final BlockVector3 from;
    private final Extent destination;
    private final BlockVector3 to;
    private int affected;

    public ForwardExtentCopy(Extent source, Region region, BlockVector3 from, Extent destination, BlockVector3 to) {
        this.source = source;
        this.region = region;
        this.from = from;
        this.destination = destination;
        this.to = to;
    }

    public int getAffected() {
        return affected;
    }

    @Override
    public Operation resume(RunContext run) {
        for (BlockVector3 position : region) {
            if (destination.setBlock(position.subtract(from).add(to), source.getFullBlock(position))) affected++;
        }
        return null;
    }
}
