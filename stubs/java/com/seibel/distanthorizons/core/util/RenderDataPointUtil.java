/*
 * Stand-in for Distant Horizons' render data points (DH is not served by any registry): one
 * rendered run packed in a long: Y min and max (12 bits each), sky and block light (4 bits each),
 * colour (24 bits) and alpha (8 bits). 0 means no point.
 */
package com.seibel.distanthorizons.core.util;

public final class RenderDataPointUtil {
	public static final long EMPTY_DATA = 0L;

	private RenderDataPointUtil() {}

	public static long createDataPoint(int alpha, int rgb, int yMin, int yMax, int skyLight, int blockLight) {
		return (yMin & 0xFFFL) | ((long) (yMax & 0xFFF) << 12) | ((long) (skyLight & 15) << 24)
				| ((long) (blockLight & 15) << 28) | ((long) (rgb & 0xFFFFFF) << 32) | ((long) (alpha & 0xFF) << 56);
	}

	public static boolean doesDataPointExist(long point) {
		return point != EMPTY_DATA;
	}

	public static int getYMin(long point) {
		return (int) point & 0xFFF;
	}

	public static int getYMax(long point) {
		return (int) (point >>> 12) & 0xFFF;
	}

	public static long setYMin(long point, int yMin) {
		return (point & ~0xFFFL) | (yMin & 0xFFF);
	}

	public static long setYMax(long point, int yMax) {
		return (point & ~(0xFFFL << 12)) | ((long) (yMax & 0xFFF) << 12);
	}

	public static boolean hasZeroHeight(long point) {
		return getYMin(point) == getYMax(point);
	}

	public static byte getLightSky(long point) {
		return (byte) ((point >>> 24) & 15);
	}

	public static int getAlpha(long point) {
		return (int) (point >>> 56) & 0xFF;
	}
}
