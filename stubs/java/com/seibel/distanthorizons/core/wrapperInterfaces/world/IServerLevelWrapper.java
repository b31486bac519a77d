/* Stand-in for a Distant Horizons core interface (DH is not served by any registry): a wrapped server level. */
package com.seibel.distanthorizons.core.wrapperInterfaces.world;

public interface IServerLevelWrapper extends ILevelWrapper {}
