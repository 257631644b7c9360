package net.minecraft.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

/**
 * Stand-in for Minecraft 1.16.5's Commands: its literal builder.
 */
public class Commands {

    /** literal */
    public static LiteralArgumentBuilder<CommandSource> func_197057_a(String name) {
        return LiteralArgumentBuilder.literal(name);
    }
}
