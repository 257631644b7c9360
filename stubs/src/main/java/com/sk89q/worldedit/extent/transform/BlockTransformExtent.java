package com.sk89q.worldedit.extent.transform;

import com.sk89q.worldedit.math.Vector3;
import com.sk89q.worldedit.math.transform.Transform;
import com.sk89q.worldedit.world.block.BlockState;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for WorldEdit's BlockTransformExtent: turns a block's facing property (north, east,
 * south or west) the way the transform turns that direction, such as
 * minecraft:oak_stairs[facing=north] to [facing=east] for a quarter turn.
 */
public final class BlockTransformExtent {

    private static final Pattern FACING = Pattern.compile("facing=(north|east|south|west)");
    private static final String[] NAMES = {"north", "east", "south", "west"};
    private static final int[][] STEPS = {{0, -1}, {1, 0}, {0, 1}, {-1, 0}};

    private BlockTransformExtent() {}

    public static BlockState transform(BlockState block, Transform transform) {
        String id = block.getAsString();
        Matcher m = FACING.matcher(id);
        if (!m.find()) return block;
        int[] step = STEPS[java.util.Arrays.asList(NAMES).indexOf(m.group(1))];
        Vector3 turned = transform.apply(Vector3.at(step[0], 0, step[1]));
        for (int i = 0; i < NAMES.length; i++) {
            if (Math.round(turned.getX()) == STEPS[i][0] && Math.round(turned.getZ()) == STEPS[i][1]) {
                return new BlockState(id.substring(0, m.start(1)) + NAMES[i] + id.substring(m.end(1)));
            }
        }
        return block;
    }
}
