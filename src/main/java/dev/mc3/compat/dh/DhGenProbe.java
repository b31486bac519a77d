/*
 * Keeps process-wide atomic counters of every submitted section and of those near the player, plus
 * a budget for full log lines. notePlayerChunk only moves the reference position. noteRetarget
 * also refills the budget. recordSubmit reads both to classify and maybe log each submission, and
 * the accessors expose the counters.
 */
package dev.mc3.compat.dh;

import com.seibel.distanthorizons.core.pos.DhSectionPos;

import dev.mc3.Mc3;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Diagnostic ledger for the DH generation queue: counts every section DH
 * submits to MC3's generator, classifies it by its distance from the known
 * player chunk, and logs a bounded sample in full.
 */
public final class DhGenProbe {

	/** Squared chunk distance counted as "near" (16384 = 128²). */
	static final long NEAR_PLAYER_CHUNKS_SQUARED = 128L * 128L;
	/** Submissions logged in full after each retarget (after which only the counters keep moving). */
	static final int SAMPLE_BUDGET = 48;

	// Min-int sentinel: no player position yet, everything classifies as far.
	private static volatile int playerChunkX = Integer.MIN_VALUE;
	private static volatile int playerChunkZ = Integer.MIN_VALUE;
	private static final AtomicLong submitTotal = new AtomicLong();
	private static final AtomicLong submitNear = new AtomicLong();
	private static final AtomicInteger sampleBudget = new AtomicInteger();

	private DhGenProbe() {}

	public static void notePlayerChunk(int chunkX, int chunkZ) {
		playerChunkX = chunkX;
		playerChunkZ = chunkZ;
	}

	/** Fresh player position and a fresh sample budget. */
	public static void noteRetarget(int chunkX, int chunkZ) {
		notePlayerChunk(chunkX, chunkZ);
		sampleBudget.set(SAMPLE_BUDGET);
	}

	/** Squared chunk distance to the player, or {@code MAX_VALUE} before any position is known. */
	static long distanceSquaredToPlayer(int chunkX, int chunkZ) {
		int px = playerChunkX;
		// An unset X means no position is known yet; returning MAX_VALUE keeps such submissions
		// out of the near count.
		if (px == Integer.MIN_VALUE) {
			return Long.MAX_VALUE;
		}
		// The differences are widened to long before squaring, so large chunk offsets cannot
		// overflow int.
		long dx = px - chunkX;
		long dz = playerChunkZ - chunkZ;
		return dx * dx + dz * dz;
	}

	static boolean isNear(long distanceSquared) {
		return distanceSquared <= NEAR_PLAYER_CHUNKS_SQUARED;
	}

	public static void recordSubmit(long sectionPos, int targetBlockX, int targetBlockZ, int queueHash) {
		submitTotal.incrementAndGet();
		byte detail = DhSectionPos.getDetailLevel(sectionPos);
		// Example: a detail level 64 blocks wide spans 4 chunks, so section x 3 has centre chunk
		// 3*4+2 = 14. A width under 16 blocks floors to one chunk, which makes the centre equal
		// the section index.
		int widthInChunks = Math.max(1, DhSectionPos.getDetailLevelWidthInBlocks(detail) / 16);
		// Distance is measured from the section's centre chunk.
		int centreChunkX = DhSectionPos.getX(sectionPos) * widthInChunks + widthInChunks / 2;
		int centreChunkZ = DhSectionPos.getZ(sectionPos) * widthInChunks + widthInChunks / 2;
		long distance = distanceSquaredToPlayer(centreChunkX, centreChunkZ);
		if (isNear(distance)) {
			submitNear.incrementAndGet();
		}
		// getAndUpdate returns the old value and never goes below zero, so concurrent submitters
		// log at most the budget between refills.
		if (sampleBudget.getAndUpdate(remaining -> remaining > 0 ? remaining - 1 : 0) > 0) {
			Mc3.LOGGER.info("DHPROBE submit sec={},{} detail={} centreChunk={},{} targetChunk={},{} distChunks={} queue={}",
					DhSectionPos.getX(sectionPos), DhSectionPos.getZ(sectionPos), detail,
					centreChunkX, centreChunkZ, targetBlockX >> 4, targetBlockZ >> 4,
					distance == Long.MAX_VALUE ? -1L : (long) Math.sqrt(distance),
					Integer.toHexString(queueHash));
		}
	}

	public static long submitTotal() {
		return submitTotal.get();
	}

	public static long submitNear() {
		return submitNear.get();
	}

	static int sampleBudgetRemaining() {
		return sampleBudget.get();
	}

	/**
	 * Returns every field to its initial state, including an empty budget, so nothing is logged
	 * until the next retarget.
	 */
	static void resetForTest() {
		playerChunkX = Integer.MIN_VALUE;
		playerChunkZ = Integer.MIN_VALUE;
		submitTotal.set(0L);
		submitNear.set(0L);
		sampleBudget.set(0);
	}
}
