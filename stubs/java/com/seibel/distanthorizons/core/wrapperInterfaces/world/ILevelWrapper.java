/* Stand-in for a Distant Horizons core interface (DH is not served by any registry): a wrapped level. */
package com.seibel.distanthorizons.core.wrapperInterfaces.world;

import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;

public interface ILevelWrapper extends IDhApiLevelWrapper {}
