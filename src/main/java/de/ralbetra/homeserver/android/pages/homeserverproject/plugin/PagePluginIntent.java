/*
 * Builds the intent that opens a plugin page, carrying a plugin id and a plugin position that are
 * set together in the constructor. Both getters verify the action first and throw
 * IllegalArgumentException for any other intent.
 */
package de.ralbetra.homeserver.android.pages.homeserverproject.plugin;

import android.content.Intent;

public class PagePluginIntent extends Intent {

	public static final String ACTION = PagePluginIntent.class.getName()
			+ "ACTION";

	private static final String EXTRA_PLUGIN_ID = PagePluginIntent.class
			.getName()
			+ "DATA_PLUGINID";

	private static final String EXTRA_PLUGIN_POS = PagePluginIntent.class
			.getName()
			+ "DATA_PLUGINPOS";

	public PagePluginIntent(int pluginId, int pluginPos) {
		super(ACTION);
		putExtra(EXTRA_PLUGIN_ID, pluginId);
		putExtra(EXTRA_PLUGIN_POS, pluginPos);
	}

	public static int getPluginId(Intent intent) {
		if (!intent.getAction().equals(ACTION))
			throw new IllegalArgumentException("Intent should be "
					+ PagePluginIntent.class.getName() + " and not "
					+ intent.getClass().getName());
		// Both extras fall back to -1 when absent, which only happens for intents not created
		// through this constructor, since it always stores both.
		return intent.getIntExtra(EXTRA_PLUGIN_ID, -1);
	}

	public static int getPluginPos(Intent intent) {
		if (!intent.getAction().equals(ACTION))
			throw new IllegalArgumentException("Intent should be "
					+ PagePluginIntent.class.getName() + " and not "
					+ intent.getClass().getName());
		return intent.getIntExtra(EXTRA_PLUGIN_POS, -1);
	}

}
