package net.minecraftforge.fml.server;

import net.minecraft.server.MinecraftServer;

/**
 * Stand-in for Forge 1.16.5's ServerLifecycleHooks: the server that runs now.
 */
public class ServerLifecycleHooks {

    private static volatile MinecraftServer currentServer;

    public static void handleServerAboutToStart(MinecraftServer server) {
        currentServer = server;
    }

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }
}
