/* Stand-in for Minecraft's registry keys (the game is not served by any registry). */
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public final class Registries {
	private static final Identifier ROOT = Identifier.parse("root");

	public static final ResourceKey<Registry<Biome>> BIOME = new ResourceKey<>(ROOT, Identifier.parse("worldgen/biome"));
	public static final ResourceKey<Registry<Level>> DIMENSION = new ResourceKey<>(ROOT, Identifier.parse("dimension"));

	private Registries() {}
}
