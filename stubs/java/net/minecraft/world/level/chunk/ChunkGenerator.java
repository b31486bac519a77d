/* Stand-in for Minecraft's ChunkGenerator (the game is not served by any registry): the base of a level's terrain generator. */
package net.minecraft.world.level.chunk;

public abstract class ChunkGenerator {}
