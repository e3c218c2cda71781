/*
 * Builds the intent that opens the floors page for one floor id, together with a hierarchic flag;
 * both are fixed at construction, and a list scroll position may be added afterwards. Each static
 * getter first checks the intent's action against ACTION and throws IllegalArgumentException on a
 * mismatch, then reads its extra with a fallback value.
 */
package de.ralbetra.homeserver.android.pages.homeserverproject.floors;

import android.content.Intent;

public class PageProjectFloorsIntent extends Intent {

	/**
	 * ACTION is the fully qualified class name with ACTION appended and no separator, for example
	 * de.ralbetra.homeserver.android.pages.homeserverproject.floors.PageProjectFloorsIntentACTION.
	 */
	public static final String ACTION = PageProjectFloorsIntent.class.getName()
			+ "ACTION";

	private static final String EXTRA_FLOOR_ID = PageProjectFloorsIntent.class
			.getName()
			+ "DATA_FLOORID";

	private static final String EXTRA_IS_HIERARCHIC = PageProjectFloorsIntent.class
			.getName()
			+ "DATA_ISHIERARCHIC";

	private static final String EXTRA_LIST_SCROLL_POS = PageProjectFloorsIntent.class
			.getName()
			+ "DATA_LISTSCROLLPOS";

	public PageProjectFloorsIntent(int floorId, boolean isHierarchic) {
		super(ACTION);
		putExtra(EXTRA_FLOOR_ID, floorId);
		putExtra(EXTRA_IS_HIERARCHIC, isHierarchic);
	}

	public static int getFloorId(Intent intent) {
		if (!intent.getAction().equals(ACTION))
			throw new IllegalArgumentException("Intent should be "
					+ PageProjectFloorsIntent.class.getName() + " and not "
					+ intent.getClass().getName());
		return intent.getIntExtra(EXTRA_FLOOR_ID, -1);
	}

	public static boolean isHierarchic(Intent intent) {
		if (!intent.getAction().equals(ACTION))
			throw new IllegalArgumentException("Intent should be "
					+ PageProjectFloorsIntent.class.getName() + " and not "
					+ intent.getClass().getName());
		// A missing flag reads as false, and a missing floor id or scroll position reads as -1.
		return intent.getBooleanExtra(EXTRA_IS_HIERARCHIC, false);
	}

	public static int getListScrollPos(Intent intent) {
		if (!intent.getAction().equals(ACTION))
			throw new IllegalArgumentException("Intent should be "
					+ PageProjectFloorsIntent.class.getName() + " and not "
					+ intent.getClass().getName());
		return intent.getIntExtra(EXTRA_LIST_SCROLL_POS, -1);
	}

	public void setListScrollPos(int listScrollPos) {
		putExtra(EXTRA_LIST_SCROLL_POS, listScrollPos);
	}
}
