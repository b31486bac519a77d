/*
 * Stand-in for Distant Horizons' full-to-render transform (DH is not served by any registry): each
 * full data column becomes a render column. The lowest visible point is extended to the column's
 * floor (so no cave opens below it), and a column with more visible points than slices is reduced.
 */
package com.seibel.distanthorizons.core.dataObjects.transformers;

import com.seibel.distanthorizons.core.dataObjects.fullData.sources.FullDataSourceV2;
import com.seibel.distanthorizons.core.dataObjects.render.ColumnRenderSource;
import com.seibel.distanthorizons.core.util.FullDataPointUtil;
import com.seibel.distanthorizons.core.util.RenderDataPointReducingList;
import com.seibel.distanthorizons.core.util.RenderDataPointUtil;
import com.seibel.distanthorizons.core.wrapperInterfaces.block.IBlockStateWrapper;
import com.seibel.distanthorizons.core.wrapperInterfaces.world.IClientLevelWrapper;

import it.unimi.dsi.fastutil.longs.LongArrayList;

public final class FullDataToRenderDataTransformer {
	/**
	 * Every column gets eight slices here, whatever the settings; Distant Horizons sizes a
	 * column's slice count from its vertical quality setting.
	 */
	public static final int MAX_VERTICAL_SLICES = 8;

	private FullDataToRenderDataTransformer() {}

	public static ColumnRenderSource transformFullDataToRenderSource(FullDataSourceV2 fullDataSource, IClientLevelWrapper levelWrapper) {
		if (fullDataSource == null) {
			return null;
		}
		ColumnRenderSource render = new ColumnRenderSource(fullDataSource.getPos(), MAX_VERTICAL_SLICES,
				fullDataSource.getDataDetailLevel());
		for (int x = 0; x < FullDataSourceV2.WIDTH; x++) {
			for (int z = 0; z < FullDataSourceV2.WIDTH; z++) {
				LongArrayList column = fullDataSource.tryGetColumnAtRelPos(x, z);
				if (column != null) {
					setRenderColumnView(render, x, z, fullDataSource, column);
				}
			}
		}
		return render;
	}

	private static void setRenderColumnView(ColumnRenderSource render, int x, int z, FullDataSourceV2 full, LongArrayList column) {
		LongArrayList points = new LongArrayList(column.size());
		int lowestVisible = -1;
		for (int i = 0; i < column.size(); i++) {
			long point = column.getLong(i);
			IBlockStateWrapper state = full.mapping.getBlockStateWrapper(FullDataPointUtil.getId(point));
			int bottom = FullDataPointUtil.getBottomY(point);
			points.add(RenderDataPointUtil.createDataPoint(state.getOpacity(), state.getSerialString().hashCode(),
					bottom, bottom + FullDataPointUtil.getHeight(point), FullDataPointUtil.getSkyLight(point),
					FullDataPointUtil.getBlockLight(point)));
			lowestVisible = state.isAir() ? lowestVisible : i;
		}
		if (lowestVisible >= 0) {
			points.set(lowestVisible, RenderDataPointUtil.setYMin(points.getLong(lowestVisible), 0));
			if (RenderDataPointUtil.getYMin(points.getLong(lowestVisible)) == 0) {
				points.size(lowestVisible + 1);
			}
		}
		RenderDataPointReducingList list = new RenderDataPointReducingList(points);
		if (list.getSizeWithoutAir() > render.maxVerticalSliceCount) {
			list.removeLeastImportantSegments(render.maxVerticalSliceCount);
		}
		render.setColumn(x, z, list.toVisibleArray());
	}
}
