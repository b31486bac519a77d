/* DH's save structure for cubic levels: each slab above the first keeps its LOD data in its own folder inside the level's. */
package dev.mc3.compat.dh;

import com.seibel.distanthorizons.api.interfaces.override.levelHandling.IDhApiSaveStructure;
import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;

import java.io.File;

public final class DhSlabSaveStructure implements IDhApiSaveStructure {
	@Override
	public File overrideFilePath(File currentFilePath, IDhApiLevelWrapper levelWrapper) {
		return levelWrapper instanceof Mc3SlabServerLevelWrapper slab && slab.slab() != 0
				? new File(currentFilePath, "slab_" + slab.slab()) : currentFilePath;
	}
}
