/*
 * MC3's settings, read once from config/mc3.properties in the game directory. A missing file, or a
 * missing key, keeps the default; an unreadable file is reported and the defaults are used.
 */
package dev.mc3;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class Mc3Config {
	private static volatile Mc3Config instance;

	/** Logs repeated compat-hook failures at debug. */
	public final boolean debugCubeTraffic;
	/** Serves Distant Horizons' LODs of cubic levels from MC3's generator. */
	public final boolean dhLodEnabled;
	/** Shows the cube-state colour key on F3. */
	public final boolean cubeStateOverlay;
	/** Vertical view distance in cubes, capped by the horizontal one. */
	public final int verticalViewDistance;
	private final String generationMode;
	private final Set<String> cubicDimensions;

	private Mc3Config(Properties settings) {
		debugCubeTraffic = Boolean.parseBoolean(settings.getProperty("debugCubeTraffic", "false"));
		dhLodEnabled = Boolean.parseBoolean(settings.getProperty("dhLodEnabled", "true"));
		cubeStateOverlay = Boolean.parseBoolean(settings.getProperty("cubeStateOverlay", "false"));
		verticalViewDistance = Integer.parseInt(settings.getProperty("verticalViewDistance", "8").trim());
		generationMode = settings.getProperty("generationMode", "per_cube").trim();
		cubicDimensions = Arrays.stream(settings.getProperty("cubicDimensions", "minecraft:overworld").split(","))
				.map(String::trim).collect(Collectors.toSet());
	}

	public static Mc3Config get() {
		if (instance == null) {
			synchronized (Mc3Config.class) {
				if (instance == null) {
					instance = load(FabricLoader.getInstance().getConfigDir().resolve("mc3.properties"));
				}
			}
		}
		return instance;
	}

	private static Mc3Config load(Path file) {
		Properties settings = new Properties();
		if (Files.isRegularFile(file)) {
			try (Reader reader = Files.newBufferedReader(file)) {
				settings.load(reader);
			} catch (IOException failure) {
				Mc3.LOGGER.warn("Could not read {}, using default settings: {}", file, failure.toString());
			}
		}
		return new Mc3Config(settings);
	}

	/** How cubes are generated: per_cube (each cube on its own) or another mode of the larger game. */
	public String generationMode() {
		return generationMode;
	}

	public boolean isCubic(ResourceKey<Level> dimension) {
		return cubicDimensions.contains(dimension.identifier().toString());
	}
}
