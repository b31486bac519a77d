/*
 * Side-sky bookkeeping across the slabs of a cubic level. Each windowed DH client module registers
 * with its level wrapper; the module whose window starts WINDOW_HEIGHT blocks lower holds the slab
 * below. While a section builds (beginBuild..endBuild, on the building thread) the render sources it
 * reads are kept as snapshots of its slab. lowerColumn gives the same column of the slab below, from
 * its snapshot or else its full data, in this window's Y (so below 0). A section whose side light
 * used that column is recorded, and when the slab below updates the section, the module above is
 * asked to reload it.
 */
package dev.mc3.compat.dh;

import com.seibel.distanthorizons.core.dataObjects.fullData.sources.FullDataSourceV2;
import com.seibel.distanthorizons.core.dataObjects.render.ColumnRenderSource;
import com.seibel.distanthorizons.core.dataObjects.render.columnViews.ColumnRenderView;
import com.seibel.distanthorizons.core.file.fullDatafile.V2.FullDataSourceProviderV2;
import com.seibel.distanthorizons.core.util.FullDataPointUtil;
import com.seibel.distanthorizons.core.util.RenderDataPointUtil;
import com.seibel.distanthorizons.core.wrapperInterfaces.world.IClientLevelWrapper;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.LongConsumer;

import org.jetbrains.annotations.Nullable;

public final class DhSideSkySections {
	private record Module(IClientLevelWrapper wrapper, FullDataSourceProviderV2 provider, LongConsumer reloadPos) {}

	private record Build(Object section, long pos, int windowMinY) {}

	private static final int WINDOW = DistantHorizonsCompat.WINDOW_HEIGHT;
	private static final Map<Object, Module> MODULES = new ConcurrentHashMap<>();
	/** Render sources read by builds: by window base, then section position. */
	private static final Map<Integer, Map<Long, ColumnRenderSource>> SNAPSHOTS = new ConcurrentHashMap<>();
	/** Sections whose side light used the slab below: by window base. */
	private static final Map<Integer, Set<Long>> DEPENDENT = new ConcurrentHashMap<>();
	private static final Map<Object, Build> SECTIONS = new ConcurrentHashMap<>();
	private static final ThreadLocal<Build> CURRENT = new ThreadLocal<>();

	private DhSideSkySections() {}

	public static void registerModule(Object module, IClientLevelWrapper wrapper, FullDataSourceProviderV2 provider, LongConsumer reloadPos) {
		MODULES.put(module, new Module(wrapper, provider, reloadPos));
	}

	public static void closeModule(Object module) {
		Module closed = MODULES.remove(module);
		if (closed != null) {
			SNAPSHOTS.remove(closed.wrapper().getMinHeight());
			DEPENDENT.remove(closed.wrapper().getMinHeight());
		}
	}

	/** The module's data for pos changed: its snapshot is stale, and the slab above reloads pos if it used it. */
	public static void onSourceUpdated(Object module, long pos, FullDataSourceV2 source) {
		Module updated = MODULES.get(module);
		if (updated == null) {
			return;
		}
		int windowMinY = updated.wrapper().getMinHeight();
		Map<Long, ColumnRenderSource> snapshots = SNAPSHOTS.get(windowMinY);
		if (snapshots != null) {
			snapshots.remove(pos);
		}
		Module above = moduleAt(windowMinY + WINDOW);
		Set<Long> dependent = DEPENDENT.get(windowMinY + WINDOW);
		if (above != null && dependent != null && dependent.remove(pos)) {
			above.reloadPos().accept(pos);
		}
	}

	public static void beginBuild(Object section, long pos, IClientLevelWrapper wrapper) {
		Build build = new Build(section, pos, wrapper.getMinHeight());
		CURRENT.set(build);
		SECTIONS.put(section, build);
	}

	public static void endBuild(Object section) {
		Build build = CURRENT.get();
		if (build != null && build.section() == section) {
			CURRENT.remove();
		}
	}

	/** Keeps a render source the current build read; outside a build it is ignored. */
	public static void captureRenderSource(@Nullable ColumnRenderSource source) {
		Build build = CURRENT.get();
		if (build != null && source != null) {
			SNAPSHOTS.computeIfAbsent(build.windowMinY(), key -> new ConcurrentHashMap<>()).put(source.pos, source);
		}
	}

	/** The column's spans in the slab below, or null when that slab or its column is unknown. */
	public static @Nullable DhSideSky.LowerColumn lowerColumn(ColumnRenderView column) {
		Build build = CURRENT.get();
		if (build == null) {
			return null;
		}
		int lowerMinY = build.windowMinY() - WINDOW;
		IntArrayList mins = new IntArrayList();
		IntArrayList maxs = new IntArrayList();
		Map<Long, ColumnRenderSource> snapshots = SNAPSHOTS.get(lowerMinY);
		ColumnRenderSource snapshot = snapshots == null ? null : snapshots.get(column.sectionPos);
		if (snapshot != null) {
			for (int i = 0; i < snapshot.maxVerticalSliceCount; i++) {
				long point = snapshot.getDataPoint(column.relX, column.relZ, i);
				if (RenderDataPointUtil.doesDataPointExist(point) && !RenderDataPointUtil.hasZeroHeight(point)) {
					mins.add(RenderDataPointUtil.getYMin(point) - WINDOW);
					maxs.add(RenderDataPointUtil.getYMax(point) - WINDOW);
				}
			}
		} else {
			Module lower = moduleAt(lowerMinY);
			FullDataSourceV2 full = lower == null ? null : lower.provider().get(column.sectionPos);
			LongArrayList points = full == null ? null : full.tryGetColumnAtRelPos(column.relX, column.relZ);
			if (points == null) {
				return null;
			}
			for (int i = 0; i < points.size(); i++) {
				long point = points.getLong(i);
				if (!full.mapping.getBlockStateWrapper(FullDataPointUtil.getId(point)).isAir()) {
					mins.add(FullDataPointUtil.getBottomY(point) - WINDOW);
					maxs.add(FullDataPointUtil.getBottomY(point) + FullDataPointUtil.getHeight(point) - WINDOW);
				}
			}
		}
		return new DhSideSky.LowerColumn(mins.toIntArray(), maxs.toIntArray());
	}

	/** Records that the current build's section used the slab below (any dependence but none). */
	public static void recordSideSkyDependence(ColumnRenderView column, int dependence) {
		Build build = CURRENT.get();
		if (build != null && dependence != DhSideSky.NO_LOWER_DEPENDENCE) {
			DEPENDENT.computeIfAbsent(build.windowMinY(), key -> ConcurrentHashMap.newKeySet()).add(build.pos());
		}
	}

	public static void closeSection(Object section) {
		Build build = SECTIONS.remove(section);
		if (build == null) {
			return;
		}
		Set<Long> dependent = DEPENDENT.get(build.windowMinY());
		if (dependent != null) {
			dependent.remove(build.pos());
		}
	}

	private static @Nullable Module moduleAt(int windowMinY) {
		for (Module module : MODULES.values()) {
			if (module.wrapper().getMinHeight() == windowMinY) {
				return module;
			}
		}
		return null;
	}
}
