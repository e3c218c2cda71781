/*
 * Builds the intent that opens a project's main page for a profile id, with an optional list
 * scroll position set after construction. The static getters check the action before reading, so
 * they can be called on the Intent an activity receives.
 */
package de.ralbetra.homeserver.android.pages.homeserverproject.projectmain;

import android.content.Intent;

public class PageProjectMainIntent extends Intent {

	public static final String ACTION = PageProjectMainIntent.class.getName()
			+ "ACTION";

	private static final String EXTRA_PROFILE_ID = PageProjectMainIntent.class
			.getName()
			+ "DATA_PROFILEID";

	private static final String EXTRA_LIST_SCROLL_POS = PageProjectMainIntent.class
			.getName()
			+ "DATA_LISTSCROLLPOS";

	public PageProjectMainIntent(long profileId) {
		super(ACTION);
		// The profile id is stored as a long extra, so it must be read with getLongExtra; reading
		// it with getIntExtra would return the default instead.
		putExtra(EXTRA_PROFILE_ID, profileId);
	}

	public static long getProfileId(Intent intent) {
		if (!intent.getAction().equals(ACTION))
			throw new IllegalArgumentException("Intent should be "
					+ PageProjectMainIntent.class.getName() + " and not "
					+ intent.getClass().getName());
		// Returns -1 when no profile id is present.
		return intent.getLongExtra(EXTRA_PROFILE_ID, -1);
	}

	public static int getListScrollPos(Intent intent) {
		if (!intent.getAction().equals(ACTION))
			throw new IllegalArgumentException("Intent should be "
					+ PageProjectMainIntent.class.getName() + " and not "
					+ intent.getClass().getName());
		return intent.getIntExtra(EXTRA_LIST_SCROLL_POS, -1);
	}

	public void setListScrollPos(int listScrollPos) {
		putExtra(EXTRA_LIST_SCROLL_POS, listScrollPos);
	}
}
