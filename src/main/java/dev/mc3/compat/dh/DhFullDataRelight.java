/*
 * Keeps a per-thread flag that runWindowed raises for the span of one action, and a column pass
 * that copies sky light from an air point onto the solid point after it. The public relightColumn
 * decides air through the source's id mapping, and the package-level overload runs the loop.
 */
package dev.mc3.compat.dh;

import com.seibel.distanthorizons.core.dataObjects.fullData.sources.FullDataSourceV2;
import com.seibel.distanthorizons.core.util.FullDataPointUtil;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.function.LongPredicate;
import java.util.function.Supplier;

/**
 * Relights DH full-data columns: a non-air point directly following an air
 * point takes that air point's sky light.
 */
public final class DhFullDataRelight {

	/** Set on the current thread while an action runs through {@link #runWindowed}. */
	private static final ThreadLocal<Boolean> WINDOWED = ThreadLocal.withInitial(() -> false);

	private DhFullDataRelight() {}

	public static <T> T runWindowed(Supplier<T> action) {
		boolean previous = WINDOWED.get();
		WINDOWED.set(true);
		try {
			return action.get();
		} finally {
			// Restoring the prior value instead of clearing it keeps nested runWindowed calls
			// correct.
			WINDOWED.set(previous);
		}
	}

	public static boolean windowed() {
		return WINDOWED.get();
	}

	public static void relightColumn(FullDataSourceV2 source, LongArrayList points) {
		relightColumn(points, point ->
				source.mapping.getBlockStateWrapper(FullDataPointUtil.getId(point)).isAir());
	}

	/** Works on raw points with a caller-supplied air test. */
	static void relightColumn(LongArrayList points, LongPredicate isAir) {
		// -1 means the previous point was not air, so only the first solid point after air
		// changes. Example: air with sky 12, then stone, then dirt: stone gets 12 and dirt keeps
		// its own value.
		int aboveAirSky = -1;
		for (int i = 0; i < points.size(); i++) {
			long point = points.getLong(i);
			if (isAir.test(point)) {
				aboveAirSky = FullDataPointUtil.getSkyLight(point);
			} else {
				if (aboveAirSky >= 0) {
					points.set(i, FullDataPointUtil.setSkyLight(point, aboveAirSky));
				}
				aboveAirSky = -1;
			}
		}
	}
}
