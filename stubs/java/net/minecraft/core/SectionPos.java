/* Stand-in for Minecraft's SectionPos helpers (the game is not served by any registry). */
package net.minecraft.core;

public final class SectionPos {
	private SectionPos() {}

	public static int blockToSectionCoord(int block) {
		return block >> 4;
	}
}
