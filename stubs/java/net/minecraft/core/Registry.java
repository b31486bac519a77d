/*
 * Stand-in for Minecraft's Registry and its lookup (the game is not served by any registry): entries
 * by identifier, each with one Holder so that holders compare by identity as in the game.
 */
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Registry<T> {
	private final Map<Identifier, Holder<T>> entries = new LinkedHashMap<>();

	public T register(Identifier id, T value) {
		entries.put(id, Holder.direct(value));
		return value;
	}

	public T getValue(Identifier id) {
		Holder<T> holder = entries.get(id);
		return holder == null ? null : holder.value();
	}

	public Holder<T> getOrThrow(ResourceKey<T> key) {
		Holder<T> holder = entries.get(key.identifier());
		if (holder == null) {
			throw new IllegalStateException("Missing registry entry " + key);
		}
		return holder;
	}
}
