/*
 * For windowed levels, replaces Distant Horizons' removeLeastImportantSegments with
 * DhRenderReduce's version and returns its result; otherwise the original runs.
 */
package dev.mc3.compat.dh.mixin;

import com.seibel.distanthorizons.core.util.RenderDataPointReducingList;

import dev.mc3.compat.dh.DhRenderReduce;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(RenderDataPointReducingList.class)
public abstract class DhRenderReduceMixin {

	@Inject(method = "removeLeastImportantSegments", at = @At(value = "HEAD"), cancellable = true)
	private void mc3$noAirBridging(
		int targetSize, CallbackInfoReturnable<Boolean> cir
	) {
		// Reads the flag that DhRenderTransformMixin sets at the start of each full-to-render
		// transform. Setting a return value on this cancellable HEAD injection skips the original
		// method.
		if (DhRenderReduce.windowed()) {
			cir.setReturnValue(DhRenderReduce.removeLeastImportantSegments(
				(RenderDataPointReducingList) (Object) this, targetSize
			));
		}
	}

}
