/*
 * Copies a selection into a clipboard and pastes it back in one pass, each block offset from the
 * clipboard's origin.
 */
package com.sk89q.worldedit.command;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.extension.platform.Actor;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.function.mask.Mask;
import com.sk89q.worldedit.function.operation.ForwardExtentCopy;
import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.function.operation.RunContext;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.session.ClipboardHolder;
import com.sk89q.worldedit.world.World;

/**
 * Stand-in for WorldEdit's ClipboardCommands: //copy and //paste, done at once through a
 * ForwardExtentCopy. Entities, biomes, masks, -s and the clipboard's transform are not supported
 * here.
 */
public class ClipboardCommands {

    public void copy(Actor actor, LocalSession session, EditSession editSession, Region region,
                     boolean copyEntities, boolean copyBiomes, Mask mask) throws WorldEditException {
        Clipboard clipboard = new Clipboard(region);
        clipboard.setOrigin(session.getPlacementPosition(actor));
        ForwardExtentCopy copy = new ForwardExtentCopy(editSession, region, region.getMinimumPoint(), clipboard, region.getMinimumPoint());
        complete(copy);
        session.setClipboard(new ClipboardHolder(clipboard));
        actor.print(copy.getAffected() + " block(s) were copied.");
    }

    public void paste(Actor actor, World world, LocalSession session, EditSession editSession,
                      boolean ignoreAirBlocks, boolean atOrigin, boolean selectPasted, boolean onlySelect,
                      boolean pasteEntities, boolean pasteBiomes, Mask sourceMask) throws WorldEditException {
        Clipboard clipboard = session.getClipboard().getClipboard();
        Region region = clipboard.getRegion();
        BlockVector3 to = atOrigin ? clipboard.getOrigin() : session.getPlacementPosition(actor);
        if (onlySelect) {
            BlockVector3 min = to.add(region.getMinimumPoint().subtract(clipboard.getOrigin()));
            session.selectPrimary(min);
            session.selectSecondary(min.add(region.getMaximumPoint().subtract(region.getMinimumPoint())));
            actor.print("Selected clipboard paste region.");
            return;
        }
        // ignoreAirBlocks and selectPasted are ignored here, so air is always placed, whereas
        // WorldEdit's -a skips the clipboard's air and -s selects the pasted area.
        complete(new ForwardExtentCopy(clipboard, region, clipboard.getOrigin(), editSession, to));
        actor.print("The clipboard has been pasted at " + to);
    }

    private static void complete(Operation operation) throws WorldEditException {
        while (operation != null) {
            operation = operation.resume(new RunContext());
        }
    }
}
