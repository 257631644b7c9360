package net.minecraft.world.gen;

/**
 * Stand-in for Minecraft 1.16.5's Heightmap: only its type names.
 */
public class Heightmap {

    public enum Type {
        MOTION_BLOCKING
    }
}
