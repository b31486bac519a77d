/*
 * Gives each copy of a chunk for saving the save barrier of its column (the cube saves in flight
 * when it was copied), for the encoder to wait on.
 */
package dev.mc3.mixin;

import dev.mc3.server.StubCoveredColumns;
import dev.mc3.server.StubSaveBarrierAccess;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.storage.SerializableChunkData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SerializableChunkData.class)
public abstract class SerializableChunkDataMixin implements StubSaveBarrierAccess {
	@Unique
	private CompletableFuture<?> mc3$stubSaveBarrier;

	@Override
	public CompletableFuture<?> mc3$stubSaveBarrier() {
		return mc3$stubSaveBarrier;
	}

	@Override
	public void mc3$setStubSaveBarrier(CompletableFuture<?> barrier) {
		mc3$stubSaveBarrier = barrier;
	}

	@Inject(method = "copyOf", at = @At("RETURN"))
	private static void mc3$takeSaveBarrier(ServerLevel level, LevelChunk chunk, CallbackInfoReturnable<SerializableChunkData> cir) {
		((StubSaveBarrierAccess) cir.getReturnValue()).mc3$setStubSaveBarrier(
				StubCoveredColumns.saveBarrier(level, chunk.getX(), chunk.getZ()));
	}
}
