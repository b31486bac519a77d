/* Stand-in for Distant Horizons' column view (DH is not served by any registry): one render column of a source. */
package com.seibel.distanthorizons.core.dataObjects.render.columnViews;

public final class ColumnRenderView {
	private final long[] data;
	private final int offset;
	public final int size;
	public final long sectionPos;
	public final int relX;
	public final int relZ;

	public ColumnRenderView(long[] data, int offset, int size, long sectionPos, int relX, int relZ) {
		this.data = data;
		this.offset = offset;
		this.size = size;
		this.sectionPos = sectionPos;
		this.relX = relX;
		this.relZ = relZ;
	}

	public long get(int index) {
		return data[offset + index];
	}
}
