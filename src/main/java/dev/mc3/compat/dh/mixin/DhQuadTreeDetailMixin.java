/*
 * Swaps the distance the LOD quadtree uses to choose a section's expected detail level.
 * DhSlabRegistry.distance3d receives the plain horizontal distance and the client level wrapper,
 * and its result replaces the distance.
 */
package dev.mc3.compat.dh.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.seibel.distanthorizons.core.level.IDhClientLevel;
import com.seibel.distanthorizons.core.pos.blockPos.DhBlockPos2D;

import dev.mc3.compat.dh.DhSlabRegistry;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

@Pseudo
@Mixin(targets = "com.seibel.distanthorizons.core.render.QuadTree.LodQuadTree")
public abstract class DhQuadTreeDetailMixin {

	@Shadow
	@Final
	private IDhClientLevel level;

	@WrapOperation(method = "calcExpectedDetailLevel(Lcom/seibel/distanthorizons/core/pos/blockPos/DhBlockPos2D;JIID)B", at = @At(value = "INVOKE", target = "Lcom/seibel/distanthorizons/core/pos/blockPos/DhBlockPos2D;dist(II)D"))
	private double mc3$distance3d(
		DhBlockPos2D playerPos, int x, int z,
		Operation<Double> original
	) {
		// The original horizontal distance still comes from DhBlockPos2D.dist; the helper gets it
		// as input. Only the dist call inside calcExpectedDetailLevel is affected.
		double horizontalDist = original.call(playerPos, x, z);
		return DhSlabRegistry.distance3d(horizontalDist, level.getLevelWrapper());
	}

}
