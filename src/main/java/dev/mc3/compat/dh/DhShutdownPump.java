/*
 * Waits for a result up to a timeout, alternating calls to a pump runnable with waits on the
 * Slice, which are capped at pumpSliceNanos. Time comes from the injected nanoTime supplier.
 */
package dev.mc3.compat.dh;

import java.util.function.LongSupplier;

/**
 * Waits for a result in bounded slices, running a pump between slices until the deadline
 * passes. If the pump throws, the remaining time is waited out without pumping.
 */
public final class DhShutdownPump {
    private DhShutdownPump() {}

    @FunctionalInterface
    public interface Slice {
        boolean await(long nanos) throws InterruptedException;
    }

    public static boolean await(
            long timeoutNanos,
            long pumpSliceNanos,
            LongSupplier nanoTime,
            Runnable pump,
            Slice remaining) throws InterruptedException {
        // The deadline is fixed first. A zero-length wait then lets an already-ready result return
        // without pumping.
        long deadline = nanoTime.getAsLong() + timeoutNanos;
        if (remaining.await(0L)) {
            return true;
        }
        long left;
        do {
            try {
                pump.run();
            } catch (Throwable ignored) {
                // If the pump throws, the remaining time is waited out in one wait, clamped at
                // zero when the deadline has already passed.
                return remaining.await(Math.max(0L, deadline - nanoTime.getAsLong()));
            }
            left = deadline - nanoTime.getAsLong();
            if (left <= 0L) {
                return false;
            }
        } while (!remaining.await(Math.min(left, pumpSliceNanos)));
        return true;
    }
}
