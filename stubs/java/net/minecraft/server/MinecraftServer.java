/*
 * Stand-in for Minecraft's MinecraftServer (the game is not served by any registry): its levels, the
 * queue of tasks for the server thread and the tick. The thread that creates it is its server thread.
 * The end of each tick fires Fabric API's END_SERVER_TICK, as Fabric API does in the game.
 */
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class MinecraftServer {
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
	private final Thread serverThread = Thread.currentThread();
	private int tickCount;
	private long averageTickTimeNanos;

	public void addLevel(ServerLevel level) {
		levels.put(level.dimension(), level);
	}

	public ServerLevel getLevel(ResourceKey<Level> dimension) {
		return levels.get(dimension);
	}

	public void execute(Runnable task) {
		tasks.add(task);
	}

	/** Runs the tasks queued for the server thread. */
	public void runAllTasks() {
		Runnable task;
		while ((task = tasks.poll()) != null) {
			task.run();
		}
	}

	public boolean isSameThread() {
		return Thread.currentThread() == serverThread;
	}

	public void tickServer() {
		long start = System.nanoTime();
		runAllTasks();
		tickCount++;
		ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
		averageTickTimeNanos = (averageTickTimeNanos * 4 + System.nanoTime() - start) / 5;
	}

	public int getTickCount() {
		return tickCount;
	}

	public long getAverageTickTimeNanos() {
		return averageTickTimeNanos;
	}
}
