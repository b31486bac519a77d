/* Stand-in for Minecraft's ServerPlayer (the game is not served by any registry). */
package net.minecraft.server.level;

import net.minecraft.world.entity.Entity;

public class ServerPlayer extends Entity {}
