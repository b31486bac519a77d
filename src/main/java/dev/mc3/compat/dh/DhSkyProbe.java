/*
 * Traces block columns and sections inside a box given by the system property mc3.dhSkyProbe,
 * across several stages of Distant Horizons data: generated runs, full data sources, render
 * sources, the generation queue, world-gen completions and network requests. Each public check
 * returns at once when the box is unset, skips positions outside the box, builds a text signature
 * and logs only when that signature differs from the last one stored under the same key. Keys
 * combine a stage tag with coordinates, so one map can serve several stages. Request and
 * completion logging is capped by atomic counters that keep counting after output stops.
 */
package dev.mc3.compat.dh;

import com.seibel.distanthorizons.core.dataObjects.fullData.sources.FullDataSourceV2;
import com.seibel.distanthorizons.core.dataObjects.render.ColumnRenderSource;
import com.seibel.distanthorizons.core.pos.DhSectionPos;
import com.seibel.distanthorizons.core.util.FullDataPointUtil;
import com.seibel.distanthorizons.core.util.RenderDataPointUtil;

import dev.mc3.Mc3;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class DhSkyProbe {

    /**
     * Once a map holds this many keys, changed returns false for every later call on it, including
     * keys already stored, so that stage goes silent.
     */
    private static final int MAX_TRACKED_PER_STAGE = 262_144;
    /**
     * Only the first 48 changed gen columns, and the first 48 changed full columns, get the full
     * run or point dump; later ones log only the short signature.
     */
    private static final int FULL_DUMPS_PER_STAGE = 48;
    /**
     * Read once at class load; null disables every check. The order is X0,Z0,X1,Z1, and both
     * bounds are inclusive.
     */
    private static final int[] BOX = parse(System.getProperty("mc3.dhSkyProbe"));

    /**
     * SEEN_FULL holds column keys (tag = detail) and section keys (tag = detail+100); SEEN_GATE
     * holds range (detail+220), can-queue (301) and pass (302) keys; SEEN_NET holds section
     * (detail+150) and tick (300) keys.
     */
    private static final ConcurrentHashMap<Long, String> SEEN_GEN = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Long, String> SEEN_FULL = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Long, String> SEEN_RENDER = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Long, String> SEEN_QUEUE = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Long, String> SEEN_NET = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Long, String> SEEN_GATE = new ConcurrentHashMap<>();
    private static final AtomicLong GEN_CHANGES = new AtomicLong();
    private static final AtomicLong FULL_CHANGES = new AtomicLong();
    private static final AtomicLong RENDER_CHANGES = new AtomicLong();
    private static final AtomicLong REQUESTS = new AtomicLong();
    private static final AtomicLong WG_DONE = new AtomicLong();
    private static final AtomicLong PASS_CALLS = new AtomicLong();
    /**
     * A single flag for all maps, so the cap warning is printed at most once, even if several
     * stages reach the cap.
     */
    private static final AtomicBoolean CAPPED = new AtomicBoolean();
    private static final long MAX_REQUEST_LINES = 512;
    private static final long MAX_WG_DONE_LINES = 384;

    private DhSkyProbe() {}

    /**
     * A string with fewer than four parts throws ArrayIndexOutOfBoundsException, and a non-number
     * throws NumberFormatException. Both are RuntimeExceptions and give null plus a warning. Extra
     * parts are ignored. For example, "0, -64, 128, 64" gives x 0..128 and z -64..64.
     */
    static int[] parse(String value) {
        if (value == null) {
            return null;
        }
        try {
            String[] parts = value.split(",");
            int[] box = {
                Integer.parseInt(parts[0].trim()),
                Integer.parseInt(parts[1].trim()),
                Integer.parseInt(parts[2].trim()),
                Integer.parseInt(parts[3].trim())
            };
            // The array is stored as X0,Z0,X1,Z1, so the log picks indices 0,2 then 1,3 to show
            // the x range before the z range.
            Mc3.LOGGER.info("MC3-DH-SKY probe on: box x {}..{} z {}..{}", box[0], box[2], box[1], box[3]);
            return box;
        } catch (RuntimeException e) {
            Mc3.LOGGER.warn("MC3-DH-SKY bad mc3.dhSkyProbe '{}' (want X0,Z0,X1,Z1)", value);
            return null;
        }
    }

    public static boolean enabled() {
        return BOX != null;
    }

    /**
     * Assumes BOX is non-null; every caller checks it first. Bounds are not reordered, so X0 > X1
     * matches nothing.
     */
    private static boolean inBox(int x, int z) {
        return x >= BOX[0] && x <= BOX[2] && z >= BOX[1] && z <= BOX[3];
    }

    /**
     * A request covers 64x64 blocks from its chunk corner. With minChunkX=2, minX=32 and the area
     * spans 32..95; it is skipped when BOX[0] >= 96 or BOX[2] < 32.
     */
    public static void checkRequest(int minChunkX, int minChunkZ, int verticalIndex, Object mode) {
        if (BOX == null) {
            return;
        }
        int minX = minChunkX * 16;
        int minZ = minChunkZ * 16;
        if (minX + 64 <= BOX[0] || minX > BOX[2] || minZ + 64 <= BOX[1] || minZ > BOX[3]) {
            return;
        }
        // Only overlapping requests are counted. Call 513 prints the single stop warning, and
        // later calls just raise the count.
        long n = REQUESTS.incrementAndGet();
        if (n > MAX_REQUEST_LINES) {
            if (n == MAX_REQUEST_LINES + 1) {
                Mc3.LOGGER.warn("MC3-DH-SKY req stopped logging at {} requests (still counting)", MAX_REQUEST_LINES);
            }
            return;
        }
        Mc3.LOGGER.info("MC3-DH-SKY req #{} slab={} chunk={},{} block={}..{},{}..{} mode={}",
                n, verticalIndex, minChunkX, minChunkZ,
                minX, minX + 63, minZ, minZ + 63, mode);
    }

    /**
     * Same half-open overlap test as checkRequest, but using the section's own width. w is long,
     * so minX + w is computed in long arithmetic.
     */
    private static boolean boxIntersects(long pos) {
        int minX = DhSectionPos.getMinCornerBlockX(pos);
        int minZ = DhSectionPos.getMinCornerBlockZ(pos);
        long w = DhSectionPos.getBlockWidth(pos);
        return minX + w > BOX[0] && minX <= BOX[2] && minZ + w > BOX[1] && minZ <= BOX[3];
    }

    /**
     * The key leaves out the field name, so two fields reported for the same section overwrite
     * each other's signature and both keep logging as they alternate.
     */
    public static void checkGenQueue(long pos, String field, int value) {
        if (BOX == null || !boxIntersects(pos)) {
            return;
        }
        byte detail = DhSectionPos.getDetailLevel(pos);
        int minX = DhSectionPos.getMinCornerBlockX(pos);
        int minZ = DhSectionPos.getMinCornerBlockZ(pos);
        long w = DhSectionPos.getBlockWidth(pos);
        String signature = field + "=" + value;
        if (!changed(SEEN_QUEUE, key(detail + 200, minX, minZ), signature)) {
            return;
        }
        Mc3.LOGGER.info("MC3-DH-SKY queue d{} x={} z={} w={} {}", detail, minX, minZ, w, signature);
    }

    /**
     * No signature dedupe here: every overlapping completion is logged until 384, then the counter
     * keeps running silently.
     */
    public static void checkWorldGenDone(long pos, String state, String error) {
        if (BOX == null || !boxIntersects(pos)) {
            return;
        }
        long n = WG_DONE.incrementAndGet();
        if (n > MAX_WG_DONE_LINES) {
            if (n == MAX_WG_DONE_LINES + 1) {
                Mc3.LOGGER.warn("MC3-DH-SKY wgdone stopped logging at {} completions (still counting)",
                        MAX_WG_DONE_LINES);
            }
            return;
        }
        byte detail = DhSectionPos.getDetailLevel(pos);
        Mc3.LOGGER.info("MC3-DH-SKY wgdone #{} d{} x={} z={} w={} state={} err={}",
                n, detail, DhSectionPos.getMinCornerBlockX(pos), DhSectionPos.getMinCornerBlockZ(pos),
                DhSectionPos.getBlockWidth(pos), state, error);
    }

    /**
     * Shares the "queue" log prefix with checkGenQueue but is stored in SEEN_GATE under tag
     * detail+220, so its results never suppress queue-field lines.
     */
    public static void checkGenRange(long pos, int cx, int cz, int size, boolean result) {
        if (BOX == null || !boxIntersects(pos)) {
            return;
        }
        byte detail = DhSectionPos.getDetailLevel(pos);
        int minX = DhSectionPos.getMinCornerBlockX(pos);
        int minZ = DhSectionPos.getMinCornerBlockZ(pos);
        long w = DhSectionPos.getBlockWidth(pos);
        String signature = "range=" + result + " centre=" + cx + "," + cz + " r=" + size;
        if (!changed(SEEN_GATE, key(detail + 220, minX, minZ), signature)) {
            return;
        }
        Mc3.LOGGER.info("MC3-DH-SKY queue d{} x={} z={} w={} {}", detail, minX, minZ, w, signature);
    }

    /**
     * One global key, so a line appears only when the boolean result flips. Changes in the counts
     * alone are not part of the signature and stay silent.
     */
    public static void checkCanQueue(boolean result, int waiting, int inflight, int chunkBacklog, int cap) {
        if (BOX == null) {
            return;
        }
        String signature = "canq=" + result;
        if (!changed(SEEN_GATE, key(301, 0, 0), signature)) {
            return;
        }
        Mc3.LOGGER.info("MC3-DH-SKY queue {} waiting={} inProgress={} chunkUpdates={} max={}",
                signature, waiting, inflight, chunkBacklog, cap);
    }

    /**
     * The signature combines the full set sizes with the number of positions overlapping the box,
     * so a change in either logs.
     */
    public static void checkRetrievalPass(Set<Long> missing, Set<Long> queued) {
        if (BOX == null) {
            return;
        }
        int missingInBox = 0;
        for (Long pos : missing) {
            if (pos != null && boxIntersects(pos)) {
                missingInBox++;
            }
        }
        int queuedInBox = 0;
        for (Long pos : queued) {
            if (pos != null && boxIntersects(pos)) {
                queuedInBox++;
            }
        }
        String signature = "pass m=" + missing.size() + " q=" + queued.size()
                + " mib=" + missingInBox + " qib=" + queuedInBox;
        boolean change = changed(SEEN_GATE, key(302, 0, 0), signature);
        // Counts every call, changed or not, so unchanged passes 1024 and 2048 log, while pass
        // 1025 does not.
        long pass = PASS_CALLS.incrementAndGet();
        // Unchanged passes are still logged once every 1024 calls.
        if (!change && (pass & 0x3FF) != 0) {
            return;
        }
        Mc3.LOGGER.info("MC3-DH-SKY queue {} (pass #{})", signature, pass);
    }

    /**
     * The section's detail level forms tag detail+150. As with checkGenQueue, kind is not in the
     * key, so different kinds for one section replace each other.
     */
    public static void checkNet(String kind, long pos, String detail) {
        if (BOX == null || !boxIntersects(pos)) {
            return;
        }
        byte detailLevel = DhSectionPos.getDetailLevel(pos);
        int minX = DhSectionPos.getMinCornerBlockX(pos);
        int minZ = DhSectionPos.getMinCornerBlockZ(pos);
        long w = DhSectionPos.getBlockWidth(pos);
        String signature = kind + "=" + detail;
        if (!changed(SEEN_NET, key(detailLevel + 150, minX, minZ), signature)) {
            return;
        }
        Mc3.LOGGER.info("MC3-DH-SKY net d{} x={} z={} w={} {}", detailLevel, minX, minZ, w, signature);
    }

    /**
     * The scan stops at the first waiting position that overlaps the box. Only a change in the
     * tick result or in that flag produces a line.
     */
    public static void checkNetTick(Iterable<Long> waiting, String tickResult) {
        if (BOX == null) {
            return;
        }
        boolean inbox = false;
        for (Long pos : waiting) {
            if (pos != null && boxIntersects(pos)) {
                inbox = true;
                break;
            }
        }
        String signature = "tick=" + tickResult + " inbox=" + inbox;
        if (!changed(SEEN_NET, key(300, 0, 0), signature)) {
            return;
        }
        Mc3.LOGGER.info("MC3-DH-SKY net {}", signature);
    }

    // Only every fourth block on each axis is probed.
    private static boolean sampled(int x, int z) {
        // In two's complement, -4 & 3 == 0, so the sample grid stays aligned on multiples of 4
        // through negative coordinates.
        return ((x & 3) == 0) && ((z & 3) == 0);
    }

    // Packs a stage/detail tag and block coordinates into one map key.
    private static long key(int tag, int x, int z) {
        // The tag goes in the top byte and x is shifted by 28, with the parts XORed together.
        // For example, key(0, 4, 8) = (4 << 28) ^ 8 = 1073741832.
        return ((long) tag << 56) ^ ((long) x << 28) ^ z;
    }

    /**
     * put returns the previous value, or null for a new key, and equals(null) is false, so a first
     * sighting counts as a change. Two threads putting the same signature see one change between
     * them.
     */
    static boolean changed(ConcurrentHashMap<Long, String> store, long key, String signature) {
        if (store.size() >= MAX_TRACKED_PER_STAGE) {
            if (CAPPED.compareAndSet(false, true)) {
                Mc3.LOGGER.warn("MC3-DH-SKY stopped tracking at {} columns per stage", MAX_TRACKED_PER_STAGE);
            }
            return false;
        }
        return !signature.equals(store.put(key, signature));
    }

    /**
     * Only the topmost non-air run forms the dedupe signature, so changes lower in the column log
     * nothing.
     */
    public static void checkGenerated(int x, int z, List<DhColumnBuilder.Run> runs) {
        if (BOX == null || !inBox(x, z) || !sampled(x, z)) {
            return;
        }
        // Run and point Y values are relative to this window minimum; adding it gives world Y in
        // the output.
        int windowMinY = DistantHorizonsCompat.windowMinY();
        TopPoint top = topRun(runs);
        StringBuilder dedupe = new StringBuilder(256);
        appendTop(dedupe, top, windowMinY);
        if (!changed(SEEN_GEN, key(0, x, z), dedupe.toString())) {
            return;
        }
        long n = GEN_CHANGES.incrementAndGet();
        StringBuilder runDump = new StringBuilder(256);
        runDump.append("MC3-DH-SKY gen x=").append(x).append(" z=").append(z).append(dedupe);
        if (n <= FULL_DUMPS_PER_STAGE) {
            for (DhColumnBuilder.Run run : runs) {
                runDump.append(" [").append(run.bottom() + windowMinY)
                        .append("..").append(run.topExclusive() + windowMinY)
                        .append(" s").append(run.skyLight()).append(' ')
                        .append(run.state().isAir() ? "air" : String.valueOf(run.state()))
                        .append(']');
            }
        }
        Mc3.LOGGER.info("{}", runDump);
    }

    /**
     * A source holds 64x64 columns, each columnWidth blocks wide, placed from the section corner.
     * If the width is 4, rx=3 maps to originX+12. The section summary runs before the empty check,
     * so empty sources are still reported.
     */
    public static void checkFull(FullDataSourceV2 source) {
        if (BOX == null || source == null) {
            return;
        }
        long pos = source.getPos();
        byte detail = source.getDataDetailLevel();
        int columnWidth = DhSectionPos.getDetailLevelWidthInBlocks(detail);
        int originX = DhSectionPos.getMinCornerBlockX(pos);
        int originZ = DhSectionPos.getMinCornerBlockZ(pos);
        checkSection(source, detail, originX, originZ);
        if (source.isEmpty) {
            return;
        }
        int windowMinY = DistantHorizonsCompat.windowMinY();
        for (int rx = 0; rx < 64; rx++) {
            for (int rz = 0; rz < 64; rz++) {
                int x = originX + rx * columnWidth;
                int z = originZ + rz * columnWidth;
                // At wide detail levels, only columns whose corner lands on the 4-block sample
                // grid inside the box are examined.
                if (!inBox(x, z) || !sampled(x, z)) {
                    continue;
                }
                LongArrayList column = source.tryGetColumnAtRelPos(rx, rz);
                if (column == null) {
                    continue;
                }
                StringBuilder dedupe = new StringBuilder(64);
                appendTop(dedupe, topFullPoint(source, column), windowMinY);
                // Appending the generation step makes a column log again when only its step
                // changes while its top point stays the same.
                dedupe.append(" gs").append(genStep(source, rx, rz));
                // The tag is the detail level, so the same block position at different detail
                // levels is tracked separately.
                if (!changed(SEEN_FULL, key(detail, x, z), dedupe.toString())) {
                    continue;
                }
                long n = FULL_CHANGES.incrementAndGet();
                StringBuilder dump = new StringBuilder(256);
                dump.append("MC3-DH-SKY full d").append(detail)
                        .append(" x=").append(x).append(" z=").append(z)
                        .append(dedupe);
                if (n <= FULL_DUMPS_PER_STAGE) {
                    appendFullDump(dump, source, column, windowMinY);
                }
                Mc3.LOGGER.info("{}", dump);
            }
        }
    }

    /**
     * Y values are relative to windowMinY. sky is -1 when no non-air entry exists and -2 after an
     * unreadable id. airAboveSky is the sky light of the preceding entry, or -1 for the first.
     */
    record TopPoint(int bottom, int top, int sky, int airAboveSky) {}

    /**
     * Any runtime failure yields Byte.MIN_VALUE, which checkSection treats as "no sample".
     */
    private static byte genStep(FullDataSourceV2 source, int rx, int rz) {
        try {
            return source.columnGenerationSteps.getByte(FullDataSourceV2.relativePosToIndex(rx, rz));
        } catch (RuntimeException e) {
            return Byte.MIN_VALUE;
        }
    }

    /**
     * span is computed in long arithmetic. Sampling every fourth rx and rz gives at most 16x16=256
     * columns, and those inside the box fill a histogram indexed gs+1, so step -1 uses slot 0. An
     * example signature is " data gs[-1:3 4:10 n=13]".
     */
    private static void checkSection(FullDataSourceV2 source, byte detail, int originX, int originZ) {
        int columnWidth = DhSectionPos.getDetailLevelWidthInBlocks(detail);
        long span = columnWidth * 64L;
        if (originX + span <= BOX[0] || originX > BOX[2]
                || originZ + span <= BOX[1] || originZ > BOX[3]) {
            return;
        }
        StringBuilder sig = new StringBuilder(80);
        sig.append(source.isEmpty ? " empty" : " data");
        int[] hist = new int[12];
        int sample = 0;
        for (int rx = 0; rx < 64; rx += 4) {
            for (int rz = 0; rz < 64; rz += 4) {
                int x = originX + rx * columnWidth;
                int z = originZ + rz * columnWidth;
                if (!inBox(x, z)) {
                    continue;
                }
                byte gs = genStep(source, rx, rz);
                if (gs != Byte.MIN_VALUE) {
                    hist[gs + 1]++;
                    sample++;
                }
            }
        }
        sig.append(" gs[");
        for (int gs = -1; gs <= 9; gs++) {
            if (hist[gs + 1] > 0) {
                sig.append(gs).append(':').append(hist[gs + 1]).append(' ');
            }
        }
        sig.append("n=").append(sample).append(']');
        // Tag detail+100 keeps section summaries apart from column keys in SEEN_FULL.
        if (!changed(SEEN_FULL, key(detail + 100, originX, originZ), sig.toString())) {
            return;
        }
        Mc3.LOGGER.info("MC3-DH-SKY section d{} x={} z={} w={}{}",
                detail, originX, originZ, span, sig);
    }

    /**
     * Returns the first non-air entry in list order and takes the entry just before it as the air
     * above it.
     */
    private static TopPoint topFullPoint(FullDataSourceV2 source, LongArrayList column) {
        for (int i = 0; i < column.size(); i++) {
            long data = column.getLong(i);
            try {
                if (source.mapping.getBlockStateWrapper(FullDataPointUtil.getId(data)).isAir()) {
                    continue;
                }
                int bottom = FullDataPointUtil.getBottomY(data);
                int airAboveSky = i > 0 ? FullDataPointUtil.getSkyLight(column.getLong(i - 1)) : -1;
                return new TopPoint(bottom, bottom + FullDataPointUtil.getHeight(data),
                        FullDataPointUtil.getSkyLight(data), airAboveSky);
            } catch (IndexOutOfBoundsException badId) {
                // An id the mapping cannot resolve ends the search; appendTop then prints
                // top=none, because sky is negative.
                return new TopPoint(0, 0, -2, -2);
            }
        }
        return new TopPoint(0, 0, -1, -1);
    }

    private static void appendTop(StringBuilder sb, TopPoint top, int windowMinY) {
        // Both sentinels, -1 for all air and -2 for a bad id, produce the same " top=none" text.
        if (top.sky() < 0) {
            sb.append(" top=none");
            return;
        }
        sb.append(" top=").append(top.bottom() + windowMinY)
                .append("..").append(top.top() + windowMinY)
                .append(" s").append(top.sky())
                .append(" airAbove=").append(top.airAboveSky());
    }

    /**
     * Same rule as topFullPoint, applied to generator runs, whose top bound is exclusive.
     */
    static TopPoint topRun(List<DhColumnBuilder.Run> runs) {
        for (int i = 0; i < runs.size(); i++) {
            DhColumnBuilder.Run run = runs.get(i);
            if (run.state().isAir()) {
                continue;
            }
            int airAboveSky = i > 0 ? runs.get(i - 1).skyLight() : -1;
            return new TopPoint(run.bottom(), run.topExclusive(), run.skyLight(), airAboveSky);
        }
        return new TopPoint(0, 0, -1, -1);
    }

    /**
     * Each point prints as bottom+height, sky light and serial state. An unresolvable id prints
     * "?" instead of stopping the dump.
     */
    private static void appendFullDump(StringBuilder sb, FullDataSourceV2 source,
                                       LongArrayList column, int windowMinY) {
        for (int i = 0; i < column.size(); i++) {
            long data = column.getLong(i);
            String state;
            try {
                state = source.mapping.getBlockStateWrapper(FullDataPointUtil.getId(data)).getSerialString();
            } catch (IndexOutOfBoundsException badId) {
                state = "?";
            }
            sb.append(" [").append(FullDataPointUtil.getBottomY(data) + windowMinY)
                    .append('+').append(FullDataPointUtil.getHeight(data))
                    .append(" s").append(FullDataPointUtil.getSkyLight(data))
                    .append(' ').append(state).append(']');
        }
    }

    /**
     * The signature lists every existing slice with non-zero alpha, and its Y values are printed
     * as stored, without windowMinY. A column with no such slice has an empty signature, which
     * still logs once, because null differs from "".
     */
    public static void checkRender(ColumnRenderSource source) {
        if (BOX == null || source == null || source.isEmpty()) {
            return;
        }
        byte detail = source.getDataDetailLevel();
        int columnWidth = DhSectionPos.getDetailLevelWidthInBlocks(detail);
        int originX = DhSectionPos.getMinCornerBlockX(source.pos);
        int originZ = DhSectionPos.getMinCornerBlockZ(source.pos);
        for (int rx = 0; rx < 64; rx++) {
            for (int rz = 0; rz < 64; rz++) {
                int x = originX + rx * columnWidth;
                int z = originZ + rz * columnWidth;
                if (!inBox(x, z) || !sampled(x, z)) {
                    continue;
                }
                StringBuilder dedupe = new StringBuilder(96);
                for (int i = 0; i < source.maxVerticalSliceCount; i++) {
                    long point = source.getDataPoint(rx, rz, i);
                    if (!RenderDataPointUtil.doesDataPointExist(point)
                            || RenderDataPointUtil.getAlpha(point) == 0) {
                        continue;
                    }
                    dedupe.append(" [").append(RenderDataPointUtil.getYMin(point))
                            .append("..").append(RenderDataPointUtil.getYMax(point))
                            .append(" s").append(RenderDataPointUtil.getLightSky(point))
                            .append(']');
                }
                if (!changed(SEEN_RENDER, key(detail, x, z), dedupe.toString())) {
                    continue;
                }
                // Counts render lines logged; unlike the gen and full counters, it does not limit
                // any output.
                RENDER_CHANGES.incrementAndGet();
                Mc3.LOGGER.info("MC3-DH-SKY render d{} x={} z={} slices={}{}",
                        detail, x, z, source.maxVerticalSliceCount, dedupe);
            }
        }
    }
}
