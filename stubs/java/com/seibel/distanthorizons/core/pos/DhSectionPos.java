/*
 * Stand-in for Distant Horizons' section positions (DH is not served by any registry): a detail
 * level and x/z packed in a long. A section of detail d is 2^d blocks wide; its 64×64 data columns
 * are each 2^(d-6) blocks wide.
 */
package com.seibel.distanthorizons.core.pos;

import com.seibel.distanthorizons.core.pos.blockPos.DhBlockPos2D;

public final class DhSectionPos {
	/** Detail level of a section holding full-detail (one block) columns. */
	public static final byte SECTION_BLOCK_DETAIL_LEVEL = 6;

	private DhSectionPos() {}

	public static long encode(byte detail, int x, int z) {
		return ((long) detail << 56) | ((x & 0xFFFFFFFL) << 28) | (z & 0xFFFFFFFL);
	}

	public static byte getDetailLevel(long pos) {
		return (byte) (pos >>> 56);
	}

	public static int getX(long pos) {
		return (int) (pos << 8 >> 36);
	}

	public static int getZ(long pos) {
		return (int) (pos << 36 >> 36);
	}

	public static int getDetailLevelWidthInBlocks(byte detail) {
		return 1 << detail;
	}

	public static int getBlockWidth(long pos) {
		return getDetailLevelWidthInBlocks(getDetailLevel(pos));
	}

	public static int getMinCornerBlockX(long pos) {
		return getX(pos) * getBlockWidth(pos);
	}

	public static int getMinCornerBlockZ(long pos) {
		return getZ(pos) * getBlockWidth(pos);
	}

	public static long getParentPos(long pos) {
		return encode((byte) (getDetailLevel(pos) + 1), Math.floorDiv(getX(pos), 2), Math.floorDiv(getZ(pos), 2));
	}

	public static int getManhattanBlockDistance(long pos, DhBlockPos2D block) {
		int half = getBlockWidth(pos) / 2;
		return Math.abs(getMinCornerBlockX(pos) + half - block.x) + Math.abs(getMinCornerBlockZ(pos) + half - block.z);
	}

	public static String toString(long pos) {
		return "d" + getDetailLevel(pos) + "[" + getX(pos) + "," + getZ(pos) + "]";
	}
}
