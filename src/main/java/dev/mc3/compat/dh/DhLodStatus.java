/* The DH generation status line of each level, as its generator last published it, and the rules for when lines are due. */
package dev.mc3.compat.dh;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class DhLodStatus {
	private static final Map<ResourceKey<Level>, String> LINES = new ConcurrentHashMap<>();

	private DhLodStatus() {}

	public static void set(ServerLevel level, String line) {
		LINES.put(level.dimension(), line);
	}

	public static void clear(ServerLevel level) {
		LINES.remove(level.dimension());
	}

	public static @Nullable String get(ServerLevel level) {
		return LINES.get(level.dimension());
	}

	public static String format(int queued, int running, long done, long failed, double sectionsPerSecond,
			double cubesPerSecond, long columns) {
		return String.format(Locale.ROOT, "DH LOD: %d queued, %d running, %d done, %d failed (%.1f sections/s, %.1f cubes/s), %d columns",
				queued, running, done, failed, sectionsPerSecond, cubesPerSecond, columns);
	}

	/** Whether interval ticks have passed since lastTick; always true before the first (Long.MIN_VALUE). */
	public static boolean due(long lastTick, long now, long interval) {
		return lastTick == Long.MIN_VALUE || now - lastTick >= interval;
	}
}
