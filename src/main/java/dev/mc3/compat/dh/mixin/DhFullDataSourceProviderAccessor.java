/*
 * Mixin accessor that reads FullDataSourceProviderV2's levelWrapper field. It lets the updater and
 * propagator mixins find a provider's Minecraft level.
 */
package dev.mc3.compat.dh.mixin;

import com.seibel.distanthorizons.core.file.fullDatafile.V2.FullDataSourceProviderV2;
import com.seibel.distanthorizons.core.wrapperInterfaces.world.ILevelWrapper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the provider's levelWrapper, used for the windowed check. */
@Pseudo
@Mixin(FullDataSourceProviderV2.class)
public interface DhFullDataSourceProviderAccessor {

    /**
     * The prefixed name keeps the generated method from clashing with members of the target.
     */
    @Accessor("levelWrapper")
    ILevelWrapper mc3$levelWrapper();

}
