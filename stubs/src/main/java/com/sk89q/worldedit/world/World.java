package com.sk89q.worldedit.world;

import net.minecraft.world.server.ServerWorld;

/**
 * Stand-in for WorldEdit's Forge world: the Minecraft world it wraps.
 */
public class World {

    private final ServerWorld world;

    public World(ServerWorld world) {
        this.world = world;
    }

    public ServerWorld getWorld() {
        return world;
    }
}
