/*
 * DH's shutdown waits for its final save, which runs on the server thread. When that wait itself
 * happens on the server thread, blocking would hold up the save until the timeout; instead it waits
 * through DhShutdownPump, which runs the server's queued tasks between short waits.
 */
package dev.mc3.compat.dh.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.seibel.distanthorizons.core.level.DhClientServerLevel;
import com.seibel.distanthorizons.core.world.DhClientServerWorld;

import dev.mc3.compat.dh.DhShutdownPump;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Pseudo
@Mixin(DhClientServerWorld.class)
public abstract class DhShutdownPumpMixin {

	@Unique
	private static final long MC3$PUMP_SLICE_NANOS = TimeUnit.MILLISECONDS.toNanos(5);

	@Shadow
	@Final
	private List<DhClientServerLevel> levels;

	@WrapOperation(method = "close", at = @At(value = "INVOKE", target = "Ljava/util/concurrent/CompletableFuture;get(JLjava/util/concurrent/TimeUnit;)Ljava/lang/Object;"))
	private Object mc3$pumpServerWhileWaiting(CompletableFuture<?> future, long timeout, TimeUnit unit,
											  Operation<Object> original) throws InterruptedException, TimeoutException {
		MinecraftServer server = null;
		for (DhClientServerLevel level : levels) {
			if (level.getServerLevelWrapper().getWrappedMcObject() instanceof ServerLevel serverLevel) {
				server = serverLevel.getServer();
				break;
			}
		}
		// Off the server thread the queued tasks run anyway, so the plain wait is kept.
		if (server == null || !server.isSameThread()) {
			return original.call(future, timeout, unit);
		}
		boolean ready = DhShutdownPump.await(unit.toNanos(timeout), MC3$PUMP_SLICE_NANOS, System::nanoTime,
			server::runAllTasks, nanos -> {
				try {
					future.get(nanos, TimeUnit.NANOSECONDS);
					return true;
				} catch (TimeoutException notYet) {
					return false;
				} catch (ExecutionException failed) {
					return true;
				}
			});
		if (!ready) {
			throw new TimeoutException("Distant Horizons' shutdown work did not finish");
		}
		// Ready now: the original call returns the result, or throws the failure, at once.
		return original.call(future, 0L, TimeUnit.NANOSECONDS);
	}

}
