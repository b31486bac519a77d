/*
 * Brackets each LOD render section's build of render data with side-sky bookkeeping in
 * DhSideSkySections, but only when the section's level is windowed according to
 * DistantHorizonsCompat. The wrapped getAndBuildRenderData calls beginBuild before the original
 * build and endBuild after it, so the two calls enclose the build. While the build runs, each
 * render source returned by getRenderSourceForPos is passed to captureRenderSource. Closing the
 * section calls closeSection so DhSideSkySections can drop what it holds for it.
 */
package dev.mc3.compat.dh.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.seibel.distanthorizons.core.dataObjects.render.ColumnRenderSource;
import com.seibel.distanthorizons.core.dataObjects.render.bufferBuilding.LodQuadBuilder;
import com.seibel.distanthorizons.core.enums.EDhDirection;
import com.seibel.distanthorizons.core.render.QuadTree.LodRenderSection;
import com.seibel.distanthorizons.core.wrapperInterfaces.world.IClientLevelWrapper;

import dev.mc3.compat.dh.DhSideSkySections;
import dev.mc3.compat.dh.DistantHorizonsCompat;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(LodRenderSection.class)
public abstract class DhLodRenderSectionSideSkyMixin {

	@Shadow
	@Final
	public long pos;

	@Shadow
	@Final
	private IClientLevelWrapper clientLevelWrapper;

	@WrapMethod(method = "getAndBuildRenderData")
	private LodQuadBuilder mc3$buildWithLowerColumnSnapshots(
		Operation<LodQuadBuilder> original
	) {
		// Computed once and reused in the finally block, so endBuild runs only when beginBuild
		// did. A wrapped object that is not a Level counts as not windowed.
		boolean windowed = clientLevelWrapper.getWrappedMcObject() instanceof Level level
			&& DistantHorizonsCompat.windowed(level);
		if (windowed) {
			DhSideSkySections.beginBuild(this, this.pos, this.clientLevelWrapper);
		}
		// The finally block still runs endBuild when the original build throws.
		try {
			return original.call();
		} finally {
			if (windowed) {
				DhSideSkySections.endBuild(this);
			}
		}
	}

	@Inject(method = "getRenderSourceForPos", at = @At("RETURN"))
	private void mc3$captureLowerColumn(
		long pos,
		EDhDirection direction,
		CallbackInfoReturnable<ColumnRenderSource> cir
	) {
		// There is no windowed check here: every returned source, including any null, is passed
		// on.
		DhSideSkySections.captureRenderSource(cir.getReturnValue());
	}

	@Inject(method = "close", at = @At(value = "HEAD"))
	private void mc3$closeSideSkyWatch(
		CallbackInfo ci
	) {
		// Runs at HEAD, before the section's own close logic.
		DhSideSkySections.closeSection(this);
	}

}
