/*
 * One test per job of shared/JOBS.md, each run from the mod as the loader starts it and driven
 * from the host's side (the test game), checking what MC3's code computed.
 */
package dev.mc3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ishland.c2me.rewrites.chunksystem.common.statuses.ReadFromDisk;
import com.ishland.flowsched.executor.ExecutorManager;
import com.seibel.distanthorizons.api.DhApi;
import com.seibel.distanthorizons.api.interfaces.override.levelHandling.IDhApiSaveStructure;
import com.seibel.distanthorizons.api.methods.events.DhApiEventRegister;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiLevelLoadEvent;
import com.seibel.distanthorizons.api.objects.data.DhApiTerrainDataPoint;
import com.seibel.distanthorizons.common.wrappers.world.LevelWrapper;
import com.seibel.distanthorizons.core.config.Config;
import com.seibel.distanthorizons.core.dataObjects.fullData.sources.FullDataSourceV2;
import com.seibel.distanthorizons.core.dataObjects.render.ColumnRenderSource;
import com.seibel.distanthorizons.core.dataObjects.render.bufferBuilding.LodQuadBuilder;
import com.seibel.distanthorizons.core.enums.EDhDirection;
import com.seibel.distanthorizons.core.file.fullDatafile.GeneratedFullDataSourceProvider;
import com.seibel.distanthorizons.core.level.DhClientServerLevel;
import com.seibel.distanthorizons.core.pos.DhSectionPos;
import com.seibel.distanthorizons.core.render.QuadTree.LodQuadTree;
import com.seibel.distanthorizons.core.render.RenderParams;
import com.seibel.distanthorizons.core.render.renderer.LodRenderer;
import com.seibel.distanthorizons.core.util.FullDataPointUtil;
import com.seibel.distanthorizons.core.util.RenderDataPointUtil;
import com.seibel.distanthorizons.core.util.WorldGenUtil;
import com.seibel.distanthorizons.core.util.threading.PriorityTaskPicker;
import com.seibel.distanthorizons.core.world.DhClientServerWorld;

import dev.mc3.api.cube.CubePos;
import dev.mc3.client.ClientCubeCache;
import dev.mc3.client.SparseClientSections;
import dev.mc3.compat.CompatHooks;
import dev.mc3.compat.dh.DhLodBridge;
import dev.mc3.compat.dh.DhSlabRegistry;
import dev.mc3.compat.dh.DhSlabSaveStructure;
import dev.mc3.compat.sodium.SodiumCompat;
import dev.mc3.server.StubCoveredColumns;
import dev.mc3.worldgen.LayeredChunkGenerator;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.io.File;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.dimension.DimensionType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The extension skips JUnit's own call and re-runs each test method on an instance loaded through
 * the mod's class loader, so MC3's mixins and entrypoints are live here. Many tests share one
 * TestGame, so anything a test changes (a moved player, a loaded level, a config value) is seen by
 * later tests unless that test puts it back.
 */
@ExtendWith(LoadedMod.class)
class JobsTest {
	/**
	 * Key of a second level used as the contrast case. It is built with DimensionType(false) while
	 * TestGame's overworld uses true, and the tests expect MC3's DH behaviour to leave this level
	 * alone.
	 */
	private static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.parse("the_nether"));

	@Test
	void startBindsTheSlabSaveStructureAndListensForLevels() {
		// Starting the mod must put MC3's slab save structure in DH's override slot and register
		// exactly one level-load handler; registering twice would show up here as a size of 2.
		assertInstanceOf(DhSlabSaveStructure.class, DhApi.overrides.get(IDhApiSaveStructure.class));
		assertEquals(1, DhApiEventRegister.handlers(DhApiLevelLoadEvent.class).size());
	}

	@Test
	void levelBridgeRegistersGeneratorsForCubicLevelsAndSlabsOnly() {
		TestGame game = TestGame.get();
		// Two levels join the shared DH world: the nether, which must get no world-generator
		// override, and slab 1 of the overworld, whose snapshot spans -64 + 4080 = 4016 up to -64
		// + 2 * 4080 = 8096.
		DhClientServerLevel nether = game.world.loadLevel(LevelWrapper.server(netherLevel(game)), "minecraft:the_nether");
		DhClientServerLevel slab = game.world.loadLevel(DhSlabRegistry.slab(game.level, 1), "minecraft:overworld");
		assertNull(DhApi.worldGenOverrides.get(nether.getServerLevelWrapper()));
		assertTrue(DhLodBridge.debugSnapshots().stream().anyMatch(s -> s.slab() == 1 && s.minY() == 4016 && s.maxYExclusive() == 8096));
		assertEquals("slab_1", slab.serverside.saveFolder.getName());
		// Both levels are unloaded again so later tests see the world as TestGame built it, and
		// unloading slab 1 must also drop its bridge snapshot.
		game.world.unloadLevel(slab);
		game.world.unloadLevel(nether);
		assertTrue(DhLodBridge.debugSnapshots().stream().noneMatch(s -> s.slab() == 1));
	}

	@Test
	void lodGenerationTurnsTheLevelsCubesIntoColumns() {
		TestGame game = TestGame.get();
		// The player stands at 40,40, and floorDiv(40, 64) puts that in section 0,0, so relative
		// position 40,40 is the player's own column.
		FullDataSourceV2 source = game.dhLevel.serverside.get(game.playerSection());
		LongArrayList column = source.tryGetColumnAtRelPos(40, 40);
		// The column holds 21 data points for this terrain's stack of layers and gaps.
		assertEquals(21, column.size());
		// Window offsets (world Y + 64): the island's top stone is lit by the sky, the ground reaches the floor.
		long islandTop = column.getLong(1);
		// Offset 464 is world Y 400, the top block of the highest stone layer (Y 399 and 400).
		assertEquals("minecraft:stone 464+1 s15", describe(source, islandTop));
		// Offsets 0..120 are world Y -64..56, the whole bottom stone layer, with no sky light.
		assertEquals("minecraft:stone 0+120 s0", describe(source, column.getLong(20)));
	}

	@Test
	void renderShapingReducesColumnsAndLightsFloatingFaces() {
		TestGame game = TestGame.get();
		ColumnRenderSource render = game.tree().getRenderSource(game.playerSection());
		StringBuilder bottoms = new StringBuilder();
		for (int i = 0; i < render.maxVerticalSliceCount; i++) {
			bottoms.append(RenderDataPointUtil.getYMin(render.getDataPoint(40, 40, i))).append(' ');
		}
		// Slice bottoms are window offsets: 424, 438 and 444 are the island's stone, glass and
		// sand at world Y 360, 374 and 380, 123 and 120 are the grass and dirt at Y 59 and 56, and
		// 0 is the floor.
		assertEquals("464 463 444 438 424 123 120 0 ", bottoms.toString());
		// The render source can exist before the section's render data does, so the test ticks
		// until that data is there before reading quads.
		game.tickUntil(() -> game.tree().getSection(game.playerSection()).getRenderData() != null);
		List<LodQuadBuilder.Quad> quads = game.tree().getSection(game.playerSection()).getRenderData().getQuads().stream()
				.filter(quad -> quad.x() == 40 && quad.z() == 40).toList();
		// The island's underside, 300 blocks above the ground, and the glass's sides are lit as sky.
		assertTrue(quads.contains(new LodQuadBuilder.Quad(EDhDirection.DOWN, 40, 40, 424, 424, 15)));
		// Offsets 438..440 are the glass layer at world Y 374 and 375, whose north face must carry
		// sky light 15.
		assertTrue(quads.contains(new LodQuadBuilder.Quad(EDhDirection.NORTH, 40, 40, 438, 440, 15)));
	}

	@Test
	void fullDataRelightLightsMergedColumnsOfWindowedLevelsOnly() {
		TestGame game = TestGame.get();
		// Stone under open air keeps sky light 15 after the merge on the windowed overworld, but
		// gets 0 on the nether, whose full data is not relit.
		assertEquals(15, mergedStoneSky(LevelWrapper.server(game.level)));
		assertEquals(0, mergedStoneSky(LevelWrapper.server(netherLevel(game))));
	}

	@Test
	void schedulingQueuesNearestEdgesFirst() {
		// The retrieval order lists section positions in the order DH will fetch them; only the
		// relative index of the two sections is checked.
		List<Long> order = TestGame.get().tree().getRetrievalOrder();
		// By nearest edge d6[-1,-1] (82 blocks away) goes before d6[0,2] (88); by centre (144 vs 128) it would not.
		assertTrue(order.indexOf(DhSectionPos.encode((byte) 6, -1, -1)) < order.indexOf(DhSectionPos.encode((byte) 6, 0, 2)));
	}

	@Test
	void schedulingRetriesAStartThatMissedTheLock() throws Exception {
		// A picker with one thread. The test takes its private lock so that the next execute call
		// is bound to miss it.
		PriorityTaskPicker picker = new PriorityTaskPicker("test picker", 1);
		java.lang.reflect.Field field = PriorityTaskPicker.class.getDeclaredField("lock");
		field.setAccessible(true);
		ReentrantLock lock = (ReentrantLock) field.get(picker);
		CompletableFuture<Void> ran = new CompletableFuture<>();
		// While the lock is held, execute runs on another thread and join waits for it to return,
		// so the start attempt has certainly failed before the lock is released.
		lock.lock();
		try {
			CompletableFuture.runAsync(() -> picker.execute(() -> ran.complete(null))).join();
		} finally {
			lock.unlock();
		}
		// The task must still run within five seconds, so passing means the missed start was
		// retried after the unlock.
		ran.get(5, TimeUnit.SECONDS);
		picker.shutdown();
	}

	@Test
	void schedulingRewalksTheQuadTreeAfterAJump() {
		TestGame game = TestGame.get();
		// 3000 blocks is past the jump threshold, and floorDiv(3000, 16) gives chunk 187, the
		// centre named in the re-walk log line.
		game.movePlayer(3000, 3000);
		String log = TestGame.log(game::tick);
		// The player is moved back and one more tick is run before asserting, so the shared game
		// returns to its usual place.
		game.movePlayer(TestGame.PLAYER_X, TestGame.PLAYER_Z);
		game.tick();
		assertTrue(log.contains("DH quadtree re-walk: 25 nodes near-to-far from chunk 187,187"), log);
		// Section 46,46 at detail 6 (floorDiv(3000, 64) = 46) lies under the jump point, which
		// shows the tree was re-walked there.
		assertTrue(game.tree().getRetrievalOrder().contains(DhSectionPos.encode((byte) 6, 46, 46)));
	}

	@Test
	void schedulingTicksOnlyTheActiveSlabAndWantsNoDetailFarAbove() {
		TestGame game = TestGame.get();
		// Slab 2 starts without a renderer. Once it has the client level, its minimum height is
		// -64 + 2 * 4080 = 8096.
		DhClientServerLevel slab = game.world.loadLevel(DhSlabRegistry.slab(game.level, 2), "minecraft:overworld");
		assertFalse(slab.isRendering());
		slab.startRenderer(LevelWrapper.client(game.minecraft.level));
		assertEquals(-64 + 2 * 4080, slab.getClientLevelWrapper().getMinHeight());
		LodQuadTree tree = slab.clientside.getQuadTree();
		// DH's level-wide server and client ticks leave slab 2's tree without nodes; only the
		// client side's own tick fills it.
		slab.serverTick();
		slab.clientTick();
		assertFalse(tree.nodeIterator().hasNext());
		slab.clientside.clientTick();
		assertTrue(tree.nodeIterator().hasNext());
		// The tree has nodes but nothing is queued for retrieval, because a slab thousands of
		// blocks above the player should want no detail.
		assertTrue(tree.getRetrievalOrder().isEmpty());
		game.world.unloadLevel(slab);
	}

	@Test
	void diagnosticsLogTheProbedBox() {
		// Section 6,-16,-16 starts at -16 * 64 = -1024 on both axes and is 64 wide, as the logged
		// line shows.
		String log = TestGame.log(() -> WorldGenUtil.isPosInWorldGenRange(DhSectionPos.encode((byte) 6, -16, -16), -63, -63, 4));
		assertTrue(log.contains("MC3-DH-SKY queue d6 x=-1024 z=-1024 w=64 range=true centre=-63,-63 r=4"), log);
	}

	@Test
	void fogGuardSkipsFallbackFogOnWindowedLevels() {
		TestGame game = TestGame.get();
		// Turning DH fog off is what makes the fallback fog a candidate. The setting is restored
		// before the assertion so a failure does not leave it off for later tests.
		Config.Client.Advanced.Graphics.Fog.enableDhFog.set(false);
		LodRenderer renderer = new LodRenderer();
		renderer.render(new RenderParams(LevelWrapper.client(game.minecraft.level)));
		renderer.render(new RenderParams(LevelWrapper.client(new ClientLevel(NETHER, new DimensionType(false), 0, 256))));
		Config.Client.Advanced.Graphics.Fog.enableDhFog.set(true);
		// Of the two frames, only the nether's may use fallback fog; the windowed overworld's
		// frame must skip it.
		assertEquals(1, renderer.fallbackFogFrames);
	}

	@Test
	void shutdownPumpsTheServerThreadInsteadOfBlockingIt() throws Exception {
		TestGame game = TestGame.get();
		// A separate DH world posts its work through the server's own execute, and close must
		// still finish and report true in under two seconds.
		DhClientServerWorld world = new DhClientServerWorld(new File(System.getProperty("fabric.gameDir"), "shutdown"), game.server::execute);
		world.loadLevel(LevelWrapper.server(netherLevel(game)), "minecraft:the_nether");
		long start = System.nanoTime();
		assertTrue(world.close());
		assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(2));
	}

	@Test
	void c2meEncodesAStubOnlyAfterItsColumnsCubeSaves() throws Exception {
		TestGame game = TestGame.get();
		CompletableFuture<Void> cubeSave = new CompletableFuture<>();
		// A pending save of cube column 100,100 is registered first, and the encode of that
		// column's stub must wait on it.
		StubCoveredColumns.trackCubeSave(game.level, 100, 100, cubeSave);
		CompletableFuture<String> encoded = new ReadFromDisk(new ExecutorManager(1)).asyncSave(game.level, new LevelChunk(game.level, 100, 100));
		Thread.sleep(100);
		// After 100 ms the encode must still be pending, because the cube save has not completed.
		assertFalse(encoded.isDone());
		cubeSave.complete(null);
		// Completing the cube save releases the encode. The resulting string reports the chunk and
		// its count of non-empty sections.
		assertEquals("chunk 100,100 (0 non-empty sections)", encoded.get(5, TimeUnit.SECONDS));
	}

	@Test
	void f3ScreenShowsMc3LinesAboveTheCharts() {
		TestGame game = TestGame.get();
		// The player at 40,61,40 is in cube 40>>4, 61>>4, 40>>4 = 2,3,2. The line only appears
		// after ticks, so the test waits for it with tickUntil.
		game.tickUntil(() -> game.minecraft.debugOverlay.getGameInformation().contains("[MC3] server: player in cube 2,3,2"));
		List<String> lines = game.minecraft.debugOverlay.getGameInformation();
		int cubes = lines.indexOf(lines.stream().filter(line -> line.startsWith("[MC3] cubes ")).findFirst().orElseThrow());
		assertTrue(cubes > 0 && cubes < lines.indexOf("Debug charts: [F3+1] Profiler hidden"), lines.toString());
	}

	@Test
	void sparseSectionsShareOneEmptySectionAndSplitOncePerSlot() {
		TestGame game = TestGame.get();
		ClientLevel level = game.minecraft.level;
		// Cube -20,2,-20 covers world Y 32..47, which is all stone. With a minimum Y of -64 that
		// is section index (32 + 64) / 16 = 6.
		receive(level, new CubePos(-20, 2, -20));
		game.minecraft.tick();
		LevelChunk chunk = level.getChunkSource().getChunk(-20, -20);
		LevelChunkSection shared = ((SparseClientSections.Holder) chunk).mc3$getSharedEmptySection();
		// Every section except that one must be the very same shared empty instance.
		assertEquals(chunk.getSections().length - 1, List.of(chunk.getSections()).stream().filter(section -> section == shared).count());
		assertFalse(chunk.getSections()[6].hasOnlyAir());
		// Block -320,100,-320 lies in chunk -20,-20 and in section (100 + 64) / 16 = 10, so
		// writing there must split section 10 off the shared one.
		level.setBlock(new BlockPos(-320, 100, -320), Blocks.GLASS.defaultBlockState());
		LevelChunkSection split = chunk.getSections()[10];
		assertNotSame(shared, split);
		// A second write into section 10 reuses the section split before. The shared section stays
		// all air and still fills section 11.
		level.setBlock(new BlockPos(-319, 100, -320), Blocks.GLASS.defaultBlockState());
		assertSame(split, chunk.getSections()[10]);
		assertTrue(shared.hasOnlyAir());
		assertSame(shared, chunk.getSections()[11]);
	}

	@Test
	void compatHooksReachSodiumAndDisableTheMissingVoxyHandler() {
		TestGame game = TestGame.get();
		ClientLevel level = game.minecraft.level;
		CubePos cube = new CubePos(-30, 2, -30);
		// Receiving a cube and ticking must reach Sodium's apply hook. Voxy is absent, so its
		// handler must report inactive.
		receive(level, cube);
		game.minecraft.tick();
		assertTrue(SodiumCompat.CALLS.contains("applied " + cube));
		assertFalse(CompatHooks.isVoxyActive());
		// While Sodium reports the section unbuilt, received light must wait: one update stays
		// pending after a tick, and it is delivered on the first tick after the state becomes
		// built.
		SodiumCompat.buildState = CompatHooks.SectionBuildState.UNBUILT;
		ClientCubeCache.receiveLight(cube, new DataLayer(), null);
		game.minecraft.tick();
		assertEquals(1, ClientCubeCache.pendingLightUpdateCount());
		SodiumCompat.buildState = CompatHooks.SectionBuildState.BUILT;
		game.minecraft.tick();
		assertTrue(SodiumCompat.CALLS.contains("light " + cube));
		// The cube is forgotten again so it does not stay in the client cache.
		ClientCubeCache.forgetCube(level, cube);
		assertTrue(CompatHooks.isSodiumActive());
	}

	private static void receive(ClientLevel level, CubePos cube) {
		// Blocks and sky light come from the same layered terrain the server uses; block light is
		// passed as null.
		LayeredChunkGenerator.GeneratedFullCube generated = TestGame.TERRAIN.generateCube(cube, level.palettedContainerFactory());
		ClientCubeCache.receiveCube(cube, generated.section(), new DataLayer(generated.skyLight()), null);
	}

	private static ServerLevel netherLevel(TestGame game) {
		// The nether shares the overworld's terrain but is built with DimensionType(false).
		return new ServerLevel(game.server, NETHER, new DimensionType(false), 0, 256, TestGame.TERRAIN);
	}

	private static String describe(FullDataSourceV2 source, long point) {
		// Formats a point as block id, bottom+height and sky light, for example "minecraft:stone
		// 0+120 s0".
		return source.mapping.getBlockStateWrapper(FullDataPointUtil.getId(point)).getSerialString() + " "
				+ FullDataPointUtil.getBottomY(point) + "+" + FullDataPointUtil.getHeight(point) + " s" + FullDataPointUtil.getSkyLight(point);
	}

	/** Sky light DH keeps for stone under open air once a column of it is merged into the parent section. */
	private static int mergedStoneSky(com.seibel.distanthorizons.core.wrapperInterfaces.world.IServerLevelWrapper wrapper) {
		// A provider for the given level, stored under the game directory. Between the two
		// callers, only the level differs.
		GeneratedFullDataSourceProvider provider = new GeneratedFullDataSourceProvider(wrapper, new File(System.getProperty("fabric.gameDir")));
		// Child column 0,0 of d6[10,10]: air from 100 to 4080 with sky light 15, over stone from 0
		// to 100 with sky light 0.
		FullDataSourceV2 child = new FullDataSourceV2(DhSectionPos.encode((byte) 6, 10, 10));
		child.setApiDataPointColumn(0, 0, List.of(point(Blocks.AIR, 100, 4080, 15), point(Blocks.STONE, 0, 100, 0)));
		// Updating the child feeds its parent section. In the parent's merged column, index 1 is
		// the stone just below the air.
		provider.updateDataSource(child);
		LongArrayList merged = provider.get(DhSectionPos.getParentPos(child.getPos())).tryGetColumnAtRelPos(0, 0);
		return FullDataPointUtil.getSkyLight(merged.getLong(1));
	}

	private static DhApiTerrainDataPoint point(Block block, int bottom, int top, int sky) {
		// Builds an API data point from a block, the plains biome, a vertical span and a sky
		// light; the remaining numeric fields are 0.
		return DhApiTerrainDataPoint.create((byte) 0, 0, sky, bottom, top,
				DhApi.Delayed.wrapperFactory.getBlockStateWrapper(new Object[] {block.defaultBlockState()}, null),
				DhApi.Delayed.wrapperFactory.getBiomeWrapper(new Object[] {RegistryAccess.BUILT_IN.lookupOrThrow(Registries.BIOME).getOrThrow(Biomes.PLAINS)}, null));
	}
}
