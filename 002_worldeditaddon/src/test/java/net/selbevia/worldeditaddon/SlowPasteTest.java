/*
 * Starts a fresh server per test with the mod's logger captured during start-up, then types
 * commands as its first player and ticks by hand. It reads blocks, messages and teleports to check
 * start-up, chunk-ordered placement of at most 500 blocks a tick, the -a, -n and -o flags,
 * queueing of a second paste, and cancel with its level-2 requirement.
 */
package net.selbevia.worldeditaddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;
import java.util.List;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Part 002 as the stand-in server starts it: the mixin applied by the agent, MainMod constructed,
 * subscribers and commands registered; the player types, the test ticks.
 */
class SlowPasteTest {

    private final StringWriter log = new StringWriter();
    private MinecraftServer server;
    private ServerPlayerEntity dev;

    @BeforeEach
    void start() throws Exception {
        // The appender is attached only around the start call, so log holds what start-up wrote,
        // including the construction line the first test looks for.
        Logger logger = (Logger) LogManager.getLogger(MainMod.MODID);
        WriterAppender appender = WriterAppender.createAppender(PatternLayout.createDefaultLayout(), null, log, "test", false, true);
        appender.start();
        logger.addAppender(appender);
        server = new MinecraftServer();
        server.start();
        logger.removeAppender(appender);
        dev = server.func_184103_al().func_181057_v().get(0);
    }

    @AfterEach
    void cancelEverything() {
        say(dev, "/slowwe cancel");
    }

    private void say(ServerPlayerEntity player, String... lines) {
        for (String line : lines) server.chat(player, line);
    }

    /** A 48 x 48 layer of stone at y 60, copied with its origin at its corner. */
    private void copyStoneLayer() {
        say(dev, "/fill 0 60 0 47 60 47 stone", "//pos1 0 60 0", "//pos2 47 60 47", "/tp 0 60 0", "//copy");
    }

    /**
     * Counts non-air blocks in an inclusive box; the pasted 48 x 48 layer gives 2304.
     */
    private int count(int x1, int y1, int z1, int x2, int y2, int z2) {
        int n = 0;
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) {
                    if (!server.func_241755_D_().func_180495_p(new BlockPos(x, y, z)).func_196958_f()) n++;
                }
            }
        }
        return n;
    }

    private boolean got(String text) {
        return dev.messages.stream().anyMatch(m -> m.contains(text));
    }

    /** Ticks until the owner has been told the text that many times, or gives up. */
    private void tickUntilTold(int times, String text) {
        // The 1000-tick cap ends the wait even if the text never comes, so the asserts that follow
        // fail rather than the test hanging.
        for (int i = 0; i < 1000 && dev.messages.stream().filter(m -> m.contains(text)).count() < times; i++) server.tick();
    }

    @Test
    void modStartConstructsMainModAndRegistersTheCommand() {
        assertTrue(log.toString().contains("worldeditaddon constructed"));
        say(dev, "/slowwe cancel");
        assertEquals("\u00a7e[SlowWE] No active or queued pastes.", dev.messages.get(0));
    }

    @Test
    void pasteIsQueuedThenPlacedChunkByChunkInAscendingXThenZ() {
        copyStoneLayer();
        // The player stands at (-16, 64, -16) and the copy's origin was the layer's corner, so the
        // layer lands at y 64 over the dirt, covering x and z from -16 to 31.
        say(dev, "/fill -16 63 -16 31 63 31 dirt", "/tp -16 64 -16", "//paste");
        // Checked before any tick, so //paste itself only queues the work.
        assertEquals(0, count(-16, 64, -16, 31, 64, 31));

        int placed = 0;
        for (int tick = 0; tick < 1000 && placed < 2304; tick++) {
            server.tick();
            int now = count(-16, 64, -16, 31, 64, 31);
            assertTrue(now - placed <= 500, "placed " + (now - placed) + " in one tick");
            placed = now;
            // Chunks (-1..1, -1..1) in order: full ones, at most one begun, then untouched ones.
            boolean begun = false;
            // x and z from -16 to 31 span chunks -1 to 1; cx outer and cz inner walk them in
            // ascending x, then z.
            for (int cx = -1; cx <= 1; cx++) {
                for (int cz = -1; cz <= 1; cz++) {
                    int n = count(cx * 16, 64, cz * 16, cx * 16 + 15, 64, cz * 16 + 15);
                    if (begun) assertEquals(0, n);
                    // begun turns true at the first chunk with fewer than 256 blocks, which may be
                    // part filled; every chunk after it must still be empty.
                    begun |= n < 256;
                }
            }
        }
        assertEquals("minecraft:stone", server.func_241755_D_().func_180495_p(new BlockPos(-16, 64, -16)).toString());
        // The columns at x -17 and x 32, one past each side, stay empty, so placement kept to the
        // 48-block width.
        assertEquals(0, count(-17, 64, -17, -17, 64, 32) + count(32, 64, -17, 32, 64, 32));
        assertTrue(got("Paste started. Total: \u00a7e2304 \u00a7ablocks"));
        assertTrue(got("Paste finished in"));
        assertTrue(got("Placed: \u00a7e2304"));
        // The 4th chunk is (0, -1); its centre column is dirt up to y 63.
        assertEquals("8.5 94.0 -7.5", dev.teleports.get(2));
    }

    @Test
    void ignoreAirLeavesTheWorldsBlocksAndAPlainPastePlacesAir() {
        // Only y 60 holds stone but the selection reaches y 61, so the clipboard's top layer is 16
        // air blocks.
        say(dev, "/fill 0 60 0 3 60 3 stone", "//pos1 0 60 0", "//pos2 3 61 3", "/tp 0 60 0", "//copy");
        say(dev, "/fill 100 64 100 103 65 103 dirt", "/fill 200 64 200 203 65 203 dirt");
        say(dev, "/tp 100 64 100", "//paste -a", "/tp 200 64 200", "//paste");
        tickUntilTold(2, "Paste finished");
        assertEquals("minecraft:stone", server.func_241755_D_().func_180495_p(new BlockPos(100, 64, 100)).toString());
        // Under -a the copied air is skipped, so all 16 dirt blocks at y 65 remain; the plain
        // paste below replaces them with air, leaving 0.
        assertEquals(16, count(100, 65, 100, 103, 65, 103));
        assertEquals(16, count(200, 64, 200, 203, 64, 203));
        assertEquals(0, count(200, 65, 200, 203, 65, 203));
    }

    @Test
    void selectOnlyAndEmptyClipboardQueueNothing() {
        say(dev, "/tp 100 64 100", "//paste");
        assertTrue(dev.messages.isEmpty(), "the command is cancelled without WorldEdit's own answer");
        copyStoneLayer();
        // -n only moves the selection to where the paste would go; ten ticks later nothing is
        // placed and no paste has begun.
        say(dev, "/tp 100 64 100", "//paste -n");
        assertTrue(got("Selected clipboard paste region."));
        for (int i = 0; i < 10; i++) server.tick();
        assertEquals(0, count(100, 64, 100, 147, 64, 147));
        assertFalse(got("Paste started"));
    }

    @Test
    void aRotatedPasteAtTheOriginTurnsPositionsAndFacings() {
        say(dev, "/fill 0 60 0 0 60 1 oak_stairs[facing=north]", "//pos1 0 60 0", "//pos2 0 60 1", "/tp 0 60 0", "//copy");
        // Clearing the source first means a stair found later can only come from the paste; -o
        // places it at the clipboard's origin (0, 60, 0), not at the player.
        say(dev, "//rotate 90", "/fill 0 60 0 0 60 1 air", "/tp 100 64 100", "//paste -o");
        tickUntilTold(1, "Paste finished");
        // The quarter turn maps north to east and the second stair's offset (0, 0, 1) to (-1, 0,
        // 0), giving (-1, 60, 0).
        assertEquals("minecraft:oak_stairs[facing=east]", server.func_241755_D_().func_180495_p(new BlockPos(-1, 60, 0)).toString());
    }

    @Test
    void aSecondPasteWaitsForTheFirst() {
        copyStoneLayer();
        say(dev, "/tp 100 64 100", "//paste", "/tp 200 64 200", "//paste");
        for (int i = 0; i < 1000 && count(200, 64, 200, 247, 64, 247) < 2304; i++) {
            server.tick();
            int second = count(200, 64, 200, 247, 64, 247);
            // On each tick either the second area is untouched or the first is complete, so the
            // two pastes never overlap in time.
            assertTrue(second == 0 || count(100, 64, 100, 147, 64, 147) == 2304);
        }
        // The loop can end on the second area's block count alone; this also waits for its finish
        // message.
        tickUntilTold(2, "Paste finished");
        assertEquals(2304, count(200, 64, 200, 247, 64, 247));
    }

    @Test
    void cancelStopsTheOwnersPasteAndClearsTheQueue() {
        copyStoneLayer();
        say(dev, "/tp 100 64 100", "//paste", "/tp 200 64 200", "//paste");
        server.tick();
        int placed = count(100, 64, 100, 147, 64, 147);
        say(dev, "/slowwe cancel");
        assertEquals("\u00a7c[SlowWE] Cancelled current paste. Cleared queue: \u00a7e1", last(dev.messages));
        for (int i = 0; i < 10; i++) server.tick();
        assertEquals(placed, count(100, 64, 100, 147, 64, 147));
        assertEquals(0, count(200, 64, 200, 247, 64, 247));
    }

    @Test
    void cancelNeedsLevelTwoAndLeavesAnotherPlayersPaste() {
        ServerPlayerEntity guest = server.addPlayer("Guest", 0);
        // Levels 0 and 2 test both sides of the cancel command's level-2 requirement.
        ServerPlayerEntity helper = server.addPlayer("Helper", 2);
        copyStoneLayer();
        say(dev, "/tp 100 64 100", "//paste", "/tp 200 64 200", "//paste");
        server.tick();
        say(guest, "/slowwe cancel");
        // A node whose requirement fails is not found, so the guest gets the dispatcher's
        // unknown-command answer.
        assertTrue(last(guest.messages).contains("Unknown or incomplete command"));
        say(helper, "/slowwe cancel");
        assertEquals("\u00a7c[SlowWE] Cancelled current paste. Cleared queue: \u00a7e1", last(helper.messages));
        tickUntilTold(1, "Paste finished");
        for (int i = 0; i < 10; i++) server.tick();
        assertEquals(2304, count(100, 64, 100, 147, 64, 147));
        assertEquals(0, count(200, 64, 200, 247, 64, 247));
    }

    private static String last(List<String> messages) {
        return messages.get(messages.size() - 1);
    }
}
