/* Stand-in for Minecraft's client Options (the game is not served by any registry). */
package net.minecraft.client;

public final class Options {
	public int renderDistance = 12;
	public int serverRenderDistance;

	/** The render distance, capped by the server's when it sent one. */
	public int getEffectiveRenderDistance() {
		return serverRenderDistance > 0 ? Math.min(renderDistance, serverRenderDistance) : renderDistance;
	}
}
