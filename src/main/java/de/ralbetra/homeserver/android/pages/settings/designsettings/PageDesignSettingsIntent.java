/*
 * Builds the intent that opens the design settings page; it carries only its action and no extras.
 */
package de.ralbetra.homeserver.android.pages.settings.designsettings;

import android.content.Intent;

public class PageDesignSettingsIntent extends Intent {

	public static final String ACTION = PageDesignSettingsIntent.class.getName()
	+ "ACTION";

	public PageDesignSettingsIntent() {
		super(ACTION);
	}
}
