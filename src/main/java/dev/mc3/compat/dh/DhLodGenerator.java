/*
 * Serves Distant Horizons LOD requests for one slab by queueing each request as a 4×4-chunk
 * section task. On every server tick it starts the queued sections nearest to players, stopping at
 * a per-tick cap, a running cap, a zero start allowance from the far LOD source, or a closed
 * cross-slab gate. A started section asks FarLodColumns for the generated cubes of each of its 16
 * chunks and turns every chunk into column data points in a SectionAssembly. Once all 16 fetches
 * finish, delivery runs on the request's executor: it writes the columns, calls the consumer and
 * completes the future. The queue and the atomic counters are shared between the tick thread and
 * executor threads, while the ramp and status fields are written only by the tick.
 */
package dev.mc3.compat.dh;

import com.seibel.distanthorizons.api.DhApi;
import com.seibel.distanthorizons.api.enums.worldGeneration.EDhApiDistantGeneratorMode;
import com.seibel.distanthorizons.api.enums.worldGeneration.EDhApiWorldGeneratorReturnType;
import com.seibel.distanthorizons.api.interfaces.block.IDhApiBiomeWrapper;
import com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper;
import com.seibel.distanthorizons.api.interfaces.factories.IDhApiWrapperFactory;
import com.seibel.distanthorizons.api.interfaces.override.worldGenerator.IDhApiWorldGenerator;
import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;
import com.seibel.distanthorizons.api.objects.data.DhApiTerrainDataPoint;
import com.seibel.distanthorizons.api.objects.data.IDhApiFullDataSource;

import dev.mc3.Mc3;
import dev.mc3.server.FarLodColumns;
import dev.mc3.worldgen.LayeredChunkGenerator;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Far-LOD generator for one slab: a section task covers a
 * {@value SECTION_CHUNKS}×{@value SECTION_CHUNKS} chunk block, fetches the
 * generated cubes of every chunk, builds the columns and hands them to DH.
 */
final class DhLodGenerator implements IDhApiWorldGenerator {
    /**
     * Four chunks per side means a section spans 64×64 blocks, the same 64-wide grid that
     * SectionAssembly indexes.
     */
    private static final int SECTION_CHUNKS = 4;
    /**
     * Sixteen chunks per section; this is the number of cube futures a section starts, and the
     * factor that turns running sections into a column load for startAllowance.
     */
    private static final int COLUMNS_PER_SECTION = SECTION_CHUNKS * SECTION_CHUNKS;
    /** Sections started per tick at most. */
    private static final int MAX_STARTS_PER_TICK = 12;
    /** Sections in flight at most. */
    static final int MAX_RUNNING_SECTIONS = 12;
    /** Distances in chunks² from which requests are served at terrain level 2 and 3. */
    static final long COARSE2_FROM_SQUARED = 64L * 64L;
    /**
     * Both are squares of chunk radii: 64 chunks gives 4096 and 192 chunks gives 36864.
     */
    static final long COARSE3_FROM_SQUARED = 192L * 192L;

    /** JVM switch {@code -Dmc3.dhCoarse=off}: every task is served at full LOD. */
    private static final boolean COARSE_OFF =
            "off".equalsIgnoreCase(System.getProperty("mc3.dhCoarse"));

    /** Distance² (chunks²) within which a completed section counts as near the player. */
    private static final long NEAR_PLAYER_CHUNKS_SQUARED = 16384L;

    /**
     * Terrain level for chunk requests at the given player distance²
     * (chunks²): 1 = full LOD, 2 and 3 = coarser levels farther out.
     */
    static int terrainLevelFor(long distanceSquared) {
        // Example: 4095 gives level 1, 5000 (about 71 chunks) gives level 2, and 40000 gives level
        // 3; with the switch off every distance gives 1.
        if (COARSE_OFF || distanceSquared < COARSE2_FROM_SQUARED) {
            return 1;
        }
        return distanceSquared < COARSE3_FROM_SQUARED ? 2 : 3;
    }

    /** Index of the first smallest entry, -1 for an empty array. */
    static int nearestIndex(long[] distancesSquared) {
        // The -1 start lets the first element win, and the strict < keeps the earlier of equal
        // values, so {9,4,4} yields 1 and ties keep queue order.
        int nearest = -1;
        for (int i = 0; i < distancesSquared.length; i++) {
            if (nearest < 0 || distancesSquared[i] < distancesSquared[nearest]) {
                nearest = i;
            }
        }
        return nearest;
    }

    /**
     * Cross-slab generation gate: this slab may start work unless the other
     * slab has nearer queued work within {@link #NEAR_PRIORITY_CHUNKS} chunks.
     */
    static boolean gateAllows(boolean otherSlabIsNearer, long otherNearestDistanceSquared) {
        // Example: when the other slab is nearer and its nearest is 900 (30 chunks), 900 ≤ 1024
        // closes the gate; at 1100 this slab may start. When the other slab is not nearer, the
        // gate is always open.
        return !otherSlabIsNearer || otherNearestDistanceSquared > NEAR_PRIORITY_CHUNKS * NEAR_PRIORITY_CHUNKS;
    }

    /** Gate margin in chunks; its square is compared with the other slab's nearest distance². */
    static final long NEAR_PRIORITY_CHUNKS = 32L;

    /** Player movement between ticks (chunks, either axis) treated as a teleport. */
    private static final int TELEPORT_CHUNKS = 48;

    /** Ticks between status updates. */
    private static final long STATUS_INTERVAL_TICKS = 20;
    /** Ticks between worker log lines while busy. */
    private static final long LOG_INTERVAL_TICKS = 60 * 20;

    private final ServerLevel level;
    private final IDhApiLevelWrapper levelWrapper;
    /**
     * Slab 0 is used for wrappers that are not slab wrappers, and only slab 0 publishes or clears
     * the level status.
     */
    private final int slab;
    /** The slab's band window, fixed for the wrapper's lifetime. */
    private final int bandMinY;
    /**
     * Band limits as 16-block cube indices, both inclusive; floorDiv rounds negative Y downward.
     * Example: min Y -64 with height 4080 gives cubes -4 through floorDiv(4015,16) = 250.
     */
    private final int bandMinCube;
    private final int bandMaxCube;

    /**
     * generateLod adds tasks from DH threads while the tick polls and removes them; tasks whose
     * futures completed elsewhere stay queued until pollNearest drops them.
     */
    private final ConcurrentLinkedDeque<Task> queue = new ConcurrentLinkedDeque<>();
    /**
     * Incremented in start on the tick, decremented in the allOf callback, which may run on
     * another thread.
     */
    private final AtomicInteger running = new AtomicInteger();
    private final AtomicLong done = new AtomicLong();
    private final AtomicLong failed = new AtomicLong();
    /** All DH requests received. */
    private final AtomicLong requested = new AtomicLong();
    /** Requests that were near a player at request time. */
    private final AtomicLong requestedNear = new AtomicLong();
    /** Tick of the last DHSLAB debug line. */
    private long lastDebugTick = Long.MIN_VALUE;
    /** Generated cubes received. */
    private final AtomicLong cubes = new AtomicLong();
    /** Columns written to DH data sources. */
    private final AtomicLong columnsHandedOver = new AtomicLong();

    /** The far LOD source once discovered; discovery is retried every tick while null. */
    private @Nullable FarLodColumns columns;
    /** Tick the start ramp began; reset when the player teleports. */
    private long rampStartTick = Long.MIN_VALUE / 2;
    /**
     * Long.MIN_VALUE marks that no status update has run yet; updateStatus then assumes a full
     * interval.
     */
    private long lastStatusTick = Long.MIN_VALUE;
    private long lastLogTick = Long.MIN_VALUE;
    /**
     * Snapshots from the previous status update; the rates are computed from their differences.
     */
    private long lastDone;
    private long lastLoggedDone;
    private long lastCubes;
    /** Measured rates over the last status interval. */
    private double sectionsPerSecond;
    private double cubesPerSecond;
    /**
     * Last observed player chunk (Integer.MIN_VALUE = none yet). Volatile:
     * written by the tick, read when sections finish on the executor.
     */
    private volatile int lastPlayerChunkX = Integer.MIN_VALUE;
    private volatile int lastPlayerChunkZ = Integer.MIN_VALUE;
    /** Completed sections within 128 chunks of the player. */
    private final AtomicLong doneNearPlayer = new AtomicLong();
    /** Whether the missing-source warning has been logged. */
    private boolean unavailableLogged;
    /**
     * Counts every discovery call, including the per-tick retries while no source is found.
     */
    private final AtomicLong sourceDiscoveryAttempts = new AtomicLong();

    DhLodGenerator(ServerLevel level, IDhApiLevelWrapper levelWrapper) {
        this.level = level;
        this.levelWrapper = levelWrapper;
        this.slab = levelWrapper instanceof Mc3SlabServerLevelWrapper slabWrapper ? slabWrapper.slab() : 0;
        // Without a wrapper the window comes from windowMinY() and a height of WINDOW_HEIGHT;
        // otherwise it comes from the wrapper's own heights.
        this.bandMinY = levelWrapper == null ? DistantHorizonsCompat.windowMinY() : levelWrapper.getMinHeight();
        int height = levelWrapper == null ? DistantHorizonsCompat.WINDOW_HEIGHT : levelWrapper.getMaxHeight();
        this.bandMinCube = Math.floorDiv(bandMinY, 16);
        this.bandMaxCube = Math.floorDiv(bandMinY + height - 1, 16);
    }

    /** Queued plus running sections. */
    int outstanding() {
        // The deque's size() walks the whole deque, and the count includes done tasks not yet
        // dropped.
        return queue.size() + running.get();
    }

    @Override
    public EDhApiWorldGeneratorReturnType getReturnType() {
        // Results are written into the supplied data source, not returned as chunks.
        return EDhApiWorldGeneratorReturnType.API_DATA_SOURCES;
    }

    @Override
    public void preGeneratorTaskStart() {}

    @Override
    public void close() {
        // Only queued tasks are cancelled; sections already started are no longer in the queue and
        // keep running.
        Task task;
        while ((task = queue.poll()) != null) {
            task.future.cancel(false);
        }
        // Status is published only by slab 0, so only slab 0 clears it.
        if (level != null && slab == 0) {
            DhLodStatus.clear(level);
        }
    }

    @Override
    public CompletableFuture<Void> generateLod(int chunkPosMinX, int chunkPosMinZ, int sectionPosX, int sectionPosZ,
                                               byte detailLevel, IDhApiFullDataSource dataSource,
                                               EDhApiDistantGeneratorMode generatorMode,
                                               ExecutorService worldGeneratorThreadPool,
                                               Consumer<IDhApiFullDataSource> onGenerationCompleteConsumer) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        // Only detail level 0 is accepted; any other level fails at once and is neither counted
        // nor queued.
        if (detailLevel != 0) {
            future.completeExceptionally(new IllegalArgumentException("unsupported DH detail level " + detailLevel));
            return future;
        }
        requested.incrementAndGet();
        DhSkyProbe.checkRequest(chunkPosMinX, chunkPosMinZ, slab, generatorMode);
        // Nearness is measured from the section centre, the minimum chunk plus 2 on each axis.
        if (DhGenProbe.isNear(DhGenProbe.distanceSquaredToPlayer(chunkPosMinX + SECTION_CHUNKS / 2,
                chunkPosMinZ + SECTION_CHUNKS / 2))) {
            requestedNear.incrementAndGet();
        }
        // The task keeps the request's executor so that finish runs there; the returned future is
        // completed only in finish.
        queue.add(new Task(chunkPosMinX, chunkPosMinZ, dataSource, onGenerationCompleteConsumer, future,
                worldGeneratorThreadPool));
        return future;
    }

    /** Server tick without a competing slab. */
    void tick(MinecraftServer server) {
        // Long.MAX_VALUE stands for "no competing slab", which makes otherSlabIsNearer false and
        // keeps the gate open.
        tick(server, Long.MAX_VALUE);
    }

    /** Distance² (chunks²) to the nearest queued request's section centre; MAX when idle. */
    long nearestQueuedDistance() {
        // Tasks with done futures are skipped; with no live task the result stays MAX, which the
        // other slab reads as no competition. Because distanceToPlayers returns 0 when no player
        // is present, queued work then reports 0.
        long best = Long.MAX_VALUE;
        for (Task task : queue) {
            if (!task.future.isDone()) {
                best = Math.min(best, distanceToPlayers(task.chunkX + SECTION_CHUNKS / 2,
                        task.chunkZ + SECTION_CHUNKS / 2));
            }
        }
        return best;
    }

    /** Server tick, given the other slab's nearest queued distance² for the cross-slab gate. */
    void tick(MinecraftServer server, long otherNearestDistance) {
        // The server tick count is used as game time for the ramp, status and log intervals.
        tick(server.getTickCount(), server.getAverageTickTimeNanos(), otherNearestDistance);
    }

    void tick(long gameTime, long averageTickNanos, long otherNearestDistance) {
        // Teleport tracking runs first, so a ramp reset already affects this tick's start
        // allowance.
        trackTeleport(gameTime);
        if (columns == null) {
            columns = discoverColumns();
        }
        FarLodColumns source = columns;
        if (source != null) {
            // Each pass starts at most one section, and the loop ends at the first of: 12 starts,
            // 12 running, an empty queue, a zero allowance, a closed gate, or nothing pollable.
            for (int starts = 0; starts < MAX_STARTS_PER_TICK; starts++) {
                if (running.get() >= MAX_RUNNING_SECTIONS || queue.isEmpty()) {
                    break;
                }
                // The load is given in columns (running sections × 16), and the ramp age as ticks
                // since rampStartTick.
                int allowance = source.startAllowance(running.get() * COLUMNS_PER_SECTION,
                        averageTickNanos, gameTime - rampStartTick);
                // Example: our nearest is 2000 and the other slab's is 500, so the other is
                // nearer, and 500 ≤ 1024 closes the gate.
                if (allowance <= 0 || !gateAllows(otherNearestDistance != Long.MAX_VALUE
                        && nearestQueuedDistance() > otherNearestDistance, otherNearestDistance)) {
                    break;
                }
                Task next = pollNearest();
                if (next == null) {
                    break;
                }
                start(source, next);
            }
        } else if (!queue.isEmpty() && !unavailableLogged && gameTime > 200) {
            unavailableLogged = true;
            Mc3.LOGGER.warn("Distant Horizons LOD requests for {} cannot be served yet: far LOD generation is unavailable (it needs the per_cube generation mode); {} queued requests wait and discovery is retried every tick", levelName(), queue.size());
        }

        // Status is refreshed when DhLodStatus.due reports that the 20-tick interval has passed
        // since lastStatusTick.
        if (DhLodStatus.due(lastStatusTick, gameTime, STATUS_INTERVAL_TICKS)) {
            updateStatus(gameTime);
        }
    }

    private @Nullable FarLodColumns discoverColumns() {
        sourceDiscoveryAttempts.incrementAndGet();
        // A null level yields no source, so tick stays in its waiting branch.
        return level == null ? null : FarLodColumns.of(level);
    }

    private String levelName() {
        return level == null ? "<no level>" : level.dimension().identifier().toString();
    }

    long sourceDiscoveryAttempts() {
        return sourceDiscoveryAttempts.get();
    }

    private void trackTeleport(long gameTime) {
        if (level == null) {
            return;
        }
        // The first player in the level's list is tracked.
        ServerPlayer first = null;
        // Block coordinates shifted right by 4 give chunk coordinates, rounding down for negative
        // values.
        for (ServerPlayer player : level.players()) {
            first = player;
            break;
        }
        if (first == null) {
            return;
        }
        int cx = first.blockPosition().getX() >> 4;
        int cz = first.blockPosition().getZ() >> 4;

        // The MIN_VALUE/2 sentinel marks a ramp that has not begun; halving it keeps gameTime -
        // rampStartTick in tick within long range, where Long.MIN_VALUE would overflow.
        if (rampStartTick == Long.MIN_VALUE / 2) {
            rampStartTick = gameTime;
        } else if (lastPlayerChunkX != Integer.MIN_VALUE
                && (Math.abs(cx - lastPlayerChunkX) > TELEPORT_CHUNKS
                || Math.abs(cz - lastPlayerChunkZ) > TELEPORT_CHUNKS)) {
            // A jump of more than 48 chunks on either axis between observed ticks restarts the
            // ramp; for example, moving X from 100 to 160 is 60 > 48.
            rampStartTick = gameTime;
            Mc3.LOGGER.info("{}: DH far generation retargeted to player chunk {},{} (from {},{}), slab {}",
                    level.dimension().identifier(), cx, cz, lastPlayerChunkX, lastPlayerChunkZ, slab);
            DhGenProbe.noteRetarget(cx, cz);
        }
        // Updated on every tick that has a player, so the teleport check compares consecutive
        // observations.
        lastPlayerChunkX = cx;
        lastPlayerChunkZ = cz;
        DhGenProbe.notePlayerChunk(cx, cz);
    }

    /**
     * Removes and returns the queued task nearest to any player, dropping
     * tasks whose futures are already done.
     */
    private @Nullable Task pollNearest() {
        // The first pass drops done tasks; the second computes distances only for live ones.
        List<Task> wanted = new ArrayList<>(queue.size());
        for (Task task : queue) {
            if (task.future.isDone()) {
                // ConcurrentLinkedDeque iterators are weakly consistent, so removing during the
                // loop does not throw.
                queue.remove(task);
                continue;
            }
            wanted.add(task);
        }
        long[] distances = new long[wanted.size()];
        for (int i = 0; i < wanted.size(); i++) {
            Task task = wanted.get(i);
            distances[i] = distanceToPlayers(task.chunkX + SECTION_CHUNKS / 2, task.chunkZ + SECTION_CHUNKS / 2);
        }
        // Ties go to the earliest queued task, so with no players (all distances 0) the order is
        // FIFO.
        int index = nearestIndex(distances);
        if (index < 0) {
            return null;
        }
        Task best = wanted.get(index);
        // remove fails if another thread took the task first, for example close; the null then
        // ends this tick's starts.
        return queue.remove(best) ? best : null;
    }

    /**
     * Unlike trackTeleport, this checks every player and takes the smallest 3D distance², with the
     * vertical gap measured from the player's cube to the slab's band.
     */
    private long distanceToPlayers(int chunkX, int chunkZ) {
        long min = Long.MAX_VALUE;
        for (ServerPlayer player : level.players()) {
            long dx = (player.blockPosition().getX() >> 4) - chunkX;
            long dz = (player.blockPosition().getZ() >> 4) - chunkZ;
            long dy = FarLodColumns.verticalGap(player.blockPosition().getY() >> 4, bandMinCube, bandMaxCube);
            min = Math.min(min, FarLodColumns.distanceSquared3d(dx, dz, dy));
        }
        // No players: keep FIFO (all ties).
        return min == Long.MAX_VALUE ? 0 : min;
    }

    private void start(FarLodColumns source, Task task) {
        // Incremented before any fetch begins, so the caps in tick count the section at once.
        running.incrementAndGet();
        long nearestPositionSquared = distanceToPlayers(task.chunkX + SECTION_CHUNKS / 2,
                task.chunkZ + SECTION_CHUNKS / 2);
        // The same distance that ordered the queue also picks the coarseness.
        int terrainLevel = terrainLevelFor(nearestPositionSquared);
        SectionAssembly assembly = new SectionAssembly(task, levelWrapper);
        CompletableFuture<?>[] parts = new CompletableFuture[COLUMNS_PER_SECTION];
        // Slab 0 always has terrain below it; other slabs ask primaryLayerSpans at their window
        // base.
        final boolean terrainBelow = slab == 0 || FarLodColumns.primaryLayerSpans(level, bandMinY);
        boolean skylit = level.dimensionType().hasSkyLight();
        // The plains biome is the fallback handed to the column builder.
        Holder<Biome> fallbackBiome = level.registryAccess().lookupOrThrow(Registries.BIOME)
                .getOrThrow(Biomes.PLAINS);
        int islandFloorY = source.islandFloorY();
        // Example: index 6 maps to dx 2, dz 1.
        for (int index = 0; index < COLUMNS_PER_SECTION; index++) {
            int dx = index % SECTION_CHUNKS;
            int dz = index / SECTION_CHUNKS;
            // The fetch covers the inclusive band cube range and gets task.future::isDone as a
            // cancellation check.
            CompletableFuture<List<LayeredChunkGenerator.GeneratedFullCube>> result = source.cubes(
                    task.chunkX + dx, task.chunkZ + dz, bandMinCube, bandMaxCube, task.future::isDone, terrainLevel);
            // Each chunk's addChunk runs wherever its fetch completes; chunks fill disjoint slots
            // of the assembly array.
            parts[index] = result.thenAccept(cubes -> {
                this.cubes.addAndGet(cubes.size());
                assembly.addChunk(dx, dz, cubes, bandMinY, skylit, fallbackBiome, islandFloorY, terrainBelow);
            });
        }

        // allOf completes after all 16 parts; failure is non-null if any fetch or addChunk failed.
        CompletableFuture.allOf(parts).whenComplete((ignored, failure) -> {
            running.decrementAndGet();
            // Delivery runs on the request's executor; inline if it rejects the task.
            Runnable deliver = () -> finish(task, assembly, failure);
            try {
                // If the executor rejects the task, delivery runs inline on the completing thread
                // instead.
                task.executor.execute(deliver);
            } catch (RejectedExecutionException rejected) {
                deliver.run();
            }
        });
    }

    private void finish(Task task, SectionAssembly assembly, @Nullable Throwable failure) {
        // A failed section is counted and fails the request; nothing is written to the data
        // source.
        if (failure != null) {
            failed.incrementAndGet();
            task.future.completeExceptionally(failure);
            return;
        }
        // A future already completed elsewhere, for example cancelled by close, skips delivery
        // without being counted.
        if (task.future.isDone()) {
            return;
        }
        try {
            // Columns are written before the consumer is told the data source is ready.
            columnsHandedOver.addAndGet(assembly.deliver());
            task.consumer.accept(task.dataSource);
            done.incrementAndGet();
            // X is read once and checked against the sentinel, then compared as a 2D radius of 128
            // chunks (16384 = 128²). Example: player at 100,0 and centre at 10,0 gives 8100, which
            // counts as near.
            int playerX = lastPlayerChunkX;
            if (playerX != Integer.MIN_VALUE) {
                long dx = playerX - (task.chunkX + SECTION_CHUNKS / 2);
                long dz = lastPlayerChunkZ - (task.chunkZ + SECTION_CHUNKS / 2);
                if (dx * dx + dz * dz <= NEAR_PLAYER_CHUNKS_SQUARED) {
                    doneNearPlayer.incrementAndGet();
                }
            }
            task.future.complete(null);
        } catch (Throwable error) {
            failed.incrementAndGet();
            task.future.completeExceptionally(error);
        }
    }

    private void updateStatus(long gameTime) {
        // The first update assumes a full interval, and max(…,1) avoids division by zero. Example:
        // 20 ticks is 1 s, so 30 new sections give 30/s.
        long elapsedTicks = lastStatusTick == Long.MIN_VALUE ? STATUS_INTERVAL_TICKS : gameTime - lastStatusTick;
        double seconds = Math.max(elapsedTicks, 1) / 20.0;
        long doneNow = done.get();
        long cubesNow = cubes.get();
        sectionsPerSecond = (doneNow - lastDone) / seconds;
        cubesPerSecond = (cubesNow - lastCubes) / seconds;
        lastDone = doneNow;
        lastCubes = cubesNow;
        lastStatusTick = gameTime;
        String line = DhLodStatus.format(queue.size(), running.get(), doneNow, failed.get(),
                sectionsPerSecond, cubesPerSecond, columnsHandedOver.get());
        // Only slab 0 writes the level-wide status line.
        if (slab == 0 && level != null) {
            DhLodStatus.set(level, line);
        }
        // When enabled, a debug line is logged at most every 200 ticks; its upper Y is exclusive.
        if (DhSlabStats.ENABLED && DhLodStatus.due(lastDebugTick, gameTime, 200)) {
            lastDebugTick = gameTime;
            Mc3.LOGGER.info("DHSLAB gen slab={} Y={}..{} requested={} queued={} running={} done={} failed={} cubes={} columns={}",
                    slab, bandMinY, bandMinY + (bandMaxCube - bandMinCube + 1) * 16,
                    requested.get(), queue.size(), running.get(), doneNow, failed.get(), cubesNow, columnsHandedOver.get());
        }
        // The worker line is logged only while busy or after done has changed since the last line,
        // and at most once per 1200 ticks.
        if (level != null && (queue.size() + running.get() > 0 || doneNow != lastLoggedDone)
                && DhLodStatus.due(lastLogTick, gameTime, LOG_INTERVAL_TICKS)) {
            lastLogTick = gameTime;
            lastLoggedDone = doneNow;
            Mc3.LOGGER.info("{}: {} target={},{} nearDone={} reqNear={}/{} subNear={}/{}",
                    levelName(), line, lastPlayerChunkX, lastPlayerChunkZ,
                    doneNearPlayer.get(), requestedNear.get(), requested.get(),
                    DhGenProbe.submitNear(), DhGenProbe.submitTotal());
        }
    }

    int queuedSections() {
        return queue.size();
    }

    int runningSections() {
        return running.get();
    }

    long completedSections() {
        return done.get();
    }

    int slabIndex() {
        return slab;
    }

    /** Base Y of the slab's band window. */
    int bandMinY() {
        return bandMinY;
    }

    int bandMaxYExclusive() {
        // Example: min Y -64 with cubes -4..250 gives -64 + 255×16 = 4016.
        return bandMinY + (bandMaxCube - bandMinCube + 1) * 16;
    }

    /**
     * chunkX and chunkZ are the section's minimum chunk, and future is the one handed back to DH.
     */
    private record Task(int chunkX, int chunkZ, IDhApiFullDataSource dataSource,
                        Consumer<IDhApiFullDataSource> consumer, CompletableFuture<Void> future, ExecutorService executor) {
    }

    /** Accumulates the section's 16 chunks, then hands all their columns to DH at once. */
    private static final class SectionAssembly {
        private final Task task;
        private final IDhApiLevelWrapper levelWrapper;
        /** Index {@code (chunkDz * 16 + lz) * SECTION_CHUNKS * 16 + chunkDx * 16 + lx}. */
        private final List<DhApiTerrainDataPoint>[] columns =
                new List[COLUMNS_PER_SECTION * 16 * 16];

        SectionAssembly(Task task, IDhApiLevelWrapper levelWrapper) {
            this.task = task;
            this.levelWrapper = levelWrapper;
        }

        void addChunk(int chunkDx, int chunkDz, List<LayeredChunkGenerator.GeneratedFullCube> cubes, int minY,
                      boolean skylightTop, Holder<Biome> fallbackBiome, int islandFloorY,
                      boolean terrainBelow) {
            // The wrapper caches are per chunk and keyed by identity, so each distinct state or
            // biome instance is wrapped once per chunk.
            IDhApiWrapperFactory factory = DhApi.Delayed.wrapperFactory;
            Map<BlockState, IDhApiBlockStateWrapper> blockWrappers = new IdentityHashMap<>();
            Map<Holder<Biome>, IDhApiBiomeWrapper> biomeWrappers = new IdentityHashMap<>();
            List<DhColumnBuilder.CubeSlice> cubeSlices = new ArrayList<>(cubes.size());
            for (LayeredChunkGenerator.GeneratedFullCube cube : cubes) {
                // Cube Y times 16 gives each slice's base block Y.
                cubeSlices.add(new DhColumnBuilder.CubeSlice(cube.position().y() * 16,
                        cube.section(), cube.skyLight(), cube.blockLight()));
            }
            for (int lz = 0; lz < 16; lz++) {
                for (int lx = 0; lx < 16; lx++) {
                    // Each local x,z column becomes a list of runs built from all the chunk's cube
                    // slices.
                    List<DhColumnBuilder.Run> runs = DhColumnBuilder.buildColumn(cubeSlices, lx, lz, minY, skylightTop, fallbackBiome, islandFloorY, terrainBelow);
                    int worldX = (task.chunkX + chunkDx) * 16 + lx;
                    int worldZ = (task.chunkZ + chunkDz) * 16 + lz;
                    DhPillarProbe.checkGenerated(worldX, worldZ, runs);
                    DhSkyProbe.checkGenerated(worldX, worldZ, runs);
                    List<DhApiTerrainDataPoint> points = new ArrayList<>(runs.size());
                    for (DhColumnBuilder.Run run : runs) {
                        IDhApiBlockStateWrapper dhState = blockWrappers.computeIfAbsent(
                                run.state(), state -> factory.getBlockStateWrapper(new Object[]{state}, levelWrapper));
                        IDhApiBiomeWrapper dhBiome = biomeWrappers.computeIfAbsent(
                                run.biome(), biome -> factory.getBiomeWrapper(new Object[]{biome}, levelWrapper));
                        // Each run becomes one data point with detail byte 0, its lights, and a
                        // bottom-inclusive, top-exclusive span.
                        points.add(DhApiTerrainDataPoint.create((byte) 0,
                                run.blockLight(), run.skyLight(),
                                run.bottom(), run.topExclusive(), dhState, dhBiome));
                    }
                    // Example: chunkDx 1, chunkDz 2, lx 3, lz 5 gives (32+5)×64 + 16+3 = 2387,
                    // which is section-local x 19, z 37.
                    columns[(chunkDz * 16 + lz) * (SECTION_CHUNKS * 16) + chunkDx * 16 + lx] = points;
                }
            }
        }

        /** @return number of columns written to the data source. */
        int deliver() {
            // The walk is row-major over 64×64 slots; since deliver runs only after every addChunk
            // succeeded, all 4096 slots are filled, and null slots are skipped.
            int written = 0;
            for (int lz = 0; lz < SECTION_CHUNKS * 16; lz++) {
                for (int lx = 0; lx < SECTION_CHUNKS * 16; lx++) {
                    List<DhApiTerrainDataPoint> points = columns[lz * (SECTION_CHUNKS * 16) + lx];
                    if (points != null) {
                        // lx and lz are section-local coordinates from 0 to 63.
                        task.dataSource.setApiDataPointColumn(lx, lz, points);
                        written++;
                    }
                }
            }
            return written;
        }
    }
}
