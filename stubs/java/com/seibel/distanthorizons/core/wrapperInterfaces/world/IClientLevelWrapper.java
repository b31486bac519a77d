/* Stand-in for a Distant Horizons core interface (DH is not served by any registry): a wrapped client level. */
package com.seibel.distanthorizons.core.wrapperInterfaces.world;

public interface IClientLevelWrapper extends ILevelWrapper {}
