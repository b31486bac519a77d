/* Stand-in for Minecraft's biome keys and their built-in registry (the game is not served by any registry). */
package net.minecraft.world.level.biome;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Biomes {
	public static final Registry<Biome> REGISTRY = new Registry<>();
	public static final ResourceKey<Biome> PLAINS = register("plains");

	private Biomes() {}

	private static ResourceKey<Biome> register(String name) {
		ResourceKey<Biome> key = ResourceKey.create(Registries.BIOME, Identifier.parse(name));
		REGISTRY.register(key.identifier(), new Biome(key.identifier().toString()));
		return key;
	}
}
