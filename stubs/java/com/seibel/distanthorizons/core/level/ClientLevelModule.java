/* Stand-in for Distant Horizons' client level module (DH is not served by any registry): a level's renderer, its quad tree fed from the level's provider. */
package com.seibel.distanthorizons.core.level;

import com.seibel.distanthorizons.core.dataObjects.fullData.sources.FullDataSourceV2;
import com.seibel.distanthorizons.core.dependencyInjection.SingletonInjector;
import com.seibel.distanthorizons.core.file.fullDatafile.GeneratedFullDataSourceProvider;
import com.seibel.distanthorizons.core.file.fullDatafile.V2.FullDataSourceProviderV2;
import com.seibel.distanthorizons.core.multiplayer.client.AbstractFullDataNetworkRequestQueue;
import com.seibel.distanthorizons.core.pos.blockPos.DhBlockPos;
import com.seibel.distanthorizons.core.pos.blockPos.DhBlockPos2D;
import com.seibel.distanthorizons.core.render.QuadTree.LodQuadTree;
import com.seibel.distanthorizons.core.wrapperInterfaces.minecraft.IMinecraftClientWrapper;

/**
 * Keeps a level's LOD quad tree, reloading each section the provider reports changed; this stub
 * sizes the tree with a fixed diameter of 256, whereas Distant Horizons takes it from the
 * configured LOD render distance.
 */
public class ClientLevelModule {
	private static final int RENDER_DISTANCE_DIAMETER = 256;

	private final IDhClientLevel clientLevel;
	public final FullDataSourceProviderV2 fullDataSourceProvider;
	private volatile LodQuadTree quadTree;

	public ClientLevelModule(IDhClientLevel clientLevel, FullDataSourceProviderV2 fullDataSourceProvider) {
		this.clientLevel = clientLevel;
		this.fullDataSourceProvider = fullDataSourceProvider;
	}

	public void startRenderer() {
		quadTree = new LodQuadTree(clientLevel, fullDataSourceProvider, RENDER_DISTANCE_DIAMETER);
		fullDataSourceProvider.addListener(this::OnDataSourceUpdated);
	}

	public LodQuadTree getQuadTree() {
		return quadTree;
	}

	public boolean isRendering() {
		return quadTree != null;
	}

	public void OnDataSourceUpdated(FullDataSourceV2 source) {
		reloadPos(source.getPos());
	}

	public void reloadPos(long pos) {
		LodQuadTree tree = quadTree;
		if (tree != null) {
			tree.reloadPos(pos);
		}
	}

	public void clientTick() {
		LodQuadTree tree = quadTree;
		DhBlockPos player = SingletonInjector.INSTANCE.get(IMinecraftClientWrapper.class).getPlayerBlockPos();
		if (tree == null || player == null) {
			return;
		}
		DhBlockPos2D playerPos = new DhBlockPos2D(player);
		if (fullDataSourceProvider instanceof GeneratedFullDataSourceProvider generated
				&& generated.worldGenQueueRef.get() instanceof AbstractFullDataNetworkRequestQueue network) {
			network.tick(playerPos);
		}
		tree.tryTick(playerPos);
	}

	public void close() {
		LodQuadTree tree = quadTree;
		quadTree = null;
		if (tree != null) {
			tree.close();
		}
	}
}
