/* The mod's client entrypoint: applies the client cube cache's queued work at the end of every client tick. */
package dev.mc3.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public final class Mc3Client implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			if (client.level != null && CubicClientState.isCubic(client.level)) {
				ClientCubeCache.tick(client.level);
			}
		});
	}
}
