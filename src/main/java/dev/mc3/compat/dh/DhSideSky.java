/*
 * Overrides a zero sky-light value with full sky (15) when the datapoint's mass floats. massBottom
 * extends the point's bottom downward through members of this column and of an optional lower
 * column. liftedByOpenBelow then checks the space under that bottom. sideSkyAndDependence also
 * reports how far down the answer relies on the lower column, packed together with the sky byte
 * into one long.
 */
package dev.mc3.compat.dh;

/**
 * Decides whether a datapoint with no sky light sits on a mass that floats above open space
 * and should therefore be lit as sky.
 *
 * <p>The mass bottom is found by extending the point's bottom down through every member that
 * reaches within {@link #GAP} of it. The mass counts as lifted when no member top lies within
 * {@link #OPEN_BELOW} below that bottom, and either the bottom is at or above
 * {@link #OPEN_BELOW}, or a lower column is given and also leaves that range clear.
 */
public final class DhSideSky {
    /**
     * Depth below the mass bottom that must be free of member tops; a bottom at or above this
     * is lifted without consulting a lower column.
     */
    public static final int OPEN_BELOW = 256;

    /** Largest gap below the mass bottom across which a member still joins the mass. */
    public static final int GAP = 16;

    /** Dependence value when the result does not depend on a lower column. */
    public static final int NO_LOWER_DEPENDENCE = Integer.MAX_VALUE;

    /** Dependence value when no lower column was supplied. */
    public static final int FULL_LOWER_DEPENDENCE = Integer.MIN_VALUE;

    /**
     * Segment bounds of a lower column, as parallel arrays of minimum and maximum Y. The arrays
     * are copied on construction and on access.
     */
    public record LowerColumn(int[] mins, int[] maxs) {
        /**
         * Lengths are compared before cloning; a null array fails on its length access.
         */
        public LowerColumn {
            if (mins.length != maxs.length) {
                throw new IllegalArgumentException("lower-column bound arrays differ");
            }
            mins = mins.clone();
            maxs = maxs.clone();
        }

        public int[] mins() {
            return mins.clone();
        }

        public int[] maxs() {
            return maxs.clone();
        }

        /**
         * The package-private raw accessors return the internal arrays without copying, for the
         * inner loops. Writing into them changes the record.
         */
        int[] rawMins() {
            return mins;
        }

        int[] rawMaxs() {
            return maxs;
        }
    }

    /**
     * Per-thread scratch for the neighbour y-spans of the side-face check.
     * Grown to {@code column.size} when needed, filled per call and read
     * synchronously, so a meshing thread reuses it without allocating.
     * It lives here, outside the mixin package, because a class in that
     * package cannot be loaded.
     */
    public static final class SideScratch {
        /**
         * The arrays start with a capacity of 8. They are replaced by larger ones when a column is
         * bigger and are never shrunk.
         */
        public int[] mins = new int[8];
        public int[] maxs = new int[8];
    }

    private DhSideSky() {
    }

    /**
     * Whether the mass a point at {@code pointYMin} belongs to floats above open space, given
     * members spanning {@code [mins[k], maxs[k]]}.
     */
    public static boolean floating(int pointYMin, int[] mins, int[] maxs, int count) {
        return floating(pointYMin, mins, maxs, count, null);
    }

    /** Form of {@link #floating(int, int[], int[], int)} that also consults a lower column. */
    public static boolean floating(
            int pointYMin,
            int[] mins,
            int[] maxs,
            int count,
            LowerColumn lowerColumn) {
        return liftedByOpenBelow(massBottom(pointYMin, mins, maxs, count, lowerColumn), mins, maxs, count, lowerColumn);
    }

    /** Keeps a non-zero sky value; a zero one becomes 15 when the point floats. */
    public static byte sideSky(byte sky, int pointYMin, int[] mins, int[] maxs, int count, LowerColumn lowerColumn) {
        if (sky != 0) {
            return sky;
        }
        // With sky 0 and a floating mass the result is 15; otherwise the 0 is kept.
        return floating(pointYMin, mins, maxs, count, lowerColumn) ? (byte) 15 : sky;
    }

    /**
     * Computes the final sky value and how far down the result depends on the lower column,
     * packed into one long (sky in the low 8 bits, dependence above).
     */
    public static long sideSkyAndDependence(
            byte sky,
            int pointYMin,
            int[] mins,
            int[] maxs,
            int count,
            LowerColumn lowerColumn) {
        if (sky != 0) {
            // A non-zero sky never depends on the lower column.
            return pack(sky, NO_LOWER_DEPENDENCE);
        }

        int bottom = massBottom(pointYMin, mins, maxs, count, lowerColumn);
        byte finalSky = liftedByOpenBelow(bottom, mins, maxs, count, lowerColumn) ? (byte) 15 : sky;
        return pack(finalSky, lowerDependence(bottom, lowerColumn));
    }

    public static byte packedSky(long packed) {
        return (byte) packed;
    }

    public static int packedDependence(long packed) {
        // The arithmetic shift restores the sign, so a negative dependence such as -300, or
        // FULL_LOWER_DEPENDENCE, survives the round trip.
        return (int) (packed >> 8);
    }

    private static long pack(byte sky, int lowerDependence) {
        // Masking with 0xFF keeps a negative sky byte from sign-extending over the dependence
        // bits.
        return ((long) lowerDependence << 8) | (sky & 0xFFL);
    }

    /**
     * The mass extends down while a member reaches within {@link #GAP} of its bottom;
     * repeated until no member extends it further.
     */
    private static int massBottom(
            int pointYMin,
            int[] mins,
            int[] maxs,
            int count,
            LowerColumn lowerColumn) {
        int mass = pointYMin;
        int[] lowerMins = lowerColumn == null ? null : lowerColumn.rawMins();
        int[] lowerMaxs = lowerColumn == null ? null : lowerColumn.rawMaxs();
        // Passes repeat until one changes nothing, because lowering the bottom can bring earlier
        // members into range. From 100, a member 80..90 joins (90 >= 84), then 60..70 joins (70 >=
        // 64), while 30..40 does not (40 < 44).
        for (boolean changed = true; changed; ) {
            changed = false;
            for (int i = 0; i < count; i++) {
                // A member joins when its top is no more than GAP below the current bottom and it
                // starts below it; members that overlap the bottom qualify too.
                if (maxs[i] >= mass - GAP && mins[i] < mass) {
                    mass = mins[i];
                    changed = true;
                }
            }
            // Members of the lower column extend the mass by the same rule, within the same pass.
            if (lowerColumn != null) {
                for (int i = 0; i < lowerMins.length; i++) {
                    if (lowerMaxs[i] >= mass - GAP && lowerMins[i] < mass) {
                        mass = lowerMins[i];
                        changed = true;
                    }
                }
            }
        }
        return mass;
    }

    private static boolean liftedByOpenBelow(
            int bottom,
            int[] mins,
            int[] maxs,
            int count,
            LowerColumn lowerColumn) {
        // Nothing at or below Y -4080 is lifted.
        if (bottom <= -DistantHorizonsCompat.WINDOW_HEIGHT) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            // Any member top strictly inside the OPEN_BELOW blocks under the bottom blocks
            // lifting. With bottom 300, a top at 100 blocks it, while a top at 30 lies outside
            // 44..300 and does not.
            if (maxs[i] < bottom && maxs[i] > bottom - OPEN_BELOW) {
                return false;
            }
        }
        // A bottom at or above OPEN_BELOW is decided here, before the lower column is read.
        if (bottom >= OPEN_BELOW) {
            return true;
        }
        // Below OPEN_BELOW the lower column must be known and clear too.
        if (lowerColumn == null) {
            return false;
        }
        int[] lowerMins = lowerColumn.rawMins();
        int[] lowerMaxs = lowerColumn.rawMaxs();
        for (int i = 0; i < lowerMins.length; i++) {
            if (lowerMaxs[i] < bottom && lowerMaxs[i] > bottom - OPEN_BELOW) {
                return false;
            }
        }
        // The open range must also stay above -4080: a bottom of -3900 gives -4156 and is not
        // lifted.
        if (bottom - OPEN_BELOW < -DistantHorizonsCompat.WINDOW_HEIGHT) {
            return false;
        }
        return true;
    }

    private static int lowerDependence(int bottom, LowerColumn lowerColumn) {
        // liftedByOpenBelow returns before reading the lower column in this range, so the result
        // has no lower dependence.
        if (bottom >= OPEN_BELOW) {
            return NO_LOWER_DEPENDENCE;
        }
        if (lowerColumn == null) {
            return FULL_LOWER_DEPENDENCE;
        }
        // The dependence is OPEN_BELOW plus GAP below the mass bottom; a bottom of 100 gives -172.
        return bottom - OPEN_BELOW - GAP;
    }
}
