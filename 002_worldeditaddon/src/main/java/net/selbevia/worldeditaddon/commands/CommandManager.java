/*
 * Builds the /slowwe command tree when Forge fires its command-registration event. Its one
 * subcommand, cancel, stops the caller's running paste, empties the whole paste queue, and reports
 * the result to the caller.
 */
package net.selbevia.worldeditaddon.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.text.StringTextComponent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.selbevia.worldeditaddon.MainMod;
import net.selbevia.worldeditaddon.worldedit.SlowWorldEditQueue;

@Mod.EventBusSubscriber(modid = MainMod.MODID)
public class CommandManager {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSource> dispatcher = event.getDispatcher();

        LiteralArgumentBuilder<CommandSource> master = Commands.func_197057_a("slowwe")
                .requires(src -> src.func_197034_c(2))

                .then(Commands.func_197057_a("cancel")
                        .executes(ctx -> {
                            CommandSource src = ctx.getSource();
                            ServerPlayerEntity player = src.func_197035_h();
                            // cancelCurrent only stops the running job if the caller owns it, but
                            // clearQueue drops every queued job whatever its owner; the reply
                            // depends on both results.
                            boolean hadCurrent = SlowWorldEditQueue.cancelCurrent(player.func_110124_au());
                            int cleared = SlowWorldEditQueue.clearQueue();
                            if (!hadCurrent && cleared == 0) {
                                src.func_197030_a(new StringTextComponent("§e[SlowWE] No active or queued pastes."), false);
                            } else {
                                src.func_197030_a(new StringTextComponent("§c[SlowWE] Cancelled current paste. Cleared queue: §e" + cleared), true);
                            }
                            // Returning 1 tells Brigadier the command succeeded once.
                            return 1;
                        })
                );

        dispatcher.register(master);
        MainMod.LOGGER.info("SlowWE cancel command registered");
    }
}
