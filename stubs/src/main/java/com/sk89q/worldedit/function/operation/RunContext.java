package com.sk89q.worldedit.function.operation;

/**
 * Stand-in for WorldEdit's RunContext: an operation always runs to its end here.
 */
public class RunContext {
}
