/*
 * The slabs of cubic levels: one wrapper per level and slab index. The slab the client's player
 * stands in is the active one, and DH's detail distances are measured in 3D, counting the height
 * between the player and a level's window.
 */
package dev.mc3.compat.dh;

import com.seibel.distanthorizons.core.wrapperInterfaces.world.ILevelWrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;

public final class DhSlabRegistry {
	private record Key(ServerLevel level, int slab) {}

	private static final Map<Key, Mc3SlabServerLevelWrapper> SLABS = new ConcurrentHashMap<>();

	private DhSlabRegistry() {}

	public static Mc3SlabServerLevelWrapper slab(ServerLevel level, int index) {
		return SLABS.computeIfAbsent(new Key(level, index), key -> new Mc3SlabServerLevelWrapper(level, index));
	}

	public static boolean isActive(Mc3SlabServerLevelWrapper slab) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft == null || minecraft.player == null) {
			return false;
		}
		int y = minecraft.player.getBlockY();
		return y >= slab.getMinHeight() && y < slab.getMinHeight() + slab.getMaxHeight();
	}

	/** The horizontal distance combined with the height from the player to the level's window. */
	public static double distance3d(double horizontalDistance, ILevelWrapper level) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft == null || minecraft.player == null || level == null) {
			return horizontalDistance;
		}
		int y = minecraft.player.getBlockY();
		int min = level.getMinHeight();
		int max = min + level.getMaxHeight();
		double dy = y < min ? min - y : y >= max ? y - max + 1 : 0;
		return Math.sqrt(horizontalDistance * horizontalDistance + dy * dy);
	}
}
