/* Stand-in for a Distant Horizons API event parameter (DH is not served by any registry). */
package com.seibel.distanthorizons.api.methods.events.sharedParameterObjects;

public final class DhApiEventParam<T> {
	public final T value;

	public DhApiEventParam(T value) {
		this.value = value;
	}
}
