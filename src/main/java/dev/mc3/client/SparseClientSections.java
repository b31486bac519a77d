/*
 * Lets a client chunk shell point all its section slots at one empty LevelChunkSection, and splits
 * a slot off only when real content arrives. Construction is a per-thread protocol: begin, at most
 * one fill, finish (which records the shared section on the chunk through Holder), then end to
 * clear the thread-local. Later, the mirror and forget paths put the shared section, or a fresh
 * one if the chunk has none, into a slot. Before a non-air block write,
 * ensureWritableForBlockUpdate swaps in a private section, so the write cannot show up in every
 * slot that shares the instance. Wherever a slot's section is replaced on the forget or
 * block-update path, the sky exposure cache is rebound to the new object.
 */
package dev.mc3.client;

import dev.mc3.lighting.DirectSkyExposureCache;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainerFactory;

/** Keeps absent cubic slabs on one shared empty section instead of allocating one per slab. */
public final class SparseClientSections {
    /**
     * The state is per thread, so shells built on different threads never share a construction.
     */
    private static final ThreadLocal<Construction> CONSTRUCTION = new ThreadLocal<>();

    private SparseClientSections() {}

    public interface Holder {
        LevelChunkSection mc3$getSharedEmptySection();

        void mc3$setSharedEmptySection(LevelChunkSection section);
    }

    public interface MutableSharedEmptySection extends DirectSkyExposureCache.SharedEmptySection {
        void mc3$markSharedEmpty();
    }

    public static void beginShellConstruction() {
        // Nesting is rejected; endShellConstruction must run after each begin, or the next begin
        // on this thread throws.
        if (CONSTRUCTION.get() != null) {
            throw new IllegalStateException("Nested sparse client shell construction");
        }
        CONSTRUCTION.set(new Construction());
    }

    /** Fills a shell under construction with one shared empty section; returns whether it did. */
    public static boolean fillConstructionSections(
            PalettedContainerFactory palettedContainerFactory, LevelChunkSection[] sections) {
        Construction construction = CONSTRUCTION.get();
        // Returns false outside a construction, and on a second fill within the same construction,
        // leaving the array untouched.
        if (construction == null || construction.sharedEmpty != null) return false;

        LevelChunkSection shared = new LevelChunkSection(palettedContainerFactory);
        ((MutableSharedEmptySection) shared).mc3$markSharedEmpty();
        // Every slot gets the same instance; any content written to it would appear in all of
        // them.
        Arrays.fill(sections, shared);
        construction.sharedEmpty = shared;
        return true;
    }

    public static void finishShellConstruction(LevelChunk chunk) {
        Construction construction = CONSTRUCTION.get();
        // Nothing is recorded when no fill ran, so the chunk's shared section stays null.
        if (construction != null && construction.sharedEmpty != null) {
            ((Holder) chunk).mc3$setSharedEmptySection(construction.sharedEmpty);
        }
    }

    public static void endShellConstruction() {
        CONSTRUCTION.remove();
    }

    public static LevelChunkSection replaceForMirror(
            LevelChunk chunk, int sectionIndex, LevelChunkSection section) {
        // Stores the given section as is and returns it, so the caller keeps working on the same
        // object it placed.
        chunk.getSections()[sectionIndex] = section;
        return section;
    }

    public static LevelChunkSection emptyForMirror(LevelChunk chunk, int sectionIndex) {
        LevelChunkSection shared = ((Holder) chunk).mc3$getSharedEmptySection();
        // A chunk without a recorded shared section gets a new empty section on every call.
        LevelChunkSection empty = shared != null
                ? shared
                : new LevelChunkSection(chunk.getLevel().palettedContainerFactory());
        chunk.getSections()[sectionIndex] = empty;
        return empty;
    }

    public static LevelChunkSection emptyForForget(LevelChunk chunk, int sectionIndex, int sectionY) {
        LevelChunkSection empty = emptyForMirror(chunk, sectionIndex);
        // Moves any sky exposure entry onto the replacement section for this section Y.
        DirectSkyExposureCache.rebindIfPresent(chunk, empty, sectionY);
        return empty;
    }

    /** Gives a non-air block update its own section when the target still points at the shared empty one. */
    public static void ensureWritableForBlockUpdate(
            LevelChunk chunk, BlockPos pos, BlockState state) {
        // Air writes are skipped, since the shared section is already empty.
        if (state.isAir()) return;

        LevelChunkSection shared = ((Holder) chunk).mc3$getSharedEmptySection();
        if (shared == null) return;
        int sectionIndex = chunk.getSectionIndex(pos.getY());
        // Positions outside the chunk's section range are ignored rather than indexed.
        if (sectionIndex < 0 || sectionIndex >= chunk.getSections().length) return;
        LevelChunkSection current = chunk.getSections()[sectionIndex];
        // Reference comparison: only the shared instance itself is replaced, so a section already
        // split off stays as is.
        if (current != shared) return;

        LevelChunkSection writable = new LevelChunkSection(chunk.getLevel().palettedContainerFactory());
        chunk.getSections()[sectionIndex] = writable;
        // The section Y comes from the block Y, for example block Y 37 gives section 2 (37 >> 4).
        DirectSkyExposureCache.rebindIfPresent(chunk, writable, SectionPos.blockToSectionCoord(pos.getY()));
    }

    private static final class Construction {
        private LevelChunkSection sharedEmpty;
    }
}
