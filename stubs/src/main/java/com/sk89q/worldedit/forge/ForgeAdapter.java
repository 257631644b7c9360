package com.sk89q.worldedit.forge;

import com.sk89q.worldedit.world.block.BlockState;

/**
 * Stand-in for WorldEdit's ForgeAdapter: converts block states between WorldEdit and Minecraft.
 */
public final class ForgeAdapter {

    private ForgeAdapter() {}

    public static net.minecraft.block.BlockState adapt(BlockState state) {
        return new net.minecraft.block.BlockState(state.getAsString());
    }

    public static BlockState adapt(net.minecraft.block.BlockState state) {
        return new BlockState(state.toString());
    }
}
