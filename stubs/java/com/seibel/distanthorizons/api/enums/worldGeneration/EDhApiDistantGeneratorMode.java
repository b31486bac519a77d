/* Stand-in for a Distant Horizons API enum (DH is not served by any registry). */
package com.seibel.distanthorizons.api.enums.worldGeneration;

public enum EDhApiDistantGeneratorMode {
	PRE_EXISTING_ONLY, SURFACE, FEATURES, INTERNAL_SERVER
}
