/*
 * The client's copy of the cubes the server sends. Received cubes, light updates and relights wait
 * in queues that the client tick applies: a received cube is mirrored into the vanilla chunk slot
 * that covers it (the chunk shell is built sparse when missing) and reported to Voxy and Sodium; a
 * cube that turns empty or non-empty changes the direct sky of the cubes below it, whose light is
 * then sent again. A light update waits while Sodium has not built the cube's section.
 */
package dev.mc3.client;

import dev.mc3.api.cube.CubePos;
import dev.mc3.compat.CompatHooks;
import dev.mc3.lighting.DirectSkyExposureCache;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

import org.jspecify.annotations.Nullable;

public final class ClientCubeCache {
	private record Cube(LevelChunkSection section, @Nullable DataLayer sky, @Nullable DataLayer block) {}

	private static final Map<CubePos, Cube> KNOWN = new ConcurrentHashMap<>();
	private static final Set<CubePos> MIRRORED = ConcurrentHashMap.newKeySet();
	private static final Set<CubePos> PENDING_MIRROR = ConcurrentHashMap.newKeySet();
	private static final Set<CubePos> PENDING_LIGHT = ConcurrentHashMap.newKeySet();
	private static final Set<CubePos> PENDING_RELIGHT = ConcurrentHashMap.newKeySet();

	private ClientCubeCache() {}

	public static int knownSectionCount() {
		return KNOWN.size();
	}

	public static int mirroredSectionCount() {
		return MIRRORED.size();
	}

	public static int pendingMirrorCount() {
		return PENDING_MIRROR.size();
	}

	public static int pendingLightUpdateCount() {
		return PENDING_LIGHT.size();
	}

	public static int pendingTopologyRelightCount() {
		return PENDING_RELIGHT.size();
	}

	/** A cube's blocks and light came from the server. */
	public static void receiveCube(CubePos pos, LevelChunkSection section, @Nullable DataLayer sky, @Nullable DataLayer block) {
		KNOWN.put(pos, new Cube(section, sky, block));
		PENDING_LIGHT.remove(pos);
		PENDING_MIRROR.add(pos);
	}

	/** New light for a cube the client holds. */
	public static void receiveLight(CubePos pos, @Nullable DataLayer sky, @Nullable DataLayer block) {
		if (KNOWN.computeIfPresent(pos, (key, cube) -> new Cube(cube.section(), sky, block)) != null) {
			PENDING_LIGHT.add(pos);
		}
	}

	/** The server no longer sends the cube: its slot goes back to empty and renderers drop it. */
	public static void forgetCube(ClientLevel level, CubePos pos) {
		if (KNOWN.remove(pos) == null) {
			return;
		}
		PENDING_MIRROR.remove(pos);
		PENDING_LIGHT.remove(pos);
		PENDING_RELIGHT.remove(pos);
		LevelChunk chunk = level.getChunkSource().getChunk(pos.x(), pos.z());
		if (MIRRORED.remove(pos) && chunk != null && inRange(chunk, pos)) {
			SparseClientSections.emptyForForget(chunk, chunk.getSectionIndex(pos.y() << 4), pos.y());
		}
		CompatHooks.onCubeForgot(level, pos);
	}

	public static void tick(ClientLevel level) {
		for (CubePos pos : drain(PENDING_MIRROR)) {
			mirror(level, pos);
		}
		for (CubePos pos : drain(PENDING_RELIGHT)) {
			relightBelow(level, pos);
		}
		for (CubePos pos : List.copyOf(PENDING_LIGHT)) {
			Cube cube = KNOWN.get(pos);
			if (cube != null && CompatHooks.sodiumSectionBuildState(level, pos) == CompatHooks.SectionBuildState.UNBUILT) {
				continue;
			}
			PENDING_LIGHT.remove(pos);
			if (cube != null) {
				CompatHooks.onCubeLight(level, pos, cube.section(), cube.sky(), cube.block());
			}
		}
	}

	private static List<CubePos> drain(Set<CubePos> queue) {
		List<CubePos> drained = List.copyOf(queue);
		queue.removeAll(drained);
		return drained;
	}

	private static boolean inRange(LevelChunk chunk, CubePos pos) {
		int index = chunk.getSectionIndex(pos.y() << 4);
		return index >= 0 && index < chunk.getSections().length;
	}

	private static void mirror(ClientLevel level, CubePos pos) {
		Cube cube = KNOWN.get(pos);
		if (cube == null) {
			return;
		}
		LevelChunk chunk = level.getChunkSource().getChunk(pos.x(), pos.z());
		if (chunk == null) {
			chunk = buildShell(level, pos.x(), pos.z());
		}
		boolean empty = cube.section().hasOnlyAir();
		boolean wasEmpty = true;
		if (inRange(chunk, pos)) {
			int index = chunk.getSectionIndex(pos.y() << 4);
			wasEmpty = chunk.getSections()[index].hasOnlyAir();
			if (empty) {
				SparseClientSections.emptyForMirror(chunk, index);
			} else {
				SparseClientSections.replaceForMirror(chunk, index, cube.section());
			}
		}
		if (MIRRORED.add(pos)) {
			CompatHooks.onVoxyIngest(level, pos, cube.section(), cube.sky(), cube.block());
		} else {
			CompatHooks.onVoxyCubeChanged(level, pos, cube.section(), cube.sky(), cube.block(), wasEmpty && !empty);
		}
		CompatHooks.onSodiumCubeApplied(level, pos, cube.section(), cube.sky(), cube.block());
		if (wasEmpty != empty) {
			PENDING_RELIGHT.add(pos);
		}
	}

	/** An empty shell for a column: all its slots share one empty section. */
	private static LevelChunk buildShell(ClientLevel level, int x, int z) {
		SparseClientSections.beginShellConstruction();
		try {
			LevelChunk chunk = new LevelChunk(level, x, z);
			SparseClientSections.finishShellConstruction(chunk);
			level.getChunkSource().replace(chunk);
			return chunk;
		} finally {
			SparseClientSections.endShellConstruction();
		}
	}

	/** Queues light updates for the mirrored cubes below pos whose direct sky changed. */
	private static void relightBelow(ClientLevel level, CubePos pos) {
		LevelChunk chunk = level.getChunkSource().getChunk(pos.x(), pos.z());
		if (chunk == null) {
			return;
		}
		for (CubePos below : MIRRORED) {
			if (below.x() == pos.x() && below.z() == pos.z() && below.y() < pos.y() && inRange(chunk, below)
					&& DirectSkyExposureCache.refresh(chunk, below.y())) {
				PENDING_LIGHT.add(below);
			}
		}
	}
}
