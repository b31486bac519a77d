/* Stand-in for Distant Horizons' block state wrapper (DH is not served by any registry): one wrapper per game state. */
package com.seibel.distanthorizons.common.wrappers.block;

import com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper;
import com.seibel.distanthorizons.core.wrapperInterfaces.block.IBlockStateWrapper;

import net.minecraft.world.level.block.state.BlockState;

public record BlockStateWrapper(BlockState state) implements IBlockStateWrapper, IDhApiBlockStateWrapper {
	@Override
	public Object getWrappedMcObject() {
		return state;
	}

	@Override
	public boolean isAir() {
		return state.isAir();
	}

	@Override
	public String getSerialString() {
		String name = state.toString();
		return name.substring(name.indexOf('{') + 1, name.length() - 1);
	}

	@Override
	public int getOpacity() {
		return switch (getSerialString()) {
			case "minecraft:air" -> 0;
			case "minecraft:water", "minecraft:glass" -> 128;
			default -> 255;
		};
	}
}
