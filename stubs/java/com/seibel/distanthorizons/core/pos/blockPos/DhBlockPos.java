/* Stand-in for a Distant Horizons block position (DH is not served by any registry). */
package com.seibel.distanthorizons.core.pos.blockPos;

public record DhBlockPos(int x, int y, int z) {}
