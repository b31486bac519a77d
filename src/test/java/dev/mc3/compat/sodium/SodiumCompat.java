/*
 * Test stand-in for the Sodium compat module (an optional mod reached by reflection): records the
 * hooks it receives, answers the build state a test sets, and throws from onCubeForgot.
 */
package dev.mc3.compat.sodium;

import dev.mc3.api.cube.CubePos;
import dev.mc3.compat.CompatHooks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.chunk.LevelChunkSection;

public final class SodiumCompat {
	public static final List<String> CALLS = new CopyOnWriteArrayList<>();
	public static volatile CompatHooks.SectionBuildState buildState = CompatHooks.SectionBuildState.BUILT;

	private SodiumCompat() {}

	public static boolean onCubeApplied(ClientLevel level, CubePos cube, LevelChunkSection section, DataLayer sky, DataLayer block) {
		CALLS.add("applied " + cube);
		return true;
	}

	public static void onCubeLight(ClientLevel level, CubePos cube, LevelChunkSection section, DataLayer sky, DataLayer block) {
		CALLS.add("light " + cube);
	}

	public static void onCubeForgot(ClientLevel level, CubePos cube) {
		throw new IllegalStateException("forget failed for " + cube);
	}

	public static CompatHooks.SectionBuildState sectionBuildState(ClientLevel level, CubePos cube) {
		return buildState;
	}
}
