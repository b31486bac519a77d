/*
 * Redirects DH's combined client/server level for slab levels, identified by a
 * Mc3SlabServerLevelWrapper server wrapper. For these levels getClientLevelWrapper returns the
 * slab's client wrapper when it has one. clientTick is replaced by a tick that runs only while
 * DhSlabRegistry marks the slab active. Separately, for every level, isRendering reports false
 * while clientside is still unset.
 */
package dev.mc3.compat.dh.mixin;

import com.seibel.distanthorizons.core.level.DhClientServerLevel;
import com.seibel.distanthorizons.core.wrapperInterfaces.world.IClientLevelWrapper;

import dev.mc3.compat.dh.DhSlabRegistry;
import dev.mc3.compat.dh.Mc3SlabServerLevelWrapper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Slab redirect: levels whose server wrapper is a slab wrapper answer
 * getClientLevelWrapper from that wrapper and are ticked only while their
 * slab is active. Everything else is untouched.
 */
@Pseudo
@Mixin(targets = "com.seibel.distanthorizons.core.level.DhClientServerLevel")
public abstract class DhClientServerLevelMixin {

    /**
     * This is a cancellable HEAD hook, and setting a return value skips DH's body. For a non-slab
     * level, or a slab without a client wrapper yet, DH's own answer is used.
     */
    @Inject(method = "getClientLevelWrapper", at = @At("HEAD"), cancellable = true)
    private void mc3$slabClientWrapper(CallbackInfoReturnable<IClientLevelWrapper> cir) {
        // The cast through Object lets the mixin class reach the target type's public API.
        DhClientServerLevel self = (DhClientServerLevel) (Object) this;
        if (self.getServerLevelWrapper() instanceof Mc3SlabServerLevelWrapper slab
                && slab.clientWrapper() != null) {
            cir.setReturnValue(slab.clientWrapper());
        }
    }

    @Inject(method = "isRendering", at = @At("HEAD"), cancellable = true)
    private void mc3$notRenderingBeforeConstructed(CallbackInfoReturnable<Boolean> cir) {
        // clientside is not yet set while this level is still being constructed.
        if (((DhClientServerLevel) (Object) this).clientside == null) {
            // This guard covers every level, slab or not.
            cir.setReturnValue(false);
        }
    }

    /**
     * For slab levels, ticks the client side only when the slab is active and
     * always skips the original clientTick. Non-slab levels are untouched.
     */
    @Inject(method = "clientTick", at = @At("HEAD"), cancellable = true)
    private void mc3$tickActiveSlab(CallbackInfo ci) {
        DhClientServerLevel self = (DhClientServerLevel) (Object) this;
        if (self.getServerLevelWrapper() instanceof Mc3SlabServerLevelWrapper slab) {
            // Only an active slab forwards the tick to its clientside.
            if (DhSlabRegistry.isActive(slab)) {
                self.clientside.clientTick();
            }
            // The tick is cancelled whether or not the slab ticked. DH's original clientTick
            // therefore never runs for slab levels, and an active slab is ticked only once.
            ci.cancel();
        }
    }

}
