/* The position of a 16³ cube, in cube coordinates (block coordinates shifted right by 4). */
package dev.mc3.api.cube;

public record CubePos(int x, int y, int z) {
	public static CubePos ofBlock(int blockX, int blockY, int blockZ) {
		return new CubePos(blockX >> 4, blockY >> 4, blockZ >> 4);
	}
}
