/* Stand-in for Minecraft's IntegratedServer (the game is not served by any registry). */
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {}
