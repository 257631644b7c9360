package com.sk89q.worldedit.function.mask;

/**
 * Stand-in for WorldEdit's Mask: the stand-in commands take none.
 */
public interface Mask {
}
