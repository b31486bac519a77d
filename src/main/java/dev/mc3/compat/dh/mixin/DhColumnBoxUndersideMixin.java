/*
 * Changes the sky light that DH bakes into column box quads when the level is windowed. Three
 * wraps on ColumnBox's quad building work together. The first reports the point below as existing.
 * The second lifts that point's sky light to 15 when it is empty, flat or far away. The third
 * relights dark side faces from the spans of the column's other points and the column below, using
 * DhSideSky, and records the dependence through DhSideSkySections. Each wrap calls the original
 * first and returns its value unchanged outside windowed levels.
 */
package dev.mc3.compat.dh.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.seibel.distanthorizons.core.dataObjects.render.bufferBuilding.ColumnBox;
import com.seibel.distanthorizons.core.dataObjects.render.columnViews.ColumnRenderView;
import com.seibel.distanthorizons.core.util.RenderDataPointUtil;
import com.seibel.distanthorizons.core.wrapperInterfaces.world.IClientLevelWrapper;

import dev.mc3.compat.dh.DhSideSky;
import dev.mc3.compat.dh.DhSideSkySections;
import dev.mc3.compat.dh.DhUndersideStats;
import dev.mc3.compat.dh.DistantHorizonsCompat;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Adjusts the sky light DH uses for column undersides and side faces in
 * windowed levels. Non-windowed levels keep DH's own answers.
 */
@Pseudo
@Mixin(ColumnBox.class)
public abstract class DhColumnBoxUndersideMixin {

    /**
     * There is one scratch per thread, because every call overwrites the arrays and concurrent
     * meshing threads must not share them.
     */
    private static final ThreadLocal<DhSideSky.SideScratch> SIDE_SCRATCH = ThreadLocal.withInitial(DhSideSky.SideScratch::new);

    /**
     * In windowed levels the point below is always treated as existing.
     */
    @WrapOperation(method = "addBoxQuadsToBuilder", at = @At(value = "INVOKE", target = "Lcom/seibel/distanthorizons/core/util/RenderDataPointUtil;doesDataPointExist(J)Z", ordinal = 0))
    private static boolean mc3$readEmptyBelow(long below, Operation<Boolean> original,
                                              @Local(argsOnly = true) IClientLevelWrapper level) {
        // The original is evaluated first and short-circuits, so the windowed lookup runs only
        // when DH found no point below.
        return original.call(below)
                || level.getWrappedMcObject() instanceof Level world && DistantHorizonsCompat.windowed(world);
    }

    /**
     * In windowed levels the underside is lit with full sky when the point below
     * is empty, has zero height, is a dark span of 256 or more blocks, or lies
     * 256 or more blocks below this column's minimum.
     */
    @WrapOperation(method = "addBoxQuadsToBuilder", at = @At(value = "INVOKE", target = "Lcom/seibel/distanthorizons/core/util/RenderDataPointUtil;getLightSky(J)B", ordinal = 0))
    private static byte mc3$openSky(long below, Operation<Byte> original,
                                    @Local(argsOnly = true) IClientLevelWrapper level,
                                    @Local(index = 6, argsOnly = true) short minY) {
        // The original value is fetched up front. It is returned untouched outside windowed levels
        // and is also used by the dark-span test.
        byte sky = original.call(below);
        if (level.getWrappedMcObject() instanceof Level world && DistantHorizonsCompat.windowed(world)) {
            // Example of the distance test: with minY 300 and a below point whose yMax is 40, 300
            // - 40 = 260, which is at least 256, so the underside is open. Example of the
            // dark-span test: with sky 0 and a span from 10 to 300, the height is 290, which is at
            // least 256, so it is also open.
            boolean open = below == 0 || RenderDataPointUtil.hasZeroHeight(below)
                    || (sky == 0 && RenderDataPointUtil.getYMax(below) - RenderDataPointUtil.getYMin(below) >= 256)
                    || minY - RenderDataPointUtil.getYMax(below) >= 256;
            // Stats record the stored sky value, not the one returned.
            DhUndersideStats.record(open, sky);
            // An open underside gets the maximum sky level, 15. Otherwise DH's value is kept.
            return open ? (byte) 15 : sky;
        }
        return sky;
    }

    /**
     * For dark side faces in windowed levels, recomputes the sky light from the
     * spans of the other points in the column and the lower column, and records
     * the dependence for later reloads.
     */
    @WrapOperation(method = "makeAdjVerticalQuad", at = @At(value = "INVOKE", target = "Lcom/seibel/distanthorizons/core/util/RenderDataPointUtil;getLightSky(J)B"))
    private static byte mc3$openSideSky(long point, Operation<Byte> original,
                                        @Local(argsOnly = true) IClientLevelWrapper level,
                                        @Local(argsOnly = true) ColumnRenderView column) {
        byte sky = original.call(point);
        // Only faces with sky 0 are recomputed, so lit faces keep DH's value and skip the scan.
        // The point must exist and have height to provide a y-range.
        if (sky == 0 && level.getWrappedMcObject() instanceof Level world
                && (DistantHorizonsCompat.windowed(world) && RenderDataPointUtil.doesDataPointExist(point)
                        && !RenderDataPointUtil.hasZeroHeight(point))) {
            // Gather the y-spans of every other existing, non-empty point in the column.
            DhSideSky.SideScratch scratch = SIDE_SCRATCH.get();
            // The arrays are sized to column.size, so count, which can reach at most column.size,
            // cannot overrun them.
            if (scratch.mins.length < column.size) {
                scratch.mins = new int[column.size];
                scratch.maxs = new int[column.size];
            }
            // count marks the valid prefix. Entries past it are left over from earlier calls and
            // are ignored.
            int count = 0;
            for (int i = 0; i < column.size; i++) {
                long other = column.get(i);
                // Points are compared by packed value, so any other point with identical bits is
                // skipped along with this one.
                if (other == point || !RenderDataPointUtil.doesDataPointExist(other) || RenderDataPointUtil.hasZeroHeight(other)) continue;
                scratch.mins[count] = RenderDataPointUtil.getYMin(other);
                scratch.maxs[count++] = RenderDataPointUtil.getYMax(other);
            }
            // The result packs both the new sky value and a dependence. The two are unpacked below
            // with DhSideSky's helpers.
            long packed = DhSideSky.sideSkyAndDependence(sky, RenderDataPointUtil.getYMin(point),
                    scratch.mins, scratch.maxs, count, DhSideSkySections.lowerColumn(column));
            // The dependence is recorded for every recomputed face, even when the sky value comes
            // out unchanged.
            DhSideSkySections.recordSideSkyDependence(column, DhSideSky.packedDependence(packed));
            var openSide = DhSideSky.packedSky(packed);
            // Counts whether the side face's light actually changed.
            DhUndersideStats.recordSide(openSide != sky);
            return openSide;
        }
        return sky;
    }

}
