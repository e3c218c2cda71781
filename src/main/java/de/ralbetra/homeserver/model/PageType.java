package de.ralbetra.homeserver.model;

import java.util.logging.Level;
import java.util.logging.Logger;

public enum PageType {
	Devices("devices"), Favourites("favourites"), Floors("floors"), Menu("menu"), Plugin("plugin"), Profile_Mask_Text("profile_mask_text"), Profile_Settings("profile_settings"), Profiles("profiles"), System("system");
	private static final String TAG = PageType.class.getName();
	private final static Logger logger = Logger.getLogger(TAG);

	public final String image;

	PageType(String image) {
		this.image = image;
	}

	/**
	 * Liefert den Enum-Wert für ein Objekt aus einem Mapping-Block, basierend auf der in <code>image</code> definierten
	 * Bezeichnung.
	 * 
	 * @param image <br>
	 *           Die Bezeichnung des einzutragenden Enum-Konstanten.<br>
	 * @return name, der Bezeichner, der zum Erstellen des Enum-Konstanten verwendet wurde.<br>
	 * @throws IllegalArgumentException
	 *            Wenn der Bezeichner für keinen enum-Wert innerhalb der PageType Enumeration bekannt ist.
	 */
	public static PageType value(String image) throws IllegalArgumentException {
		// The match ignores case, so "DEVICES" and "devices" both give Devices.
		for (PageType e : PageType.values()) {
			if (e.image.equalsIgnoreCase(image)) {
				return e;
			}
		}

		// The failure is logged at SEVERE before it is thrown, so a caller that catches it still
		// leaves an entry in the log.
		IllegalArgumentException illegalArgument = new IllegalArgumentException("No enum const " + PageType.class + " for image " + image);
		logger.log(Level.SEVERE, "LOG00020:", illegalArgument);
		throw illegalArgument;
	}

	@Override
	public String toString() {
		return "Page_Type{super=" + super.toString() + ", image=\u201c" + image + "\u201d" + "}";
	}
}
