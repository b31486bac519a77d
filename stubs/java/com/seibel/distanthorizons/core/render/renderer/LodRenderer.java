/* Stand-in for Distant Horizons' LOD renderer (DH is not served by any registry): each frame draws DH's own fog, or its fallback fog when DH fog is off (API value over config). It counts what it drew. */
package com.seibel.distanthorizons.core.render.renderer;

import com.seibel.distanthorizons.core.config.Config;
import com.seibel.distanthorizons.core.render.RenderParams;

public class LodRenderer {
	public int dhFogFrames;
	public int fallbackFogFrames;

	public void render(RenderParams params) {
		Boolean apiValue = Config.Client.Advanced.Graphics.Fog.enableDhFog.getApiValue();
		if (apiValue != null ? apiValue : Config.Client.Advanced.Graphics.Fog.enableDhFog.get()) {
			dhFogFrames++;
		} else {
			renderFallbackFog(params);
		}
	}

	private void renderFallbackFog(RenderParams params) {
		fallbackFogFrames++;
	}
}
