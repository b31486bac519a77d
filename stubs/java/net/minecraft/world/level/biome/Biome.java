/* Stand-in for Minecraft's Biome (the game is not served by any registry). */
package net.minecraft.world.level.biome;

public final class Biome {
	private final String name;

	public Biome(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
