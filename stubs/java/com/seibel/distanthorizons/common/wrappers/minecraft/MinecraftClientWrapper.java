/* Stand-in for Distant Horizons' client wrapper (DH is not served by any registry): reads the game client's player. */
package com.seibel.distanthorizons.common.wrappers.minecraft;

import com.seibel.distanthorizons.core.pos.blockPos.DhBlockPos;
import com.seibel.distanthorizons.core.wrapperInterfaces.minecraft.IMinecraftClientWrapper;

import net.minecraft.client.Minecraft;

public final class MinecraftClientWrapper implements IMinecraftClientWrapper {
	@Override
	public DhBlockPos getPlayerBlockPos() {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft == null || minecraft.player == null) {
			return null;
		}
		return new DhBlockPos(minecraft.player.getBlockX(), minecraft.player.getBlockY(), minecraft.player.getBlockZ());
	}
}
