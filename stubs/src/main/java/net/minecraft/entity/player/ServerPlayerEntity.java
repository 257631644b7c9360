package net.minecraft.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.command.CommandSource;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.server.ServerWorld;

/**
 * Stand-in for Minecraft 1.16.5's ServerPlayerEntity: a player with a position and a permission
 * level, whose chat and teleports are recorded and printed to standard output.
 */
public class ServerPlayerEntity {

    public float field_70177_z;
    public float field_70125_A;

    /** Every chat line and command feedback the player got, as sent. */
    public final List<String> messages = new ArrayList<>();
    /** Every teleport target, as "x y z". */
    public final List<String> teleports = new ArrayList<>();

    private final String name;
    private final UUID id;
    private final int permissionLevel;
    private ServerWorld world;
    private double x;
    private double y;
    private double z;

    public ServerPlayerEntity(ServerWorld world, String name, int permissionLevel) {
        this.world = world;
        this.name = name;
        this.permissionLevel = permissionLevel;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    /** getUniqueID */
    public UUID func_110124_au() {
        return id;
    }

    /** getServerWorld */
    public ServerWorld func_71121_q() {
        return world;
    }

    /** getCommandSource */
    public CommandSource func_195051_bN() {
        return new CommandSource(this, permissionLevel);
    }

    /** getPosition */
    public BlockPos func_233580_cy_() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** sendMessage */
    public void func_145747_a(StringTextComponent message, UUID sender) {
        messages.add(message.func_150265_g());
        System.out.println("[" + name + "] " + message.func_150265_g().replaceAll("\u00a7.", ""));
    }

    /** teleport */
    public void func_200619_a(ServerWorld world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.field_70177_z = yaw;
        this.field_70125_A = pitch;
        teleports.add(String.format(Locale.ROOT, "%.1f %.1f %.1f", x, y, z));
        System.out.println("[" + name + "] teleported to " + teleports.get(teleports.size() - 1));
    }
}
