/*
 * Reports each section the remote retrieval queue checks against the allowed generation radius to
 * DhSkyProbe, tagged "radius", with the check's result.
 */
package dev.mc3.compat.dh.mixin;

import com.seibel.distanthorizons.core.generation.queues.RemoteWorldRetrievalQueue;
import com.seibel.distanthorizons.core.pos.blockPos.DhBlockPos2D;

import dev.mc3.compat.dh.DhSkyProbe;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(RemoteWorldRetrievalQueue.class)
public abstract class DhNetRadiusProbeMixin {

	@Inject(method = "sectionInAllowedGenerationRadius", at = @At("RETURN"))
	private void mc3$probeRadius(
		long sectionPos, DhBlockPos2D playerPos,
		CallbackInfoReturnable<Boolean> cir
	) {
		// Injected at RETURN so the outcome is known; the boxed result is sent as the text "true"
		// or "false".
		DhSkyProbe.checkNet("radius", sectionPos, String.valueOf(cir.getReturnValue()));
	}

}
