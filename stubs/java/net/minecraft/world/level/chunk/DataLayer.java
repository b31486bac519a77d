/* Stand-in for Minecraft's DataLayer (the game is not served by any registry): 4096 light levels, two per byte. */
package net.minecraft.world.level.chunk;

public final class DataLayer {
	private final byte[] data;

	public DataLayer() {
		this(new byte[2048]);
	}

	public DataLayer(byte[] data) {
		this.data = data;
	}

	public int get(int x, int y, int z) {
		int index = (y << 8) | (z << 4) | x;
		return (data[index >> 1] >> ((index & 1) << 2)) & 15;
	}

	public void set(int x, int y, int z, int value) {
		int index = (y << 8) | (z << 4) | x;
		int shift = (index & 1) << 2;
		data[index >> 1] = (byte) ((data[index >> 1] & ~(15 << shift)) | ((value & 15) << shift));
	}

	public byte[] getData() {
		return data;
	}
}
