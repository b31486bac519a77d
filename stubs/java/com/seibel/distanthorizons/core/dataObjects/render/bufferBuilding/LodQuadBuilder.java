/* Stand-in for Distant Horizons' quad builder (DH is not served by any registry): the faces of a section's LOD boxes with their sky light. */
package com.seibel.distanthorizons.core.dataObjects.render.bufferBuilding;

import com.seibel.distanthorizons.core.enums.EDhDirection;

import java.util.ArrayList;
import java.util.List;

public final class LodQuadBuilder {
	public record Quad(EDhDirection direction, int x, int z, int minY, int maxY, int skyLight) {}

	private final List<Quad> quads = new ArrayList<>();

	public void addQuad(EDhDirection direction, int x, int z, int minY, int maxY, int skyLight) {
		quads.add(new Quad(direction, x, z, minY, maxY, skyLight));
	}

	public List<Quad> getQuads() {
		return quads;
	}
}
