/*
 * Stand-in for Minecraft's Level (the game is not served by any registry): a dimension with a
 * vertical range, a registry view and the container factory of its sections.
 */
package net.minecraft.world.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.chunk.PalettedContainerFactory;
import net.minecraft.world.level.dimension.DimensionType;

public abstract class Level {
	private final ResourceKey<Level> dimension;
	private final DimensionType dimensionType;
	private final int minY;
	private final int height;
	private final PalettedContainerFactory containers = new PalettedContainerFactory(RegistryAccess.BUILT_IN);

	protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, int minY, int height) {
		this.dimension = dimension;
		this.dimensionType = dimensionType;
		this.minY = minY;
		this.height = height;
	}

	public abstract boolean isClientSide();

	public ResourceKey<Level> dimension() {
		return dimension;
	}

	public DimensionType dimensionType() {
		return dimensionType;
	}

	public RegistryAccess registryAccess() {
		return RegistryAccess.BUILT_IN;
	}

	public PalettedContainerFactory palettedContainerFactory() {
		return containers;
	}

	public int getMinY() {
		return minY;
	}

	public int getHeight() {
		return height;
	}

	public int getSectionsCount() {
		return height >> 4;
	}
}
