/* Stand-in for C2ME's executor manager (C2ME is not served by any registry): worker threads that run tasks by priority (lower first). */
package com.ishland.flowsched.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class ExecutorManager {
	private record Task(int priority, long order, Runnable body) implements Runnable, Comparable<Task> {
		@Override
		public void run() {
			body.run();
		}

		@Override
		public int compareTo(Task other) {
			return priority != other.priority ? Integer.compare(priority, other.priority) : Long.compare(order, other.order);
		}
	}

	private final AtomicLong submitted = new AtomicLong();
	private final ThreadPoolExecutor workers;

	public ExecutorManager(int workerCount) {
		workers = new ThreadPoolExecutor(workerCount, workerCount, 0, TimeUnit.SECONDS, new PriorityBlockingQueue<>(), task -> {
			Thread thread = new Thread(task, "c2me worker");
			thread.setDaemon(true);
			return thread;
		});
	}

	public Executor executor(int priority) {
		return body -> workers.execute(new Task(priority, submitted.incrementAndGet(), body));
	}
}
