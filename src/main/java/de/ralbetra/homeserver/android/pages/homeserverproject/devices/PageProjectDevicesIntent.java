/*
 * Builds the intent that opens the device list of one device group. The group id is fixed in the
 * constructor, while a list scroll position can be added later with setListScrollPos. The static
 * getters accept any Intent, check that its action matches ACTION, and then read the extras back.
 */
package de.ralbetra.homeserver.android.pages.homeserverproject.devices;

import android.content.Intent;

import de.ralbetra.homeserver.android.pages.homeserverproject.floors.PageProjectFloorsIntent;

public class PageProjectDevicesIntent extends Intent {

	public static final String ACTION = PageProjectDevicesIntent.class
			.getName()
			+ "ACTION";

	private static final String EXTRA_DEVICE_GROUP_ID = PageProjectDevicesIntent.class
			.getName()
			+ "DATA_DEVICEGROUPID";

	private static final String EXTRA_LIST_SCROLL_POS = PageProjectFloorsIntent.class
			.getName()
			+ "DATA_LISTSCROLLPOS";

	public PageProjectDevicesIntent(int deviceGroupId) {
		super(ACTION);
		putExtra(EXTRA_DEVICE_GROUP_ID, deviceGroupId);
	}

	public static int getDeviceGroupId(Intent intent) {
		// Rejects intents built for another page, because their extras use different keys; the
		// message names the intent's runtime class rather than its action.
		if (!intent.getAction().equals(ACTION))
			throw new IllegalArgumentException("Intent should be "
					+ PageProjectDevicesIntent.class.getName() + " and not "
					+ intent.getClass().getName());
		// Yields -1 if the group id extra is absent.
		return intent.getIntExtra(EXTRA_DEVICE_GROUP_ID, -1);
	}

	public static int getListScrollPos(Intent intent) {
		if (!intent.getAction().equals(ACTION))
			throw new IllegalArgumentException("Intent should be "
					+ PageProjectDevicesIntent.class.getName() + " and not "
					+ intent.getClass().getName());
		return intent.getIntExtra(EXTRA_LIST_SCROLL_POS, -1);
	}

	public void setListScrollPos(int listScrollPos) {
		putExtra(EXTRA_LIST_SCROLL_POS, listScrollPos);
	}

}
