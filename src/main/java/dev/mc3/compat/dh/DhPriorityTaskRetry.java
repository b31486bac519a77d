/*
 * Turns a failed non-blocking lock attempt into a short delayed retry on a scheduler. tryLock
 * passes successful or blocking attempts straight through. Otherwise it hands the retry runnable
 * to a per-queue RetryState, which keeps at most one retry scheduled or running and uses a dirty
 * flag to queue one follow-up for misses that arrive during a run. Static atomic counters track
 * failures, schedules, rejections, executed retries and blocking runs, and diagnostics() reports
 * them in one string.
 */
package dev.mc3.compat.dh;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

/**
 * Deferred retries for a failed non-blocking task-queue lock attempt.
 *
 * <p>When a non-blocking {@code tryLock()} fails, this helper schedules the blocking runnable
 * to be retried shortly afterwards on the given scheduler, coalescing repeated failures.
 */
public final class DhPriorityTaskRetry {
    /** Delay before a scheduled retry runs. */
    private static final long RETRY_DELAY_MS = 1L;

    private static final AtomicLong TRY_LOCK_FAILURES = new AtomicLong();
    private static final AtomicLong SCHEDULED = new AtomicLong();
    private static final AtomicLong REJECTED = new AtomicLong();
    private static final AtomicLong RETRIES_EXECUTED = new AtomicLong();
    private static final AtomicLong BLOCKING_RUNS = new AtomicLong();

    private DhPriorityTaskRetry() {
    }

    /**
     * Applies the retry policy to a lock attempt.
     *
     * @param acquired whether the lock was acquired
     * @param blocking whether the caller asked for a blocking acquisition
     * @param shutdown current shutdown state
     * @param state coalesced retry state for the queue being locked
     * @param executor scheduler that runs the retry
     * @param retry blocking-run operation to execute on retry
     */
    public static boolean tryLock(
            boolean acquired,
            boolean blocking,
            BooleanSupplier shutdown,
            RetryState state,
            ScheduledExecutorService executor,
            Runnable retry) {
        // Successes and blocking callers never schedule anything; a failed blocking attempt
        // returns false without a retry.
        if (acquired || blocking) {
            return acquired;
        }
        TRY_LOCK_FAILURES.incrementAndGet();
        state.request(shutdown, executor, retry);
        return false;
    }

    /** Counts a blocking run. */
    public static void blockingRun() {
        BLOCKING_RUNS.incrementAndGet();
    }

    public static String diagnostics() {
        return "tryLockFailures=" + TRY_LOCK_FAILURES.get()
                + ",retriesScheduled=" + SCHEDULED.get()
                + ",retryScheduleRejected=" + REJECTED.get()
                + ",retriesExecuted=" + RETRIES_EXECUTED.get()
                + ",blockingRuns=" + BLOCKING_RUNS.get();
    }

    /**
     * Coalesces missed lock attempts into at most one pending retry. If another attempt is
     * missed while a retry runs, exactly one more retry is scheduled after it finishes.
     */
    public static final class RetryState {
        /**
         * All four fields are guarded by this object's monitor. dirty marks a miss since the last
         * retry started, scheduled a queued task that has not begun, and running a retry in
         * progress. generation grows with each schedule, so a stale task or a rejected schedule
         * can tell whether it still owns the slot.
         */
        private boolean dirty;
        private boolean scheduled;
        private boolean running;
        private long generation;

        private void request(
                BooleanSupplier shutdown,
                ScheduledExecutorService executor,
                Runnable retry) {
            long scheduledGeneration;
            synchronized (this) {
                // dirty is set even on the early return, so a retry that is already running
                // reschedules once it finishes.
                dirty = true;
                if (shutdown.getAsBoolean() || scheduled || running) {
                    return;
                }
                scheduled = true;
                scheduledGeneration = ++generation;
            }
            try {
                // The schedule call happens outside the monitor. The task carries the generation
                // it was scheduled under and checks it in run().
                executor.schedule(
                        () -> run(scheduledGeneration, shutdown, executor, retry),
                        RETRY_DELAY_MS,
                        TimeUnit.MILLISECONDS);
                SCHEDULED.incrementAndGet();
            } catch (RejectedExecutionException rejected) {
                synchronized (this) {
                    // On rejection the slot is freed only if no newer schedule has claimed it, so
                    // the next miss can try again. dirty stays set.
                    if (scheduled && generation == scheduledGeneration) {
                        scheduled = false;
                    }
                }
                REJECTED.incrementAndGet();
            }
        }

        private void run(
                long scheduledGeneration,
                BooleanSupplier shutdown,
                ScheduledExecutorService executor,
                Runnable retry) {
            synchronized (this) {
                // A task whose generation no longer matches, or whose slot was cleared, exits
                // without running the retry.
                if (!scheduled || generation != scheduledGeneration) {
                    return;
                }
                scheduled = false;
                running = true;
                // dirty is cleared before the retry runs, so only misses that arrive during this
                // run trigger another one.
                dirty = false;
            }

            RETRIES_EXECUTED.incrementAndGet();
            try {
                retry.run();
            } finally {
                boolean again;
                synchronized (this) {
                    if (generation == scheduledGeneration) {
                        running = false;
                        // A follow-up is wanted only if a miss came in during the run, nothing is
                        // queued and shutdown has not started.
                        again = dirty && !scheduled && !shutdown.getAsBoolean();
                    } else {
                        again = false;
                    }
                }
                if (again) {
                    // This call sits in finally and outside the monitor, so a retry that throws
                    // still gets its follow-up. request() sets dirty again and schedules under a
                    // new generation; for example, one miss during a run produces exactly one more
                    // retry.
                    request(shutdown, executor, retry);
                }
            }
        }
    }
}
