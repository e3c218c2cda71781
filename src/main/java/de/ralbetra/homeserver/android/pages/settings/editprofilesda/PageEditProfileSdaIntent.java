/*
 * Builds the intent that opens the SDA profile editing page for a profile id. Its action and extra
 * key are derived from this class's name, so they differ from those of PageEditProfileIntent.
 */
package de.ralbetra.homeserver.android.pages.settings.editprofilesda;

import android.content.Intent;

public class PageEditProfileSdaIntent extends Intent {

	public static final String ACTION = PageEditProfileSdaIntent.class.getName()
			+ "ACTION";

	private static final String EXTRA_PROFILE_ID = PageEditProfileSdaIntent.class
			.getName()
			+ "DATA_PROFILEID";

	public PageEditProfileSdaIntent(long profileId) {
		super(ACTION);
		putExtra(EXTRA_PROFILE_ID, profileId);
	}

	public static long getProfileId(Intent intent) {
		if (!intent.getAction().equals(ACTION))
			throw new IllegalArgumentException("Intent should be "
					+ PageEditProfileSdaIntent.class.getName() + " and not "
					+ intent.getClass().getName());
		// A missing id yields -1.
		return intent.getLongExtra(EXTRA_PROFILE_ID, -1);
	}
}
