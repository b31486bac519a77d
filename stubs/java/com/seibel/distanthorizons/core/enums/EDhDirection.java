/* Stand-in for Distant Horizons' directions (DH is not served by any registry). */
package com.seibel.distanthorizons.core.enums;

public enum EDhDirection {
	DOWN(0, 0), UP(0, 0), NORTH(0, -1), SOUTH(0, 1), WEST(-1, 0), EAST(1, 0);

	public static final EDhDirection[] ADJ_DIRECTIONS = {NORTH, SOUTH, WEST, EAST};

	public final int x;
	public final int z;

	EDhDirection(int x, int z) {
		this.x = x;
		this.z = z;
	}
}
