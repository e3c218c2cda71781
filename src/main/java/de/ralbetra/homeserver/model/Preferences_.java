package de.ralbetra.homeserver.model;

import android.content.Context;

import com.googlecode.androidannotations.api.sharedpreferences.BooleanPrefField;
import com.googlecode.androidannotations.api.sharedpreferences.LongPrefField;
import com.googlecode.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

/**
 * Komfortzugriff auf die Präferenzen der Anwendung.<br>
 * 
 */
public final class Preferences_ extends SharedPreferencesHelper {

	public Preferences_(Context context) {
		// The file name comes from the context class, so contexts of different classes read
		// different preference files.
		super(context.getSharedPreferences(getLocalClassName(context) + "_Preferences", Context.MODE_PRIVATE));
	}

	/**
	 * Drops the package prefix and its dot from the class name. For package "a.b" and class
	 * "a.b.ui.Main" the result is "ui.Main".
	 */
	private static String getLocalClassName(Context context) {
		String pkg = context.getPackageName();
		String cls = context.getClass().getName();
		int packageLen = pkg.length();
		// Only a prefix followed by a dot counts, so a class such as "a.bc.X" in package "a.b"
		// keeps its full name.
		if (!cls.startsWith(pkg) || cls.length() <= packageLen || cls.charAt(packageLen) != '.') {
			return cls;
		}
		return cls.substring(packageLen + 1);
	}

	/**
	 * Liefert Zugriff auf den SharedPreferences-Eintrag, mit dem festgehalten wird ob Analytics aktiviert ist
	 * (bzw. besser sein soll).
	 * 
	 * @return analyticsEnabled<br>
	 */
	public BooleanPrefField analyticsEnabled() {
		// This is on by default until the user turns it off.
		return booleanField("analyticsEnabled", true);
	}

	/**
	 * Erzeugt wird ein boolean Preference, ob die Notification für den Analytics Aspekt bereits angezeigt wurde<br>
	 */
	public BooleanPrefField analyticsNotificationShown() {
		return booleanField("analyticsNotificationShown", false);
	}

	/**
	 * default: false<br>
	 * <br>
	 */
	public BooleanPrefField clickSoundsEnabled() {
		return booleanField("clickSoundsEnabled", false);
	}

	/**
	 * default: -1<br>
	 * <br>
	 */
	public LongPrefField defaultProfileId() {
		// A value of -1 means no default profile has been chosen.
		return longField("defaultProfileId", -1);
	}

	/**
	 * default: false<br>
	 * <br>
	 */
	public BooleanPrefField hasDemoProfile() {
		return booleanField("hasDemoProfile", false);
	}

	/**
	 * default: false<br>
	 * <br>
	 */
	public BooleanPrefField hasTestProfiles() {
		return booleanField("hasTestProfiles", false);
	}

	/**
	 * default: true<br>
	 * <br>
	 */
	public BooleanPrefField shakingEnabled() {
		return booleanField("shakingEnabled", true);
	}

	/**
	 * default: false<br>
	 * <br>
	 */
	public BooleanPrefField test_Bunt() {
		return booleanField("test_Bunt", false);
	}

	/**
	 * default: false<br>
	 * <br>
	 */
	public BooleanPrefField useDefaultProfile() {
		return booleanField("useDefaultProfile", false);
	}
}
