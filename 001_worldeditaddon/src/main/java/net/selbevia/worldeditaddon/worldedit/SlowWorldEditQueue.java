/*
 * Runs WorldEdit clipboard pastes spread over many server ticks. enqueuePaste adds a Job to a
 * concurrent queue. At the END phase of each tick, onServerTick moves one job into CURRENT and
 * works it in two phases, capped by a step count and a nanosecond budget: first it walks the
 * clipboard region and groups source positions by target chunk column, then it sorts those chunks
 * by X then Z and places one block per step. The owner gets chat progress every 100 counted ticks
 * and is teleported above every fourth chunk. A non-null CURRENT is what the mixin reads to stop
 * ForwardExtentCopy.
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

import java.util.Iterator;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.block.BlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.gen.Heightmap;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

/**
 * Slow paste: индексация по чанкам, прогресс в чат, и телепорт игрока над чанком каждые несколько чанков.
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SlowWorldEditQueue {

    /** Блоков за тик (фаза размещения). */
    public static volatile int RESUME_STEPS_PER_TICK = 750;
    /** Шагов индексации за тик. */
    public static volatile int INDEX_STEPS_PER_TICK  = 20_000;
    /** Лимит времени на тик, нс (~22 мс). */
    public static volatile long MAX_NANOS_PER_TICK   = 22_000_000L;
    /** Период отправки прогресса (в тиках). 100 тиков = ~5 сек. */
    private static final int CHAT_INTERVAL_TICKS = 100;

    /**
     * Jobs waiting behind CURRENT. It is concurrent so enqueuePaste can add from outside the tick
     * handler; only the tick handler and clearQueue remove jobs.
     */
    private static final Queue<Job> QUEUE = new ConcurrentLinkedQueue<>();
    /**
     * The single job being worked, or null when idle, in which case the next tick polls QUEUE.
     * cancelCurrent sets it to null without touching QUEUE.
     */
    private static volatile Job CURRENT = null;

    /** Флаг активной операции для миксина. */
    public static boolean hasActiveJob() { return CURRENT != null; }

    public static void enqueuePaste(UUID owner,
                                    ServerWorld world,
                                    Clipboard clipboard,
                                    Transform transform,
                                    BlockVector3 to,
                                    boolean ignoreAirBlocks) {
        // The request is dropped silently when clipboard, world or target is null. A null owner
        // turns off chat and teleport, and a null transform means the offset is used unchanged.
        if (clipboard == null || world == null || to == null) return;
        QUEUE.add(new Job(owner, world, clipboard, transform, to, ignoreAirBlocks));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent e) {
        // Ticks fire in both START and END phases; working only in END means each job advances
        // once per tick.
        if (e.phase != TickEvent.Phase.END) return;

        if (CURRENT == null) {
            CURRENT = QUEUE.poll();
            if (CURRENT == null) return;
            // The start time stamped here feeds the elapsed time and rate in progress messages.
            CURRENT.startMillis = System.currentTimeMillis();
            CURRENT.startTick = CURRENT.world.func_73046_m().func_71259_af();
            CURRENT.sendChat("§a[SlowWE] Indexing blocks...");
        }

        // Both phases stop once about 22 ms of this tick have passed, even if steps remain.
        final long budget = MAX_NANOS_PER_TICK;
        final long start  = System.nanoTime();

        // Фаза 1: индексация
        if (!CURRENT.indexingDone) {
            int steps = INDEX_STEPS_PER_TICK;
            while (steps-- > 0) {
                // Leaving here skips the counter increment below, so a tick that runs out of time
                // does not count toward the 100-tick chat interval.
                if (System.nanoTime() - start >= budget) return;
                // When the region iterator is exhausted, the chunk order is built immediately, but
                // placement waits for the next tick because of the return below.
                if (!CURRENT.buildIndexNext()) { // индексация завершена
                    CURRENT.finishIndex();
                    CURRENT.sendChat("§a[SlowWE] Paste started. Total: §e" + CURRENT.total + " §ablocks");
                    break; // переключение на фазу размещения начнётся на следующем тике
                }
            }
            // анти-спам (раз в ~5 сек)
            if (++CURRENT.tickCounter % CHAT_INTERVAL_TICKS == 0) {
                // Integer percentage of region positions visited, e.g. 5000 of 20000 gives 25;
                // max(1, …) guards against an empty region.
                long pct = CURRENT.indexed * 100 / Math.max(1, CURRENT.total);
                CURRENT.sendChat("§e[SlowWE] §aIndexing: §e" + pct + "% §7(" + CURRENT.indexed + "/" + CURRENT.total + ")");
            }
            return;
        }

        // Фаза 2: размещение
        int steps = RESUME_STEPS_PER_TICK;
        // Places at most RESUME_STEPS_PER_TICK blocks, fewer if the budget runs out. CURRENT is
        // rechecked because finishing a job can leave it null.
        while (steps-- > 0 && CURRENT != null && (System.nanoTime() - start) < budget) {
            if (!CURRENT.placeNext()) {
                long sec = (System.currentTimeMillis() - CURRENT.startMillis) / 1000;
                CURRENT.sendChat("§a[SlowWE] Paste finished in §e" + formatTime(sec) + "§a. Placed: §e" + CURRENT.done);
                // The next job, if there is one, begins indexing on the following tick, since its
                // indexingDone is still false.
                CURRENT = QUEUE.poll();
                if (CURRENT != null) {
                    CURRENT.startMillis = System.currentTimeMillis();
                    CURRENT.startTick = CURRENT.world.func_73046_m().func_71259_af();
                    CURRENT.sendChat("§a[SlowWE] Indexing blocks...");
                }
                break;
            }
        }

        // анти-спам (раз в ~5 сек)
        if (CURRENT != null && (++CURRENT.tickCounter % CHAT_INTERVAL_TICKS == 0)) {
            CURRENT.sendProgress();
        }
    }

    private static final class Job {
        final UUID owner;
        final ServerWorld world;
        final Clipboard clipboard;
        final Transform transform;
        final BlockVector3 to;
        final boolean ignoreAir;

        // Индекс: чанки -> позиции
        final java.util.Map<Long, java.util.List<BlockVector3>> blocksByChunk = new java.util.HashMap<>();
        /**
         * Chunk keys in placement order, filled once by finishIndex. blocksByChunk holds source
         * positions, not targets, so placeNext recomputes each target.
         */
        final java.util.Queue<Long> chunkQueue = new java.util.ArrayDeque<>();
        Iterator<BlockVector3> indexIterator;
        BlockVector3 indexOrigin;
        boolean indexingDone = false;

        // Размещение
        Iterator<BlockVector3> currentIterator = null;
        long currentChunkKey = Long.MIN_VALUE;
        /**
         * Region volume, used as the denominator for both indexing and placement progress.
         */
        final long total;
        long done = 0L;
        long indexed = 0L;

        // Тайминги/лог
        long startMillis;
        int startTick;
        int tickCounter = 0;

        // Телепорт над чанком
        int chunksProcessed = 0;
        static final int TELEPORT_EVERY = 4; // каждые N чанков

        /**
         * Captures the region volume, the region iterator and the clipboard origin up front; each
         * buildIndexNext call then advances that iterator by one position.
         */
        Job(UUID owner, ServerWorld world, Clipboard clipboard, Transform transform, BlockVector3 to, boolean ignoreAir) {
            this.owner = owner; this.world = world; this.clipboard = clipboard; this.transform = transform; this.to = to; this.ignoreAir = ignoreAir;
            Region region = clipboard.getRegion();
            this.total = region.getVolume();
            this.indexIterator = region.iterator();
            this.indexOrigin = clipboard.getOrigin();
        }

        boolean buildIndexNext() {
            if (!indexIterator.hasNext()) return false;
            BlockVector3 src = indexIterator.next();
            indexed++;

            // вычисляем целевую позицию и ключ чанка
            Vector3 offset = (transform == null) ? src.subtract(indexOrigin).toVector3() : transform.apply(src.subtract(indexOrigin).toVector3());
            int wx = to.getX() + (int) Math.floor(offset.getX());
            int wz = to.getZ() + (int) Math.floor(offset.getZ());
            // Packs chunk X into the high 32 bits and chunk Z into the low 32 bits. For example,
            // wx=-20 and wz=35 give chunks -2 and 2; the mask keeps a negative Z from spilling
            // into the high half.
            long chunkKey = (((long)(wx >> 4)) << 32) | ((wz >> 4) & 0xffffffffL);

            // Each list is created together with its first entry, so no stored chunk list is
            // empty.
            blocksByChunk.computeIfAbsent(chunkKey, k -> new java.util.ArrayList<>()).add(src);
            return true;
        }

        void finishIndex() {
            indexingDone = true;
            // упорядочим чанки: по X, затем по Z
            java.util.List<Long> keys = new java.util.ArrayList<>(blocksByChunk.keySet());
            // Unpacks keys the same way they were packed; casting the low half back to int
            // restores a negative Z.
            keys.sort((a, b) -> {
                int ax = (int)(a >> 32), az = (int)(a & 0xffffffffL);
                int bx = (int)(b >> 32), bz = (int)(b & 0xffffffffL);
                if (ax != bx) return Integer.compare(ax, bx);
                return Integer.compare(az, bz);
            });
            chunkQueue.addAll(keys);
        }

        boolean placeNext() {
            // Moves to the next chunk only once the current one is used up; the first call starts
            // from a null iterator.
            if (currentIterator == null || !currentIterator.hasNext()) {
                // берём следующий чанк
                if (chunkQueue.isEmpty()) return false;
                currentChunkKey = chunkQueue.poll();
                currentIterator = blocksByChunk.get(currentChunkKey).iterator();
                // The fourth, eighth and later chunks trigger a teleport, which happens before any
                // of their blocks are placed.
                chunksProcessed++;
                // телепортируем владельца над чанком каждые TELEPORT_EVERY чанков
                if (chunksProcessed % TELEPORT_EVERY == 0) teleportAboveChunk(currentChunkKey);
            }

            BlockVector3 src = currentIterator.next();
            // вычисляем целевую позицию
            BlockVector3 srcOffset = src.subtract(clipboard.getOrigin());
            // Same offset math as indexing, now including Y, so the block lands in the chunk it
            // was grouped under.
            Vector3 turned = (transform == null) ? srcOffset.toVector3() : transform.apply(srcOffset.toVector3());
            int wx = to.getX() + (int) Math.floor(turned.getX());
            int wy = to.getY() + (int) Math.floor(turned.getY());
            int wz = to.getZ() + (int) Math.floor(turned.getZ());

            // The block is read from the clipboard, rotated by the transform and converted to a
            // Minecraft state. A null result means the read failed: the block is skipped but still
            // counted.
            BlockState state = SlowWorldEditQueue.readAndConvertClipboardBlock(clipboard, src, transform);
            if (state == null) { done++; return true; }

            BlockPos worldPos = new BlockPos(wx, wy, wz);
            // With ignoreAir, air blocks are counted but leave whatever is already in the world.
            if (ignoreAir && state.isAir(world, worldPos)) { done++; return true; }

            world.func_180501_a(worldPos, state, 18); // флаги обновления блока
            done++;
            return true;
        }

        void teleportAboveChunk(long chunkKey) {
            // If there is no owner, or the owner is not found online, nobody is moved.
            if (owner == null) return;
            net.minecraft.entity.player.ServerPlayerEntity p = world.func_73046_m()
                    .func_184103_al().func_177451_a(owner);
            if (p == null) return;

            int cx = (int)(chunkKey >> 32);
            int cz = (int)(chunkKey & 0xffffffffL);
            // Centre of the chunk in block coordinates, e.g. chunk 3 gives 56, and the player is
            // placed at 56.5.
            int midX = (cx << 4) + 8;
            int midZ = (cz << 4) + 8;
            int topY = world.func_201676_a(Heightmap.Type.MOTION_BLOCKING, midX, midZ);
            // Thirty blocks above the surface height at the centre, capped at one below the limit
            // the world returns here.
            int yGoto = Math.min(topY + 30, world.func_217301_I() - 1);

            // ServerPlayerEntity#func_200619_a(ServerWorld, double, double, double, yaw, pitch)
            p.func_200619_a(world, midX + 0.5, yGoto, midZ + 0.5, p.field_70177_z, p.field_70125_A);
        }

        void sendProgress() {
            // Elapsed whole seconds, at least 1 to avoid division by zero. E.g. 3000 placed in 10
            // s gives 300/s; with 9000 total, ETA is 6000/300 = 20 s, shown as 0m 20s.
            long elapsed = Math.max(1, (System.currentTimeMillis() - startMillis) / 1000);
            long rate    = done / elapsed;
            // A rate of 0, as in the first second or below 1 block per second, shows
            // "calculating…" instead of an ETA.
            long etaSec  = (rate > 0) ? ((total - done) / rate) : -1;
            String eta   = (etaSec >= 0) ? formatTime(etaSec) : "calculating…";
            sendChat("§e[SlowWE] §a" + done + "§7/§a" + total + " §7(" + rate + "/s) §7ETA: §6" + eta);
        }

        void sendChat(String text) {
            // Messages go only to the owner while online; with no server, no owner or the owner
            // offline, they are dropped.
            if (ServerLifecycleHooks.getCurrentServer() == null) return;
            net.minecraft.entity.player.ServerPlayerEntity p = (owner == null) ? null :
                    ServerLifecycleHooks.getCurrentServer().func_184103_al().func_177451_a(owner);
            if (p != null) p.func_145747_a(new StringTextComponent(text), p.func_110124_au());
        }
    }

    // ---------- Работа с буфером ----------
    private static BlockState readAndConvertClipboardBlock(Clipboard clipboard,
                                                           BlockVector3 src,
                                                           Transform transform) {
        try {
            // используем BlockState + ForgeAdapter
            com.sk89q.worldedit.world.block.BlockState we = clipboard.getFullBlock(src).toImmutableState();
            // Rotating the state itself keeps directional properties in line with the rotated
            // position.
            if (transform != null) we = BlockTransformExtent.transform(we, transform);
            return ForgeAdapter.adapt(we);
        } catch (Throwable t) {
            return null;
        }
    }

    /** Отменить текущую операцию, если она принадлежит requester (или любую, если requester==null). */
    public static synchronized boolean cancelCurrent(UUID requester) {
        if (CURRENT == null) return false;
        // A null requester cancels any job, and a job with no owner can be cancelled by anyone.
        if (requester != null && CURRENT.owner != null && !CURRENT.owner.equals(requester)) return false;
        CURRENT.sendChat("§c[SlowWE] Paste cancelled.");
        // Only the running job is dropped; queued jobs stay, and the next tick starts the next
        // one.
        CURRENT = null;
        return true;
    }

    /** Полностью очистить очередь, вернуть количество удалённых задач. */
    public static synchronized int clearQueue() {
        // CURRENT keeps running; only waiting jobs are removed and counted.
        int n = QUEUE.size();
        QUEUE.clear();
        return n;
    }

    /** Форматирование времени в минутах и секундах. */
    private static String formatTime(long seconds) {
        // E.g. 125 seconds gives 2m 5s.
        long m = seconds / 60, s = seconds % 60;
        return m + "m " + s + "s";
    }

    // ---------- дополнительно: утилиты ----------

    /** Попытаться получить UUID из WorldEdit Actor. */
    public static UUID resolveActorUUID(Actor actor) {
        if (actor == null) return null;
        try {
            // В некоторых версиях Actor имеет getUniqueId()
            java.lang.reflect.Method gu = actor.getClass().getMethod("getUniqueId");
            Object o = gu.invoke(actor);
            if (o instanceof UUID) return (UUID) o;
        } catch (Throwable ignore) { /* нет такого метода */ }

        // Фоллбек: ищем по имени на сервере
        try {
            String name = actor.getName();
            // A null name or no running server yields null rather than an exception.
            if (name == null || ServerLifecycleHooks.getCurrentServer() == null) return null;
            net.minecraft.entity.player.ServerPlayerEntity p =
                    ServerLifecycleHooks.getCurrentServer()
                            .func_184103_al().func_152612_a(name); // getPlayerByUsername
            return (p != null) ? p.func_110124_au() : null;
        } catch (Throwable t) {
            return null;
        }
    }

    /** Развернуть ServerWorld из WorldEdit World (reflection-safe). */
    public static ServerWorld resolveServerWorld(com.sk89q.worldedit.world.World weWorld) {
        if (weWorld == null) return null;
        // 1) Пытаемся найти getWorld()/getMinecraftWorld()/getHandle()
        try {
            Class<?> c = weWorld.getClass();
            // Names are tried in order and the first public no-arg method found is used. If it
            // returns something other than a ServerWorld, the fallback runs.
            java.lang.reflect.Method m = findAnyNoArg(c, "getWorld", "getMinecraftWorld", "getHandle");
            if (m != null) {
                Object o = m.invoke(weWorld);
                if (o instanceof ServerWorld) {
                    return (ServerWorld) o;
                }
            }
        } catch (Throwable ignore) {}

        // 2) Фоллбек: берём overworld текущего сервера
        try {
            if (ServerLifecycleHooks.getCurrentServer() == null) return null;
            // Per the comment above this returns the overworld, whichever dimension weWorld
            // referred to.
            return ServerLifecycleHooks.getCurrentServer().func_241755_D_();
        } catch (Throwable ignore) {}
        return null;
    }

    private static java.lang.reflect.Method findAnyNoArg(Class<?> c, String... names) {
        // getMethod throws when a name is absent, so the loop moves on to the next one; the method
        // returns null when none match.
        for (String n : names) {
            try {
                java.lang.reflect.Method m = c.getMethod(n);
                m.setAccessible(true);
                return m;
            } catch (Throwable ignore) { }
        }
        return null;
    }

    /**
     * Only static members are used; the class is not meant to be instantiated.
     */
    private SlowWorldEditQueue() {}
}
