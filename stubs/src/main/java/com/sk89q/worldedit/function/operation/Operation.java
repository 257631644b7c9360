package com.sk89q.worldedit.function.operation;

import com.sk89q.worldedit.WorldEditException;

/**
 * Stand-in for WorldEdit's Operation: resume does a share of the work and returns what is left to
 * run, or null once done.
 */
public interface Operation {

    Operation resume(RunContext run) throws WorldEditException;
}
