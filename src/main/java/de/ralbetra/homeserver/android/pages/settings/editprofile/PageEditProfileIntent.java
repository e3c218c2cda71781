/*
 * Builds the intent that opens the profile editing page for one profile id, stored as a long extra
 * and read back by the static getter after an action check.
 */
package de.ralbetra.homeserver.android.pages.settings.editprofile;

import android.content.Intent;

public class PageEditProfileIntent extends Intent {

	public static final String ACTION = PageEditProfileIntent.class.getName()
			+ "ACTION";

	private static final String EXTRA_PROFILE_ID = PageEditProfileIntent.class
			.getName()
			+ "DATA_PROFILEID";

	public PageEditProfileIntent(long profileId) {
		super(ACTION);
		putExtra(EXTRA_PROFILE_ID, profileId);
	}

	public static long getProfileId(Intent intent) {
		if (!intent.getAction().equals(ACTION))
			throw new IllegalArgumentException("Intent should be "
					+ PageEditProfileIntent.class.getName() + " and not "
					+ intent.getClass().getName());
		// Returns -1 when the id extra is missing.
		return intent.getLongExtra(EXTRA_PROFILE_ID, -1);
	}
}
