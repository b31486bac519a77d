/*
 * Stand-in for Minecraft's LevelChunk (the game is not served by any registry): a column of
 * sections over the level's height. A new chunk fills every slot with an empty section.
 */
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
	private final Level level;
	private final int x;
	private final int z;
	private final LevelChunkSection[] sections;

	public LevelChunk(Level level, int x, int z) {
		this.level = level;
		this.x = x;
		this.z = z;
		this.sections = new LevelChunkSection[level.getSectionsCount()];
		fillEmptySections(level.palettedContainerFactory(), sections);
	}

	private static void fillEmptySections(PalettedContainerFactory containers, LevelChunkSection[] sections) {
		for (int i = 0; i < sections.length; i++) {
			sections[i] = new LevelChunkSection(containers);
		}
	}

	public Level getLevel() {
		return level;
	}

	public int getX() {
		return x;
	}

	public int getZ() {
		return z;
	}

	public LevelChunkSection[] getSections() {
		return sections;
	}

	public int getSectionIndex(int blockY) {
		return (blockY >> 4) - (level.getMinY() >> 4);
	}

	public BlockState getBlockState(BlockPos pos) {
		int index = getSectionIndex(pos.getY());
		return sections[index].getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
	}

	public BlockState setBlockState(BlockPos pos, BlockState state) {
		int index = getSectionIndex(pos.getY());
		return sections[index].setBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, state);
	}
}
