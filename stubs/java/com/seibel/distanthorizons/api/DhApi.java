/*
 * Stand-in for the Distant Horizons API entry point (DH is not served by any registry): the
 * override registry, the world-generator overrides per level and the wrapper factory.
 */
package com.seibel.distanthorizons.api;

import com.seibel.distanthorizons.api.interfaces.factories.IDhApiWrapperFactory;
import com.seibel.distanthorizons.api.interfaces.override.worldGenerator.IDhApiWorldGenerator;
import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;
import com.seibel.distanthorizons.api.objects.DhApiResult;
import com.seibel.distanthorizons.common.wrappers.WrapperFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DhApi {
	public static final Overrides overrides = new Overrides();
	public static final WorldGenOverrides worldGenOverrides = new WorldGenOverrides();

	private DhApi() {}

	public static String getModVersion() {
		return "2.3.0-standin";
	}

	/** Objects DH creates once it has started. */
	public static final class Delayed {
		public static final IDhApiWrapperFactory wrapperFactory = new WrapperFactory();

		private Delayed() {}
	}

	public static final class Overrides {
		private final Map<Class<?>, Object> bound = new ConcurrentHashMap<>();

		public <T> void bind(Class<T> type, T value) {
			bound.put(type, value);
		}

		public <T> T get(Class<T> type) {
			return type.cast(bound.get(type));
		}
	}

	public static final class WorldGenOverrides {
		private final Map<IDhApiLevelWrapper, IDhApiWorldGenerator> generators = new ConcurrentHashMap<>();

		/** One generator per level: a second registration for the same level is refused. */
		public DhApiResult<Void> registerWorldGeneratorOverride(IDhApiLevelWrapper level, IDhApiWorldGenerator generator) {
			return generators.putIfAbsent(level, generator) == null
					? DhApiResult.createSuccess()
					: DhApiResult.createFail("a world generator is already registered for this level");
		}

		public IDhApiWorldGenerator get(IDhApiLevelWrapper level) {
			return generators.get(level);
		}
	}
}
