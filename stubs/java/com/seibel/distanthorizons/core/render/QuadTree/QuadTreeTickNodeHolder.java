/* Stand-in for Distant Horizons' tick node holder (DH is not served by any registry): the tree's nodes near to far, re-sorted only every REFRESH_TICKS calls. */
package com.seibel.distanthorizons.core.render.QuadTree;

import com.seibel.distanthorizons.core.pos.DhSectionPos;
import com.seibel.distanthorizons.core.pos.blockPos.DhBlockPos2D;
import com.seibel.distanthorizons.core.util.objects.quadTree.QuadNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

public class QuadTreeTickNodeHolder {
	private static final int REFRESH_TICKS = 20;

	private final Collection<QuadNode<LodRenderSection>> nodes;
	private ArrayList<QuadNode<LodRenderSection>> nearToFar = new ArrayList<>();
	private int callsSinceRefresh = REFRESH_TICKS;

	QuadTreeTickNodeHolder(Collection<QuadNode<LodRenderSection>> nodes) {
		this.nodes = nodes;
	}

	public ArrayList<QuadNode<LodRenderSection>> getWorldGenNodesNearToFar(DhBlockPos2D playerPos) {
		if (++callsSinceRefresh >= REFRESH_TICKS) {
			callsSinceRefresh = 0;
			nearToFar = new ArrayList<>(nodes);
			nearToFar.sort(Comparator.comparingInt(node -> DhSectionPos.getManhattanBlockDistance(node.sectionPos, playerPos)));
		}
		return new ArrayList<>(nearToFar);
	}
}
