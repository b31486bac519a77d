/*
 * The pure three-argument overload holds the decision rule, while the RenderParams overload only
 * gathers its inputs from the client level wrapper and the enableDhFog setting.
 */
package dev.mc3.compat.dh;

import com.seibel.distanthorizons.core.config.Config;
import com.seibel.distanthorizons.core.render.RenderParams;
import com.seibel.distanthorizons.core.wrapperInterfaces.world.IClientLevelWrapper;

import net.minecraft.world.level.Level;

/**
 * Decides whether DH's fallback fog is skipped: only on windowed levels, and
 * only while DH fog is disabled, by API override if one is set, else by config.
 */
public final class DhFogGuard {

	private DhFogGuard() {}

	static boolean skipFallbackFog(boolean windowed, Boolean apiValue, boolean configValue) {
		// Example: on a windowed level, an API value of FALSE skips fog whatever the config says;
		// with no API value (null), a config of false skips it and true keeps it.
		return windowed && (apiValue != null ? !apiValue : !configValue);
	}

	public static boolean skipFallbackFog(RenderParams params) {
		IClientLevelWrapper wrapper = params.clientLevelWrapper;
		// A missing wrapper, or a wrapped object that is not a Level, counts as not windowed.
		boolean windowed = wrapper != null && wrapper.getWrappedMcObject() instanceof Level level
				&& DistantHorizonsCompat.windowed(level);
		return skipFallbackFog(windowed,
				Config.Client.Advanced.Graphics.Fog.enableDhFog.getApiValue(),
				Config.Client.Advanced.Graphics.Fog.enableDhFog.get());
	}
}
