/* Added to the game's SerializableChunkData (by mixin): the cube saves its column's stub must not overtake. */
package dev.mc3.server;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.Nullable;

public interface StubSaveBarrierAccess {
	@Nullable CompletableFuture<?> mc3$stubSaveBarrier();

	void mc3$setStubSaveBarrier(@Nullable CompletableFuture<?> barrier);
}
