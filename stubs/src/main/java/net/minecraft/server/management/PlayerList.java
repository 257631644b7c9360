package net.minecraft.server.management;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.entity.player.ServerPlayerEntity;

/**
 * Stand-in for Minecraft 1.16.5's PlayerList: the players online.
 */
public class PlayerList {

    private final List<ServerPlayerEntity> players = new ArrayList<>();

    /** getPlayers */
    public List<ServerPlayerEntity> func_181057_v() {
        return players;
    }

    /** getPlayerByUUID */
    public ServerPlayerEntity func_177451_a(UUID id) {
        // Searched linearly here; Minecraft's PlayerList looks the UUID up in a map.
        for (ServerPlayerEntity p : players) {
            if (p.func_110124_au().equals(id)) return p;
        }
        return null;
    }

    /** getPlayerByUsername */
    public ServerPlayerEntity func_152612_a(String name) {
        for (ServerPlayerEntity p : players) {
            if (p.getName().equalsIgnoreCase(name)) return p;
        }
        return null;
    }
}
