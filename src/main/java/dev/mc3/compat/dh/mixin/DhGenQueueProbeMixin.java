/*
 * Reports three points of GeneratedFullDataSourceProvider's generation flow to DhSkyProbe. The
 * first is after the positions to retrieve are chosen, the second is when a position is submitted,
 * and the third is when a world-gen task completes. Each hook only reads its arguments or the
 * return value and never cancels, so DH's behaviour is unchanged.
 */
package dev.mc3.compat.dh.mixin;

import com.seibel.distanthorizons.core.file.fullDatafile.GeneratedFullDataSourceProvider;
import com.seibel.distanthorizons.core.generation.tasks.DataSourceRetrievalResult;

import dev.mc3.compat.dh.DhSkyProbe;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Generation-queue probes, paired with DhGenRangeProbeMixin:
 *
 *   "eval"         — getPositionsToRetrieve returned; reports the result size
 *                    (-1 for a null result).
 *   "submit"       — a position entering queuePositionForRetrieval.
 *   "worldGenDone" — a world-gen task completed; reports the result state and
 *                    the exception's simple name ("-" when none).
 */
@Pseudo
@Mixin(GeneratedFullDataSourceProvider.class)
public abstract class DhGenQueueProbeMixin {

    /**
     * The hook runs at every return, after the list is built. generatorDetailLevel is received
     * only to match the signature.
     */
    @Inject(method = "getPositionsToRetrieve", at = @At("RETURN"))
    private void mc3$probeEval(long pos, byte generatorDetailLevel, CallbackInfoReturnable<LongArrayList> cir) {
        LongArrayList result = cir.getReturnValue();
        // A null result is reported as -1, so it stays distinct from an empty list's 0.
        DhSkyProbe.checkGenQueue(pos, "eval", result == null ? -1 : result.size());
    }

    /**
     * The wildcard CallbackInfoReturnable accepts the target's return type without naming it.
     */
    @Inject(method = "queuePositionForRetrieval", at = @At("HEAD"))
    private void mc3$probeSubmit(Long genPos, CallbackInfoReturnable<?> cir) {
        if (genPos == null) return;
        // Submissions have no count to report, so -1 fills that slot.
        DhSkyProbe.checkGenQueue(genPos, "submit", -1);
    }

    @Inject(method = "onWorldGenTaskComplete", at = @At("HEAD"))
    private void mc3$probeWorldGenDone(Long genPos, DataSourceRetrievalResult genTaskResult,
                                       Throwable exception, CallbackInfo ci) {
        // Null positions are dropped before either probe call.
        if (genPos == null) return;
        // A null result is reported as the text null, and a missing exception as a dash, so the
        // probe always receives two non-null strings.
        DhSkyProbe.checkWorldGenDone(genPos,
                String.valueOf(genTaskResult == null ? "null" : genTaskResult.state),
                exception == null ? "-" : exception.getClass().getSimpleName());
    }

}
