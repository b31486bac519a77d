/*
 * Derives the distance beyond which a player's move counts as a jump for the quad tree, and tests
 * a move against it using the larger of the two axis offsets.
 */
package dev.mc3.compat.dh;

/**
 * Decides whether a player moved far enough that DH should jump its quad tree instead of
 * following the movement step by step.
 *
 * <p>The threshold in blocks is derived from the tree's width, with a fixed floor.
 */
public final class DhQuadTreeFollow {
    /** Floor for the jump distance. */
    static final int MIN_JUMP_BLOCKS = 1024;

    private DhQuadTreeFollow() {}

    /** Jump threshold in blocks for a tree covering {@code treeDiameterBlocks}. */
    public static int jumpThresholdBlocks(int treeDiameterBlocks) {
        // A quarter of the diameter, never below the floor. An 8192-block tree gives 2048; a
        // 2048-block tree gives 512, which is raised to 1024.
        return Math.max(MIN_JUMP_BLOCKS, treeDiameterBlocks / 4);
    }

    /** Whether {@code (x, z)} is more than {@code thresholdBlocks} from the last reported
     *  position on either axis. */
    public static boolean isJump(long lastX, long lastZ, long x, long z, int thresholdBlocks) {
        // Uses the larger axis difference, and the comparison is strict: with threshold 1024, a
        // move of exactly 1024 is not a jump but 1025 is.
        long distance = Math.max(Math.abs(x - lastX), Math.abs(z - lastZ));
        return distance > thresholdBlocks;
    }
}
