/* Stand-in for Distant Horizons' level wrappers (DH is not served by any registry): a game level with its height range. */
package com.seibel.distanthorizons.common.wrappers.world;

import com.seibel.distanthorizons.core.wrapperInterfaces.world.IClientLevelWrapper;
import com.seibel.distanthorizons.core.wrapperInterfaces.world.IServerLevelWrapper;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class LevelWrapper implements IServerLevelWrapper, IClientLevelWrapper {
	private final Level level;

	private LevelWrapper(Level level) {
		this.level = level;
	}

	public static IServerLevelWrapper server(ServerLevel level) {
		return new LevelWrapper(level);
	}

	public static IClientLevelWrapper client(ClientLevel level) {
		return new LevelWrapper(level);
	}

	@Override
	public Object getWrappedMcObject() {
		return level;
	}

	@Override
	public int getMinHeight() {
		return level.getMinY();
	}

	@Override
	public int getMaxHeight() {
		return level.getHeight();
	}
}
