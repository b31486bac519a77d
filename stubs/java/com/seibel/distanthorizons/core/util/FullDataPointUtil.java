/*
 * Stand-in for Distant Horizons' full data points (DH is not served by any registry): one run of a
 * column packed in a long: id (32 bits), height and bottom Y (12 bits each, relative to the level's
 * minimum), sky and block light (4 bits each).
 */
package com.seibel.distanthorizons.core.util;

public final class FullDataPointUtil {
	private FullDataPointUtil() {}

	public static long encode(int id, int height, int bottomY, int blockLight, int skyLight) {
		return (id & 0xFFFFFFFFL) | ((long) (height & 0xFFF) << 32) | ((long) (bottomY & 0xFFF) << 44)
				| ((long) (skyLight & 15) << 56) | ((long) (blockLight & 15) << 60);
	}

	public static int getId(long point) {
		return (int) point;
	}

	public static int getHeight(long point) {
		return (int) (point >>> 32) & 0xFFF;
	}

	public static int getBottomY(long point) {
		return (int) (point >>> 44) & 0xFFF;
	}

	public static int getSkyLight(long point) {
		return (int) (point >>> 56) & 15;
	}

	public static int getBlockLight(long point) {
		return (int) (point >>> 60) & 15;
	}

	public static long setSkyLight(long point, int skyLight) {
		return (point & ~(15L << 56)) | ((long) (skyLight & 15) << 56);
	}
}
