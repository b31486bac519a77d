/*
 * At the start of each startQueuedRetrievalTasks pass, hands the quadtree's missing and queued
 * generation position sets to DhSkyProbe.checkRetrievalPass.
 */
package dev.mc3.compat.dh.mixin;

import com.seibel.distanthorizons.core.pos.blockPos.DhBlockPos2D;

import dev.mc3.compat.dh.DhSkyProbe;

import java.util.Set;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.seibel.distanthorizons.core.render.QuadTree.LodQuadTree")
public abstract class DhRetrievalPassProbeMixin {

	@Shadow
	private Set<Long> missingGenerationPosSet;

	@Shadow
	private Set<Long> queuedGenerationPosSet;

	@Inject(method = "startQueuedRetrievalTasks", at = @At(value = "HEAD"))
	private void mc3$probeRetrievalPass(
		DhBlockPos2D playerPos, CallbackInfo ci
	) {
		// The field references are passed directly, so the probe sees the live sets; this includes
		// the missing set that DhQuadTreeFollowMixin clears after a jump.
		DhSkyProbe.checkRetrievalPass(missingGenerationPosSet, queuedGenerationPosSet);
	}

}
