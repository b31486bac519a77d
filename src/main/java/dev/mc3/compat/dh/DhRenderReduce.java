/*
 * Supplies a two-phase reduction for render columns, meant for threads marked through setWindowed,
 * and logs counts at power-of-ten milestones. The flag is a per-thread value that stays set until
 * the same thread calls setWindowed(false). removeLeastImportantSegments works only through the
 * RenderDataPointReducingList index API, where NULL marks a missing neighbour or the end of the
 * size order.
 */
package dev.mc3.compat.dh;

import com.seibel.distanthorizons.core.util.RenderDataPointReducingList;

import dev.mc3.Mc3;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Reduction for column render sources built inside a windowed level.
 *
 * <p>Instead of the upstream reduction, columns are shrunk by joining the equal-alpha
 * segments around a visible segment, and then by dropping visible segments that rest on an
 * invisible one.
 */
public final class DhRenderReduce {
    private static final int NULL = 65535; // index meaning "no node"
    private static final ThreadLocal<Boolean> WINDOWED = ThreadLocal.withInitial(() -> false);
    private static final AtomicLong WINDOWED_SOURCES = new AtomicLong();
    private static final AtomicLong REDUCED = new AtomicLong();

    /** Logs only when {@code count} is a power of ten: 1, 10, 100, 1000, and so on. */
    private static void logMilestone(String what, long count) {
        // "1" + "0".repeat(digits - 1) — i.e. 10^(digits-1).
        if (count == Long.parseLong("1" + "0".repeat(Long.toString(count).length() - 1))) {
            Mc3.LOGGER.info("Distant Horizons {}: {}", what, count);
        }
    }

    private DhRenderReduce() {}

    /** Marks whether the calling thread builds render sources for a windowed level. */
    public static void setWindowed(boolean windowed) {
        WINDOWED.set(windowed);
        // Only marking a thread as windowed counts toward the milestone; clearing the flag does
        // not.
        if (windowed) {
            logMilestone("render sections built for a windowed level", WINDOWED_SOURCES.incrementAndGet());
        }
    }

    /** Whether the calling thread was marked as building for a windowed level. */
    public static boolean windowed() {
        return WINDOWED.get();
    }

    /**
     * Shrinks a column to at most {@code maxSegmentSize} non-air segments. Phase one joins the
     * equal-alpha neighbours of a visible segment into a single segment; phase two removes
     * visible segments resting on an invisible one, one at a time.
     *
     * @return whether the column now fits
     */
    public static boolean removeLeastImportantSegments(RenderDataPointReducingList list, int maxSegmentSize) {
        logMilestone("columns reduced without air bridging", REDUCED.incrementAndGet());

        // Phase one: stretch the segment above a visible segment down over it and the segment
        // below, when the segments above and below have the same alpha.
        int smallestIndex = list.getSmallest();
        // Walks segments from smallest upward via getBigger. It stops when the column fits or the
        // size order runs out.
        while (smallestIndex != NULL && list.getSizeWithoutAir() > maxSegmentSize) {
            int bottomIndex = list.getLower(smallestIndex);
            int topIndex = list.getHigher(smallestIndex);
            if (list.isIndexVisible(smallestIndex)
                    && bottomIndex != NULL
                    && topIndex != NULL
                    && list.getAlpha(bottomIndex) == list.getAlpha(topIndex)) {
                // The top segment is stretched down to the bottom segment's minY so it covers all
                // three. For example, with a bottom at 0..10, a visible middle at 10..12 and a top
                // at 12..20 of equal alpha to the bottom, the top becomes 0..20.
                list.setMinY(topIndex, list.getMinY(bottomIndex));
                // resortSize is needed because the top segment's size changed and the walk follows
                // size order.
                list.resortSize(topIndex);
                list.remove(bottomIndex);
                list.remove(smallestIndex);
                // After a merge the size order has changed, so the walk restarts from the smallest
                // segment.
                smallestIndex = list.getSmallest();
                continue;
            }

            smallestIndex = list.getBigger(smallestIndex);
        }

        // Phase two: remove one visible segment resting on an invisible one, then re-check.
        while (list.getSizeWithoutAir() > maxSegmentSize) {
            int culled = NULL;
            // Each pass scans in size order and picks the first visible segment whose lower
            // neighbour is invisible. Neighbours change after every removal, which is why the scan
            // repeats.
            for (int i = list.getSmallest(); i != NULL; i = list.getBigger(i)) {
                int bottom = list.getLower(i);
                if (list.isIndexVisible(i) && bottom != NULL && !list.isIndexVisible(bottom)) {
                    culled = i;
                    break;
                }
            }
            if (culled == NULL) {
                // No candidate is left, so the column may still be too large; the return value
                // reports that.
                break;
            }
            list.remove(culled);
        }

        return list.getSizeWithoutAir() <= maxSegmentSize;
    }
}
