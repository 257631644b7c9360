/*
 * Dispatches a player's command on its first word, with a fresh edit session each time and one
 * LocalSession per player id kept across commands.
 */
package com.sk89q.worldedit.forge;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.command.ClipboardCommands;
import com.sk89q.worldedit.extension.platform.Actor;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.session.ClipboardHolder;
import com.sk89q.worldedit.world.World;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;

/**
 * Stand-in for WorldEdit's Forge platform: runs a player's //pos1 x y z, //pos2 x y z, //copy,
 * //paste [-a] [-o] [-n], //rotate degrees and //count, with a session for each player.
 */
public class ForgeWorldEdit {

    private final Map<UUID, LocalSession> sessions = new HashMap<>();
    private final ClipboardCommands clipboardCommands = new ClipboardCommands();

    public void handleCommand(ServerPlayerEntity player, String[] args) {
        Actor actor = new Actor(player);
        World world = new World(player.func_71121_q());
        EditSession editSession = new EditSession(world);
        LocalSession session = sessions.computeIfAbsent(player.func_110124_au(), id -> new LocalSession());
        List<String> flags = Arrays.asList(args);
        try {
            switch (args[0]) {
                case "//pos1":
                case "//pos2":
                    BlockVector3 position = MinecraftServer.vector(args, 1);
                    if (args[0].equals("//pos1")) session.selectPrimary(position); else session.selectSecondary(position);
                    actor.print("Position set to " + position + ".");
                    break;
                case "//copy":
                    clipboardCommands.copy(actor, session, editSession, session.getSelection(), false, false, null);
                    break;
                case "//paste":
                    clipboardCommands.paste(actor, world, session, editSession, flags.contains("-a"), flags.contains("-o"), false,
                            flags.contains("-n"), false, false, null);
                    break;
                case "//rotate":
                    ClipboardHolder holder = session.getClipboard();
                    holder.setTransform(holder.getTransform().rotateY(Integer.parseInt(args[1])));
                    actor.print("The clipboard copy has been rotated.");
                    break;
                // This //count takes no mask and counts the selection's non-air blocks, while
                // WorldEdit's //count counts the blocks matching a mask it is given.
                case "//count":
                    int count = 0;
                    for (BlockVector3 p : session.getSelection()) {
                        if (!world.getWorld().func_180495_p(new BlockPos(p.getX(), p.getY(), p.getZ())).func_196958_f()) count++;
                    }
                    actor.print("Counted: " + count);
                    break;
                default:
                    actor.print("Unknown command: " + args[0]);
            }
        } catch (WorldEditException e) {
            actor.print("\u00a7c" + e.getMessage());
        }
    }
}
