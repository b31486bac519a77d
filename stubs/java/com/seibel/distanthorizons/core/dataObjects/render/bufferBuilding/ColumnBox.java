/*
 * Stand-in for Distant Horizons' column box (DH is not served by any registry): the faces of one
 * render point's box. A point's sky light is the light above it, so a box's top is lit by its own
 * point, its underside by the point below, and its sides by its own point. Faces a neighbour
 * touches are left out; without a point below, the box stands on the world floor and has no
 * underside.
 */
package com.seibel.distanthorizons.core.dataObjects.render.bufferBuilding;

import com.seibel.distanthorizons.core.dataObjects.render.columnViews.ColumnRenderView;
import com.seibel.distanthorizons.core.enums.EDhDirection;
import com.seibel.distanthorizons.core.util.RenderDataPointUtil;
import com.seibel.distanthorizons.core.wrapperInterfaces.world.IClientLevelWrapper;

public final class ColumnBox {
	private ColumnBox() {}

	/**
	 * @param adjacent the neighbour columns' points in EDhDirection.ADJ_DIRECTIONS order (null: unknown)
	 */
	public static void addBoxQuadsToBuilder(LodQuadBuilder builder, IClientLevelWrapper clientLevel, short x, short z,
			long data, short minY, short maxY, long below, long above, ColumnRenderView column, long[][] adjacent) {
		if (RenderDataPointUtil.doesDataPointExist(below) && RenderDataPointUtil.getYMax(below) < minY) {
			builder.addQuad(EDhDirection.DOWN, x, z, minY, minY, RenderDataPointUtil.getLightSky(below));
		}
		if (!RenderDataPointUtil.doesDataPointExist(above) || RenderDataPointUtil.getYMin(above) > maxY) {
			builder.addQuad(EDhDirection.UP, x, z, maxY, maxY, RenderDataPointUtil.getLightSky(data));
		}
		for (int i = 0; i < EDhDirection.ADJ_DIRECTIONS.length; i++) {
			makeAdjVerticalQuad(builder, clientLevel, column, data, adjacent[i], EDhDirection.ADJ_DIRECTIONS[i], x, z);
		}
	}

	/** The parts of one side of the box that no opaque neighbour point covers. */
	private static void makeAdjVerticalQuad(LodQuadBuilder builder, IClientLevelWrapper clientLevel, ColumnRenderView column,
			long data, long[] adjacent, EDhDirection direction, short x, short z) {
		int sky = RenderDataPointUtil.getLightSky(data);
		int top = RenderDataPointUtil.getYMax(data);
		int bottom = RenderDataPointUtil.getYMin(data);
		if (adjacent != null) {
			for (long neighbour : adjacent) {
				if (!RenderDataPointUtil.doesDataPointExist(neighbour) || RenderDataPointUtil.getAlpha(neighbour) < 255) {
					continue;
				}
				int coverTop = Math.min(top, RenderDataPointUtil.getYMax(neighbour));
				int coverBottom = Math.max(bottom, RenderDataPointUtil.getYMin(neighbour));
				if (coverBottom >= coverTop) {
					continue;
				}
				if (coverTop < top) {
					builder.addQuad(direction, x, z, coverTop, top, sky);
				}
				top = coverBottom;
			}
		}
		if (bottom < top) {
			builder.addQuad(direction, x, z, bottom, top, sky);
		}
	}
}
