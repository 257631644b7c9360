package com.sk89q.worldedit.world.block;

/**
 * Stand-in for WorldEdit's BlockState: a block known by its id, such as minecraft:stone.
 */
public final class BlockState {

    private final String id;

    public BlockState(String id) {
        this.id = id;
    }

    public BlockState toImmutableState() {
        return this;
    }

    public String getAsString() {
        return id;
    }
}
