/*
 * Stand-in for Fabric Loader's API (the real loader is not served by any registry). Which optional
 * mods count as loaded is named by the run: -Dfabric.mods=distanthorizons,c2me,... The game
 * directory is -Dfabric.gameDir (default: the working directory).
 */
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

public final class FabricLoader {
	private static final FabricLoader INSTANCE = new FabricLoader();

	private final Set<String> mods = Arrays.stream(System.getProperty("fabric.mods", "").split(","))
			.map(String::trim).filter(id -> !id.isEmpty()).collect(Collectors.toSet());

	private FabricLoader() {}

	public static FabricLoader getInstance() {
		return INSTANCE;
	}

	public boolean isModLoaded(String id) {
		return "mc3".equals(id) || mods.contains(id);
	}

	public Path getConfigDir() {
		return Path.of(System.getProperty("fabric.gameDir", ".")).resolve("config");
	}
}
