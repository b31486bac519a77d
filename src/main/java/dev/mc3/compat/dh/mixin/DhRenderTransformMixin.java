/*
 * Hooks the full-data-to-render transform. At entry, the full data goes to the pillar and sky
 * probes, and DhRenderReduce.setWindowed records whether the level is windowed. At exit, the
 * resulting render source goes to the same two probes. While the flag is set, the first setYMin
 * call in setRenderColumnView is skipped and the data point passes through unchanged. Segment
 * reduction is also swapped through DhRenderReduceMixin.
 */
package dev.mc3.compat.dh.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.seibel.distanthorizons.core.dataObjects.fullData.sources.FullDataSourceV2;
import com.seibel.distanthorizons.core.dataObjects.render.ColumnRenderSource;
import com.seibel.distanthorizons.core.dataObjects.transformers.FullDataToRenderDataTransformer;
import com.seibel.distanthorizons.core.wrapperInterfaces.world.IClientLevelWrapper;

import dev.mc3.compat.dh.DhPillarProbe;
import dev.mc3.compat.dh.DhRenderReduce;
import dev.mc3.compat.dh.DhSkyProbe;
import dev.mc3.compat.dh.DistantHorizonsCompat;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(FullDataToRenderDataTransformer.class)
public abstract class DhRenderTransformMixin {

	@Inject(method = "transformFullDataToRenderSource", at = @At("HEAD"))
	private static void mc3$markWindowed(
		FullDataSourceV2 fullDataSource, IClientLevelWrapper levelWrapper,
		CallbackInfoReturnable<ColumnRenderSource> cir
	) {
		// The probes run before the windowed flag is updated, on every transform, windowed or not.
		DhPillarProbe.checkFull(fullDataSource);
		DhSkyProbe.checkFull(fullDataSource);
		// The flag is overwritten on each call and not reset on return, so it keeps the last
		// transform's value. A null wrapper or a non-Level wrapped object counts as not windowed.
		DhRenderReduce.setWindowed(
			levelWrapper != null
				&& levelWrapper.getWrappedMcObject() instanceof Level level
				&& DistantHorizonsCompat.windowed(level)
		);
	}

	@Inject(method = "transformFullDataToRenderSource", at = @At("RETURN"))
	private static void mc3$probeRender(
		FullDataSourceV2 fullDataSource, IClientLevelWrapper levelWrapper,
		CallbackInfoReturnable<ColumnRenderSource> cir
	) {
		// Both probes get the returned render source; the pillar probe also gets the full data it
		// came from.
		DhPillarProbe.checkRender(cir.getReturnValue(), fullDataSource);
		DhSkyProbe.checkRender(cir.getReturnValue());
	}

	/**
	 * ordinal = 0 targets only the first setYMin call in setRenderColumnView; later calls are
	 * untouched.
	 */
	@WrapOperation(method = "setRenderColumnView", at = @At(value = "INVOKE", target = "Lcom/seibel/distanthorizons/core/util/RenderDataPointUtil;setYMin(JI)J", ordinal = 0))
	private static long mc3$noCaveCullingExtension(
		long dataPoint, int yMin,
		Operation<Long> original
	) {
		// For windowed levels the data point is returned as passed, keeping its own minimum
		// instead of the given yMin.
		return DhRenderReduce.windowed()
			? dataPoint
			: original.call(dataPoint, yMin);
	}

}
