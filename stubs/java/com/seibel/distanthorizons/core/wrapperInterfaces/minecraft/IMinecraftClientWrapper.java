/* Stand-in for a Distant Horizons core interface (DH is not served by any registry): the game client. */
package com.seibel.distanthorizons.core.wrapperInterfaces.minecraft;

import com.seibel.distanthorizons.core.pos.blockPos.DhBlockPos;

public interface IMinecraftClientWrapper {
	/** The player's block position, or null without a player. */
	DhBlockPos getPlayerBlockPos();
}
