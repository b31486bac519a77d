/*
 * Changes the order in which the LOD quad tree starts its queued retrieval tasks. The list sort
 * inside startQueuedRetrievalTasks is wrapped, and the original sort runs with a comparator from
 * DhDemandOrder.nearestFirst. That comparator is centred on the player's current block position
 * when the client wrapper reports one, and on the position DH passed in otherwise.
 */
package dev.mc3.compat.dh.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.seibel.distanthorizons.core.dependencyInjection.SingletonInjector;
import com.seibel.distanthorizons.core.pos.blockPos.DhBlockPos;
import com.seibel.distanthorizons.core.pos.blockPos.DhBlockPos2D;
import com.seibel.distanthorizons.core.wrapperInterfaces.minecraft.IMinecraftClientWrapper;

import dev.mc3.compat.dh.DhDemandOrder;

import java.util.ArrayList;
import java.util.Comparator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Sorts the queued retrieval positions nearest-first around the player,
 * using DH's comparator via {@link DhDemandOrder}.
 */
@Pseudo
@Mixin(targets = "com.seibel.distanthorizons.core.render.QuadTree.LodQuadTree")
public abstract class DhDemandOrderMixin {

    /**
     * Looked up once from DH's singleton injector when this mixin class initialises. Unique keeps
     * the field from clashing with members of the target.
     */
    @Unique
    private static final IMinecraftClientWrapper MC3$MC = SingletonInjector.INSTANCE.get(IMinecraftClientWrapper.class);

    /**
     * The trailing playerPos parameter is captured from the target method's own arguments.
     */
    @WrapOperation(
        method = "startQueuedRetrievalTasks",
        at = @At(value = "INVOKE", target = "Ljava/util/ArrayList;sort(Ljava/util/Comparator;)V"))
    private void mc3$sortMissingByNearestEdge(ArrayList<Long> list, Comparator<? super Long> comparator,
                                              Operation<Void> original, DhBlockPos2D playerPos) {
        // Prefer the live player position when available, else the passed one.
        DhBlockPos2D centre = playerPos;
        // Read on every call. A null result leaves the passed position as the centre.
        DhBlockPos live = MC3$MC.getPlayerBlockPos();
        if (live != null) {
            // Converted to 2D because only x and z feed the ordering.
            centre = new DhBlockPos2D(live);
        }
        // DH's comparator is passed into nearestFirst, and the list is still sorted in place by
        // the original call.
        original.call(list, DhDemandOrder.nearestFirst(centre.x, centre.z, comparator));
    }

}
