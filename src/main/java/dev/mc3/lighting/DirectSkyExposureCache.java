/*
 * Which columns of a client chunk section get direct sky light at its top: those that every
 * section above it in the chunk leaves all air. Entries are kept per section object; a shared
 * empty section stands in many slots at once and is never given one. When a slot's section is
 * replaced, what lies above it is unchanged, so rebindIfPresent moves the entry to the new object.
 */
package dev.mc3.lighting;

import java.util.BitSet;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

public final class DirectSkyExposureCache {
	/** A section that may be the one empty instance shared by many slots of a chunk. */
	public interface SharedEmptySection {
		boolean mc3$isSharedEmpty();
	}

	private record Entry(LevelChunkSection section, BitSet exposed) {}

	private static final Map<LevelChunk, Map<Integer, Entry>> ENTRIES = Collections.synchronizedMap(new WeakHashMap<>());

	private DirectSkyExposureCache() {}

	/**
	 * Recomputes the exposure (columns x + 16 z) of the section at sectionY and stores it; returns
	 * whether it differs from the stored one (always true for a section that cannot hold an entry).
	 */
	public static boolean refresh(LevelChunk chunk, int sectionY) {
		LevelChunkSection[] sections = chunk.getSections();
		int index = chunk.getSectionIndex(sectionY << 4);
		BitSet exposed = new BitSet(256);
		exposed.set(0, 256);
		for (int above = sections.length - 1; above > index; above--) {
			LevelChunkSection section = sections[above];
			if (section.hasOnlyAir()) {
				continue;
			}
			for (int column = exposed.nextSetBit(0); column >= 0; column = exposed.nextSetBit(column + 1)) {
				for (int y = 0; y < 16; y++) {
					if (!section.getBlockState(column & 15, y, column >> 4).isAir()) {
						exposed.clear(column);
						break;
					}
				}
			}
		}
		LevelChunkSection section = sections[index];
		if (section instanceof SharedEmptySection shared && shared.mc3$isSharedEmpty()) {
			return true;
		}
		Entry previous = ENTRIES.computeIfAbsent(chunk, key -> new ConcurrentHashMap<>()).put(sectionY, new Entry(section, exposed));
		return previous == null || previous.section() != section || !previous.exposed().equals(exposed);
	}

	/** Moves the entry of the slot at sectionY, if there is one, to its new section. */
	public static void rebindIfPresent(LevelChunk chunk, LevelChunkSection section, int sectionY) {
		Map<Integer, Entry> entries = ENTRIES.get(chunk);
		if (entries != null) {
			entries.computeIfPresent(sectionY, (y, entry) -> new Entry(section, entry.exposed()));
		}
	}
}
