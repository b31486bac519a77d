/*
 * The game the job tests drive, built as the example builds it: an integrated server and client
 * with a cubic overworld of layered terrain (ground to Y 60, a floating island from Y 360) and a
 * player at 40,61,40, loaded into a Distant Horizons world that renders around the player.
 */
package dev.mc3;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seibel.distanthorizons.common.wrappers.world.LevelWrapper;
import com.seibel.distanthorizons.core.level.DhClientServerLevel;
import com.seibel.distanthorizons.core.pos.DhSectionPos;
import com.seibel.distanthorizons.core.render.QuadTree.LodQuadTree;
import com.seibel.distanthorizons.core.world.DhClientServerWorld;

import dev.mc3.compat.dh.DistantHorizonsCompat;
import dev.mc3.worldgen.LayeredChunkGenerator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

public final class TestGame {
	public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.parse("overworld"));
	public static final int PLAYER_X = 40;
	/**
	 * Y 61 is one block above the grass top, since the ground layers run from -64 up to 60.
	 */
	public static final int PLAYER_Y = 61;
	public static final int PLAYER_Z = 40;
	/**
	 * Counting up from Y -64: stone to 56, dirt to 59, grass to 60, then 300 blocks of air. The
	 * island's stone starts at 360, its highest stone ends at Y 400, and everything above 400 is
	 * air.
	 */
	public static final LayeredChunkGenerator TERRAIN = LayeredChunkGenerator.parse(-64,
			"stone:120,dirt:3,grass_block:1,air:300,stone:6,air:8,glass:2,air:4,sand:3,air:3,water:2,air:3,stone:2,air:2,dirt:2,air:2,stone:2");

	/**
	 * Built once and shared by every test that calls get, so tests must put back anything they
	 * change.
	 */
	private static TestGame instance;

	public final Minecraft minecraft = new Minecraft();
	public final IntegratedServer server = new IntegratedServer();
	/**
	 * The server overworld starts at Y -64, uses the window's height and is generated from
	 * TERRAIN.
	 */
	public final ServerLevel level = new ServerLevel(server, OVERWORLD, new DimensionType(true), -64, DistantHorizonsCompat.WINDOW_HEIGHT, TERRAIN);
	public final ServerPlayer serverPlayer = new ServerPlayer();
	/**
	 * DH saves under the game directory's dh folder and runs its tasks through the server's
	 * executor.
	 */
	public final DhClientServerWorld world = new DhClientServerWorld(new File(System.getProperty("fabric.gameDir"), "dh"), server::execute);
	public final DhClientServerLevel dhLevel;

	private TestGame() {
		minecraft.singleplayerServer = server;
		server.addLevel(level);
		level.players().add(serverPlayer);
		minecraft.level = new ClientLevel(OVERWORLD, new DimensionType(true), -64, DistantHorizonsCompat.WINDOW_HEIGHT);
		minecraft.player = new LocalPlayer();
		// The local player shares the server player's UUID so both sides refer to the same player.
		minecraft.player.setUUID(serverPlayer.getUUID());
		// Positions are set before the DH level loads and its renderer starts, so DH begins around
		// the player.
		movePlayer(PLAYER_X, PLAYER_Z);
		dhLevel = world.loadLevel(LevelWrapper.server(level), "minecraft:overworld");
		dhLevel.startRenderer(LevelWrapper.client(minecraft.level));
	}

	/** The game, its player's section generated and built. */
	public static synchronized TestGame get() {
		if (instance == null) {
			instance = new TestGame();
			// Ticks until the player's section exists, has render data and has quads, so tests can
			// read rendering without waiting themselves.
			instance.tickUntil(() -> instance.tree().getSection(instance.playerSection()) != null
					&& instance.tree().getSection(instance.playerSection()).getRenderData() != null
					&& !instance.tree().getSection(instance.playerSection()).getRenderData().getQuads().isEmpty());
		}
		return instance;
	}

	public LodQuadTree tree() {
		return dhLevel.clientside.getQuadTree();
	}

	public long playerSection() {
		// floorDiv keeps negative coordinates in the lower section: 40 gives section 0, while -1
		// would give -1 rather than 0.
		return DhSectionPos.encode(DhSectionPos.SECTION_BLOCK_DETAIL_LEVEL, Math.floorDiv(PLAYER_X, 64), Math.floorDiv(PLAYER_Z, 64));
	}

	public void movePlayer(int x, int z) {
		// Client and server positions are kept equal. Only X and Z change; Y stays at 61.
		minecraft.player.setPos(x, PLAYER_Y, z);
		serverPlayer.setPos(x, PLAYER_Y, z);
	}

	/** One round of the game loop: DH's client and server ticks, the server's tick and the client's. */
	public void tick() {
		// DH's client and server ticks run before the game's own, in this fixed order.
		world.clientTick();
		world.serverTick();
		server.tickServer();
		minecraft.tick();
	}

	/** What MC3 logs while the action runs. */
	public static String log(Runnable action) {
		// Only System.err is captured. It is restored in finally even if the action throws, so
		// later output is not lost.
		PrintStream original = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setErr(new PrintStream(captured, true));
		try {
			action.run();
		} finally {
			System.setErr(original);
		}
		return captured.toString();
	}

	public void tickUntil(BooleanSupplier done) {
		// Runs at most 3000 ticks with a 5 ms pause after each. The condition is checked once more
		// after the loop, so a timeout fails the test.
		for (int ticks = 0; ticks < 3000 && !done.getAsBoolean(); ticks++) {
			tick();
			try {
				Thread.sleep(5);
			} catch (InterruptedException interrupted) {
				throw new IllegalStateException(interrupted);
			}
		}
		assertTrue(done.getAsBoolean(), "the game did not get there within 3000 ticks");
	}
}
