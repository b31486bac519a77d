/*
 * The mod's main entrypoint. Fabric creates it at start; it loads the settings and, when Distant
 * Horizons is present, installs the DH bridge. LOGGER is the mod's one logger.
 */
package dev.mc3;

import dev.mc3.compat.dh.DhLodBridge;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Mc3 implements ModInitializer {
	public static final Logger LOGGER = LoggerFactory.getLogger("mc3");

	@Override
	public void onInitialize() {
		Mc3Config config = Mc3Config.get();
		LOGGER.info("MC3 starting: generation mode {}, Distant Horizons LODs {}", config.generationMode(),
				config.dhLodEnabled ? "on" : "off");
		if (FabricLoader.getInstance().isModLoaded("distanthorizons")) {
			DhLodBridge.install();
		}
	}
}
