/*
 * Observes Distant Horizons' check on whether a new retrieval may be queued, without changing its
 * answer. At each return it reads the world-gen queue through the shadowed reference. It then
 * passes the verdict, the queue's counts, the global chunk-update backlog and the static queue
 * limit to DhSkyProbe.checkCanQueue.
 */
package dev.mc3.compat.dh.mixin;

import com.seibel.distanthorizons.core.api.internal.chunkUpdating.WorldChunkUpdateManager;
import com.seibel.distanthorizons.core.file.fullDatafile.GeneratedFullDataSourceProvider;
import com.seibel.distanthorizons.core.generation.queues.IFullDataSourceRetrievalQueue;

import dev.mc3.compat.dh.DhSkyProbe;

import java.util.concurrent.atomic.AtomicReference;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Probe on {@code canQueueRetrievalNow}: at RETURN, reports the verdict together
 * with the retrieval queue's waiting and in-progress counts, the chunk update
 * backlog and the retrieval queue limit. The result is left untouched.
 */
@Pseudo
@Mixin(GeneratedFullDataSourceProvider.class)
public abstract class DhCanQueueProbeMixin {

    /**
     * Shadow of the provider's own queue holder. The holder may contain null, and the probe
     * handles that case.
     */
    @Shadow
    public AtomicReference<IFullDataSourceRetrievalQueue> worldGenQueueRef;

    /**
     * The hook runs at every return point, so cir already holds the verdict. The argument is
     * received only to match the target signature and is not read.
     */
    @Inject(method = "canQueueRetrievalNow(Z)Z", at = @At("RETURN"))
    private void mc3$probeCanQueue(boolean pruneWaitingTasksAboveLimit, CallbackInfoReturnable<Boolean> cir) {
        // The reference is read once so that both counts come from the same queue instance, even
        // if the holder is swapped between the two reads.
        IFullDataSourceRetrievalQueue queue = this.worldGenQueueRef.get();
        // With no queue, both waiting and in-progress are reported as -1. This keeps that case
        // apart from an empty queue's 0.
        DhSkyProbe.checkCanQueue(cir.getReturnValue(),
                queue == null ? -1 : queue.getWaitingTaskCount(),
                queue == null ? -1 : queue.getInProgressTaskCount(),
                WorldChunkUpdateManager.INSTANCE.getTotalQueuedCount(),
                GeneratedFullDataSourceProvider.getMaxRetrievalQueueCount());
    }

}
