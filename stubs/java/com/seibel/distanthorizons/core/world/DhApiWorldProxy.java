/* Stand-in for Distant Horizons' world proxy (DH is not served by any registry): whether the loaded world's LOD data is read-only. */
package com.seibel.distanthorizons.core.world;

public final class DhApiWorldProxy {
	public static final DhApiWorldProxy INSTANCE = new DhApiWorldProxy();

	private volatile boolean readOnly;

	private DhApiWorldProxy() {}

	public boolean tryGetReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
}
