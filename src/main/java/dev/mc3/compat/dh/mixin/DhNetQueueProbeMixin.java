/*
 * Diagnostic hooks on Distant Horizons' full-data network request queue that report its state to
 * DhSkyProbe.checkNetTick. They fire at the start of every tick and every sendNextRequest. The
 * shadowed fields and methods are only read, and nothing in the queue is changed.
 */
package dev.mc3.compat.dh.mixin;

import com.seibel.distanthorizons.core.multiplayer.client.AbstractFullDataNetworkRequestQueue;
import com.seibel.distanthorizons.core.multiplayer.client.ClientNetworkState;
import com.seibel.distanthorizons.core.pos.blockPos.DhBlockPos2D;
import com.seibel.distanthorizons.core.world.DhApiWorldProxy;

import dev.mc3.compat.dh.DhSkyProbe;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(AbstractFullDataNetworkRequestQueue.class)
public abstract class DhNetQueueProbeMixin {

	@Shadow
	protected ConcurrentHashMap<Long, ?> waitingTasksBySectionPos;

	@Shadow
	public ClientNetworkState networkState;

	@Shadow
	private volatile CompletableFuture<Void> closingFuture;

	@Shadow
	public abstract int getInProgressTaskCount();

	@Shadow
	protected abstract int getRequestRateLimit();

	@Inject(method = "tick", at = @At(value = "HEAD"))
	private void mc3$probeTick(
		DhBlockPos2D newPlayerPos, CallbackInfoReturnable<Boolean> cir
	) {
		// Passes the ConcurrentHashMap key-set view, which tracks later changes to the map, along
		// with a summary. The summary holds the waiting count, in-progress count, rate limit,
		// network readiness, whether a closing future is set, and the read-only world value. The
		// summary string is built on every tick, whatever the probe does with it.
		DhSkyProbe.checkNetTick(waitingTasksBySectionPos.keySet(),
			"w=" + waitingTasksBySectionPos.size() + " ip=" + getInProgressTaskCount()
				+ " rate=" + getRequestRateLimit() + " ready=" + networkState.isReady()
				+ " closing=" + (closingFuture != null)
				+ " ro=" + DhApiWorldProxy.INSTANCE.tryGetReadOnly()
		);
	}

	@Inject(method = "sendNextRequest", at = @At(value = "HEAD"))
	private void mc3$probeSendNext(
		DhBlockPos2D playerPos, CallbackInfo ci
	) {
		// The "sendNext" prefix separates these reports from the tick summaries, which start with
		// "w=".
		DhSkyProbe.checkNetTick(waitingTasksBySectionPos.keySet(),
			"sendNext w=" + waitingTasksBySectionPos.size()
		);
	}

}
