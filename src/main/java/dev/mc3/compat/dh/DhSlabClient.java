/* The F3 lines of the DH layer: each slab generator's band and progress, the sky light decisions and the task picker's retries. */
package dev.mc3.compat.dh;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;

public final class DhSlabClient {
	private DhSlabClient() {}

	public static List<String> debugLines() {
		if (!FabricLoader.getInstance().isModLoaded("distanthorizons")) {
			return List.of();
		}
		List<String> lines = new ArrayList<>();
		for (DhLodBridge.GeneratorSnapshot slab : DhLodBridge.debugSnapshots()) {
			lines.add(String.format(Locale.ROOT, "[MC3] DH slab %d Y %d..%d: %d queued, %d running, %d done",
					slab.slab(), slab.minY(), slab.maxYExclusive(), slab.queued(), slab.running(), slab.done()));
		}
		lines.add("[MC3] DH " + DhUndersideStats.summary());
		lines.add("[MC3] DH tasks " + DhPriorityTaskRetry.diagnostics());
		return lines;
	}
}
