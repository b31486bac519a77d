/* Stand-in for Minecraft's ClientChunkCache (the game is not served by any registry): the client's chunks by position. */
package net.minecraft.client.multiplayer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.chunk.LevelChunk;

public final class ClientChunkCache {
	private final Map<Long, LevelChunk> chunks = new ConcurrentHashMap<>();

	public LevelChunk getChunk(int x, int z) {
		return chunks.get(((long) x << 32) ^ (z & 0xFFFFFFFFL));
	}

	public void replace(LevelChunk chunk) {
		chunks.put(((long) chunk.getX() << 32) ^ (chunk.getZ() & 0xFFFFFFFFL), chunk);
	}
}
