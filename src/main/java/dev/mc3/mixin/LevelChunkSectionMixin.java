/* Lets a section be marked as the shared empty section of a sparse client chunk. */
package dev.mc3.mixin;

import dev.mc3.client.SparseClientSections;

import net.minecraft.world.level.chunk.LevelChunkSection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(LevelChunkSection.class)
public abstract class LevelChunkSectionMixin implements SparseClientSections.MutableSharedEmptySection {
	@Unique
	private boolean mc3$sharedEmpty;

	@Override
	public void mc3$markSharedEmpty() {
		mc3$sharedEmpty = true;
	}

	@Override
	public boolean mc3$isSharedEmpty() {
		return mc3$sharedEmpty;
	}
}
