/* The server's F3 lines for one player: the player's cube and the level's Distant Horizons generation status. */
package dev.mc3.server;

import dev.mc3.api.cube.CubePos;
import dev.mc3.compat.dh.DhLodStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class Mc3DebugStatus {
	private Mc3DebugStatus() {}

	public static List<String> overlayLines(ServerLevel level, UUID playerId) {
		List<String> lines = new ArrayList<>();
		// A player who is not in this level gives null here, so the cube line is skipped while the
		// level's Distant Horizons line can still be added.
		ServerPlayer player = level.getPlayerByUUID(playerId);
		if (player != null) {
			CubePos cube = CubePos.ofBlock(player.getBlockX(), player.getBlockY(), player.getBlockZ());
			lines.add("[MC3] server: player in cube " + cube.x() + "," + cube.y() + "," + cube.z());
		}
		// A null status adds no line, so the returned list is empty when neither line applies.
		String dhStatus = DhLodStatus.get(level);
		if (dhStatus != null) {
			lines.add("[MC3] " + dhStatus);
		}
		return lines;
	}
}
