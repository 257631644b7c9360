/*
 * Pastes clipboards into the world from the server tick, running one job at a time and placing a
 * bounded number of blocks per tick. enqueuePaste adds jobs to QUEUE. At the END of each tick the
 * head job becomes CURRENT, and Job.placeNext runs until the step or time budget is spent. A
 * finished job is replaced by the next one. Each job groups its blocks by target chunk, visits the
 * chunks in x-then-z order, and teleports and messages its owner along the way.
 */
package net.selbevia.worldeditaddon.worldedit;

import com.sk89q.worldedit.extension.platform.Actor;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.extent.transform.BlockTransformExtent;
import com.sk89q.worldedit.forge.ForgeAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.math.Vector3;
import com.sk89q.worldedit.math.transform.Transform;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.World;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.block.BlockState;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.gen.Heightmap;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SlowWorldEditQueue {

    /**
     * Both budgets are public and volatile so they can be changed at runtime. A tick places at
     * most RESUME_STEPS_PER_TICK blocks and stops sooner once 8,000,000 ns (8 ms) have passed.
     */
    public static volatile int RESUME_STEPS_PER_TICK = 500;
    public static volatile long MAX_NANOS_PER_TICK = 8_000_000L;

    private static final int CHAT_INTERVAL_TICKS = 100;

    private static final Queue<Job> QUEUE = new ConcurrentLinkedQueue<>();
    private static volatile Job CURRENT = null;

    private SlowWorldEditQueue() {}

    public static void enqueuePaste(UUID owner, ServerWorld world, Clipboard clipboard,
                                    Transform transform, BlockVector3 to, boolean ignoreAir) {
        // Requests missing a clipboard, world or target are dropped silently. A null owner still
        // runs, but no chat message or teleport reaches anyone.
        if (clipboard == null || world == null || to == null) return;
        // Job's constructor walks the whole clipboard region here, so the grouping cost falls on
        // the caller when the job is queued, not across ticks.
        QUEUE.add(new Job(owner, world, clipboard, transform, to, ignoreAir));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent ev) {
        if (ev.phase != TickEvent.Phase.END) return;

        // Starting a job stamps the wall-clock time used by the finish message and the progress
        // rate.
        if (CURRENT == null) {
            CURRENT = QUEUE.poll();
            if (CURRENT == null) return;
            CURRENT.startMillis = System.currentTimeMillis();
            CURRENT.startTick = CURRENT.world.func_73046_m().func_71259_af();
            CURRENT.sendChat("§a[SlowWE] Paste started. Total: §e" + CURRENT.total + " §ablocks");
        }

        long t0 = System.nanoTime();
        int steps = RESUME_STEPS_PER_TICK;

        // Place blocks until the step budget or the time budget for this tick runs out
        for (int i = 0; i < steps; i++) {
            if (CURRENT == null) break;

            // The time check comes before each placement, so a tick can overrun the budget by the
            // cost of one placement.
            if (System.nanoTime() - t0 >= MAX_NANOS_PER_TICK) break;

            Job job = CURRENT;
            boolean placed = job.placeNext();
            // placeNext returns false only after the last chunk is used up. The next job is
            // promoted but the loop breaks, so its first block is placed on the following tick.
            if (!placed) {
                long elapsedMs = System.currentTimeMillis() - job.startMillis;
                long elapsedSec = elapsedMs / 1000L;

                job.sendChat("§a[SlowWE] Paste finished in §e" + formatTime(elapsedSec)
                        + "§a. Placed: §e" + job.done);

                CURRENT = QUEUE.poll();
                if (CURRENT != null) {
                    CURRENT.startMillis = System.currentTimeMillis();
                    CURRENT.startTick = CURRENT.world.func_73046_m().func_71259_af();
                    CURRENT.sendChat("§a[SlowWE] Paste started. Total: §e" + CURRENT.total + " §ablocks");
                }
                break;
            }
        }

        // tickCounter counts the ticks this job has been current, including its first, so progress
        // goes out on its 100th, 200th and later ticks.
        if (CURRENT != null) {
            CURRENT.tickCounter++;
            if (CURRENT.tickCounter % CHAT_INTERVAL_TICKS == 0) {
                CURRENT.sendProgress();
            }
        }
    }

    private static final class Job {
        final UUID owner;
        final ServerWorld world;
        final Clipboard clipboard;
        final Transform transform;
        final BlockVector3 to;
        final boolean ignoreAir;

        /**
         * Each packed chunk key maps to the clipboard source positions whose target lands in that
         * chunk. chunkQueue holds the keys in visiting order, and currentIterator walks the active
         * chunk's list.
         */
        final Map<Long, List<BlockVector3>> blocksByChunk = new HashMap<>();
        final Queue<Long> chunkQueue = new ArrayDeque<>();
        Iterator<BlockVector3> currentIterator = null;
        long currentChunkKey = Long.MIN_VALUE;

        /**
         * done counts every position consumed, including those skipped as air or unreadable.
         */
        final long total;
        long done = 0;

        long startMillis;
        int startTick;
        int tickCounter = 0;

        int chunksProcessed = 0;
        static final int TELEPORT_EVERY = 4;

        Job(UUID owner, ServerWorld world, Clipboard clipboard, Transform transform,
            BlockVector3 to, boolean ignoreAir) {

            this.owner = owner;
            this.world = world;
            this.clipboard = clipboard;
            this.transform = transform;
            this.to = to;
            this.ignoreAir = ignoreAir;

            Region region = clipboard.getRegion();
            this.total = region.getVolume();

            BlockVector3 origin = clipboard.getOrigin();

            region.iterator().forEachRemaining(pos -> {
                BlockVector3 rel = pos.subtract(origin);
                Vector3 transformed = (transform == null) ? rel.toVector3() : transform.apply(rel.toVector3());

                // Only x and z matter for grouping. Flooring keeps negative fractional offsets in
                // the right block: -0.5 gives -1, not 0.
                int wx = to.getX() + (int) Math.floor(transformed.getX());
                int wz = to.getZ() + (int) Math.floor(transformed.getZ());

                // Chunk x in the high 32 bits, chunk z in the low 32 bits
                long key = (((long)(wx >> 4)) << 32) | ((wz >> 4) & 0xFFFFFFFFL);
                // The arithmetic shift floors negative values, so wx -1 gives chunk -1 and wx 17
                // gives chunk 1. Masking z keeps its sign bits out of the x half, so chunk (1,-1)
                // packs to 0x00000001FFFFFFFF.
                blocksByChunk.computeIfAbsent(key, k -> new ArrayList<>()).add(pos);
            });

            List<Long> sortedKeys = new ArrayList<>(blocksByChunk.keySet());
            // Keys are decoded before comparing because raw longs would put (1,0) before (1,-1).
            // Casting the low half back to int restores z's sign.
            sortedKeys.sort((a, b) -> {
                int ax = (int)(a >> 32), az = (int)(a & 0xFFFFFFFFL);
                int bx = (int)(b >> 32), bz = (int)(b & 0xFFFFFFFFL);
                if (ax != bx) return Integer.compare(ax, bx);
                return Integer.compare(az, bz);
            });

            chunkQueue.addAll(sortedKeys);
        }

        boolean placeNext() {
            // A new chunk is pulled when none is active or the current one is used up. Every list
            // holds at least one position, so next() below always has an element.
            if (currentIterator == null || !currentIterator.hasNext()) {
                if (chunkQueue.isEmpty()) return false;

                currentChunkKey = chunkQueue.poll();
                currentIterator = blocksByChunk.get(currentChunkKey).iterator();
                chunksProcessed++;

                // The owner is moved over the 4th, 8th, 12th and each later fourth chunk started.
                if (chunksProcessed % TELEPORT_EVERY == 0) {
                    teleportAboveChunk(currentChunkKey);
                }
            }

            BlockVector3 pos = currentIterator.next();
            // The target uses the same transform and flooring as the constructor, so it lands in
            // the chunk it was grouped under.
            BlockVector3 rel = pos.subtract(clipboard.getOrigin());
            Vector3 transformed = (transform == null) ? rel.toVector3() : transform.apply(rel.toVector3());
            int wx = to.getX() + (int) Math.floor(transformed.getX());
            int wy = to.getY() + (int) Math.floor(transformed.getY());
            int wz = to.getZ() + (int) Math.floor(transformed.getZ());

            BlockState state = readAndConvertClipboardBlock(clipboard, pos, transform);
            // An unreadable or unconvertible block counts as done without placing anything.
            if (state == null) {
                done++;
                return true;
            }

            BlockPos bp = new BlockPos(wx, wy, wz);
            if (ignoreAir && state.isAir(world, bp)) {
                done++;
                return true;
            }

            world.func_180501_a(bp, state, 2);
            done++;
            return true;
        }

        // Moves the owner 30 blocks above the top block at the chunk's centre
        void teleportAboveChunk(long chunkKey) {
            if (owner == null) return;
            ServerPlayerEntity p = world.func_73046_m().func_184103_al().func_177451_a(owner);
            if (p == null) return;

            // Decoding mirrors the packing; for chunk (2,-1) the centre block is x 40, z -8.
            int cx = (int)(chunkKey >> 32);
            int cz = (int)(chunkKey & 0xFFFFFFFFL);
            int x = (cx << 4) + 8;
            int z = (cz << 4) + 8;

            int topY = world.func_201676_a(Heightmap.Type.MOTION_BLOCKING, x, z);
            // The target is capped at one below the world's reported limit.
            int y = Math.min(topY + 30, world.func_217301_I() - 1);

            p.func_200619_a(world, x + 0.5, y, z + 0.5, p.field_70177_z, p.field_70125_A);
        }

        void sendProgress() {
            // Elapsed time is at least 1 s, so the division never divides by zero. For example,
            // 5000 done after 10 s gives 500/s, and with a total of 20000 the ETA is 15000/500 =
            // 30 s, shown as 0m 30s.
            long elapsedSec = Math.max(1, (System.currentTimeMillis() - startMillis) / 1000L);
            long bps = done / elapsedSec;

            // A rate of 0 (under one block per second) shows "calculating…" instead of an ETA.
            long etaSec = bps > 0 ? (total - done) / bps : -1;

            String msg = "§e[SlowWE] §a" + done + "§7/§a" + total
                    + " §7(" + bps + "/s)"
                    + " §7ETA: §6" + (etaSec >= 0 ? formatTime(etaSec) : "calculating…");

            sendChat(msg);
        }

        void sendChat(String msg) {
            // Messages reach the owner only while they are online; otherwise they are dropped.
            if (ServerLifecycleHooks.getCurrentServer() == null) return;
            ServerPlayerEntity p = (owner != null)
                    ? ServerLifecycleHooks.getCurrentServer().func_184103_al().func_177451_a(owner)
                    : null;
            if (p != null) p.func_145747_a(new StringTextComponent(msg), p.func_110124_au());
        }
    }

    /**
     * Reads the full source block, applies the job transform to its state so properties such as
     * facing follow the paste, and adapts the result to a Forge state. Any exception yields null.
     */
    private static BlockState readAndConvertClipboardBlock(Clipboard clipboard,
                                                           BlockVector3 pos,
                                                           Transform transform) {
        try {
            com.sk89q.worldedit.world.block.BlockState we = clipboard.getFullBlock(pos).toImmutableState();
            if (transform != null) we = BlockTransformExtent.transform(we, transform);
            return ForgeAdapter.adapt(we);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * A null requester or an ownerless job lets anyone cancel; otherwise only the owner can.
     * Blocks already placed stay, and queued jobs are untouched.
     */
    public static synchronized boolean cancelCurrent(UUID requester) {
        if (CURRENT == null) return false;
        if (requester != null && CURRENT.owner != null && !CURRENT.owner.equals(requester)) return false;

        CURRENT.sendChat("§c[SlowWE] Paste cancelled.");
        CURRENT = null;
        return true;
    }

    public static synchronized int clearQueue() {
        int n = QUEUE.size();
        QUEUE.clear();
        return n;
    }

    private static String formatTime(long sec) {
        // For example, 125 s gives 2m 5s; minutes are never folded into hours.
        long m = sec / 60;
        long s = sec % 60;
        return m + "m " + s + "s";
    }

    public static UUID resolveActorUUID(Actor actor) {
        if (actor == null) return null;
        try {
            // Reads the UUID through a public no-arg getUniqueId if the actor's class has one. Any
            // failure falls through to a name lookup among online players, and the result is null
            // if neither finds a player.
            Method m = actor.getClass().getMethod("getUniqueId");
            Object o = m.invoke(actor);
            if (o instanceof UUID) return (UUID) o;
        } catch (Throwable ignored) {}

        // Fall back to looking the player up by name
        try {
            String name = actor.getName();
            if (name == null || ServerLifecycleHooks.getCurrentServer() == null) return null;
            ServerPlayerEntity p = ServerLifecycleHooks.getCurrentServer()
                    .func_184103_al()
                    .func_152612_a(name);
            return (p == null) ? null : p.func_110124_au();
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static ServerWorld resolveServerWorld(World weWorld) {
        if (weWorld == null) return null;

        try {
            // Only the first of these names that exists is invoked. If its result is not a
            // ServerWorld, the later names are skipped and the server fallback is used.
            Method m = findAnyNoArg(weWorld.getClass(), "getWorld", "getMinecraftWorld", "getHandle");
            if (m != null) {
                Object o = m.invoke(weWorld);
                if (o instanceof ServerWorld) return (ServerWorld) o;
            }
        } catch (Throwable ignored) {}

        // Fall back to the server's main world
        try {
            if (ServerLifecycleHooks.getCurrentServer() == null) return null;
            return ServerLifecycleHooks.getCurrentServer().func_241755_D_();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * getMethod finds only public methods, inherited ones included; the result is null if none of
     * the names exist.
     */
    private static Method findAnyNoArg(Class<?> cls, String... names) {
        for (String n : names) {
            try {
                Method m = cls.getMethod(n);
                m.setAccessible(true);
                return m;
            } catch (Throwable ignored) {}
        }
        return null;
    }
}
