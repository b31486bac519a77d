/* Stand-in for a Distant Horizons quad tree node (DH is not served by any registry). */
package com.seibel.distanthorizons.core.util.objects.quadTree;

public final class QuadNode<T> {
	public final long sectionPos;
	public T value;

	public QuadNode(long sectionPos, T value) {
		this.sectionPos = sectionPos;
		this.value = value;
	}
}
