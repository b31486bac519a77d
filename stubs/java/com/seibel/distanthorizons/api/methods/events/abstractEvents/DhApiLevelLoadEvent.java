/* Stand-in for a Distant Horizons API event (DH is not served by any registry): a level was loaded. */
package com.seibel.distanthorizons.api.methods.events.abstractEvents;

import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiEventParam;

public abstract class DhApiLevelLoadEvent {
	public abstract void onLevelLoad(DhApiEventParam<EventParam> input);

	public static class EventParam {
		public final IDhApiLevelWrapper levelWrapper;

		public EventParam(IDhApiLevelWrapper levelWrapper) {
			this.levelWrapper = levelWrapper;
		}
	}
}
