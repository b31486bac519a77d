/*
 * Ranks DH sections for generation by how close a block position lies to each section's square
 * footprint, so sections that contain or touch the position come first and ties follow the
 * caller's order.
 */
package dev.mc3.compat.dh;

import com.seibel.distanthorizons.core.pos.DhSectionPos;

import java.util.Comparator;

/**
 * Orders DH section positions by the horizontal distance from a block position
 * to the nearest edge of each section's footprint.
 */
public final class DhDemandOrder {

	private DhDemandOrder() {}

	/** L1 block distance from {@code (blockX, blockZ)} to the nearest horizontal edge of {@code sectionPos}'s footprint (0 when inside). */
	public static int nearestEdgeDistance(long sectionPos, int blockX, int blockZ) {
		int minX = DhSectionPos.getMinCornerBlockX(sectionPos);
		int minZ = DhSectionPos.getMinCornerBlockZ(sectionPos);
		int width = DhSectionPos.getBlockWidth(sectionPos);
		int maxX = minX + width - 1;
		int maxZ = minZ + width - 1;
		// Example: a section covering blocks 0 to 63 on both axes and a position at (70, -5) give
		// dx 7 and dz 5, a distance of 12.
		int dx = blockX < minX ? minX - blockX : Math.max(0, blockX - maxX);
		int dz = blockZ < minZ ? minZ - blockZ : Math.max(0, blockZ - maxZ);
		return dx + dz;
	}

	/** Comparator sorting nearest-edge first, falling back to {@code tiebreak}. */
	public static Comparator<Long> nearestFirst(int blockX, int blockZ, Comparator<? super Long> tiebreak) {
		return Comparator.<Long>comparingInt(pos -> nearestEdgeDistance(pos, blockX, blockZ))
				.thenComparing(tiebreak);
	}
}
