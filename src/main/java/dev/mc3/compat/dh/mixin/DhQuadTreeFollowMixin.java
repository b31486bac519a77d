/*
 * Detects large jumps in the player position between quadtree ticks and then makes Distant
 * Horizons reconsider the whole tree. At the head of tryTick the new position is compared with the
 * last one seen. Beyond a threshold derived from the render-distance diameter, the hook clears the
 * missing-generation set, flags all retrieval tasks for requeue and sets a pending re-walk. The
 * next updateAllRenderSections consumes that flag once. Instead of the usual world-gen node list,
 * it then gets every populated node, sorted near to far from the new position. The two unique
 * fields carry this state between the hooks.
 */
package dev.mc3.compat.dh.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.seibel.distanthorizons.core.pos.DhSectionPos;
import com.seibel.distanthorizons.core.pos.blockPos.DhBlockPos2D;
import com.seibel.distanthorizons.core.render.QuadTree.LodQuadTree;
import com.seibel.distanthorizons.core.render.QuadTree.LodRenderSection;
import com.seibel.distanthorizons.core.render.QuadTree.QuadTreeTickNodeHolder;
import com.seibel.distanthorizons.core.util.objects.quadTree.QuadNode;

import dev.mc3.Mc3;
import dev.mc3.compat.dh.DhQuadTreeFollow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.seibel.distanthorizons.core.render.QuadTree.LodQuadTree")
public abstract class DhQuadTreeFollowMixin {

	@Shadow
	@Final
	private Set<Long> missingGenerationPosSet;

	@Shadow
	@Final
	private AtomicBoolean requeueAllRetrievalTasksRef;

	/**
	 * Position from the previous tryTick; null before the first tick.
	 */
	@Unique
	private DhBlockPos2D mc3$lastTickPos;

	/**
	 * Set on a jump and cleared by the next re-walk, so each jump triggers at most one re-walk.
	 */
	@Unique
	private boolean mc3$fullRewalkPending;

	@Inject(method = "tryTick", at = @At("HEAD"))
	private void mc3$detectJump(
		DhBlockPos2D playerPos, CallbackInfo ci
	) {
		DhBlockPos2D last = mc3$lastTickPos;
		// Stored before the null check, so a null position also becomes the baseline and the next
		// tick skips the comparison too.
		mc3$lastTickPos = playerPos;
		// No comparison is possible on the first tick or when either position is null.
		if (last == null || playerPos == null) {
			return;
		}
		LodQuadTree self = (LodQuadTree) (Object) this;
		int threshold = DhQuadTreeFollow.jumpThresholdBlocks(self.blockRenderDistanceDiameter);
		if (DhQuadTreeFollow.isJump(last.x, last.z, playerPos.x, playerPos.z, threshold)) {
			// Clears the positions marked missing so that sections recorded around the old
			// position are not skipped near the new one.
			missingGenerationPosSet.clear();
			requeueAllRetrievalTasksRef.set(true);
			mc3$fullRewalkPending = true;
			// The logged coordinates are shifted right by 4, so they are chunk coordinates (block
			// 100 becomes chunk 6). The threshold is logged in blocks.
			Mc3.LOGGER.info(
				"[MC3] DH quadtree jumped from {},{} to {},{} (> {} blocks): re-walking "
					+ "missing sections around the new position",
				last.x >> 4, last.z >> 4,
				playerPos.x >> 4, playerPos.z >> 4,
				threshold
			);
		}
	}

	@WrapOperation(method = "updateAllRenderSections", at = @At(value = "INVOKE", target = "Lcom/seibel/distanthorizons/core/render/QuadTree/QuadTreeTickNodeHolder;getWorldGenNodesNearToFar(Lcom/seibel/distanthorizons/core/pos/blockPos/DhBlockPos2D;)Ljava/util/ArrayList;"))
	private ArrayList<QuadNode<LodRenderSection>> mc3$rewalkWholeTree(
		QuadTreeTickNodeHolder holder, DhBlockPos2D playerPos,
		Operation<ArrayList<QuadNode<LodRenderSection>>> original
	) {
		// Normal path when no jump is pending: the holder's own list is returned unchanged.
		if (!mc3$fullRewalkPending) {
			return original.call(holder, playerPos);
		}
		// Cleared before the walk, so the whole-tree list is built once per jump.
		mc3$fullRewalkPending = false;
		// after a jump, hand back every populated node of the tree, sorted
		// near-to-far from the new position
		LodQuadTree self = (LodQuadTree) (Object) this;
		ArrayList<QuadNode<LodRenderSection>> all = new ArrayList<>();
		Iterator<QuadNode<LodRenderSection>> it = self.nodeIterator();
		while (it.hasNext()) {
			QuadNode<LodRenderSection> node = it.next();
			// Nodes without a section value are left out of the list.
			if (node != null && node.value != null) {
				all.add(node);
			}
		}
		// Sorts by Manhattan block distance to the new position; List.sort is stable, so nodes at
		// equal distance keep iterator order. Sorting the whole tree costs n log n on this tick.
		all.sort((a, b) -> Integer.compare(
			DhSectionPos.getManhattanBlockDistance(a.sectionPos, playerPos),
			DhSectionPos.getManhattanBlockDistance(b.sectionPos, playerPos)
		));
		Mc3.LOGGER.info(
			"[MC3] DH quadtree re-walk: {} nodes near-to-far from chunk {},{}",
			all.size(),
			playerPos.x >> 4, playerPos.z >> 4
		);
		return all;
	}

}
