/*
 * Changes what startNextTask does with the result of its lock attempt. The real tryLock result is
 * handed to DhPriorityTaskRetry.tryLock together with whether this is the blocking thread, a
 * shutdown check, per-picker retry state, the shared scheduled executor and the blocking-start
 * runnable. The helper's answer replaces the original result. Separately, each blocking-thread run
 * of startNextTask is counted through blockingRun at its head.
 */
package dev.mc3.compat.dh.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.seibel.distanthorizons.core.util.threading.PriorityTaskPicker;

import dev.mc3.compat.dh.DhPriorityTaskRetry;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(PriorityTaskPicker.class)
public abstract class DhPriorityTaskPickerMixin {

	@Shadow
	@Final
	private static ScheduledExecutorService SCHEDULED_EXECUTOR_SERVICE;

	/**
	 * One RetryState per picker instance, so retry bookkeeping is never shared between pickers.
	 */
	@Unique
	private final DhPriorityTaskRetry.RetryState mc3$retryState = new DhPriorityTaskRetry.RetryState();

	@Shadow
	@Final
	private Runnable startNextTaskBlockingRunnable;

	@Shadow
	@Final
	private AtomicBoolean isShutDownRef;

	@WrapOperation(method = "startNextTask(Z)V", at = @At(value = "INVOKE", target = "Ljava/util/concurrent/locks/ReentrantLock;tryLock()Z"))
	private boolean mc3$retryOnContention(
		ReentrantLock instance, Operation<Boolean> original, boolean isBlockingThread
	) {
		// The real lock attempt always happens first; the helper only sees its outcome.
		boolean acquired = original.call(instance);
		return DhPriorityTaskRetry.tryLock(
			acquired, isBlockingThread, () -> isShutDownRef.get(),
			mc3$retryState, SCHEDULED_EXECUTOR_SERVICE, startNextTaskBlockingRunnable
		);
	}

	@Inject(method = "startNextTask(Z)V", at = @At("HEAD"))
	private void mc3$countBlockingRun(
		boolean isBlockingThread, CallbackInfo ci
	) {
		// Only blocking-thread runs are counted; other calls to startNextTask are not recorded.
		if (isBlockingThread) {
			DhPriorityTaskRetry.blockingRun();
		}
	}

}
