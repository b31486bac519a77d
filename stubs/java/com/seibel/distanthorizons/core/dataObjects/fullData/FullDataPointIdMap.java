/* Stand-in for Distant Horizons' id map (DH is not served by any registry): the block states a full data source's ids stand for. */
package com.seibel.distanthorizons.core.dataObjects.fullData;

import com.seibel.distanthorizons.core.wrapperInterfaces.block.IBlockStateWrapper;

import java.util.ArrayList;
import java.util.List;

public final class FullDataPointIdMap {
	private final List<IBlockStateWrapper> states = new ArrayList<>();

	/** @throws IndexOutOfBoundsException for an id this map does not hold */
	public synchronized IBlockStateWrapper getBlockStateWrapper(int id) {
		return states.get(id);
	}

	public synchronized int addIfNotPresentAndGetId(IBlockStateWrapper state) {
		int id = states.indexOf(state);
		if (id < 0) {
			states.add(state);
			id = states.size() - 1;
		}
		return id;
	}
}
