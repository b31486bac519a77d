/* Stand-in for Distant Horizons' biome wrapper (DH is not served by any registry). */
package com.seibel.distanthorizons.common.wrappers.block;

import com.seibel.distanthorizons.api.interfaces.block.IDhApiBiomeWrapper;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

public record BiomeWrapper(Holder<Biome> biome) implements IDhApiBiomeWrapper {
	@Override
	public Object getWrappedMcObject() {
		return biome;
	}
}
