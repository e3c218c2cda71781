package de.ralbetra.homeserver.android.pages.homeserverproject.floors;

/**
 * Enumeration of all entry types that can be found within the floor adapter
 */
public enum FloorAdapterEntryType {
	/**
	 * FLOOR, ROOM and SECTION tell the entry kinds in the floor list apart.
	 */
	FLOOR, ROOM, SECTION
};
