package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.sk89q.worldedit.forge.ForgeWorldEdit;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;

import net.minecraft.block.BlockState;
import net.minecraft.command.CommandSource;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.management.PlayerList;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

/**
 * Stand-in for Minecraft 1.16.5's MinecraftServer as Forge runs it, with WorldEdit installed: one
 * world and the players online, at first one operator (permission level 4). start() loads the mods
 * and posts RegisterCommandsEvent; tick() posts TickEvent.ServerTickEvent, START and then END;
 * chat() runs a line a player types.
 */
public class MinecraftServer {

    private final ServerWorld overworld = new ServerWorld(this);
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSource> dispatcher = new CommandDispatcher<>();
    private final ForgeWorldEdit worldEdit = new ForgeWorldEdit();
    private int tickCounter;

    public MinecraftServer() {
        addPlayer("Dev", 4);
    }

    public ServerPlayerEntity addPlayer(String name, int permissionLevel) {
        ServerPlayerEntity player = new ServerPlayerEntity(overworld, name, permissionLevel);
        playerList.func_181057_v().add(player);
        return player;
    }

    public void start() throws Exception {
        ModLoader.loadMods();
        ServerLifecycleHooks.handleServerAboutToStart(this);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        tickCounter++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    /**
     * WorldEdit's // commands, /fill x1 y1 z1 x2 y2 z2 block, /tp x y z, any other command through
     * the dispatcher, and plain chat to everyone. A failing command answers its error in red.
     */
    public void chat(ServerPlayerEntity player, String line) {
        String[] args = line.trim().split("\\s+");
        try {
            if (line.startsWith("//")) {
                worldEdit.handleCommand(player, args);
            } else if (args[0].equals("/fill")) {
                BlockState state = new BlockState(args[7].contains(":") ? args[7] : "minecraft:" + args[7]);
                Region region = new Region(vector(args, 1), vector(args, 4));
                for (BlockVector3 p : region) {
                    overworld.func_180501_a(new BlockPos(p.getX(), p.getY(), p.getZ()), state, 2);
                }
                player.func_145747_a(new StringTextComponent("Successfully filled " + region.getVolume() + " blocks"), null);
            } else if (args[0].equals("/tp")) {
                player.func_200619_a(overworld, Double.parseDouble(args[1]), Double.parseDouble(args[2]),
                        Double.parseDouble(args[3]), player.field_70177_z, player.field_70125_A);
            } else if (line.startsWith("/")) {
                dispatcher.execute(line.trim().substring(1), player.func_195051_bN());
            } else {
                for (ServerPlayerEntity p : playerList.func_181057_v()) {
                    p.func_145747_a(new StringTextComponent("<" + player.getName() + "> " + line), player.func_110124_au());
                }
            }
        } catch (CommandSyntaxException | RuntimeException e) {
            player.func_145747_a(new StringTextComponent("\u00a7c" + e.getMessage()), null);
        }
    }

    /** The three whole numbers from args[from] on. */
    public static BlockVector3 vector(String[] args, int from) {
        return BlockVector3.at(Integer.parseInt(args[from]), Integer.parseInt(args[from + 1]), Integer.parseInt(args[from + 2]));
    }

    /** getTickCounter */
    public int func_71259_af() {
        return tickCounter;
    }

    /** getPlayerList */
    public PlayerList func_184103_al() {
        return playerList;
    }

    /** getOverworld */
    public ServerWorld func_241755_D_() {
        return overworld;
    }
}
