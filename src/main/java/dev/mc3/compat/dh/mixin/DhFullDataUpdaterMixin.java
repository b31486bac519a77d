/*
 * Wraps the merge call in FullDataUpdaterV2.updateDataSource. The shadowed provider is resolved to
 * its level through DhFullDataSourceProviderAccessor. When that level wraps a windowed Minecraft
 * Level, the merge runs inside DhFullDataRelight.runWindowed. Otherwise it is called directly.
 */
package dev.mc3.compat.dh.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.seibel.distanthorizons.core.dataObjects.fullData.sources.FullDataSourceV2;
import com.seibel.distanthorizons.core.file.fullDatafile.V2.FullDataSourceProviderV2;
import com.seibel.distanthorizons.core.file.fullDatafile.V2.FullDataUpdaterV2;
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
 * Runs the merge in {@code updateDataSource} through
 * {@link DhFullDataRelight#runWindowed} when the provider's level is windowed;
 * other levels merge unchanged.
 */
@Pseudo
@Mixin(FullDataUpdaterV2.class)
public abstract class DhFullDataUpdaterMixin {

    /**
     * Shadow of the updater's provider, read only to find which level the update belongs to.
     */
    @Shadow @Final private FullDataSourceProviderV2 provider;

    /**
     * targetSource receives the merge and incomingSource supplies it. The merge's boolean is
     * returned whichever path is taken.
     */
    @WrapOperation(method = "updateDataSource(Lcom/seibel/distanthorizons/core/dataObjects/fullData/sources/FullDataSourceV2;)V", at = @At(value = "INVOKE", target = "Lcom/seibel/distanthorizons/core/dataObjects/fullData/sources/FullDataSourceV2;updateFromDataSource(Lcom/seibel/distanthorizons/core/dataObjects/fullData/sources/FullDataSourceV2;)Z"))
    private boolean mc3$windowedUpdate(FullDataSourceV2 targetSource, FullDataSourceV2 incomingSource, Operation<Boolean> original) {
        // The cast through Object lets the accessor interface be applied to the provider. The
        // level is looked up on every update.
        ILevelWrapper level = ((DhFullDataSourceProviderAccessor) (Object) this.provider).mc3$levelWrapper();
        if (level.getWrappedMcObject() instanceof Level mcLevel && DistantHorizonsCompat.windowed(mcLevel)) {
            // The merge runs inside the supplier, so runWindowed decides when it executes and
            // returns its result.
            return DhFullDataRelight.runWindowed(() -> original.call(targetSource, incomingSource));
        }
        // Wrappers that are not Minecraft Levels, and levels that are not windowed, take this
        // direct path.
        return original.call(targetSource, incomingSource);
    }

}
