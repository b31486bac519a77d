/*
 * Connects MC3 to Distant Horizons through one install call that binds the slab save structure and
 * registers three listeners. On level load, register creates a DhLodGenerator. On unload, the
 * generator is removed and closed. At the end of every server tick, each generator in GENERATORS
 * is ticked. That map is the state the listeners share, and a generator enters it only after DH
 * accepts it. debugSnapshots reads the same map for diagnostics.
 */
package dev.mc3.compat.dh;

import com.seibel.distanthorizons.api.DhApi;
import com.seibel.distanthorizons.api.interfaces.override.levelHandling.IDhApiSaveStructure;
import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;
import com.seibel.distanthorizons.api.methods.events.DhApiEventRegister;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiLevelLoadEvent;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiLevelUnloadEvent;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiEventParam;
import com.seibel.distanthorizons.api.objects.DhApiResult;

import dev.mc3.Mc3;
import dev.mc3.Mc3Config;
import dev.mc3.server.FarLodColumns;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

import org.jetbrains.annotations.Nullable;

/**
 * Wires MC3 into the Distant Horizons API: installs the slab save structure,
 * registers a generator override for each windowed level DH loads, and ticks
 * those generators every server tick.
 */
public final class DhLodBridge {

	// Keyed by the wrapper DH registered, so an unload closes the generator it was given.
	private static final Map<IDhApiLevelWrapper, DhLodGenerator> GENERATORS = new ConcurrentHashMap<>();

	/**
	 * Read and written only inside the synchronized install, so concurrent first calls still
	 * register the listeners once.
	 */
	private static boolean installed;

	private DhLodBridge() {}

	/** Idempotent: only the first call installs anything. */
	public static synchronized void install() {
		if (installed) {
			return;
		}
		installed = true;
		DhApi.overrides.bind(IDhApiSaveStructure.class, new DhSlabSaveStructure());
		DhApiEventRegister.on(DhApiLevelLoadEvent.class, new DhApiLevelLoadEvent() {
			@Override
			public void onLevelLoad(DhApiEventParam<EventParam> input) {
				register(input.value.levelWrapper);
			}
		});
		DhApiEventRegister.on(DhApiLevelUnloadEvent.class, new DhApiLevelUnloadEvent() {
			@Override
			public void onLevelUnload(DhApiEventParam<EventParam> input) {
				// Wrappers that were never registered, or were refused, remove nothing and are
				// ignored.
				DhLodGenerator removed = GENERATORS.remove(input.value.levelWrapper);
				if (removed != null) {
					removed.close();
				}
			}
		});
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			if (GENERATORS.isEmpty()) {
				return;
			}
			for (DhLodGenerator generator : GENERATORS.values()) {
				try {
					// Each generator is told the nearest queued distance among the other levels.
					long otherNearest = Long.MAX_VALUE;
					// With one generator the inner scan is skipped and otherNearest stays
					// Long.MAX_VALUE. Example: levels A, B and C with nearest distances 5, 9 and 2
					// pass 2, 2 and 5 respectively.
					if (GENERATORS.size() > 1) {
						for (DhLodGenerator other : GENERATORS.values()) {
							if (other != generator) {
								otherNearest = Math.min(otherNearest, other.nearestQueuedDistance());
							}
						}
					}
					generator.tick(server, otherNearest);
				} catch (RuntimeException failure) {
					// A failing generator must not break the server tick.
					Mc3.LOGGER.warn("Distant Horizons LOD tick failed: {}", failure.toString());
				}
			}
		});
		Mc3.LOGGER.info("Distant Horizons {} detected: cubic levels are shown to it as a {}-block window and served by MC3's LOD generator",
				DistantHorizonsCompat.installedVersion(), DistantHorizonsCompat.WINDOW_HEIGHT);
	}

	private static void register(IDhApiLevelWrapper wrapper) {
		// Client-side wrappers, and any level when dhLodEnabled is off, return here without a log
		// line.
		if (!Mc3Config.get().dhLodEnabled || !(wrapper.getWrappedMcObject() instanceof ServerLevel level)) {
			return;
		}
		boolean windowed = DistantHorizonsCompat.windowed(level);
		String generationMode = Mc3Config.get().generationMode();
		if (!shouldRegister(windowed, generationMode, level.getChunkSource().getGenerator())) {
			// Only windowed levels log the refusal; unwindowed ones are skipped silently.
			if (windowed) {
				Mc3.LOGGER.info("Not registering MC3's Distant Horizons generator for {}: generation mode {} is not served by the far LOD pipeline",
						level.dimension().identifier(), generationMode);
			}
			return;
		}
		DhLodGenerator generator = new DhLodGenerator(level, wrapper);
		DhApiResult<Void> result = DhApi.worldGenOverrides.registerWorldGeneratorOverride(wrapper, generator);
		if (result.success) {
			// The generator is stored only on success, so a refused one is never ticked or closed
			// by the unload listener.
			GENERATORS.put(wrapper, generator);
			Mc3.LOGGER.info("Registered MC3 Distant Horizons generator for {} (window Y {}..{})",
					level.dimension().identifier(), wrapper.getMinHeight(), DistantHorizonsCompat.windowMaxY(wrapper.getMinHeight()));
		} else {
			Mc3.LOGGER.warn("Distant Horizons refused MC3's world generator for {}: {}",
					level.dimension().identifier(), result.message);
		}
	}

	/**
	 * A level gets MC3's generator only when it is windowed and its generation
	 * mode and generator are supported by {@link FarLodColumns#supported(String, ChunkGenerator)}.
	 */
	static boolean shouldRegister(boolean windowed, String generationMode, @Nullable ChunkGenerator generator) {
		return windowed && FarLodColumns.supported(generationMode, generator);
	}

	/** Point-in-time view of every active generator. */
	public static List<GeneratorSnapshot> debugSnapshots() {
		// ConcurrentHashMap iteration is weakly consistent, so each snapshot reflects its own
		// generator at the moment it is read, not one instant shared by all.
		return GENERATORS.values().stream()
				.map(generator -> new GeneratorSnapshot(generator.slabIndex(), generator.bandMinY(), generator.bandMaxYExclusive(),
						generator.queuedSections(), generator.runningSections(), generator.completedSections()))
				.toList();
	}

	public record GeneratorSnapshot(int slab, int minY, int maxYExclusive, int queued, int running, long done) {}
}
