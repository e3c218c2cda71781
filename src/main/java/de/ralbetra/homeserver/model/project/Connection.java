/*
 * Immutable link from a named slot to an integer tag; the constructor checks tag with
 * Required.isNatural before storing it, while slot is stored as given.
 */
package de.ralbetra.homeserver.model.project;

import com.solvirio.Required;

import java.util.logging.Logger;

public final class Connection {
	public final String slot;
	public final int tag;

	private final static String TAG = Connection.class.getName();
	private final static Logger logger = Logger.getLogger(TAG);

	public Connection(int tag, String slot) {
		super();

		Required.isNatural(tag, "tag");

		this.tag = tag;
		this.slot = slot;
	}

	@Override
	public String toString() {
		return "Connection{\nsuper=" + super.toString() + ",\n" + "slot=\u201c" + slot + "\u201d,\n" + "tag=" + tag + "}";
	}

}
