/* The overlay that colours cubes by their load state; on when cubeStateOverlay is set. */
package dev.mc3.client;

import dev.mc3.Mc3Config;

public final class Mc3CubeStateOverlay {
	private Mc3CubeStateOverlay() {}

	public static boolean isEnabled() {
		return Mc3Config.get().cubeStateOverlay;
	}
}
