/*
 * Represents a list row that is not a data entity, such as an add or edit control, tagged with a
 * Purpose constant; it extends Entity and always reports itself valid.
 */
package de.ralbetra.homeserver.model;

import java.util.logging.Logger;

public class SpecialListEntry extends Entity {
	private final static String TAG = SpecialListEntry.class.getName();
	private final static Logger logger = Logger.getLogger(TAG);
	public Purpose purpose;

	/**
	 * Each Purpose pairs a position number from 100 to 105 with an image string, either the
	 * literal "+" or a string starting with '#'.
	 */
	public static enum Purpose {
		ADD(100, "+"), DELETE(101, "#Profile.Delete"), EDIT(102, "#Profile.Edit"), DONE(103, "#Profile.Done"), SAVE(104, "#Profile.Save"), CANCEL(
			105, "#Profile.Cancel");

		public final int pos;
		public final String image;

		Purpose(int pos, String image) {
			this.pos = pos;
			this.image = image;
		}

		@Override
		public String toString() {
			return "Purpose{\n" + "super=" + super.toString() + ",\n" + "pos=" + pos + ",\n" + "image='" + image + "'" + "}";
		}
	}

	/**
	 * Always returns true and leaves reason untouched; only the entering and exiting log calls
	 * run.
	 */
	@Override
	public boolean isValid(StringBuffer reason) {
		logger.entering(TAG, "isValid", reason);
		logger.exiting(TAG, "isValid", new Object[] {true, reason});
		return true;
	}

	public SpecialListEntry(Purpose purpose) {
		super();
		this.purpose = purpose;
	}

	@Override
	public String toString() {
		return "SpecialListEntry{\n" + "super=" + super.toString() + ",\n" + "purpose=" + purpose + "}";
	}
}
