/*
 * Delays C2ME's asynchronous chunk-save encoding until the chunk's stub save barrier has been
 * passed. Inside asyncSave, the wrapped call still fetches C2ME's own executor for the given
 * priority. StubCoveredColumns.executeAfterSaveBarrier then wraps that executor with the barrier
 * read from the SerializableChunkData being saved.
 */
package dev.mc3.compat.c2me.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import dev.mc3.server.StubCoveredColumns;
import dev.mc3.server.StubSaveBarrierAccess;

import java.util.concurrent.Executor;

import net.minecraft.world.level.chunk.storage.SerializableChunkData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;

/**
 * Runs C2ME's asynchronous save encoding only after the stub save barrier of
 * the chunk data being saved has been passed.
 */
@Pseudo
@Mixin(targets = "com.ishland.c2me.rewrites.chunksystem.common.statuses.ReadFromDisk", remap = false)
public abstract class C2MEStubSaveBarrierMixin {

	@WrapOperation(method = "asyncSave", at = @At(value = "INVOKE",
			target = "Lcom/ishland/flowsched/executor/ExecutorManager;executor(I)Ljava/util/concurrent/Executor;"), require = 0)
	private Executor mc3$encodeAfterStubSaves(@Coerce Object manager, int priority,
			Operation<Executor> original, @Local SerializableChunkData data) {
		Executor executor = original.call(manager, priority);
		return StubCoveredColumns.executeAfterSaveBarrier(((StubSaveBarrierAccess) data).mc3$stubSaveBarrier(), executor);
	}
}
