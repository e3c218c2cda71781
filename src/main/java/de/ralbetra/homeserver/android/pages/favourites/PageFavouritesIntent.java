/*
 * Builds the intent that opens the favourites page, identified only by its action string, and
 * carries an optional list scroll position that the receiver reads back through the static getter.
 */
package de.ralbetra.homeserver.android.pages.favourites;

import android.content.Intent;

public class PageFavouritesIntent extends Intent {

	public static final String ACTION = PageFavouritesIntent.class.getName()
			+ "ACTION";

	private static final String EXTRA_LIST_SCROLL_POS = PageFavouritesIntent.class
			.getName() + "DATA_LISTSCROLLPOS";

	public PageFavouritesIntent() {
		super(ACTION);
	}

	public static int getListScrollPos(Intent intent) {
		if (!intent.getAction().equals(ACTION))
			throw new IllegalArgumentException("Intent should be "
					+ PageFavouritesIntent.class.getName() + " and not "
					+ intent.getClass().getName());
		// Yields -1 when no scroll position was stored on the intent.
		return intent.getIntExtra(EXTRA_LIST_SCROLL_POS, -1);
	}

	public void setListScrollPos(int listScrollPos) {
		putExtra(EXTRA_LIST_SCROLL_POS, listScrollPos);
	}
}
