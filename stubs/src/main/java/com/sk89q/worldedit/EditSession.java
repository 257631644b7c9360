/*
 * Writes each block straight to the world, without WorldEdit's buffering, history or change limit.
 */
package com.sk89q.worldedit;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.forge.ForgeAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BlockState;

import net.minecraft.util.math.BlockPos;

/**
 * Stand-in for WorldEdit's EditSession: reads and writes a world's blocks at once.
 */
public class EditSession implements Extent {

    private final World world;

    public EditSession(World world) {
        this.world = world;
    }

    @Override
    public BlockState getFullBlock(BlockVector3 position) {
        return ForgeAdapter.adapt(world.getWorld().func_180495_p(toBlockPos(position)));
    }

    @Override
    public boolean setBlock(BlockVector3 position, BlockState block) {
        return world.getWorld().func_180501_a(toBlockPos(position), ForgeAdapter.adapt(block), 3);
    }

    private static BlockPos toBlockPos(BlockVector3 position) {
        return new BlockPos(position.getX(), position.getY(), position.getZ());
    }
}
