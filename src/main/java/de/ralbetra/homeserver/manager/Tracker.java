/*
 * Analytics hooks called from activities and favourite screens; each hook's tracking branch runs
 * only when SettingsManager.analyticsEnabled is true. That setting is read again on every call, so
 * a change to the opt-in takes effect at once. The SettingsManager is fetched from ManagerFactory
 * when the tracker is built, so the factory must create it first, as initialize does.
 * startTracking and stopTracking simply forward to activityStart and activityStop.
 */
package de.ralbetra.homeserver.manager;

import android.app.Activity;
import android.content.Context;

import com.solvirio.Asserted;
import com.solvirio.Required;

import de.ralbetra.homeserver.android.Application;
import de.ralbetra.homeserver.model.project.Device;
import de.ralbetra.homeserver.util.Log;

import java.util.HashMap;
import java.util.List;

public final class Tracker {

	private static final String TAG = Log.getLogTag(Tracker.class);

	/**
	 * Fetched from ManagerFactory at construction rather than passed in; it is null if the factory
	 * has not yet created its SettingsManager.
	 */
	final SettingsManager settingsManager = ManagerFactory.getSettingsManager();

	Tracker(Context context) {
		super();

		// Checks that the field initializer above found a SettingsManager; field initializers run
		// before this constructor body, so the value is already set here.
		Asserted.notNull(this.settingsManager, "settingsManager (should be initialized first by ManagerFactory)");
	}

	public void activityStart(Activity activity) {
		if (this.settingsManager.analyticsEnabled() == true) {
		}
	}

	public void activityStop(Activity activity) {
		if (this.settingsManager.analyticsEnabled() == true) {
		}
	}

	public void startTracking(Activity activity) {
		activityStart(activity);
	}

	public void stopTracking(Activity activity) {
		activityStop(activity);
	}

	public void applicationCreate(Application app) {
		if (this.settingsManager.analyticsEnabled() == true) {
		}
	}

	public void editFavorite(String screenName, FavouritesOperation operation) {
		Log.d(TAG, "+ editFavorite\n" +
			"> screenName     = %1$s\n" +
			"> operation      = %2$s", screenName, operation);
		// screenName must be non-empty even when analytics is off, because this check comes before
		// the enabled test.
		Required.notEmpty(screenName, "screenName");

		if (this.settingsManager.analyticsEnabled() == true) {
		}

		Log.d(TAG, "- editFavorite");
	}

	/**
	 * Builds a report of a caught exception when analytics is enabled.
	 */
	public void logException(String level, String tag, String logMessage, Throwable ex) {

		if (this.settingsManager.analyticsEnabled() == true) {
			StringBuilder sb = new StringBuilder(1000);
			sb.append("Level=«").append(level)
				.append("»\n").append("Tag=“…").append(tag)
				.append("”\n").append("Log Message=“").append(logMessage).append("“")
				.append("\n").append("Exception Message=").append(ex.getMessage()).append('”');
		}
	}

	public void showFavourite(String screenName, int numberOfElements) {
		Log.d(TAG, "+ showFavourite\n" +
			"> screenName   = %1$s\n" +
			"> elementCount = %2$d", screenName, numberOfElements);
		Required.notEmpty(screenName, "screenName");

		if (this.settingsManager.analyticsEnabled() == true) {
		}

		Log.d(TAG, "- showFavourite");
	}

	public void showFavourites(String screenName, List<Device> deviceList) {
		Log.d(TAG, "+ showFavourites\n" +
			"> screenName = %1$s\n" +
			"> deviceList = %2$s", screenName, deviceList);
		Required.notEmpty(screenName, "screenName");

		// Counts devices per template id, skipping devices without one, then reports one
		// showFavourite per template. E.g. templates A, A, B and null on screen Home give A=2 and
		// B=1, and the calls Home«A» with 2 and Home«B» with 1, in HashMap order.
		if (this.settingsManager.analyticsEnabled() == true) {
			// count the devices per template
			final HashMap<String, Integer> templateCounts = new HashMap<String, Integer>(deviceList.size());
			for (final Device device : deviceList) {
				Log.v(TAG, "> device : = %1$s", device);
				final String templateId = device.getTemplateId();
				if (templateId != null) {
					Log.v(TAG, "> templateId = %1$s", templateId);
					final Integer currentCount = templateCounts.get(templateId);
					// The first time a template appears it is stored as 1; each later appearance
					// adds one to the boxed count.
					final int newCount = currentCount != null ? currentCount.intValue() + 1 : 1;
					templateCounts.put(templateId, newCount);
				}
			}

			for (final String templateId : templateCounts.keySet()) {
				final Integer templateCount = templateCounts.get(templateId);
				final String screenId = screenName + '«' + templateId + '»';
				Log.v(TAG, "\n"
					+ "> templateId = %1$s\n"
					+ "> count      = %2$d\n"
					+ "> screenId   = %3$s", templateId, templateCount, screenId);
				// Reuses showFavourite, so the composed screen id goes through the same non-empty
				// check and the same logging.
				showFavourite(screenId, templateCount.intValue());
			}
		}

		Log.d(TAG, "- showFavourites");
	}

	/**
	 * 
	 * 
	 * @param screenName
	 *            screen name
	 * @param levelDepth
	 *            level depth
	 */
	public void showGrid(String screenName, int levelDepth) {
		Required.notEmpty(screenName, "screenName");

		if (true == this.settingsManager.analyticsEnabled()) {
		}
	}

	@Override
	public String toString() {
		return "Tracker{" + "\n"
			+ "super=" + super.toString()
			+ "}";
	}

	/**
	 * Kind of change passed to editFavorite and written to its debug log.
	 */
	public enum FavouritesOperation {
		Add,
		Edit,
		Delete
	}
}
