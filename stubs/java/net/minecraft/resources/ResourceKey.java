/* Stand-in for Minecraft's ResourceKey (the game is not served by any registry). */
package net.minecraft.resources;

public record ResourceKey<T>(Identifier registry, Identifier identifier) {
	public static <T> ResourceKey<T> create(ResourceKey<?> registry, Identifier id) {
		return new ResourceKey<>(registry.identifier(), id);
	}

	@Override
	public String toString() {
		return "ResourceKey[" + registry + " / " + identifier + "]";
	}
}
