/* Stand-in for a Distant Horizons API event (DH is not served by any registry): a level was unloaded. */
package com.seibel.distanthorizons.api.methods.events.abstractEvents;

import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiEventParam;

public abstract class DhApiLevelUnloadEvent {
	public abstract void onLevelUnload(DhApiEventParam<EventParam> input);

	public static class EventParam {
		public final IDhApiLevelWrapper levelWrapper;

		public EventParam(IDhApiLevelWrapper levelWrapper) {
			this.levelWrapper = levelWrapper;
		}
	}
}
