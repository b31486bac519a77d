/*
 * Stand-in for Minecraft's SerializableChunkData (the game is not served by any registry): a copy of
 * a chunk taken on the server thread, encoded later (possibly on another thread) by write().
 */
package net.minecraft.world.level.chunk.storage;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

public class SerializableChunkData {
	private final ServerLevel level;
	private final int x;
	private final int z;
	private final int nonEmptySections;

	private SerializableChunkData(ServerLevel level, int x, int z, int nonEmptySections) {
		this.level = level;
		this.x = x;
		this.z = z;
		this.nonEmptySections = nonEmptySections;
	}

	public static SerializableChunkData copyOf(ServerLevel level, LevelChunk chunk) {
		int nonEmpty = 0;
		for (LevelChunkSection section : chunk.getSections()) {
			nonEmpty += section.hasOnlyAir() ? 0 : 1;
		}
		return new SerializableChunkData(level, chunk.getX(), chunk.getZ(), nonEmpty);
	}

	public ServerLevel level() {
		return level;
	}

	public int x() {
		return x;
	}

	public int z() {
		return z;
	}

	/** The encoded chunk. */
	public String write() {
		return "chunk " + x + "," + z + " (" + nonEmptySections + " non-empty sections)";
	}
}
