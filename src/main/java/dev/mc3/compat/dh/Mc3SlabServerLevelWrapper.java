/*
 * A cubic level shown to DH as one of its slabs: the window of WINDOW_HEIGHT blocks that lies slab
 * windows above the level's first. Its client wrapper shows the client's copy of the same level
 * through the same window; it exists once the client has that level loaded.
 */
package dev.mc3.compat.dh;

import com.seibel.distanthorizons.core.wrapperInterfaces.world.IClientLevelWrapper;
import com.seibel.distanthorizons.core.wrapperInterfaces.world.IServerLevelWrapper;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class Mc3SlabServerLevelWrapper implements IServerLevelWrapper {
	private final ServerLevel level;
	private final int slab;
	private volatile @Nullable IClientLevelWrapper clientWrapper;

	Mc3SlabServerLevelWrapper(ServerLevel level, int slab) {
		this.level = level;
		this.slab = slab;
	}

	public int slab() {
		return slab;
	}

	public @Nullable IClientLevelWrapper clientWrapper() {
		Minecraft minecraft = Minecraft.getInstance();
		if (clientWrapper == null && minecraft != null && minecraft.level != null && minecraft.level.dimension().equals(level.dimension())) {
			Level clientLevel = minecraft.level;
			clientWrapper = new IClientLevelWrapper() {
				@Override
				public Object getWrappedMcObject() {
					return clientLevel;
				}

				@Override
				public int getMinHeight() {
					return Mc3SlabServerLevelWrapper.this.getMinHeight();
				}

				@Override
				public int getMaxHeight() {
					return DistantHorizonsCompat.WINDOW_HEIGHT;
				}
			};
		}
		return clientWrapper;
	}

	@Override
	public Object getWrappedMcObject() {
		return level;
	}

	@Override
	public int getMinHeight() {
		return DistantHorizonsCompat.windowMinY(level.getMinY()) + slab * DistantHorizonsCompat.WINDOW_HEIGHT;
	}

	@Override
	public int getMaxHeight() {
		return DistantHorizonsCompat.WINDOW_HEIGHT;
	}
}
