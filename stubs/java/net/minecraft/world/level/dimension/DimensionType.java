/* Stand-in for Minecraft's DimensionType (the game is not served by any registry). */
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasSkyLight) {}
