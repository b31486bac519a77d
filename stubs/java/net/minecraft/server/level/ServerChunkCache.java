/* Stand-in for Minecraft's ServerChunkCache (the game is not served by any registry): the level's generator. */
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;

public record ServerChunkCache(ChunkGenerator getGenerator) {}
