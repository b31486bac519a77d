/* Stand-in for Minecraft's PalettedContainerFactory (the game is not served by any registry): the default contents of new sections. */
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;

public final class PalettedContainerFactory {
	private final Holder<Biome> defaultBiome;

	public PalettedContainerFactory(RegistryAccess registries) {
		this.defaultBiome = registries.lookupOrThrow(Registries.BIOME).getOrThrow(Biomes.PLAINS);
	}

	public Holder<Biome> defaultBiome() {
		return defaultBiome;
	}
}
