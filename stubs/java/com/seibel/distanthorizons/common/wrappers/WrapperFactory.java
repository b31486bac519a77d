/* Stand-in for Distant Horizons' wrapper factory (DH is not served by any registry): wraps game states and biomes, one wrapper each. */
package com.seibel.distanthorizons.common.wrappers;

import com.seibel.distanthorizons.api.interfaces.block.IDhApiBiomeWrapper;
import com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper;
import com.seibel.distanthorizons.api.interfaces.factories.IDhApiWrapperFactory;
import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;
import com.seibel.distanthorizons.common.wrappers.block.BiomeWrapper;
import com.seibel.distanthorizons.common.wrappers.block.BlockStateWrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

public final class WrapperFactory implements IDhApiWrapperFactory {
	private final Map<Object, Object> wrappers = new ConcurrentHashMap<>();

	@Override
	public IDhApiBlockStateWrapper getBlockStateWrapper(Object[] objects, IDhApiLevelWrapper level) {
		return (IDhApiBlockStateWrapper) wrappers.computeIfAbsent(objects[0], state -> new BlockStateWrapper((BlockState) state));
	}

	@Override
	@SuppressWarnings("unchecked")
	public IDhApiBiomeWrapper getBiomeWrapper(Object[] objects, IDhApiLevelWrapper level) {
		return (IDhApiBiomeWrapper) wrappers.computeIfAbsent(objects[0], biome -> new BiomeWrapper((Holder<Biome>) biome));
	}
}
