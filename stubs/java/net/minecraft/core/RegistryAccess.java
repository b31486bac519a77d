/* Stand-in for Minecraft's RegistryAccess (the game is not served by any registry). */
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biomes;

public final class RegistryAccess {
	/** The built-in registries: biomes. */
	public static final RegistryAccess BUILT_IN = new RegistryAccess();

	private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

	private RegistryAccess() {
		registries.put(Registries.BIOME, Biomes.REGISTRY);
	}

	@SuppressWarnings("unchecked")
	public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
		return (Registry<T>) registries.get(key);
	}
}
