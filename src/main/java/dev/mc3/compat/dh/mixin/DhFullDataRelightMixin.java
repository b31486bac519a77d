/*
 * Hooks the return of FullDataSourceV2's static two-by-two column merge. When DhFullDataRelight
 * reports windowed mode, it hands the input source and the merged column to
 * DhFullDataRelight.relightColumn.
 */
package dev.mc3.compat.dh.mixin;

import com.seibel.distanthorizons.core.dataObjects.fullData.sources.FullDataSourceV2;

import dev.mc3.compat.dh.DhFullDataRelight;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Relights the column produced by {@code mergeInputTwoByTwoDataColumn} when
 * running windowed; otherwise the merged column is left as DH built it.
 */
@Pseudo
@Mixin(FullDataSourceV2.class)
public abstract class DhFullDataRelightMixin {

    /**
     * The merged list is not replaced here, so any relighting takes effect only through changes
     * made to that same list. outX and outZ are not read.
     */
    @Inject(method = "mergeInputTwoByTwoDataColumn(Lcom/seibel/distanthorizons/core/dataObjects/fullData/sources/FullDataSourceV2;II)Lit/unimi/dsi/fastutil/longs/LongArrayList;", at = @At("RETURN"))
    private static void mc3$relightDownsampledColumn(FullDataSourceV2 inputData, int outX, int outZ,
                                                     CallbackInfoReturnable<LongArrayList> cir) {
        // The windowed check takes no level, because this static method has none at hand.
        if (DhFullDataRelight.windowed()) DhFullDataRelight.relightColumn(inputData, cir.getReturnValue());
    }

}
