/*
 * Skips DH's fallback fog when DhFogGuard says so: on windowed levels while DH fog is off.
 */
package dev.mc3.compat.dh.mixin;

import com.seibel.distanthorizons.core.render.RenderParams;
import com.seibel.distanthorizons.core.render.renderer.LodRenderer;

import dev.mc3.compat.dh.DhFogGuard;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(LodRenderer.class)
public abstract class DhFallbackFogMixin {

	@Inject(method = "renderFallbackFog", at = @At("HEAD"), cancellable = true)
	private void mc3$skipFallbackFog(RenderParams params, CallbackInfo ci) {
		if (DhFogGuard.skipFallbackFog(params)) {
			ci.cancel();
		}
	}

}
