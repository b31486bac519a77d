/* Stand-in for Minecraft's Identifier (the game is not served by any registry): namespace:path. */
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
	public static Identifier parse(String text) {
		int colon = text.indexOf(':');
		return colon < 0 ? new Identifier("minecraft", text) : new Identifier(text.substring(0, colon), text.substring(colon + 1));
	}

	@Override
	public String toString() {
		return namespace + ":" + path;
	}
}
