/* Stand-in for Distant Horizons' render section (DH is not served by any registry): builds the quads of one section from its render source and its four neighbours'. */
package com.seibel.distanthorizons.core.render.QuadTree;

import com.seibel.distanthorizons.core.dataObjects.render.ColumnRenderSource;
import com.seibel.distanthorizons.core.dataObjects.render.bufferBuilding.ColumnBox;
import com.seibel.distanthorizons.core.dataObjects.render.bufferBuilding.LodQuadBuilder;
import com.seibel.distanthorizons.core.dataObjects.render.columnViews.ColumnRenderView;
import com.seibel.distanthorizons.core.enums.EDhDirection;
import com.seibel.distanthorizons.core.pos.DhSectionPos;
import com.seibel.distanthorizons.core.util.RenderDataPointUtil;
import com.seibel.distanthorizons.core.wrapperInterfaces.world.IClientLevelWrapper;

public class LodRenderSection {
	public final long pos;
	private final IClientLevelWrapper clientLevelWrapper;
	private final LodQuadTree tree;
	private volatile LodQuadBuilder renderData;

	public LodRenderSection(long pos, LodQuadTree tree, IClientLevelWrapper clientLevelWrapper) {
		this.pos = pos;
		this.tree = tree;
		this.clientLevelWrapper = clientLevelWrapper;
	}

	public LodQuadBuilder getRenderData() {
		return renderData;
	}

	public LodQuadBuilder getAndBuildRenderData() {
		ColumnRenderSource own = getRenderSourceForPos(pos, null);
		if (own == null) {
			return null;
		}
		ColumnRenderSource[] neighbours = new ColumnRenderSource[4];
		for (int i = 0; i < 4; i++) {
			EDhDirection direction = EDhDirection.ADJ_DIRECTIONS[i];
			neighbours[i] = getRenderSourceForPos(DhSectionPos.encode(DhSectionPos.getDetailLevel(pos),
					DhSectionPos.getX(pos) + direction.x, DhSectionPos.getZ(pos) + direction.z), direction);
		}
		LodQuadBuilder builder = new LodQuadBuilder();
		for (int x = 0; x < 64; x++) {
			for (int z = 0; z < 64; z++) {
				ColumnRenderView column = own.getColumnView(x, z);
				long[][] adjacent = new long[4][];
				for (int i = 0; i < 4; i++) {
					adjacent[i] = neighbourColumn(own, neighbours[i], EDhDirection.ADJ_DIRECTIONS[i], x, z);
				}
				for (int i = 0; i < column.size; i++) {
					long data = column.get(i);
					if (!RenderDataPointUtil.doesDataPointExist(data)) {
						continue;
					}
					long below = i + 1 < column.size ? column.get(i + 1) : RenderDataPointUtil.EMPTY_DATA;
					long above = i > 0 ? column.get(i - 1) : RenderDataPointUtil.EMPTY_DATA;
					ColumnBox.addBoxQuadsToBuilder(builder, clientLevelWrapper, (short) x, (short) z, data,
							(short) RenderDataPointUtil.getYMin(data), (short) RenderDataPointUtil.getYMax(data),
							below, above, column, adjacent);
				}
			}
		}
		renderData = builder;
		return builder;
	}

	private static long[] neighbourColumn(ColumnRenderSource own, ColumnRenderSource other, EDhDirection direction, int x, int z) {
		int nx = x + direction.x;
		int nz = z + direction.z;
		ColumnRenderSource source = nx < 0 || nx > 63 || nz < 0 || nz > 63 ? other : own;
		if (source == null) {
			return null;
		}
		long[] points = new long[source.maxVerticalSliceCount];
		for (int i = 0; i < points.length; i++) {
			points[i] = source.getDataPoint(nx & 63, nz & 63, i);
		}
		return points;
	}

	public ColumnRenderSource getRenderSourceForPos(long pos, EDhDirection direction) {
		return tree.getRenderSource(pos);
	}

	public void close() {
		renderData = null;
	}
}
