/*
 * Wraps the app's shared preferences in same-named pairs, where the no-argument form reads and the
 * one-argument form writes. Fixed settings go through the typed fields of Preferences_, while
 * per-design flags and free strings use raw SharedPreferences keys. Demo mode overrides two reads:
 * useDefaultProfile is forced to true, and defaultProfileId comes from the first stored profile.
 * That second read reaches back into ProfileManager through ManagerFactory, so it needs the
 * factory fully initialized.
 */
package de.ralbetra.homeserver.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.googlecode.androidannotations.api.sharedpreferences.LongPrefField;

import de.ralbetra.homeserver.model.Preferences_;
import de.ralbetra.homeserver.model.Profile;
import de.ralbetra.homeserver.util.Constants;
import de.ralbetra.homeserver.util.Log;

import java.util.List;

public final class SettingsManager {

	private final Preferences_ settings;

	private static final String TAG = Log.getLogTag(SettingsManager.class);


	/**
	 * Package-private; ManagerFactory builds it before the Tracker, whose field fetches it from
	 * the factory.
	 */
	SettingsManager(Context context) {
		super();

		this.settings = new Preferences_(context);
	}

	public boolean analyticsEnabled() {
		return this.settings.analyticsEnabled().get();
	}

	public boolean analyticsNotificationShown() {
		Log.d(TAG, "+ analyticsNotificationShown");

		final boolean b = this.settings.analyticsNotificationShown().get();

		Log.d(TAG, "- analyticsNotificationShown\n" +
			"retval = %1$b", b);
		return b;
	}

	public void analyticsNotificationShown(boolean analyticsNotificationShown) {
		Log.d(TAG, "+ analyticsNotificationShown\n" +
			"analyticsNotificationShown = %1$b", analyticsNotificationShown);

		this.settings.analyticsNotificationShown().put(analyticsNotificationShown);

		Log.d(TAG, "- analyticsNotificationShown");
	}

	public boolean clickSoundsEnabled() {

		return this.settings.clickSoundsEnabled().get();
	}

	public void clickSoundsEnabled(boolean clickSoundsEnabled) {

		this.settings.clickSoundsEnabled().put(clickSoundsEnabled);
	}

	public long defaultProfileId() {
		final LongPrefField p = this.settings.defaultProfileId();
		final long retval;

		// In demo mode the first profile from getAllProfiles becomes the default, and the stored
		// id is used only when there are no profiles. ProfileManager.getDefaultProfile calls this
		// method, so this path calls back into that same ProfileManager.
		if (Constants.getInstance().DEMO_MODE) {
			final List<Profile> profiles = ManagerFactory.getProfileManager().getAllProfiles();
			retval = profiles.size() > 0 ? profiles.get(0).getId() : p.get();
		} else {
			retval = p.get();
		}

		return retval;
	}

	public void defaultProfileId(long defaultProfileId) {
		this.settings.defaultProfileId().put(defaultProfileId);
	}

	/**
	 * The flag is stored under a fixed prefix followed by the design id, e.g. id 7 uses key
	 * designParsed7; a design never marked reads as false.
	 */
	public boolean designParsed(long designId) {

		return getBoolean("designParsed" + designId);
	}

	public void designParsed(long designId, boolean designParsed) {

		set("designParsed" + designId, designParsed);
	}

	private boolean getBoolean(String key) {

		return this.settings.getSharedPreferences().getBoolean(key, false);
	}

	/**
	 * Reads a string setting.
	 *
	 * @return the stored value, or an empty string if none is stored
	 */
	public String getString(String key) {
		// A key that was never written comes back as an empty string, not null.
		return this.settings.getSharedPreferences().getString(key, "");
	}

	/**
	 * Does the Settings Storage have a Demo Profile?
	 *
	 * @return {@code true} if it has a Demo Profile
	 */
	public boolean hasDemoProfile() {

		return this.settings.hasDemoProfile().get();
	}

	/**
	 * Sets whether Settings Storage has a Demo Profile
	 *
	 * @param hasDemoProfile
	 *            {@code true} if it has a Demo Profile
	 */
	public void hasDemoProfile(boolean hasDemoProfile) {

		this.settings.hasDemoProfile().put(hasDemoProfile);
	}

	/**
	 * Does the Settings Storage have Test Profiles?
	 *
	 * @return {@code true} if it has Test Profiles
	 */
	public boolean hasTestProfiles() {

		return this.settings.hasTestProfiles().get();
	}

	/**
	 * Sets whether Settings Storage has Test Profiles
	 *
	 * @param hasTestProfiles
	 *            {@code true} if it has Test Profiles
	 */
	public void hasTestProfiles(boolean hasTestProfiles) {

		this.settings.hasTestProfiles().put(hasTestProfiles);
	}

	/**
	 * commit writes synchronously and its success result is ignored; the public String overload
	 * below works the same way with putString.
	 */
	private void set(String key, boolean value) {

		final SharedPreferences.Editor e = this.settings.getSharedPreferences().edit();
		e.putBoolean(key, value);
		e.commit();
	}

	public void set(String key, String value) {

		final SharedPreferences.Editor e = this.settings.getSharedPreferences().edit();
		e.putString(key, value);
		e.commit();
	}

	public boolean shakingEnabled() {

		return this.settings.shakingEnabled().get();
	}

	public void shakingEnabled(boolean shakingEnabled) {

		this.settings.shakingEnabled().put(shakingEnabled);
	}

	public boolean test_Bunt() {

		return this.settings.test_Bunt().get();
	}

	public void test_Bunt(boolean test_Bunt) {

		this.settings.test_Bunt().put(test_Bunt);
	}

	@Override
	public String toString() {

		return "SettingsManager{\n" + "super=" + super.toString() + ",\n" //
			+ "settings=" + this.settings //
			+ "}";
	}

	public boolean useDefaultProfile() {
		final boolean retval;

		// Demo mode reports true whatever is stored, while the setter below still writes the
		// stored value.
		if (Constants.getInstance().DEMO_MODE) {
			retval = true;
		} else {
			retval = this.settings.useDefaultProfile().get();
		}

		return retval;
	}

	public void useDefaultProfile(boolean useDefaultProfile) {

		this.settings.useDefaultProfile().put(useDefaultProfile);
	}
}
