/* Stand-in for Distant Horizons' update propagator (DH is not served by any registry): refreshes the parents of changed sections, level by level, up to TOP_DETAIL_LEVEL. */
package com.seibel.distanthorizons.core.file.fullDatafile.V2;

import com.seibel.distanthorizons.core.dataObjects.fullData.sources.FullDataSourceV2;
import com.seibel.distanthorizons.core.pos.DhSectionPos;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FullDataUpdatePropagatorV2 {
	private static final byte TOP_DETAIL_LEVEL = 8;

	private final FullDataSourceProviderV2 provider;
	private final Set<Long> pending = ConcurrentHashMap.newKeySet();

	FullDataUpdatePropagatorV2(FullDataSourceProviderV2 provider) {
		this.provider = provider;
	}

	public void queueParentUpdate(long childPos) {
		if (DhSectionPos.getDetailLevel(childPos) < TOP_DETAIL_LEVEL) {
			pending.add(childPos);
		}
	}

	public void runParentUpdates() {
		while (!pending.isEmpty()) {
			HashMap<Long, HashMap<Long, FullDataSourceV2>> childrenByParent = new HashMap<>();
			for (Iterator<Long> it = pending.iterator(); it.hasNext(); ) {
				Long child = it.next();
				it.remove();
				FullDataSourceV2 source = provider.get(child);
				if (source != null) {
					childrenByParent.computeIfAbsent(DhSectionPos.getParentPos(child), parent -> new HashMap<>()).put(child, source);
				}
			}
			childrenByParent.forEach((parentPos, children) -> {
				FullDataSourceV2 parent = provider.getOrCreate(parentPos);
				boolean changed = false;
				for (FullDataSourceV2 child : children.values()) {
					changed |= parent.updateFromDataSource(child);
				}
				if (changed) {
					provider.notifyUpdated(parent);
					queueParentUpdate(parentPos);
				}
			});
		}
	}
}
