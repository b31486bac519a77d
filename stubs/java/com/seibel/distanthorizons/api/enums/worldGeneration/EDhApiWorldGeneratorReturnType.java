/* Stand-in for a Distant Horizons API enum (DH is not served by any registry). */
package com.seibel.distanthorizons.api.enums.worldGeneration;

public enum EDhApiWorldGeneratorReturnType {
	VANILLA_CHUNKS, API_CHUNKS, API_DATA_SOURCES
}
