package net.minecraft.world.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.block.BlockState;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.gen.Heightmap;

/**
 * Stand-in for Minecraft 1.16.5's ServerWorld: a world 256 blocks high that holds the blocks set
 * in it; every other position is air.
 */
public class ServerWorld {

    private final MinecraftServer server;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    public ServerWorld(MinecraftServer server) {
        this.server = server;
    }

    /** getServer */
    public MinecraftServer func_73046_m() {
        return server;
    }

    /** setBlockState; the flags only steer block updates, which this world does not have. */
    public boolean func_180501_a(BlockPos pos, BlockState state, int flags) {
        if (state.func_196958_f()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        return true;
    }

    /** getBlockState */
    public BlockState func_180495_p(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state == null ? BlockState.AIR : state;
    }

    /** getHeight: the y just above the column's highest block, 0 for an empty column. */
    public int func_201676_a(Heightmap.Type type, int x, int z) {
        for (int y = func_217301_I() - 1; y >= 0; y--) {
            if (!func_180495_p(new BlockPos(x, y, z)).func_196958_f()) return y + 1;
        }
        return 0;
    }

    /** getHeight: the build height. */
    public int func_217301_I() {
        return 256;
    }
}
