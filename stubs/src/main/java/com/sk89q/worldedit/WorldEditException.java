package com.sk89q.worldedit;

/**
 * Stand-in for WorldEdit's WorldEditException: a command that cannot run, with the reason told to
 * the player.
 */
public class WorldEditException extends Exception {

    public WorldEditException(String message) {
        super(message);
    }
}
