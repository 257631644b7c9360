package net.minecraft.command;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.UUID;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.text.StringTextComponent;

/**
 * Stand-in for Minecraft 1.16.5's CommandSource: who runs a command, with a permission level.
 */
public class CommandSource {

    private final ServerPlayerEntity entity;
    private final int permissionLevel;

    public CommandSource(ServerPlayerEntity entity, int permissionLevel) {
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    /** hasPermissionLevel */
    public boolean func_197034_c(int level) {
        return permissionLevel >= level;
    }

    /** asPlayer */
    public ServerPlayerEntity func_197035_h() throws CommandSyntaxException {
        if (entity == null) throw new CommandSyntaxException("A player is required to run this command here");
        return entity;
    }

    /** sendFeedback */
    public void func_197030_a(StringTextComponent message, boolean allowLogging) {
        // allowLogging is ignored here; in Minecraft, true also relays the message to other
        // operators and the server log.
        if (entity != null) entity.func_145747_a(message, new UUID(0L, 0L));
    }
}
