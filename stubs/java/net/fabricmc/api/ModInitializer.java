/*
 * Stand-in for Fabric Loader's main entrypoint type (the real loader is not served by any registry).
 */
package net.fabricmc.api;

public interface ModInitializer {
	void onInitialize();
}
