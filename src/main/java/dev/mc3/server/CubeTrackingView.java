/* The cubes a player tracks: columns within the horizontal radius (a circle, in chunks), each with the cubes within the vertical radius. */
package dev.mc3.server;

import dev.mc3.api.cube.CubePos;

public final class CubeTrackingView {
	private CubeTrackingView() {}

	/** How many cubes the view around centre contains. */
	public static int countContained(CubePos centre, int horizontal, int vertical) {
		int columns = 0;
		for (int dx = -horizontal; dx <= horizontal; dx++) {
			for (int dz = -horizontal; dz <= horizontal; dz++) {
				columns += dx * dx + dz * dz <= horizontal * horizontal ? 1 : 0;
			}
		}
		return columns * (2 * vertical + 1);
	}
}
