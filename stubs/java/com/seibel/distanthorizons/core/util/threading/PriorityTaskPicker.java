/*
 * Stand-in for Distant Horizons' task picker (DH is not served by any registry): an executor that
 * queues tasks and starts them on worker threads, at most maxRunning at a time. Starting is done
 * under a lock; a submitter that cannot take it at once leaves the start to whoever holds it.
 */
package com.seibel.distanthorizons.core.util.threading;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public class PriorityTaskPicker extends AbstractExecutorService {
	private static final ScheduledExecutorService SCHEDULED_EXECUTOR_SERVICE = Executors.newSingleThreadScheduledExecutor(task -> {
		Thread thread = new Thread(task, "DH task picker scheduler");
		thread.setDaemon(true);
		return thread;
	});

	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	private final ReentrantLock lock = new ReentrantLock();
	private final AtomicInteger running = new AtomicInteger();
	private final AtomicBoolean isShutDownRef = new AtomicBoolean();
	private final Runnable startNextTaskBlockingRunnable = () -> startNextTask(true);
	private final ExecutorService workers;
	private final int maxRunning;

	public PriorityTaskPicker(String name, int maxRunning) {
		this.maxRunning = maxRunning;
		this.workers = Executors.newFixedThreadPool(maxRunning, task -> {
			Thread thread = new Thread(task, name);
			thread.setDaemon(true);
			return thread;
		});
	}

	@Override
	public void execute(Runnable task) {
		if (isShutDownRef.get()) {
			throw new RejectedExecutionException("task picker is shut down");
		}
		tasks.add(task);
		startNextTask(false);
	}

	private void startNextTask(boolean isBlockingThread) {
		if (!lock.tryLock()) {
			if (!isBlockingThread) {
				return;
			}
			lock.lock();
		}
		try {
			while (!isShutDownRef.get() && running.get() < maxRunning) {
				Runnable task = tasks.poll();
				if (task == null) {
					break;
				}
				running.incrementAndGet();
				workers.execute(() -> {
					try {
						task.run();
					} finally {
						running.decrementAndGet();
						startNextTask(false);
					}
				});
			}
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void shutdown() {
		isShutDownRef.set(true);
		workers.shutdown();
	}

	@Override
	public List<Runnable> shutdownNow() {
		shutdown();
		List<Runnable> left = List.copyOf(tasks);
		tasks.clear();
		return left;
	}

	@Override
	public boolean isShutdown() {
		return isShutDownRef.get();
	}

	@Override
	public boolean isTerminated() {
		return workers.isTerminated();
	}

	@Override
	public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
		return workers.awaitTermination(timeout, unit);
	}
}
