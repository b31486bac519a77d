/* Stand-in for Distant Horizons' singleton injector (DH is not served by any registry): DH's services by interface. */
package com.seibel.distanthorizons.core.dependencyInjection;

import com.seibel.distanthorizons.common.wrappers.minecraft.MinecraftClientWrapper;
import com.seibel.distanthorizons.core.wrapperInterfaces.minecraft.IMinecraftClientWrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SingletonInjector {
	public static final SingletonInjector INSTANCE = new SingletonInjector();

	private final Map<Class<?>, Object> singletons = new ConcurrentHashMap<>();

	private SingletonInjector() {
		bind(IMinecraftClientWrapper.class, new MinecraftClientWrapper());
	}

	public <T> void bind(Class<T> type, T value) {
		singletons.put(type, value);
	}

	public <T> T get(Class<T> type) {
		return type.cast(singletons.get(type));
	}
}
