/*
 * Wraps each parent merge inside the propagator's runParentUpdates lambda. The shadowed provider
 * is resolved to its level through DhFullDataSourceProviderAccessor. When that level wraps a
 * windowed Minecraft Level, the merge runs inside DhFullDataRelight.runWindowed. Otherwise the
 * original merge is called directly.
 */
package dev.mc3.compat.dh.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.seibel.distanthorizons.core.dataObjects.fullData.sources.FullDataSourceV2;
import com.seibel.distanthorizons.core.file.fullDatafile.V2.FullDataSourceProviderV2;
import com.seibel.distanthorizons.core.file.fullDatafile.V2.FullDataUpdatePropagatorV2;
import com.seibel.distanthorizons.core.wrapperInterfaces.world.ILevelWrapper;

import dev.mc3.compat.dh.DhFullDataRelight;
import dev.mc3.compat.dh.DistantHorizonsCompat;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Runs the parent merges of the update propagator through
 * {@link DhFullDataRelight#runWindowed} when the provider's level is windowed,
 * the same way {@link DhFullDataUpdaterMixin} does for direct updates.
 */
@Pseudo
@Mixin(FullDataUpdatePropagatorV2.class)
public abstract class DhFullDataUpdatePropagatorMixin {

    /**
     * Shadow of the propagator's provider, used only to reach its level wrapper.
     */
    @Shadow @Final private FullDataSourceProviderV2 provider;

    /**
     * parent is the receiver of updateFromDataSource and childSource is its argument. The boolean
     * from the merge is passed back to the lambda as the result.
     */
    @WrapOperation(method = "lambda$runParentUpdates$1(Ljava/lang/Long;Ljava/util/HashMap;)V", at = @At(value = "INVOKE", target = "Lcom/seibel/distanthorizons/core/dataObjects/fullData/sources/FullDataSourceV2;updateFromDataSource(Lcom/seibel/distanthorizons/core/dataObjects/fullData/sources/FullDataSourceV2;)Z"))
    private boolean mc3$windowedParentUpdate(FullDataSourceV2 parent, FullDataSourceV2 childSource, Operation<Boolean> original) {
        // The cast through Object lets the accessor interface be applied to the provider instance.
        // The level is looked up again for every merge.
        ILevelWrapper level = ((DhFullDataSourceProviderAccessor) (Object) this.provider).mc3$levelWrapper();
        if (level.getWrappedMcObject() instanceof Level mcLevel && DistantHorizonsCompat.windowed(mcLevel)) {
            // The original call is wrapped in a supplier, so runWindowed decides when the merge
            // executes and returns its boolean.
            return DhFullDataRelight.runWindowed(() -> original.call(parent, childSource));
        }
        // Wrappers that are not Minecraft Levels, and levels that are not windowed, merge exactly
        // as before.
        return original.call(parent, childSource);
    }

}
