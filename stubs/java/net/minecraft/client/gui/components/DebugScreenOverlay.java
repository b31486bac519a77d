/* Stand-in for Minecraft's F3 debug screen (the game is not served by any registry): its left-hand lines. */
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

public class DebugScreenOverlay {
	private final Minecraft minecraft;

	public DebugScreenOverlay(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	public List<String> getGameInformation() {
		List<String> lines = new ArrayList<>();
		lines.add("Minecraft (stand-in)");
		if (minecraft.player != null) {
			lines.add("XYZ: " + minecraft.player.getBlockX() + " / " + minecraft.player.getBlockY() + " / " + minecraft.player.getBlockZ());
		}
		lines.add("Debug charts: [F3+1] Profiler hidden");
		return lines;
	}
}
