/* Stand-in for Minecraft's Entity (the game is not served by any registry): a position and an id. */
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;

public class Entity {
	private UUID uuid = UUID.randomUUID();
	private double x;
	private double y;
	private double z;

	public void setPos(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public BlockPos blockPosition() {
		return new BlockPos(getBlockX(), getBlockY(), getBlockZ());
	}

	public int getBlockX() {
		return (int) Math.floor(x);
	}

	public int getBlockY() {
		return (int) Math.floor(y);
	}

	public int getBlockZ() {
		return (int) Math.floor(z);
	}

	public void setUUID(UUID uuid) {
		this.uuid = uuid;
	}

	public UUID getUUID() {
		return uuid;
	}
}
