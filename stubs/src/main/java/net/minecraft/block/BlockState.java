package net.minecraft.block;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.server.ServerWorld;

/**
 * Stand-in for Minecraft 1.16.5's BlockState: a block known by its registry name, such as
 * minecraft:stone.
 */
public final class BlockState {

    public static final BlockState AIR = new BlockState("minecraft:air");

    private final String name;

    public BlockState(String name) {
        this.name = name;
    }

    /** isAir: true for minecraft:air. */
    public boolean func_196958_f() {
        return AIR.name.equals(name);
    }

    /** Forge's isAir(IBlockReader, BlockPos). */
    public boolean isAir(ServerWorld world, BlockPos pos) {
        return func_196958_f();
    }

    @Override
    public String toString() {
        return name;
    }
}
