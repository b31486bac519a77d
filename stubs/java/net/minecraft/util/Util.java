/* Stand-in for Minecraft's Util (the game is not served by any registry). */
package net.minecraft.util;

public final class Util {
	private Util() {}

	public static long getMillis() {
		return System.nanoTime() / 1_000_000L;
	}
}
