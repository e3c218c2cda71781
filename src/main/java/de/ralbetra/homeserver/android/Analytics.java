/*
 * Holds a log tag and a showPopup method whose body does nothing.
 */
package de.ralbetra.homeserver.android;

import de.ralbetra.homeserver.util.Log;

public class Analytics {

	@SuppressWarnings("unused")
	private static final String TAG = Log.getLogTag(Analytics.class);

	public void showPopup() {
	}
}
