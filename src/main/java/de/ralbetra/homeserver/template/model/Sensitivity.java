/*
 * Lists sensitivity kinds, each carrying a fixed integer code, and finds a kind by that code,
 * logging a warning and falling back to NONE for an unknown code.
 */
package de.ralbetra.homeserver.template.model;

import java.util.logging.Level;
import java.util.logging.Logger;

public enum Sensitivity {
	/**
	 * The codes skip 4, so value(4) finds no match and returns NONE.
	 */
	NONE(0), FULL(1), LEFT(2), RIGHT(3), LEFT_AND_RIGHT(5);

	private static final String TAG      = Sensitivity.class.getName();
	private static final Logger logger   = Logger.getLogger(TAG);

	public final int            pos;

	private Sensitivity(final int pos) {
		this.pos = pos;
	}

	/**
	 * The declared exception is never thrown here; an unmatched code yields NONE.
	 */
	public static Sensitivity value(final int pos) throws IllegalArgumentException {
		for (final Sensitivity e : values()) {
			if (e.pos == pos)
				return e;
		}
		logger.log(Level.WARNING, "LOG20029: No enum const «" + Sensitivity.class + "» for pos " + pos);
		return NONE;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString() */
	@Override
	public String toString() {
		return "Type{" + "\nsuper=" + super.toString() + "\npos=" + pos + '}';
	}
}
