/*
 * Adds MC3's lines to the left-hand lines of the F3 debug screen, through Mc3DebugOverlay, each
 * time the screen collects them.
 */
package dev.mc3.mixin;

import dev.mc3.client.Mc3DebugOverlay;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.DebugScreenOverlay;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(DebugScreenOverlay.class)
public abstract class DebugScreenOverlayMixin {
	@Shadow
	@Final
	private Minecraft minecraft;

	@Inject(method = "getGameInformation", at = @At("RETURN"))
	private void mc3$appendCubeLines(CallbackInfoReturnable<List<String>> cir) {
		Mc3DebugOverlay.appendLines(minecraft, cir.getReturnValue());
	}
}
