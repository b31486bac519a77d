/*
 * The example: does the host's part and no more. Run through the Fabric Loader stand-in (which has
 * started the mod with its mixins), it builds a game with a cubic level from the input file, lets
 * Distant Horizons load the level and render around the player, drives C2ME, the F3 screen and the
 * client cube traffic, and prints what MC3's code computed for each job of shared/JOBS.md.
 */
package dev.mc3.example;

import com.ishland.c2me.rewrites.chunksystem.common.statuses.ReadFromDisk;
import com.ishland.flowsched.executor.ExecutorManager;
import com.seibel.distanthorizons.common.wrappers.world.LevelWrapper;
import com.seibel.distanthorizons.core.config.Config;
import com.seibel.distanthorizons.core.dataObjects.fullData.sources.FullDataSourceV2;
import com.seibel.distanthorizons.core.dataObjects.render.ColumnRenderSource;
import com.seibel.distanthorizons.core.dataObjects.render.bufferBuilding.LodQuadBuilder;
import com.seibel.distanthorizons.core.file.fullDatafile.GeneratedFullDataSourceProvider;
import com.seibel.distanthorizons.core.generation.queues.RemoteWorldRetrievalQueue;
import com.seibel.distanthorizons.core.level.DhClientServerLevel;
import com.seibel.distanthorizons.core.multiplayer.client.ClientNetworkState;
import com.seibel.distanthorizons.core.network.session.NetworkSession;
import com.seibel.distanthorizons.core.pos.DhSectionPos;
import com.seibel.distanthorizons.core.pos.blockPos.DhBlockPos2D;
import com.seibel.distanthorizons.core.render.QuadTree.LodQuadTree;
import com.seibel.distanthorizons.core.render.QuadTree.LodRenderSection;
import com.seibel.distanthorizons.core.render.RenderParams;
import com.seibel.distanthorizons.core.render.renderer.LodRenderer;
import com.seibel.distanthorizons.core.util.FullDataPointUtil;
import com.seibel.distanthorizons.core.util.RenderDataPointUtil;
import com.seibel.distanthorizons.core.world.DhClientServerWorld;

import dev.mc3.api.cube.CubePos;
import dev.mc3.client.ClientCubeCache;
import dev.mc3.client.SparseClientSections;
import dev.mc3.compat.CompatHooks;
import dev.mc3.compat.dh.DhLodBridge;
import dev.mc3.compat.dh.DhPriorityTaskRetry;
import dev.mc3.compat.dh.DhSlabRegistry;
import dev.mc3.compat.dh.DistantHorizonsCompat;
import dev.mc3.server.StubCoveredColumns;
import dev.mc3.worldgen.LayeredChunkGenerator;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.dimension.DimensionType;

/**
 * Keeps no state. Main runs every printed step in one pass, putting a heading before each, and the
 * helpers below either wait on the game or format what main prints. The steps run out of heading
 * order: 12 and 13 come before 11, and 9 comes last, just before the process exits.
 */
public final class ExampleHost {
	private static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.parse("overworld"));

	private ExampleHost() {}

	/**
	 * args[0] must name a properties file with the keys player (x,y,z), teleport (x,z), baseY and
	 * layers. A missing key throws: ints splits null, and parseInt gets null.
	 */
	public static void main(String[] args) throws Exception {
		Properties input = new Properties();
		try (FileReader reader = new FileReader(args[0])) {
			input.load(reader);
		}
		int[] player = ints(input.getProperty("player"));
		int[] teleport = ints(input.getProperty("teleport"));
		// The server level uses this generator, and step 12 also calls it directly to build the
		// client's cubes, so both sides get the same layers.
		LayeredChunkGenerator generator = LayeredChunkGenerator.parse(Integer.parseInt(input.getProperty("baseY").trim()), input.getProperty("layers"));

		heading("1. Start");
		System.out.println("MC3 started by the loader stand-in; loaded: distanthorizons=" + FabricLoader.getInstance().isModLoaded("distanthorizons")
				+ ", c2me=" + FabricLoader.getInstance().isModLoaded("c2me"));

		// The game: an integrated server with a cubic overworld shown as one DH window, and its client.
		Minecraft minecraft = new Minecraft();
		IntegratedServer server = new IntegratedServer();
		minecraft.singleplayerServer = server;
		ServerLevel level = new ServerLevel(server, OVERWORLD, new DimensionType(true), -64, DistantHorizonsCompat.WINDOW_HEIGHT, generator);
		server.addLevel(level);
		ServerPlayer serverPlayer = new ServerPlayer();
		serverPlayer.setPos(player[0], player[1], player[2]);
		level.players().add(serverPlayer);
		minecraft.level = new ClientLevel(OVERWORLD, new DimensionType(true), -64, DistantHorizonsCompat.WINDOW_HEIGHT);
		minecraft.player = new LocalPlayer();
		minecraft.player.setPos(player[0], player[1], player[2]);
		// Giving the client player the server player's UUID makes the two players one player by
		// id.
		minecraft.player.setUUID(serverPlayer.getUUID());

		heading("2. DH level bridge");
		// DH saves under gameDir/dh, where gameDir comes from the fabric.gameDir property or is
		// the working directory. server::execute is the world's way to run work on the server.
		DhClientServerWorld world = new DhClientServerWorld(new File(System.getProperty("fabric.gameDir", "."), "dh"), server::execute);
		DhClientServerLevel dhLevel = world.loadLevel(LevelWrapper.server(level), "minecraft:overworld");
		DhClientServerLevel slab1 = world.loadLevel(DhSlabRegistry.slab(level, 1), "minecraft:overworld");
		DhLodBridge.debugSnapshots().forEach(slab -> System.out.println("generator: " + slab));
		System.out.println("save folders: " + dhLevel.serverside.saveFolder + " and " + slab1.serverside.saveFolder);

		heading("3. LOD generation");
		dhLevel.startRenderer(LevelWrapper.client(minecraft.level));
		slab1.startRenderer(LevelWrapper.client(minecraft.level));
		// A section spans 64 blocks at this detail level. floorDiv and floorMod keep negative
		// coordinates correct: X -10 gives section X -1 and relX 54, where / and % would give 0
		// and -10.
		long section = DhSectionPos.encode(DhSectionPos.SECTION_BLOCK_DETAIL_LEVEL, Math.floorDiv(player[0], 64), Math.floorDiv(player[2], 64));
		LodQuadTree tree = dhLevel.clientside.getQuadTree();
		int relX = Math.floorMod(player[0], 64);
		int relZ = Math.floorMod(player[2], 64);
		// Ticks until the player's column has faces, or stops at 2000. A printed count of 2000
		// therefore means the column was not built.
		int ticks = tick(minecraft, server, world, () -> built(tree, section, relX, relZ));
		System.out.println("section " + DhSectionPos.toString(section) + " generated and built after " + ticks + " ticks");
		DhLodBridge.debugSnapshots().forEach(slab -> System.out.println("generator: " + slab));
		FullDataSourceV2 full = dhLevel.serverside.get(section);
		// tryGetColumnAtRelPos may return null, and fullColumn then prints nothing.
		System.out.println("LOD column at " + player[0] + "," + player[2] + " (world Y, top down):" + fullColumn(full, full.tryGetColumnAtRelPos(relX, relZ)));

		heading("4. Render-data shaping");
		ColumnRenderSource render = tree.getRenderSource(section);
		StringBuilder points = new StringBuilder();
		// Render-point Y is relative to the window, so window() is added to print world Y.
		for (int i = 0; i < render.maxVerticalSliceCount; i++) {
			long point = render.getDataPoint(relX, relZ, i);
			if (RenderDataPointUtil.doesDataPointExist(point)) {
				points.append(String.format(" [%d..%d a%d s%d]", RenderDataPointUtil.getYMin(point) + window(), RenderDataPointUtil.getYMax(point) + window(),
						RenderDataPointUtil.getAlpha(point), RenderDataPointUtil.getLightSky(point)));
			}
		}
		System.out.println("render column (at most " + render.maxVerticalSliceCount + " slices, reduced):" + points);
		// Only the quads on the player's column are printed.
		LodQuadBuilder quads = tree.getSection(section).getRenderData();
		quads.getQuads().stream().filter(quad -> quad.x() == relX && quad.z() == relZ)
				.forEach(quad -> System.out.println("  face " + quad.direction() + " Y " + (quad.minY() + window()) + ".." + (quad.maxY() + window()) + " sky " + quad.skyLight()));

		heading("5. Full-data relight");
		// The parent covers 2×2 child sections at half resolution.
		long parent = DhSectionPos.getParentPos(section);
		FullDataSourceV2 parentSource = dhLevel.serverside.get(parent);
		// The column index is relX/2 plus 32 times the child's X parity. Section X 3 with relX 10
		// gives 5 + 32 = 37, and floorMod gives section X -1 a parity of 1.
		System.out.println("parent " + DhSectionPos.toString(parent) + " merged column:" + fullColumn(parentSource, parentSource.tryGetColumnAtRelPos(relX / 2 + 32 * Math.floorMod(DhSectionPos.getX(section), 2), relZ / 2 + 32 * Math.floorMod(DhSectionPos.getZ(section), 2))));

		heading("6. DH scheduling");
		System.out.println("first sections queued (nearest edge first): " + tree.getRetrievalOrder().stream().limit(6).map(DhSectionPos::toString).toList());
		System.out.println("task picker: " + DhPriorityTaskRetry.diagnostics());
		System.out.println("slab 1 renders through its own window: min Y " + slab1.getClientLevelWrapper().getMinHeight()
				+ ", ticked: " + (slab1.clientside.getQuadTree().getRetrievalOrder().size() > 0));
		// Both players move to the teleport X,Z at the old Y, so the client and the server agree
		// on where the player is.
		minecraft.player.setPos(teleport[0], player[1], teleport[1]);
		serverPlayer.setPos(teleport[0], player[1], teleport[1]);
		long far = DhSectionPos.encode(DhSectionPos.SECTION_BLOCK_DETAIL_LEVEL, Math.floorDiv(teleport[0], 64), Math.floorDiv(teleport[1], 64));
		ticks = tick(minecraft, server, world, () -> built(tree, far, relX, relZ));
		System.out.println("after the teleport, " + DhSectionPos.toString(far) + " was built after " + ticks + " ticks");

		heading("7. Diagnostics");
		// A multiplayer client's DH asks the server for the section over the network; the probes log each step.
		GeneratedFullDataSourceProvider remote = new GeneratedFullDataSourceProvider(LevelWrapper.client(minecraft.level),
				new File(System.getProperty("fabric.gameDir", "."), "remote"));
		RemoteWorldRetrievalQueue network = new RemoteWorldRetrievalQueue(new ClientNetworkState(new NetworkSession(dhLevel.serverside)), 8);
		remote.worldGenQueueRef.set(network);
		// Queues the start section, ticks the network queue once around the player, then prints
		// whether remote.get returns data.
		remote.queuePositionForRetrieval(section);
		network.tick(new DhBlockPos2D(player[0], player[2]));
		System.out.println("network client received " + DhSectionPos.toString(section) + ": " + (remote.get(section) != null));
		System.out.println("probe lines (MC3-DH-SKY, MC3-DH-PILLAR) are logged for the boxes set by -Dmc3.dhSkyProbe / -Dmc3.dhPillarProbe");

		heading("8. DH fog guard");
		// DH fog is off for this single render, so the printed count shows the fallback fog frames
		// drawn for the windowed level.
		Config.Client.Advanced.Graphics.Fog.enableDhFog.set(false);
		LodRenderer renderer = new LodRenderer();
		renderer.render(new RenderParams(LevelWrapper.client(minecraft.level)));
		System.out.println("DH fog off, windowed level: fallback fog frames drawn = " + renderer.fallbackFogFrames);

		heading("10. C2ME save barrier");
		// Shifting block coordinates right by 4 gives chunk coordinates, so X -10 gives chunk -1.
		LevelChunk stub = new LevelChunk(level, player[0] >> 4, player[2] >> 4);
		CompletableFuture<Void> cubeSave = new CompletableFuture<>();
		StubCoveredColumns.trackCubeSave(level, stub.getX(), stub.getZ(), cubeSave);
		// A StringBuffer is used because the whenComplete callback may append from another thread,
		// and StringBuffer's appends are synchronized.
		StringBuffer order = new StringBuffer();
		CompletableFuture<String> encoded = new ReadFromDisk(new ExecutorManager(2)).asyncSave(level, stub)
				.whenComplete((text, failure) -> order.append("stub encoded; "));
		// The 200 ms pause gives the encode time to finish first if it does not wait for cubeSave.
		// The printed order then shows "stub encoded" before "cube save done".
		Thread.sleep(200);
		order.append("cube save done; ");
		cubeSave.complete(null);
		// join waits for the encode, so order is complete before it is printed. The second join
		// returns the same string.
		encoded.join();
		System.out.println("order: " + order + "encoded: " + encoded.join());

		heading("12. Sparse client sections and 13. Voxy/Sodium hooks");
		ClientLevel clientLevel = minecraft.level;
		// below is the cube 16 blocks lower: player Y 70 gives cube Y 4 here and cube Y 3 below.
		CubePos below = CubePos.ofBlock(player[0], player[1] - 16, player[2]);
		CubePos here = CubePos.ofBlock(player[0], player[1], player[2]);
		for (CubePos cube : List.of(below, here)) {
			LayeredChunkGenerator.GeneratedFullCube generated = generator.generateCube(cube, clientLevel.palettedContainerFactory());
			// Passes sky light only and no block light. receiveCube only queues the cube.
			// ClientCubeCache.tick, registered for the end of a client tick, mirrors it into the
			// chunk.
			ClientCubeCache.receiveCube(cube, generated.section(), new DataLayer(generated.skyLight()), null);
		}
		minecraft.tick();
		// getChunk takes cube X and Z here; these equal chunk X and Z, since both are the block
		// coordinate shifted right by 4.
		LevelChunk chunk = clientLevel.getChunkSource().getChunk(here.x(), here.z());
		// distinct counts by identity, so slots sharing one empty section count once. If both
		// cubes are non-empty and every other slot shares one empty section, it prints 3.
		System.out.println("chunk shell: " + chunk.getSections().length + " slots, " + distinct(chunk) + " distinct section objects");
		// Player Y + 20 is always in a cube above here, because 20 > 16. The write therefore lands
		// in a slot that was not mirrored, and the next line shows whether that slot got its own
		// section and whether the shared one is still all air.
		clientLevel.setBlock(new BlockPos(player[0], player[1] + 20, player[2]), Blocks.GLASS.defaultBlockState());
		System.out.println("after a block write above the cubes: " + distinct(chunk) + " distinct section objects, shared one still empty: "
				+ ((SparseClientSections.Holder) chunk).mc3$getSharedEmptySection().hasOnlyAir());
		System.out.println("Sodium build state of " + here + ": " + CompatHooks.sodiumSectionBuildState(clientLevel, here));
		// here was mirrored, so forgetCube returns its slot to empty and reports the removal to
		// the compat hooks.
		ClientCubeCache.forgetCube(clientLevel, here);

		heading("11. F3 overlay");
		// The first call's result is dropped. Only the lines read after a server tick are printed.
		minecraft.debugOverlay.getGameInformation();
		server.tickServer();
		minecraft.debugOverlay.getGameInformation().forEach(System.out::println);

		heading("9. DH shutdown pump");
		long start = System.nanoTime();
		// Times world.close and converts nanoseconds to milliseconds by dividing by 1_000_000.
		boolean saved = world.close();
		System.out.printf("DH closed on the server thread: saved %s in %d ms%n", saved, (System.nanoTime() - start) / 1_000_000);
		System.exit(0);
	}

	/** Runs client and server ticks until done holds (at most 2000). */
	private static int tick(Minecraft minecraft, IntegratedServer server, DhClientServerWorld world, java.util.function.BooleanSupplier done)
			throws InterruptedException {
		// Returns 0 when done already holds.
		int ticks = 0;
		while (!done.getAsBoolean() && ticks < 2000) {
			// Each round runs the DH client tick, the DH server tick, the server tick and the
			// client tick, then sleeps 5 ms. The 2000-round cap therefore takes at least 10 s.
			world.clientTick();
			world.serverTick();
			server.tickServer();
			minecraft.tick();
			Thread.sleep(5);
			ticks++;
		}
		return ticks;
	}

	/** Whether the section's render data has faces at the column. */
	private static boolean built(LodQuadTree tree, long section, int relX, int relZ) {
		LodRenderSection built = tree.getSection(section);
		// A missing section and missing render data both mean "not built yet", so this returns
		// false instead of throwing.
		LodQuadBuilder quads = built == null ? null : built.getRenderData();
		return quads != null && quads.getQuads().stream().anyMatch(quad -> quad.x() == relX && quad.z() == relZ);
	}

	private static String fullColumn(FullDataSourceV2 source, LongArrayList column) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; column != null && i < column.size(); i++) {
			long point = column.getLong(i);
			// Bottom is shifted to world Y and top is bottom + height. If window() were -64,
			// bottom 10 with height 4 would print [-54..-50 …].
			int bottom = FullDataPointUtil.getBottomY(point) + window();
			text.append(" [").append(bottom).append("..").append(bottom + FullDataPointUtil.getHeight(point)).append(' ')
					.append(source.mapping.getBlockStateWrapper(FullDataPointUtil.getId(point)).getSerialString())
					.append(" s").append(FullDataPointUtil.getSkyLight(point)).append(']');
		}
		return text.toString();
	}

	private static int distinct(LevelChunk chunk) {
		// An identity map counts separate section objects even when they are equal.
		IdentityHashMap<LevelChunkSection, Boolean> seen = new IdentityHashMap<>();
		Arrays.stream(chunk.getSections()).forEach(section -> seen.put(section, true));
		return seen.size();
	}

	private static int window() {
		// The window's min Y, added to DH's window-relative Y values to print world Y.
		return DistantHorizonsCompat.windowMinY();
	}

	private static int[] ints(String text) {
		// Splits on commas and trims each part, so " 8, 70 ,-3" gives [8, 70, -3]. A non-integer
		// part throws NumberFormatException.
		return Arrays.stream(text.split(",")).mapToInt(part -> Integer.parseInt(part.trim())).toArray();
	}

	private static void heading(String title) {
		System.out.println();
		System.out.println("== " + title);
	}
}
