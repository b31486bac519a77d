/*
 * Stand-in for Distant Horizons' full data source (DH is not served by any registry): the LOD data
 * of one section, 64×64 columns of full data points (listed top-down) with their generation step.
 * A source takes data from one of the same section or, downsampled two-by-two, from a child.
 */
package com.seibel.distanthorizons.core.dataObjects.fullData.sources;

import com.seibel.distanthorizons.api.objects.data.DhApiTerrainDataPoint;
import com.seibel.distanthorizons.api.objects.data.IDhApiFullDataSource;
import com.seibel.distanthorizons.core.dataObjects.fullData.FullDataPointIdMap;
import com.seibel.distanthorizons.core.pos.DhSectionPos;
import com.seibel.distanthorizons.core.util.FullDataPointUtil;
import com.seibel.distanthorizons.core.wrapperInterfaces.block.IBlockStateWrapper;

import it.unimi.dsi.fastutil.bytes.ByteArrayList;
import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.List;

public class FullDataSourceV2 implements IDhApiFullDataSource {
	public static final int WIDTH = 64;
	/** Generation step of a column DH received from a generator. */
	public static final byte GENERATED = 1;

	private final long pos;
	public final FullDataPointIdMap mapping = new FullDataPointIdMap();
	public final ByteArrayList columnGenerationSteps = new ByteArrayList(new byte[WIDTH * WIDTH]);
	public volatile boolean isEmpty = true;
	private final LongArrayList[] columns = new LongArrayList[WIDTH * WIDTH];

	public FullDataSourceV2(long pos) {
		this.pos = pos;
	}

	public long getPos() {
		return pos;
	}

	public byte getDataDetailLevel() {
		return (byte) (DhSectionPos.getDetailLevel(pos) - DhSectionPos.SECTION_BLOCK_DETAIL_LEVEL);
	}

	public static int relativePosToIndex(int relX, int relZ) {
		return relX * WIDTH + relZ;
	}

	public LongArrayList tryGetColumnAtRelPos(int relX, int relZ) {
		return columns[relativePosToIndex(relX, relZ)];
	}

	public void setColumn(int relX, int relZ, LongArrayList column, byte generationStep) {
		columns[relativePosToIndex(relX, relZ)] = column;
		columnGenerationSteps.set(relativePosToIndex(relX, relZ), generationStep);
		isEmpty = false;
	}

	@Override
	public void setApiDataPointColumn(int relX, int relZ, List<DhApiTerrainDataPoint> dataPoints) {
		LongArrayList column = new LongArrayList(dataPoints.size());
		for (DhApiTerrainDataPoint point : dataPoints) {
			int id = mapping.addIfNotPresentAndGetId((IBlockStateWrapper) point.blockStateWrapper);
			column.add(FullDataPointUtil.encode(id, point.topYBlockPos - point.bottomYBlockPos, point.bottomYBlockPos,
					point.blockLightLevel, point.skyLightLevel));
		}
		setColumn(relX, relZ, column, GENERATED);
	}

	/** Takes in the input's columns; returns whether anything changed. */
	public boolean updateFromDataSource(FullDataSourceV2 input) {
		boolean changed = false;
		if (input.pos == pos) {
			for (int x = 0; x < WIDTH; x++) {
				for (int z = 0; z < WIDTH; z++) {
					LongArrayList column = input.tryGetColumnAtRelPos(x, z);
					if (column != null) {
						setColumn(x, z, remap(input, column), input.columnGenerationSteps.getByte(relativePosToIndex(x, z)));
						changed = true;
					}
				}
			}
		} else if (DhSectionPos.getParentPos(input.pos) == pos) {
			// The child covers one quadrant; each of its 2×2 column groups becomes one column here.
			int offsetX = (DhSectionPos.getX(input.pos) - 2 * DhSectionPos.getX(pos)) * WIDTH / 2;
			int offsetZ = (DhSectionPos.getZ(input.pos) - 2 * DhSectionPos.getZ(pos)) * WIDTH / 2;
			for (int x = 0; x < WIDTH / 2; x++) {
				for (int z = 0; z < WIDTH / 2; z++) {
					LongArrayList merged = mergeInputTwoByTwoDataColumn(input, x, z);
					if (!merged.isEmpty()) {
						setColumn(offsetX + x, offsetZ + z, remap(input, merged), GENERATED);
						changed = true;
					}
				}
			}
		}
		return changed;
	}

	/**
	 * Downsamples the input's columns (2outX..2outX+1, 2outZ..2outZ+1) into one: the column whose
	 * highest non-air point stands highest, copied (ids stay the input's). Empty when all are missing.
	 */
	public static LongArrayList mergeInputTwoByTwoDataColumn(FullDataSourceV2 input, int outX, int outZ) {
		LongArrayList best = null;
		int bestTop = -1;
		for (int i = 0; i < 4; i++) {
			LongArrayList column = input.tryGetColumnAtRelPos(outX * 2 + (i & 1), outZ * 2 + (i >> 1));
			if (column == null) {
				continue;
			}
			int top = 0;
			for (int p = 0; p < column.size(); p++) {
				long point = column.getLong(p);
				if (!input.mapping.getBlockStateWrapper(FullDataPointUtil.getId(point)).isAir()) {
					top = FullDataPointUtil.getBottomY(point) + FullDataPointUtil.getHeight(point);
					break;
				}
			}
			if (top > bestTop) {
				best = column;
				bestTop = top;
			}
		}
		return best == null ? new LongArrayList() : new LongArrayList(best);
	}

	private LongArrayList remap(FullDataSourceV2 input, LongArrayList column) {
		LongArrayList remapped = new LongArrayList(column.size());
		for (int i = 0; i < column.size(); i++) {
			long point = column.getLong(i);
			int id = mapping.addIfNotPresentAndGetId(input.mapping.getBlockStateWrapper(FullDataPointUtil.getId(point)));
			remapped.add((point & ~0xFFFFFFFFL) | (id & 0xFFFFFFFFL));
		}
		return remapped;
	}
}
