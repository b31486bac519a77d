/*
 * Reports every full-data source request to DhSkyProbe as a network session sends it, tagged
 * "send", with its section position. The detail text is empty.
 */
package dev.mc3.compat.dh.mixin;

import com.seibel.distanthorizons.core.network.messages.AbstractNetworkMessage;
import com.seibel.distanthorizons.core.network.messages.fullData.FullDataSourceRequestMessage;
import com.seibel.distanthorizons.core.network.session.NetworkSession;

import dev.mc3.compat.dh.DhSkyProbe;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(NetworkSession.class)
public abstract class DhNetSendProbeMixin {

	@Inject(method = "sendMessage", at = @At(value = "HEAD"))
	private void mc3$probeSend(
		AbstractNetworkMessage message, CallbackInfo ci
	) {
		// Any other message type passes through without a report. The hook only observes and never
		// changes or cancels the send.
		if (message instanceof FullDataSourceRequestMessage request) {
			DhSkyProbe.checkNet("send", request.sectionPos, "");
		}
	}

}
