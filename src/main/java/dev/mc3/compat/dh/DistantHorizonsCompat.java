/*
 * How cubic levels are shown to Distant Horizons: as a window of WINDOW_HEIGHT blocks (the most DH
 * stores) whose base is the level's minimum Y, aligned down to a cube. Cubic levels are the
 * windowed ones. windowMinY() is the base DH-relative Y values are measured from when no level is
 * at hand: that of a level with the overworld's floor.
 */
package dev.mc3.compat.dh;

import com.seibel.distanthorizons.api.DhApi;

import dev.mc3.Mc3Config;

import net.minecraft.world.level.Level;

public final class DistantHorizonsCompat {
	public static final int WINDOW_HEIGHT = 4080;
	private static final int OVERWORLD_MIN_Y = -64;

	private DistantHorizonsCompat() {}

	public static boolean windowed(Level level) {
		return Mc3Config.get().isCubic(level.dimension());
	}

	public static String installedVersion() {
		return DhApi.getModVersion();
	}

	public static int windowMinY() {
		return windowMinY(OVERWORLD_MIN_Y);
	}

	public static int windowMinY(int levelMinY) {
		return Math.floorDiv(levelMinY, 16) * 16;
	}

	/** Exclusive top of the window based at windowMinY. */
	public static int windowMaxY(int windowMinY) {
		return windowMinY + WINDOW_HEIGHT;
	}
}
