/*
 * Holds one clipboard and two selection points; placement is always the actor's position, where
 * WorldEdit can place at the first selection point.
 */
package com.sk89q.worldedit;

import com.sk89q.worldedit.extension.platform.Actor;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.session.ClipboardHolder;

/**
 * Stand-in for WorldEdit's LocalSession: a player's selection and clipboard.
 */
public class LocalSession {

    private ClipboardHolder clipboard;
    private BlockVector3 pos1;
    private BlockVector3 pos2;

    public ClipboardHolder getClipboard() throws WorldEditException {
        if (clipboard == null) throw new WorldEditException("Your clipboard is empty. Use //copy first.");
        return clipboard;
    }

    public void setClipboard(ClipboardHolder clipboard) {
        this.clipboard = clipboard;
    }

    /** Where a copy takes its origin and a paste is placed: the actor's block position. */
    public BlockVector3 getPlacementPosition(Actor actor) {
        return actor.getBlockLocation();
    }

    public void selectPrimary(BlockVector3 position) {
        pos1 = position;
    }

    public void selectSecondary(BlockVector3 position) {
        pos2 = position;
    }

    public Region getSelection() throws WorldEditException {
        if (pos1 == null || pos2 == null) throw new WorldEditException("Make a region selection first.");
        return new Region(pos1, pos2);
    }
}
