/*
 * Static probe on DH's world-gen range check. At each return it forwards the arguments and the
 * verdict to DhSkyProbe.checkGenRange.
 */
package dev.mc3.compat.dh.mixin;

import com.seibel.distanthorizons.core.util.WorldGenUtil;

import dev.mc3.compat.dh.DhSkyProbe;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Probe on {@code WorldGenUtil.isPosInWorldGenRange}: reports the requested
 * position, the centre chunk, the radius and the verdict. The result is left
 * untouched.
 */
@Pseudo
@Mixin(WorldGenUtil.class)
public abstract class DhGenRangeProbeMixin {

    /**
     * The target is static, so the handler is static too. It fires at every return, which reports
     * each call's verdict once.
     */
    @Inject(method = "isPosInWorldGenRange", at = @At("RETURN"))
    private static void mc3$probeGenRange(long pos, int centerChunkX, int centerChunkZ, int maxChunkRadius,
                                          CallbackInfoReturnable<Boolean> cir) {
        // The verdict is read from cir without being changed, so callers still get DH's answer.
        DhSkyProbe.checkGenRange(pos, centerChunkX, centerChunkZ, maxChunkRadius, cir.getReturnValue());
    }

}
