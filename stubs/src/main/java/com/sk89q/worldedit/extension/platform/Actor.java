/*
 * Wraps one player: its name, id and block position, and plain-text messages sent to it.
 */
package com.sk89q.worldedit.extension.platform;

import com.sk89q.worldedit.math.BlockVector3;

import java.util.UUID;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.StringTextComponent;

/**
 * Stand-in for WorldEdit's Forge player actor: who runs a WorldEdit command.
 */
public class Actor {

    private final ServerPlayerEntity player;

    public Actor(ServerPlayerEntity player) {
        this.player = player;
    }

    public String getName() {
        return player.getName();
    }

    public UUID getUniqueId() {
        return player.func_110124_au();
    }

    public BlockVector3 getBlockLocation() {
        BlockPos p = player.func_233580_cy_();
        return BlockVector3.at(p.func_177958_n(), p.func_177956_o(), p.func_177952_p());
    }

    public void print(String message) {
        player.func_145747_a(new StringTextComponent(message), null);
    }
}
