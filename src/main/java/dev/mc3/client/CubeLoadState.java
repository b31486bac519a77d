/* The load states of a client cube, as ClientCubeCache counts them, with the colour the cube-state overlay gives each. */
package dev.mc3.client;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.jspecify.annotations.Nullable;

public enum CubeLoadState {
	PENDING("yellow", "received, not mirrored"),
	MIRRORED("green", "mirrored"),
	LIGHT_QUEUED("aqua", "light update queued"),
	RELIGHT_QUEUED("red", "relight queued");

	private final String colour;
	private final String meaning;

	CubeLoadState(String colour, String meaning) {
		this.colour = colour;
		this.meaning = meaning;
	}

	public static @Nullable String legendLine() {
		return "[MC3] cube states: " + Arrays.stream(values())
				.map(state -> state.colour + " = " + state.meaning).collect(Collectors.joining(", "));
	}
}
