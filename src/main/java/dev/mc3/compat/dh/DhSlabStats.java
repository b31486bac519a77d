/* Switch for the per-slab DH debug lines: -Dmc3.dhSlabStats=true. */
package dev.mc3.compat.dh;

public final class DhSlabStats {
	public static final boolean ENABLED = Boolean.getBoolean("mc3.dhSlabStats");

	private DhSlabStats() {}
}
