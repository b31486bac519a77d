/*
 * Stand-in for Distant Horizons' LOD quad tree (DH is not served by any registry), reduced to its
 * full-detail leaves: one node per 64-block section within the render distance. Each tick it
 * notes which nearby sections lack data, builds the ones whose data changed, and queues missing
 * sections for retrieval, nearest first.
 */
package com.seibel.distanthorizons.core.render.QuadTree;

import com.seibel.distanthorizons.core.dataObjects.fullData.sources.FullDataSourceV2;
import com.seibel.distanthorizons.core.dataObjects.render.ColumnRenderSource;
import com.seibel.distanthorizons.core.dataObjects.transformers.FullDataToRenderDataTransformer;
import com.seibel.distanthorizons.core.file.fullDatafile.GeneratedFullDataSourceProvider;
import com.seibel.distanthorizons.core.file.fullDatafile.V2.FullDataSourceProviderV2;
import com.seibel.distanthorizons.core.generation.tasks.DataSourceRetrievalResult;
import com.seibel.distanthorizons.core.level.IDhClientLevel;
import com.seibel.distanthorizons.core.pos.DhSectionPos;
import com.seibel.distanthorizons.core.pos.blockPos.DhBlockPos2D;
import com.seibel.distanthorizons.core.util.objects.quadTree.QuadNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class LodQuadTree {
	/** Distance within which sections are wanted at full detail; each doubling adds a level. */
	private static final double FULL_DETAIL_DISTANCE = 256.0;
	private static final int MAX_DETAIL_LEVEL = 10;
	private static final byte LEAF_DETAIL = DhSectionPos.SECTION_BLOCK_DETAIL_LEVEL;

	public final int blockRenderDistanceDiameter;
	private final IDhClientLevel level;
	private final FullDataSourceProviderV2 provider;
	private final Map<Long, QuadNode<LodRenderSection>> nodes = new ConcurrentSkipListMap<>();
	private final Map<Long, ColumnRenderSource> renderSources = new ConcurrentHashMap<>();
	private final Set<Long> dirty = ConcurrentHashMap.newKeySet();
	private final Set<Long> missingGenerationPosSet = ConcurrentHashMap.newKeySet();
	private Set<Long> queuedGenerationPosSet = ConcurrentHashMap.newKeySet();
	private final AtomicBoolean requeueAllRetrievalTasksRef = new AtomicBoolean();
	private final QuadTreeTickNodeHolder tickNodeHolder = new QuadTreeTickNodeHolder(nodes.values());
	private final List<Long> retrievalOrder = new CopyOnWriteArrayList<>();

	public LodQuadTree(IDhClientLevel level, FullDataSourceProviderV2 provider, int blockRenderDistanceDiameter) {
		this.level = level;
		this.provider = provider;
		this.blockRenderDistanceDiameter = blockRenderDistanceDiameter;
	}

	public void tryTick(DhBlockPos2D playerPos) {
		updateAllRenderSections(playerPos);
		startQueuedRetrievalTasks(playerPos);
	}

	private void updateAllRenderSections(DhBlockPos2D playerPos) {
		int radius = blockRenderDistanceDiameter / 2;
		int width = DhSectionPos.getDetailLevelWidthInBlocks(LEAF_DETAIL);
		for (int x = Math.floorDiv(playerPos.x - radius, width); x <= Math.floorDiv(playerPos.x + radius, width); x++) {
			for (int z = Math.floorDiv(playerPos.z - radius, width); z <= Math.floorDiv(playerPos.z + radius, width); z++) {
				long pos = DhSectionPos.encode(LEAF_DETAIL, x, z);
				nodes.computeIfAbsent(pos, key -> new QuadNode<>(key, new LodRenderSection(key, this, level.getClientLevelWrapper())));
			}
		}
		nodes.values().removeIf(node -> {
			boolean outside = Math.abs(DhSectionPos.getMinCornerBlockX(node.sectionPos) + width / 2 - playerPos.x) > radius + width
					|| Math.abs(DhSectionPos.getMinCornerBlockZ(node.sectionPos) + width / 2 - playerPos.z) > radius + width;
			if (outside) {
				node.value.close();
			}
			return outside;
		});
		ArrayList<QuadNode<LodRenderSection>> nearToFar = tickNodeHolder.getWorldGenNodesNearToFar(playerPos);
		for (QuadNode<LodRenderSection> node : nearToFar) {
			if (calcExpectedDetailLevel(playerPos, node.sectionPos, 0, MAX_DETAIL_LEVEL, FULL_DETAIL_DISTANCE) > 0) {
				continue;
			}
			FullDataSourceV2 data = provider.get(node.sectionPos);
			if (data == null || data.isEmpty) {
				missingGenerationPosSet.add(node.sectionPos);
			} else if (node.value.getRenderData() == null || dirty.remove(node.sectionPos)) {
				node.value.getAndBuildRenderData();
			}
		}
	}

	private byte calcExpectedDetailLevel(DhBlockPos2D playerPos, long sectionPos, int minDetail, int maxDetail, double fullDetailDistance) {
		int half = DhSectionPos.getBlockWidth(sectionPos) / 2;
		double distance = playerPos.dist(DhSectionPos.getMinCornerBlockX(sectionPos) + half, DhSectionPos.getMinCornerBlockZ(sectionPos) + half);
		int detail = distance < fullDetailDistance ? 0 : 1 + (int) (Math.log(distance / fullDetailDistance) / Math.log(2));
		return (byte) Math.max(minDetail, Math.min(maxDetail, detail));
	}

	private void startQueuedRetrievalTasks(DhBlockPos2D playerPos) {
		if (requeueAllRetrievalTasksRef.getAndSet(false)) {
			queuedGenerationPosSet.clear();
		}
		if (!(provider instanceof GeneratedFullDataSourceProvider generated)) {
			return;
		}
		ArrayList<Long> positions = new ArrayList<>(missingGenerationPosSet);
		positions.removeAll(queuedGenerationPosSet);
		positions.sort(Comparator.comparingInt(pos -> DhSectionPos.getManhattanBlockDistance(pos, playerPos)));
		for (Long pos : positions) {
			if (!generated.canQueueRetrievalNow(false)) {
				break;
			}
			for (long genPos : generated.getPositionsToRetrieve(pos, (byte) 0)) {
				queuedGenerationPosSet.add(genPos);
				retrievalOrder.add(genPos);
				generated.queuePositionForRetrieval(genPos).whenComplete((result, failure) -> {
					queuedGenerationPosSet.remove(genPos);
					if (result != null && result.state == DataSourceRetrievalResult.State.SUCCESS) {
						missingGenerationPosSet.remove(genPos);
					}
				});
			}
		}
	}

	/** The sections queued for retrieval so far, in queueing order. */
	public List<Long> getRetrievalOrder() {
		return retrievalOrder;
	}

	public ColumnRenderSource getRenderSource(long pos) {
		return renderSources.computeIfAbsent(pos, key ->
				FullDataToRenderDataTransformer.transformFullDataToRenderSource(provider.get(key), level.getClientLevelWrapper()));
	}

	public LodRenderSection getSection(long pos) {
		QuadNode<LodRenderSection> node = nodes.get(pos);
		return node == null ? null : node.value;
	}

	public void reloadPos(long pos) {
		renderSources.remove(pos);
		dirty.add(pos);
	}

	public Iterator<QuadNode<LodRenderSection>> nodeIterator() {
		return nodes.values().iterator();
	}

	public void close() {
		nodes.values().forEach(node -> node.value.close());
		nodes.clear();
	}
}
