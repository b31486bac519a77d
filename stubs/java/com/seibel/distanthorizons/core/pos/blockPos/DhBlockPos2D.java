/* Stand-in for a Distant Horizons horizontal block position (DH is not served by any registry). */
package com.seibel.distanthorizons.core.pos.blockPos;

public final class DhBlockPos2D {
	public final int x;
	public final int z;

	public DhBlockPos2D(int x, int z) {
		this.x = x;
		this.z = z;
	}

	public DhBlockPos2D(DhBlockPos pos) {
		this(pos.x(), pos.z());
	}

	/** Horizontal distance in blocks. */
	public double dist(int x, int z) {
		return Math.hypot(this.x - x, this.z - z);
	}
}
