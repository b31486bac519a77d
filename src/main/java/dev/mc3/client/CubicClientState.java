/* What the client knows of the cubic world it shows: whether its level is cubic, and how far up and down it sees. */
package dev.mc3.client;

import dev.mc3.Mc3Config;

import net.minecraft.client.multiplayer.ClientLevel;

public final class CubicClientState {
	private CubicClientState() {}

	public static boolean isCubic(ClientLevel level) {
		return Mc3Config.get().isCubic(level.dimension());
	}

	/** Vertical view distance in cubes: the configured one, never beyond the horizontal one. */
	public static int effectiveVerticalViewDistance(ClientLevel level, int horizontal) {
		return Math.min(horizontal, Mc3Config.get().verticalViewDistance);
	}
}
