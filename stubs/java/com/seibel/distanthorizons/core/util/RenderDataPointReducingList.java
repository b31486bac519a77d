/*
 * Stand-in for Distant Horizons' column reducer (DH is not served by any registry): the segments of
 * one render column (air included, alpha 0) linked by height and by size, so the least important
 * ones can be merged away until the column fits its slice count. NULL (65535) is "no segment".
 */
package com.seibel.distanthorizons.core.util;

import it.unimi.dsi.fastutil.longs.LongArrayList;

public class RenderDataPointReducingList {
	public static final int NULL = 65535;

	private final long[] points;
	private final int[] lower;
	private final int[] higher;
	private final int[] bigger;
	private final int[] smaller;
	private int top;
	private int smallest = NULL;
	private int sizeWithoutAir;

	/** @param topDown the column's points, highest first */
	public RenderDataPointReducingList(LongArrayList topDown) {
		int n = topDown.size();
		points = topDown.toLongArray();
		lower = new int[n];
		higher = new int[n];
		bigger = new int[n];
		smaller = new int[n];
		top = n == 0 ? NULL : 0;
		for (int i = 0; i < n; i++) {
			higher[i] = i == 0 ? NULL : i - 1;
			lower[i] = i == n - 1 ? NULL : i + 1;
			sizeWithoutAir += isIndexVisible(i) ? 1 : 0;
			insertBySize(i);
		}
	}

	private int size(int index) {
		return RenderDataPointUtil.getYMax(points[index]) - RenderDataPointUtil.getYMin(points[index]);
	}

	/** Inserts after every segment of equal or smaller size, so equal sizes keep their order. */
	private void insertBySize(int index) {
		int previous = NULL;
		int current = smallest;
		while (current != NULL && size(current) <= size(index)) {
			previous = current;
			current = bigger[current];
		}
		smaller[index] = previous;
		bigger[index] = current;
		if (previous == NULL) {
			smallest = index;
		} else {
			bigger[previous] = index;
		}
		if (current != NULL) {
			smaller[current] = index;
		}
	}

	private void unlinkSize(int index) {
		if (smaller[index] == NULL) {
			smallest = bigger[index];
		} else {
			bigger[smaller[index]] = bigger[index];
		}
		if (bigger[index] != NULL) {
			smaller[bigger[index]] = smaller[index];
		}
	}

	public int getSmallest() {
		return smallest;
	}

	public int getBigger(int index) {
		return bigger[index];
	}

	/** The segment directly below. */
	public int getLower(int index) {
		return lower[index];
	}

	/** The segment directly above. */
	public int getHigher(int index) {
		return higher[index];
	}

	public boolean isIndexVisible(int index) {
		return getAlpha(index) != 0;
	}

	public int getAlpha(int index) {
		return RenderDataPointUtil.getAlpha(points[index]);
	}

	public int getMinY(int index) {
		return RenderDataPointUtil.getYMin(points[index]);
	}

	public void setMinY(int index, int minY) {
		points[index] = RenderDataPointUtil.setYMin(points[index], minY);
	}

	public void resortSize(int index) {
		unlinkSize(index);
		insertBySize(index);
	}

	public void remove(int index) {
		unlinkSize(index);
		if (higher[index] == NULL) {
			top = lower[index];
		} else {
			lower[higher[index]] = lower[index];
		}
		if (lower[index] != NULL) {
			higher[lower[index]] = higher[index];
		}
		sizeWithoutAir -= isIndexVisible(index) ? 1 : 0;
	}

	public int getSizeWithoutAir() {
		return sizeWithoutAir;
	}

	/**
	 * Merges the smallest segment into the one above it (below it at the top) until at most
	 * targetSize visible segments remain; merging an air gap into a segment bridges the gap.
	 */
	public boolean removeLeastImportantSegments(int targetSize) {
		while (sizeWithoutAir > targetSize && smallest != NULL) {
			int segment = smallest;
			int above = higher[segment];
			int below = lower[segment];
			if (above == NULL && below == NULL) {
				break;
			}
			if (above != NULL) {
				setMinY(above, getMinY(segment));
				resortSize(above);
			} else {
				points[below] = RenderDataPointUtil.setYMax(points[below], RenderDataPointUtil.getYMax(points[segment]));
				resortSize(below);
			}
			remove(segment);
		}
		return sizeWithoutAir <= targetSize;
	}

	/** The visible segments left, highest first. */
	public long[] toVisibleArray() {
		long[] visible = new long[sizeWithoutAir];
		int count = 0;
		for (int i = top; i != NULL; i = lower[i]) {
			if (isIndexVisible(i)) {
				visible[count++] = points[i];
			}
		}
		return visible;
	}
}
