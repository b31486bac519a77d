/* Stand-in for Distant Horizons' render source (DH is not served by any registry): 64×64 render columns of one section, each up to maxVerticalSliceCount points, highest first. */
package com.seibel.distanthorizons.core.dataObjects.render;

import com.seibel.distanthorizons.core.dataObjects.render.columnViews.ColumnRenderView;

public class ColumnRenderSource {
	public final long pos;
	public final int maxVerticalSliceCount;
	private final byte dataDetailLevel;
	private final long[] data;
	private boolean isEmpty = true;

	public ColumnRenderSource(long pos, int maxVerticalSliceCount, byte dataDetailLevel) {
		this.pos = pos;
		this.maxVerticalSliceCount = maxVerticalSliceCount;
		this.dataDetailLevel = dataDetailLevel;
		this.data = new long[64 * 64 * maxVerticalSliceCount];
	}

	public byte getDataDetailLevel() {
		return dataDetailLevel;
	}

	public boolean isEmpty() {
		return isEmpty;
	}

	public long getDataPoint(int relX, int relZ, int index) {
		return data[(relX * 64 + relZ) * maxVerticalSliceCount + index];
	}

	public void setColumn(int relX, int relZ, long[] points) {
		int offset = (relX * 64 + relZ) * maxVerticalSliceCount;
		System.arraycopy(points, 0, data, offset, Math.min(points.length, maxVerticalSliceCount));
		isEmpty &= points.length == 0;
	}

	public ColumnRenderView getColumnView(int relX, int relZ) {
		return new ColumnRenderView(data, (relX * 64 + relZ) * maxVerticalSliceCount, maxVerticalSliceCount, pos, relX, relZ);
	}
}
