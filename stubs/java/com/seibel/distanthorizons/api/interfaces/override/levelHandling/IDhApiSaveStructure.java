/* Stand-in for a Distant Horizons API override (DH is not served by any registry): where a level's LOD data is saved. */
package com.seibel.distanthorizons.api.interfaces.override.levelHandling;

import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;

import java.io.File;

public interface IDhApiSaveStructure {
	/** The folder DH uses for the level, given the one it would use by default. */
	File overrideFilePath(File currentFilePath, IDhApiLevelWrapper levelWrapper);
}
