/*
 * Reports responses sent for full-data source requests to DhSkyProbe under the "resp" tag, with
 * the request's section position. Both sendResponse overloads are hooked. The message overload
 * reports the response class's simple name, and the exception overload reports the exception
 * class's simple name. Responses to any other message type are ignored.
 */
package dev.mc3.compat.dh.mixin;

import com.seibel.distanthorizons.core.network.messages.AbstractTrackableMessage;
import com.seibel.distanthorizons.core.network.messages.fullData.FullDataSourceRequestMessage;

import dev.mc3.compat.dh.DhSkyProbe;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(AbstractTrackableMessage.class)
public abstract class DhNetResponseProbeMixin {

	@Inject(method = "sendResponse(Lcom/seibel/distanthorizons/core/network/messages/AbstractTrackableMessage;)V", at = @At(value = "HEAD"))
	private void mc3$probeResponse(
		AbstractTrackableMessage responseMessage, CallbackInfo ci
	) {
		// The cast to Object lets the mixin class be tested against the target type; only
		// full-data source requests carry a sectionPos to report.
		if ((Object) this instanceof FullDataSourceRequestMessage request) {
			// A null response is reported as "null" instead of failing on getClass.
			DhSkyProbe.checkNet("resp", request.sectionPos,
				responseMessage == null ? "null" : responseMessage.getClass().getSimpleName()
			);
		}
	}

	@Inject(method = "sendResponse(Ljava/lang/Exception;)V", at = @At(value = "HEAD"))
	private void mc3$probeResponseError(
		Exception e, CallbackInfo ci
	) {
		if ((Object) this instanceof FullDataSourceRequestMessage request) {
			// Uses the same "resp" tag as the message overload, so errors and normal responses for
			// one section show up together.
			DhSkyProbe.checkNet("resp", request.sectionPos,
				e == null ? "null" : e.getClass().getSimpleName()
			);
		}
	}

}
