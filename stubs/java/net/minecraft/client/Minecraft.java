/* Stand-in for Minecraft's client (the game is not served by any registry): its level, player, options, integrated server and F3 screen. */
package net.minecraft.client;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;

public class Minecraft {
	private static Minecraft instance;

	public final Options options = new Options();
	public final DebugScreenOverlay debugOverlay = new DebugScreenOverlay(this);
	public ClientLevel level;
	public LocalPlayer player;
	public IntegratedServer singleplayerServer;

	public Minecraft() {
		instance = this;
	}

	public static Minecraft getInstance() {
		return instance;
	}

	/** The end of a client tick, where Fabric API fires END_CLIENT_TICK. */
	public void tick() {
		ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
	}

	public IntegratedServer getSingleplayerServer() {
		return singleplayerServer;
	}
}
