/* Stand-in for a Distant Horizons request message (DH is not served by any registry): answered by one response or one error. */
package com.seibel.distanthorizons.core.network.messages;

import java.util.concurrent.CompletableFuture;

public abstract class AbstractTrackableMessage extends AbstractNetworkMessage {
	private final CompletableFuture<AbstractTrackableMessage> response = new CompletableFuture<>();

	public CompletableFuture<AbstractTrackableMessage> getResponse() {
		return response;
	}

	public void sendResponse(AbstractTrackableMessage responseMessage) {
		response.complete(responseMessage);
	}

	public void sendResponse(Exception e) {
		response.completeExceptionally(e);
	}
}
