/*
 * Sparse client sections on the chunk: the chunk holds its shared empty section (Holder), a shell
 * under construction fills its slots through SparseClientSections instead of one new section
 * each, and a client block write first gives its slot a section of its own.
 */
package dev.mc3.mixin;

import dev.mc3.client.SparseClientSections;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainerFactory;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LevelChunk.class)
public abstract class LevelChunkMixin implements SparseClientSections.Holder {
	@Unique
	private LevelChunkSection mc3$sharedEmptySection;

	@Shadow
	public abstract Level getLevel();

	@Override
	public LevelChunkSection mc3$getSharedEmptySection() {
		return mc3$sharedEmptySection;
	}

	@Override
	public void mc3$setSharedEmptySection(LevelChunkSection section) {
		mc3$sharedEmptySection = section;
	}

	@Inject(method = "fillEmptySections", at = @At("HEAD"), cancellable = true)
	private static void mc3$fillShared(PalettedContainerFactory containers, LevelChunkSection[] sections, CallbackInfo ci) {
		// Outside a shell construction the fill returns false and every slot gets its own section.
		if (SparseClientSections.fillConstructionSections(containers, sections)) {
			ci.cancel();
		}
	}

	@Inject(method = "setBlockState", at = @At("HEAD"))
	private void mc3$splitSharedBeforeWrite(BlockPos pos, BlockState state, CallbackInfoReturnable<BlockState> cir) {
		if (getLevel().isClientSide()) {
			SparseClientSections.ensureWritableForBlockUpdate((LevelChunk) (Object) this, pos, state);
		}
	}
}
