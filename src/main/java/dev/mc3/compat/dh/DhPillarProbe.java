/*
 * Logs Distant Horizons terrain surfaces that touch a configured Y band at three stages: runs of a
 * generated column, datapoints in a full-data source, and datapoints in a column render source.
 * The band and an optional target column are read once from system properties into static arrays
 * when the class loads. A null band makes every check method return at once. Each stage has its
 * own atomic counter that is bumped on every hit. hit() logs a hit when its count is among the
 * first eight or a power of two, and always logs it when it lies on or covers the target column.
 */
package dev.mc3.compat.dh;

import com.seibel.distanthorizons.core.dataObjects.fullData.sources.FullDataSourceV2;
import com.seibel.distanthorizons.core.dataObjects.render.ColumnRenderSource;
import com.seibel.distanthorizons.core.pos.DhSectionPos;
import com.seibel.distanthorizons.core.util.FullDataPointUtil;
import com.seibel.distanthorizons.core.util.RenderDataPointUtil;
import com.seibel.distanthorizons.core.wrapperInterfaces.block.IBlockStateWrapper;

import dev.mc3.Mc3;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Opt-in diagnostics for DH terrain surfaces inside a Y band.
 *
 * <p>Enabled by {@code -Dmc3.dhPillarProbe=MINY,MAXY} (absolute world Y). Each stage logs its
 * first {@link #LOGGED_PER_STAGE} hits touching that band, then only hits whose count is a
 * power of two.
 *
 * <p>{@code -Dmc3.dhPillarTarget=X,Z} adds unsampled logging for one column and the coarse
 * cells covering it.
 *
 * <p>Stages:
 * <ul>
 *   <li>{@code generated}: {@code DhColumnBuilder} runs of a generated column;</li>
 *   <li>{@code full}: {@code FullDataSourceV2} datapoints;</li>
 *   <li>{@code render}: {@code ColumnRenderSource} datapoints.</li>
 * </ul>
 */
public final class DhPillarProbe {
    /**
     * Hits 1 through 8 are always logged; after that only counts 16, 32, 64 and so on.
     */
    private static final int LOGGED_PER_STAGE = 8;

    /**
     * Absolute {minY, maxY}, or null when the property is unset or cannot be parsed. Null disables
     * all three checks.
     */
    private static final int[] BAND = parse(System.getProperty("mc3.dhPillarProbe"));
    /**
     * Absolute {x, z} of one column, or null. It is parsed on its own but only consulted by the
     * check methods, which return early when BAND is null.
     */
    private static final int[] TARGET = parseTarget(System.getProperty("mc3.dhPillarTarget"));

    /**
     * One counter per stage, shared across threads. incrementAndGet hands each concurrent hit a
     * distinct sequence number.
     */
    private static final AtomicLong GENERATED = new AtomicLong();
    private static final AtomicLong FULL = new AtomicLong();
    private static final AtomicLong RENDER = new AtomicLong();
    /**
     * Counts non-empty full-data sources inspected, not hits; it drives the progress line in
     * checkFull.
     */
    private static final AtomicLong FULL_SOURCES = new AtomicLong();

    private DhPillarProbe() {}

    private static int[] parse(String value) {
        if (value == null) {
            return null;
        }
        try {
            // Parts beyond the second are ignored here, unlike parseTarget. With fewer than two
            // parts the index throws, and the catch below turns that into a warning and null.
            String[] parts = value.split(",");
            int min = Integer.parseInt(parts[0].trim());
            int max = Integer.parseInt(parts[1].trim());
            int[] band = {min, max};
            Mc3.LOGGER.info(
                    "MC3-DH-PILLAR probe on: band Y {}..{}", min, max);
            return band;
        } catch (RuntimeException failure) {
            Mc3.LOGGER.warn("MC3-DH-PILLAR bad mc3.dhPillarProbe '{}' (want MIN,MAX)", value);
            return null;
        }
    }

    /**
     * Parses {@code mc3.dhPillarTarget=X,Z} into an absolute-world-coordinate column to log
     * unconditionally. A bad value warns and falls back to sampled-only logging rather than
     * disabling the probe.
     */
    static int[] parseTarget(String value) {
        if (value == null) {
            return null;
        }
        String[] parts = value.split(",");
        try {
            // The explicit length check rejects "1,2,3" instead of silently using the first two
            // values.
            if (parts.length != 2) {
                throw new IllegalArgumentException("want X,Z");
            }
            int x = Integer.parseInt(parts[0].trim());
            int z = Integer.parseInt(parts[1].trim());
            int[] target = {x, z};
            Mc3.LOGGER.info(
                    "MC3-DH-PILLAR target column {},{}: unsampled logging for that column"
                            + " and coarse cells covering it",
                    x,
                    z);
            return target;
        } catch (RuntimeException failure) {
            Mc3.LOGGER.warn("MC3-DH-PILLAR bad mc3.dhPillarTarget '{}' (want X,Z); sampled logging only", value);
            return null;
        }
    }

    public static boolean enabled() {
        return BAND != null;
    }

    /** True if a surface spanning relative-Y {@code bottom..top} touches the probed band. */
    private static boolean inBand(int bottom, int top) {
        // Converts the absolute band to the window-relative Y that surfaces use; both ends are
        // exclusive. With band 64..80 and windowMinY -64 the relative band is 128..144, so a run
        // 120..129 touches it while one ending exactly at 128 does not.
        int minY = BAND[0] - DistantHorizonsCompat.windowMinY();
        int maxY = BAND[1] - DistantHorizonsCompat.windowMinY();
        return top > minY && bottom < maxY;
    }

    /** The first {@link #LOGGED_PER_STAGE} hits, then powers of two. */
    static boolean isSampled(long n) {
        // n = 8 logs, 9 through 15 do not, and 16 logs because it has exactly one bit set.
        return n <= LOGGED_PER_STAGE || Long.bitCount(n) == 1;
    }

    /** Whether a coarse cell's footprint contains the target column. A level-0 cell is
     * one block ({@code detail == 0}); above that the footprint is {@code 1 << detail}.
     * {@code targetXz} is the probed column's absolute {@code {x, z}}, or null when none is
     * set. */
    static boolean coversTarget(int[] targetXz, int detail, int cellAbsX, int cellAbsZ) {
        if (targetXz == null) {
            return false;
        }
        // At detail 0 a cell is a single block, so the test is an exact column match.
        if (detail == 0) {
            return onTargetColumn(targetXz, cellAbsX, cellAbsZ);
        }
        // The footprint is half-open on both axes. At detail 1 the width is 2, so a cell
        // cornered at 0,0 covers target x 1 but not 2.
        int width = 1 << detail;
        return cellAbsX <= targetXz[0] && targetXz[0] < cellAbsX + width
                && cellAbsZ <= targetXz[1] && targetXz[1] < cellAbsZ + width;
    }

    /** Whether an absolute column is exactly the probed target column. */
    static boolean onTargetColumn(int[] targetXz, int absX, int absZ) {
        return targetXz != null && absX == targetXz[0] && absZ == targetXz[1];
    }

    /** Always-log for the target, the sampled cadence for everything else. */
    static boolean shouldLog(long count, boolean onTarget) {
        return onTarget || isSampled(count);
    }

    private static void hit(AtomicLong counter, String stage, String detail, boolean onTarget) {
        // incrementAndGet returns the new count, so the first hit of a stage is logged as #1.
        long n = counter.incrementAndGet();
        if (shouldLog(n, onTarget)) {
            Mc3.LOGGER.info("MC3-DH-PILLAR {} #{}: {}", stage, n, detail);
        }
    }

    /** Logs the first non-air generated run of a column that touches the band. */
    public static void checkGenerated(int blockX, int blockZ, List<DhColumnBuilder.Run> runs) {
        if (BAND == null) {
            return;
        }
        // Runs are checked in list order. Only the first non-air run touching the band is logged,
        // and the return stops the scan, so each call adds at most one to GENERATED.
        for (DhColumnBuilder.Run run : runs) {
            if (!run.state().isAir() && inBand(run.bottom(), run.topExclusive())) {
                hit(
                        GENERATED,
                        "generated",
                        "x=" + blockX + " z=" + blockZ
                                + " rel " + run.bottom() + ".." + run.topExclusive()
                                + " " + run.state() + " runs=" + runs.size(),
                        onTargetColumn(TARGET, blockX, blockZ));
                return;
            }
        }
    }

    /** Logs non-air full-data datapoints inside the band. */
    public static void checkFull(FullDataSourceV2 source) {
        if (BAND == null || source == null || source.isEmpty) {
            return;
        }
        // Progress line written at source counts 1, 2, 4, 8 and so on, reporting the total
        // full-stage hits so far.
        long sources = FULL_SOURCES.incrementAndGet();
        if (Long.bitCount(sources) == 1) {
            Mc3.LOGGER.info(
                    "MC3-DH-PILLAR full-data sources checked: {} (hits {})",
                    sources,
                    FULL.get());
        }
        long pos = source.getPos();
        byte detail = source.getDataDetailLevel();
        // Width in blocks of one datapoint column at this detail; it turns the relative 0..63
        // indices into absolute corners.
        int step = DhSectionPos.getDetailLevelWidthInBlocks(detail);
        for (int x = 0; x < 64; x++) {
            for (int z = 0; z < 64; z++) {
                LongArrayList column = source.tryGetColumnAtRelPos(x, z);
                if (column == null) {
                    continue;
                }
                for (int i = 0; i < column.size(); i++) {
                    long dataPoint = column.getLong(i);
                    int bottom = FullDataPointUtil.getBottomY(dataPoint);
                    // getHeight is added to the bottom, so top is exclusive and matches the
                    // bottom..topExclusive convention of generated runs.
                    int top = bottom + FullDataPointUtil.getHeight(dataPoint);
                    // The band test runs before the mapping lookup, so bad ids outside the band
                    // are never reported.
                    if (!inBand(bottom, top)) {
                        continue;
                    }
                    IBlockStateWrapper state;
                    // An id outside the source's mapping throws IndexOutOfBoundsException. It is
                    // logged as a bad-id hit that counts toward FULL and is never treated as on
                    // target.
                    try {
                        state = source.mapping.getBlockStateWrapper(FullDataPointUtil.getId(dataPoint));
                    } catch (IndexOutOfBoundsException badId) {
                        hit(
                                FULL,
                                "full",
                                "detail=" + detail + " bad id " + FullDataPointUtil.getId(dataPoint),
                                /* onTarget */ false);
                        continue;
                    }
                    if (state.isAir()) {
                        continue;
                    }
                    // The datapoint's minimum corner; with step 4 and x = 3 it is the section
                    // corner plus 12.
                    int absX = DhSectionPos.getMinCornerBlockX(pos) + x * step;
                    int absZ = DhSectionPos.getMinCornerBlockZ(pos) + z * step;
                    hit(
                            FULL,
                            "full",
                            "detail=" + detail + " x=" + absX + " z=" + absZ
                                    + " rel " + bottom + ".." + top
                                    + " " + state.getSerialString()
                                    + " id=" + FullDataPointUtil.getId(dataPoint)
                                    + " points=" + column.size()
                                    + " section=" + DhSectionPos.toString(pos),
                            coversTarget(TARGET, detail, absX, absZ));
                }
            }
        }
    }

    /** Logs the first visible rendered datapoint inside the band of each column. */
    public static void checkRender(ColumnRenderSource source, FullDataSourceV2 full) {
        if (BAND == null || source == null || source.isEmpty()) {
            return;
        }
        byte detail = source.getDataDetailLevel();
        int step = DhSectionPos.getDetailLevelWidthInBlocks(detail);
        for (int x = 0; x < 64; x++) {
            for (int z = 0; z < 64; z++) {
                // Slices are scanned in index order. The break after the first visible in-band
                // datapoint limits each column to one render hit.
                for (int i = 0; i < source.maxVerticalSliceCount; i++) {
                    long dataPoint = source.getDataPoint(x, z, i);
                    // Datapoints that do not exist and fully transparent ones (alpha 0) are not
                    // surfaces worth logging.
                    if (!RenderDataPointUtil.doesDataPointExist(dataPoint)
                            || RenderDataPointUtil.getAlpha(dataPoint) == 0) {
                        continue;
                    }
                    if (!inBand(RenderDataPointUtil.getYMin(dataPoint), RenderDataPointUtil.getYMax(dataPoint))) {
                        continue;
                    }
                    int absX = DhSectionPos.getMinCornerBlockX(source.pos) + x * step;
                    int absZ = DhSectionPos.getMinCornerBlockZ(source.pos) + z * step;
                    // RENDER is read while the detail string is built, before hit increments it,
                    // so the full-data dump is attached only while fewer than four render hits
                    // have been counted.
                    hit(
                            RENDER,
                            "render",
                            "detail=" + detail + " x=" + absX + " z=" + absZ
                                    + " rel " + RenderDataPointUtil.getYMin(dataPoint)
                                    + ".." + RenderDataPointUtil.getYMax(dataPoint)
                                    + " slices=" + source.maxVerticalSliceCount
                                    + (RENDER.get() < 4 ? " full=" + dump(full, x, z) : ""),
                            coversTarget(TARGET, detail, absX, absZ));
                    break;
                }
            }
        }
    }

    /** Describes the full-data column at a relative position, for comparison with the render. */
    private static String dump(FullDataSourceV2 source, int x, int z) {
        // A null full-data source and a missing column both yield "none".
        LongArrayList column = source == null ? null : source.tryGetColumnAtRelPos(x, z);
        if (column == null) {
            return "none";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < column.size(); i++) {
            long dataPoint = column.getLong(i);
            String state;
            try {
                // A bad id is shown as "?" so one unmapped point does not abort the whole dump.
                state = source.mapping.getBlockStateWrapper(FullDataPointUtil.getId(dataPoint)).getSerialString();
            } catch (IndexOutOfBoundsException badId) {
                state = "?";
            }
            // Each datapoint is written as " [bottom+height sSky state]", for example " [64+3 s15
            // stone]".
            out.append(" [").append(FullDataPointUtil.getBottomY(dataPoint))
                    .append('+').append(FullDataPointUtil.getHeight(dataPoint))
                    .append(" s").append(FullDataPointUtil.getSkyLight(dataPoint))
                    .append(' ').append(state).append(']');
        }
        return out.toString();
    }
}
