/* The rules the DH scheduling, fog, shutdown and generator-pacing jobs rest on. */
package dev.mc3.compat.dh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seibel.distanthorizons.core.pos.DhSectionPos;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;

class DhSchedulingRulesTest {
	/**
	 * Diagnostics come as comma-separated name=value pairs. The text after "name=" is parsed as a
	 * long, and a missing name throws.
	 */
	private static long counter(String name) {
		for (String part : DhPriorityTaskRetry.diagnostics().split(",")) {
			if (part.startsWith(name + "=")) {
				return Long.parseLong(part.substring(name.length() + 1));
			}
		}
		throw new IllegalArgumentException(name);
	}

	@Test
	void retryCoalescesMissesIntoOneFollowUpAndSkipsWhatNeedsNoRetry() throws Exception {
		ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
		// A fresh RetryState per test, so misses here cannot coalesce with another test's.
		DhPriorityTaskRetry.RetryState state = new DhPriorityTaskRetry.RetryState();
		AtomicInteger runs = new AtomicInteger();
		CountDownLatch running = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		// The first run blocks until release, which keeps the retry open so the later misses
		// arrive while it runs.
		Runnable retry = () -> {
			if (runs.incrementAndGet() == 1) {
				running.countDown();
				try {
					release.await();
				} catch (InterruptedException interrupted) {
					Thread.currentThread().interrupt();
				}
			}
		};
		// The first call returns true and the next two miss. One of those misses starts the retry,
		// whose first run then parks.
		assertTrue(DhPriorityTaskRetry.tryLock(true, false, () -> false, state, executor, retry));
		assertFalse(DhPriorityTaskRetry.tryLock(false, true, () -> false, state, executor, retry));
		assertFalse(DhPriorityTaskRetry.tryLock(false, false, () -> false, state, executor, retry));
		running.await(5, TimeUnit.SECONDS);
		// Two misses while the retry runs make exactly one more.
		DhPriorityTaskRetry.tryLock(false, false, () -> false, state, executor, retry);
		DhPriorityTaskRetry.tryLock(false, false, () -> false, state, executor, retry);
		// Releasing lets the first run finish. The 200 ms give the single coalesced follow-up time
		// to run, for 2 runs in all.
		release.countDown();
		Thread.sleep(200);
		assertEquals(2, runs.get());
		// A miss whose supplier reports true needs no retry, so runs stays at 2.
		DhPriorityTaskRetry.tryLock(false, false, () -> true, state, executor, retry);
		Thread.sleep(50);
		assertEquals(2, runs.get());
		executor.shutdownNow();
	}

	@Test
	void aRejectedRetryFreesItsSlotForTheNextMiss() {
		// The executor is shut down first, so every attempt to schedule a retry is rejected.
		ScheduledExecutorService stopped = Executors.newSingleThreadScheduledExecutor();
		stopped.shutdown();
		DhPriorityTaskRetry.RetryState state = new DhPriorityTaskRetry.RetryState();
		// The counter is shared across tests, so the test compares against its earlier value
		// rather than against zero.
		long rejected = counter("retryScheduleRejected");
		DhPriorityTaskRetry.tryLock(false, false, () -> false, state, stopped, () -> {});
		DhPriorityTaskRetry.tryLock(false, false, () -> false, state, stopped, () -> {});
		// Both misses count as rejected. That means the first rejection did not keep its slot
		// taken, or the second miss would have coalesced into it.
		assertEquals(rejected + 2, counter("retryScheduleRejected"));
	}

	@Test
	void demandOrderMeasuresToTheNearestEdgeOfASection() {
		// Section d6[0,0] spans 0..63 on each axis.
		long section = DhSectionPos.encode((byte) 6, 0, 0);
		assertEquals(0, DhDemandOrder.nearestEdgeDistance(section, 63, 0));
		// From 70,-5 the section is 7 away in X (70 - 63) and 5 away in Z (0 - -5), and the result
		// 12 is their sum.
		assertEquals(12, DhDemandOrder.nearestEdgeDistance(section, 70, -5));
	}

	@Test
	void quadTreeJumpsOnlyBeyondAQuarterOfItsDiameterAndAtLeast1024Blocks() {
		// 8192 / 4 = 2048, while 2048 / 4 = 512 is raised to the floor of 1024.
		assertEquals(2048, DhQuadTreeFollow.jumpThresholdBlocks(8192));
		assertEquals(1024, DhQuadTreeFollow.jumpThresholdBlocks(2048));
		// A move of 1024 on each axis against a threshold of 1024 is not a jump, but 1025 on a
		// single axis is: the check is made per axis and is strict.
		assertFalse(DhQuadTreeFollow.isJump(0, 0, 1024, -1024, 1024));
		assertTrue(DhQuadTreeFollow.isJump(0, 0, 3, 1025, 1024));
	}

	@Test
	void shutdownPumpReturnsAtOncePumpsUntilReadyAndGivesUpAtTheDeadline() throws Exception {
		AtomicLong clock = new AtomicLong();
		AtomicInteger pumps = new AtomicInteger();
		// When the first wait already reports ready, await returns true without a single pump.
		assertTrue(DhShutdownPump.await(100, 10, clock::get, pumps::incrementAndGet, nanos -> true));
		assertEquals(0, pumps.get());
		// Each pump advances the clock by 30: ready on the third wait, too late with a deadline of 50.
		Runnable pump = () -> clock.addAndGet(30);
		assertTrue(DhShutdownPump.await(1000, 10, clock::get, pump, nanos -> clock.get() >= 90));
		clock.set(0);
		assertFalse(DhShutdownPump.await(50, 10, clock::get, pump, nanos -> false));
		// A failing pump leaves one plain wait for the time that is left.
		clock.set(0);
		AtomicLong waited = new AtomicLong(-1);
		assertFalse(DhShutdownPump.await(70, 10, clock::get, () -> {
			throw new IllegalStateException("pump failed");
		}, nanos -> {
			waited.set(nanos);
			return false;
		}));
		assertEquals(70, waited.get());
	}

	@Test
	void fogGuardPrefersTheApiValueOverTheConfig() {
		// A non-null API value wins over the config: FALSE skips the fog even with config true,
		// and TRUE keeps it even with config false. With null the config decides, and a first
		// argument of false never skips.
		assertTrue(DhFogGuard.skipFallbackFog(true, Boolean.FALSE, true));
		assertFalse(DhFogGuard.skipFallbackFog(true, Boolean.TRUE, false));
		assertTrue(DhFogGuard.skipFallbackFog(true, null, false));
		assertFalse(DhFogGuard.skipFallbackFog(false, null, false));
	}

	@Test
	void generatorPicksCoarsenessNearestTaskGateAndStatusTimes() {
		// 4095 is the last input at level 1 and 4096 the first at level 2; 36864, which is 9 *
		// 4096, gives level 3.
		assertEquals(1, DhLodGenerator.terrainLevelFor(4095));
		assertEquals(2, DhLodGenerator.terrainLevelFor(4096));
		assertEquals(3, DhLodGenerator.terrainLevelFor(36864));
		// nearestIndex returns the index of the smallest value, taking the first of ties (the 4s
		// at 1 and 2 give 1), and -1 for an empty array.
		assertEquals(1, DhLodGenerator.nearestIndex(new long[] {9, 4, 4}));
		assertEquals(-1, DhLodGenerator.nearestIndex(new long[0]));
		// With the first argument true, the gate opens only above 1024.
		assertFalse(DhLodGenerator.gateAllows(true, 1024));
		assertTrue(DhLodGenerator.gateAllows(true, 1025));
		// Long.MIN_VALUE as the last time counts as due. Otherwise at least the interval must
		// pass, so 19 of 20 is not due and 20 is.
		assertTrue(DhLodStatus.due(Long.MIN_VALUE, -5, 20));
		assertFalse(DhLodStatus.due(100, 119, 20));
		assertTrue(DhLodStatus.due(100, 120, 20));
	}
}
