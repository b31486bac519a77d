/* Stand-in for Minecraft's ServerLevel (the game is not served by any registry): a server dimension with its players and generator. */
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;

/**
 * Holds players and a generator only; the game's ServerLevel also owns entities, chunk loading and
 * much more.
 */
public class ServerLevel extends Level {
	private final MinecraftServer server;
	private final ServerChunkCache chunkSource;
	private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

	public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType type, int minY, int height,
			ChunkGenerator generator) {
		super(dimension, type, minY, height);
		this.server = server;
		this.chunkSource = new ServerChunkCache(generator);
	}

	@Override
	public boolean isClientSide() {
		return false;
	}

	public MinecraftServer getServer() {
		return server;
	}

	public ServerChunkCache getChunkSource() {
		return chunkSource;
	}

	public List<ServerPlayer> players() {
		return players;
	}

	public ServerPlayer getPlayerByUUID(UUID id) {
		return players.stream().filter(player -> player.getUUID().equals(id)).findFirst().orElse(null);
	}
}
