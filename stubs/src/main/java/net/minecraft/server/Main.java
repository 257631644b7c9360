package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.entity.player.ServerPlayerEntity;

/**
 * Stand-in for the start of a Forge 1.16.5 dedicated server: starts the server with the mods on
 * the class path, ticks it 20 times a second, and runs the first player's chat, read from standard
 * input a line at a time, until "stop" or the end of the input.
 */
public final class Main {

    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer();
        server.start();
        ServerPlayerEntity player = server.func_184103_al().func_181057_v().get(0);

        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) input.add(line);
            } catch (IOException ignored) {
                // the end of the input stops the server as well
            }
            input.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        System.out.println("Server started; type as " + player.getName() + ", or stop");

        while (true) {
            long next = System.nanoTime() + 50_000_000L;
            for (String line; (line = input.poll()) != null; ) {
                if (line.trim().equals("stop")) return;
                if (!line.trim().isEmpty()) server.chat(player, line);
            }
            server.tick();
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L);
        }
    }
}
