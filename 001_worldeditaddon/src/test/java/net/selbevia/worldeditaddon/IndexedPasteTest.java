/*
 * Runs a fresh server per test, typing chat commands as its first player and ticking by hand. From
 * the blocks and the player's messages it checks that a large paste indexes over several ticks
 * before placing at most 750 blocks a tick, that rotation turns positions and facings, and that
 * //copy copies nothing while a paste is running.
 */
package net.selbevia.worldeditaddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Part 001 as the stand-in server starts it, with part 002's MainMod, CommandManager and
 * MixinOperations joined to its own SlowWorldEditQueue and MixinEditSessionPaste.
 */
class IndexedPasteTest {

    private MinecraftServer server;
    private ServerPlayerEntity dev;

    @BeforeEach
    void start() throws Exception {
        server = new MinecraftServer();
        server.start();
        dev = server.func_184103_al().func_181057_v().get(0);
    }

    @AfterEach
    void cancelEverything() {
        say("/slowwe cancel");
    }

    private void say(String... lines) {
        for (String line : lines) server.chat(dev, line);
    }

    private boolean got(String text) {
        return dev.messages.stream().anyMatch(m -> m.contains(text));
    }

    /** The blocks that are not air from (200, 64, 200) to (263, 71, 263). */
    private int placed() {
        int n = 0;
        // 64 x 8 x 64 = 32768 positions, the size of the copied box, so a finished paste makes
        // this return exactly 32768.
        for (BlockVector3 p : new Region(BlockVector3.at(200, 64, 200), BlockVector3.at(263, 71, 263))) {
            if (!server.func_241755_D_().func_180495_p(new BlockPos(p.getX(), p.getY(), p.getZ())).func_196958_f()) n++;
        }
        return n;
    }

    @Test
    void pasteIndexesFirstThenPlacesAtMost750BlocksATick() {
        // The stone box is copied with the player at its minimum corner, so pasting from (200, 64,
        // 200) fills exactly the range placed() counts.
        say("/fill 0 60 0 63 67 63 stone", "//pos1 0 60 0", "//pos2 63 67 63", "/tp 0 60 0", "//copy", "/tp 200 64 200", "//paste");
        int indexingTicks = 0;
        for (; indexingTicks < 1000 && !got("Paste started"); indexingTicks++) {
            server.tick();
            assertTrue(got("Indexing blocks..."));
            // This also holds on the tick that brings the start message, so no block is placed in
            // the tick in which indexing ends.
            assertEquals(0, placed());
        }
        assertTrue(indexingTicks >= 2, "32768 positions take more than one tick of 20000");
        assertTrue(got("Paste started. Total: \u00a7e32768"));

        int before = 0;
        // before keeps the running total; at most 750 a tick, 32768 blocks need at least 44 ticks,
        // well inside the 1000-tick cap.
        for (int tick = 0; tick < 1000 && before < 32768; tick++) {
            server.tick();
            int now = placed();
            assertTrue(now - before <= 750, "placed " + (now - before) + " in one tick");
            before = now;
        }
        assertEquals(32768, before);
        // x 264 is one past the box's edge (200 + 64), so air there shows the paste did not spill.
        assertEquals("minecraft:air", server.func_241755_D_().func_180495_p(new BlockPos(264, 64, 200)).toString());
        assertTrue(got("Placed: \u00a7e32768"));
    }

    @Test
    void aRotatedPasteTurnsPositionsAndFacings() {
        say("/fill 0 60 0 0 60 1 oak_stairs[facing=north]", "//pos1 0 60 0", "//pos2 0 60 1", "/tp 0 60 0", "//copy");
        say("//rotate 90", "/tp 200 64 200", "//paste");
        for (int i = 0; i < 1000 && !got("Paste finished"); i++) server.tick();
        // The quarter turn that maps north to east also maps the second stair's offset (0, 0, 1)
        // to (-1, 0, 0), so that stair lands at x 199.
        assertEquals("minecraft:oak_stairs[facing=east]", server.func_241755_D_().func_180495_p(new BlockPos(199, 64, 200)).toString());
    }

    @Test
    void copyCopiesNothingWhileAPasteRunsAndAgainAfterwards() {
        say("/fill 0 60 0 15 60 15 stone", "//pos1 0 60 0", "//pos2 15 60 15", "/tp 0 60 0", "//copy", "/tp 200 64 200", "//paste");
        server.tick();
        say("//copy");
        assertEquals("0 block(s) were copied.", dev.messages.get(dev.messages.size() - 1));
        for (int i = 0; i < 1000 && !got("Paste finished"); i++) server.tick();
        say("//copy");
        assertEquals("256 block(s) were copied.", dev.messages.get(dev.messages.size() - 1));
    }
}
