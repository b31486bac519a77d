/* Counts of the sky light decisions the column-box mixin takes on windowed levels, for F3. */
package dev.mc3.compat.dh;

import java.util.concurrent.atomic.AtomicLong;

public final class DhUndersideStats {
	private static final AtomicLong UNDERSIDES = new AtomicLong();
	private static final AtomicLong OPENED = new AtomicLong();
	private static final AtomicLong OPENED_DARK = new AtomicLong();
	private static final AtomicLong DARK_SIDES = new AtomicLong();
	private static final AtomicLong SIDES_LIT = new AtomicLong();

	private DhUndersideStats() {}

	/** An underside was checked; open ones are lit as sky, and sky is DH's own value. */
	public static void record(boolean open, byte sky) {
		UNDERSIDES.incrementAndGet();
		if (open) {
			OPENED.incrementAndGet();
			if (sky == 0) {
				OPENED_DARK.incrementAndGet();
			}
		}
	}

	/** A dark side face was checked; changed when it was lit as sky. */
	public static void recordSide(boolean changed) {
		DARK_SIDES.incrementAndGet();
		if (changed) {
			SIDES_LIT.incrementAndGet();
		}
	}

	public static String summary() {
		return "undersides " + UNDERSIDES.get() + " (" + OPENED.get() + " open, " + OPENED_DARK.get() + " of them dark in DH), dark sides "
				+ DARK_SIDES.get() + " (" + SIDES_LIT.get() + " lit)";
	}
}
