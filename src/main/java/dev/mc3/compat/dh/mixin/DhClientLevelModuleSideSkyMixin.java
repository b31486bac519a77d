/*
 * Ties DhSideSkySections to the lifecycle of a DH client level module. When the renderer starts in
 * a windowed level, the module registers itself with its level wrapper, its data provider and a
 * reload callback. Every incoming data source update is then forwarded before DH handles it, and
 * closing the module unregisters it. The module instance is the key for all three calls, so each
 * one passes the same this.
 */
package dev.mc3.compat.dh.mixin;

import com.seibel.distanthorizons.core.dataObjects.fullData.sources.FullDataSourceV2;
import com.seibel.distanthorizons.core.file.fullDatafile.V2.FullDataSourceProviderV2;
import com.seibel.distanthorizons.core.level.ClientLevelModule;
import com.seibel.distanthorizons.core.level.IDhClientLevel;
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

/**
 * Pseudo lets this mixin apply without failing when the target class cannot be found at build
 * time.
 */
@Pseudo
@Mixin(ClientLevelModule.class)
public abstract class DhClientLevelModuleSideSkyMixin {

    @Shadow
    @Final
    private IDhClientLevel clientLevel;

    @Shadow
    @Final
    public FullDataSourceProviderV2 fullDataSourceProvider;

    /**
     * Shadow of DH's reloadPos. It is handed out as a method reference so that side-sky code can
     * ask the module to reload a position.
     */
    @Shadow
    public abstract void reloadPos(long pos);

    /**
     * The hook runs at HEAD, so registration happens before DH's own startRenderer body.
     */
    @Inject(method = "startRenderer", at = @At("HEAD"))
    private void mc3$startSideSkyModule(CallbackInfo ci) {
        IClientLevelWrapper wrapper = this.clientLevel.getClientLevelWrapper();
        // Levels that are not windowed, and wrappers whose wrapped object is not a Minecraft
        // Level, never register. DhSideSkySections can therefore receive updates and close calls
        // for modules it never registered.
        if (wrapper != null && wrapper.getWrappedMcObject() instanceof Level mcLevel && DistantHorizonsCompat.windowed(mcLevel)) {
            DhSideSkySections.registerModule(this, wrapper, this.fullDataSourceProvider, this::reloadPos);
        }
    }

    /**
     * Every update is forwarded, windowed or not, with the source's position, before DH processes
     * it.
     */
    @Inject(method = "OnDataSourceUpdated(Lcom/seibel/distanthorizons/core/dataObjects/fullData/sources/FullDataSourceV2;)V", at = @At("HEAD"))
    private void mc3$reloadUpperColumns(FullDataSourceV2 source, CallbackInfo ci) {
        DhSideSkySections.onSourceUpdated(this, source.getPos(), source);
    }

    @Inject(method = "close", at = @At("HEAD"))
    private void mc3$closeSideSkyModule(CallbackInfo ci) {
        // Unregisters the module at the start of close, before DH releases its own resources.
        DhSideSkySections.closeModule(this);
    }

}
