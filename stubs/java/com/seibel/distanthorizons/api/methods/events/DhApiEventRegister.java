/* Stand-in for the Distant Horizons API event register (DH is not served by any registry): handlers by event type. */
package com.seibel.distanthorizons.api.methods.events;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DhApiEventRegister {
	private static final Map<Class<?>, List<Object>> HANDLERS = new ConcurrentHashMap<>();

	private DhApiEventRegister() {}

	public static <T> void on(Class<T> eventType, T handler) {
		HANDLERS.computeIfAbsent(eventType, type -> new CopyOnWriteArrayList<>()).add(handler);
	}

	/** The handlers DH calls when it fires an event of this type. */
	public static <T> List<T> handlers(Class<T> eventType) {
		return HANDLERS.getOrDefault(eventType, List.of()).stream().map(eventType::cast).toList();
	}
}
