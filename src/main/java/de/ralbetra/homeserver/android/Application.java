/*
 * Starts the app and holds app-wide settings. onCreate stores the singleton, registers a
 * ForegroundState lifecycle callback and calls initialize. initialize runs once per process: it
 * loads the first .config asset into Constants, creates HomeServerContext, initializes
 * ManagerFactory and the database manager, and seeds test profiles when the config asks for them.
 * The nested Profile enum picks the build variant from an image suffix, resolved from an empty
 * string at class load. Other methods read version and system-name strings, report night mode,
 * send package-restricted broadcasts, free caches on low memory, and shut the process down.
 */
package de.ralbetra.homeserver.android;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;

import de.ralbetra.homeserver.manager.HomeServerManager;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.manager.ProfileManager;
import de.ralbetra.homeserver.manager.SettingsManager;
import de.ralbetra.homeserver.manager.Tracker;
import de.ralbetra.homeserver.model.NightModeType;
import de.ralbetra.homeserver.util.Constants;
import de.ralbetra.homeserver.util.HomeServerContext;
import de.ralbetra.homeserver.util.Log;
import de.ralbetra.homeserver.util.MemoryUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <h1>{@code Application} base for this Android application; deals with application configuration</h1>
 */
public class Application extends android.app.Application {

	/**
	 * Shared by the outer class and the nested enum, whose toString prefixes its output with it.
	 */
	private static final String TAG = Log.getLogTag(Application.class);

	/**
	 * Runs after readConstants inside initialize, so Constants is already set when the context is
	 * created.
	 */
	private static void createContext(Context context) {
		HomeServerContext.createInstance(context);
	}

	/**
	 * Each constant bundles two string resource ids, an image suffix matched by value(), and a
	 * feller suffix used for resource names; Feller is the only constant with a non-empty feller.
	 */
	public static enum Profile {

		Default(R.string.defaultName, R.string.defaultSystem, "", ""),

		Demo(R.string.demoName, R.string.demoSystem, "-demo", ""),

		Feller(R.string.fellerName, R.string.fellerSystem, "-feller", "-feller"),

		Final(R.string.finalName, R.string.finalSystem, "-final", ""),

		Instrumentation(R.string.instrumentationName, R.string.instrumentationSystem, "-instrumentation", ""),

		Prod(R.string.prodName, R.string.prodSystem, "-prod", ""),

		Test(R.string.testName, R.string.testSystem, "-test", "");

		public final String feller;

		public final int appName;

		public final int systemName;

		public final String image;

		/**
		 * Linear, case-insensitive scan over image in declaration order; the first match wins, so
		 * "" returns Default. An unknown image logs a warning and throws; since the profile field
		 * calls this during class initialization, a throw there makes the Application class fail
		 * to load.
		 */
		public static Profile value(String image) throws IllegalArgumentException {
			for (Profile p : Profile.values()) {
				if (p.image.equalsIgnoreCase(image)) {
					return p;
				}
			}
			IllegalArgumentException iae = new IllegalArgumentException("No enum const " + Profile.class + " for image " + image);
			Log.w(TAG, "LOG00020:", iae);
			throw iae;
		}

		private Profile(int appName, int systemName, String image, String feller) {
			this.appName = appName;
			this.systemName = systemName;
			this.image = image;
			this.feller = feller;
		}

		/**
		 * Example: Feller gives "splash-feller"; every other constant gives "splash".
		 */
		public final String getSpashScreenName() {
			return "splash" + feller;
		}

		/**
		 * Example: Feller gives "title-feller"; every other constant gives "title".
		 */
		public final String getTitleId() {
			return "title" + feller;
		}

		@Override
		public String toString() {
			return TAG + "{super=" + super.toString() + ", feller=“" + feller + "”, appName=“" + appName + "”, image=“" + image + "”}";
		}

	}

	/**
	 * Fixed at class load; the empty image selects Default, whose systemName getSystemName reads.
	 */
	public final static Profile profile = Profile.value("");

	/**
	 * Returns an unsaved model profile; the caller must store it through ProfileManager.
	 */
	public static de.ralbetra.homeserver.model.Profile buildProfileSolvirioIntern() {
		de.ralbetra.homeserver.model.Profile profile = new de.ralbetra.homeserver.model.Profile();
		profile.setName("Acme DMZ - Intern");
		profile.setAddress1("192.168.125.10:80");
		profile.setAddress2("203.0.113.114:5555");
		profile.setUsername("admin");
		profile.setPassword("admin");
		return profile;
	}

	/**
	 * Same two endpoints as buildProfileSolvirioIntern, with address1 and address2 swapped.
	 */
	public static de.ralbetra.homeserver.model.Profile buildProfileSolvirioExtern() {
		de.ralbetra.homeserver.model.Profile profile = new de.ralbetra.homeserver.model.Profile();
		profile.setName("Acme DMZ - Extern");
		profile.setAddress1("203.0.113.114:5555");
		profile.setAddress2("192.168.125.10:80");
		profile.setUsername("admin");
		profile.setPassword("admin");
		return profile;
	}

	public static de.ralbetra.homeserver.model.Profile buildProfileHS48() {
		de.ralbetra.homeserver.model.Profile profile = new de.ralbetra.homeserver.model.Profile();
		profile.setName("Homeserver 48");
		profile.setAddress1("hs48.example");
		profile.setAddress2("203.0.113.48");
		profile.setUsername("admin");
		profile.setPassword("admin");
		return profile;
	}

	/**
	 * Only address1 is set; address2 stays at the model's default.
	 */
	public static de.ralbetra.homeserver.model.Profile buildProfileHS37() {
		de.ralbetra.homeserver.model.Profile profile = new de.ralbetra.homeserver.model.Profile();
		profile.setName("Homeserver 37");
		profile.setAddress1("hs37.example");
		profile.setUsername("admin");
		profile.setPassword("admin");
		return profile;
	}

	public static de.ralbetra.homeserver.model.Profile buildProfileGiraLabor() {
		de.ralbetra.homeserver.model.Profile profile = new de.ralbetra.homeserver.model.Profile();
		profile.setName("Test Lab");
		profile.setAddress1("lab.example:40042");
		profile.setAddress2("203.0.113.4:40042");
		profile.setUsername("admin");
		profile.setPassword("admin");
		return profile;
	}

	/**
	 * Seeds the profile store once, guarded by the settings flag hasTestProfiles. With
	 * forceRecreation true, removeAll deletes every stored profile, not just test ones, and clears
	 * the flag so the seeding runs again. The flag is set only after the last save, so an
	 * exception partway leaves it false and a later call repeats the whole sequence.
	 */
	public static void createTestProfiles(boolean forceRecreation) {
		ProfileManager profileManager = ManagerFactory.getProfileManager();
		SettingsManager settingsManager = ManagerFactory.getSettingsManager();
		if (forceRecreation) {
			profileManager.removeAll();
			settingsManager.hasTestProfiles(false);
		}
		if (!settingsManager.hasTestProfiles()) {
			// local profiles
			profileManager.tmpProfile = buildProfileSolvirioIntern();
			profileManager.saveProfile();
			// remote profiles
			profileManager.tmpProfile = buildProfileSolvirioExtern();
			profileManager.saveProfile();
			profileManager.tmpProfile = buildProfileHS48();
			profileManager.saveProfile();
			profileManager.tmpProfile = buildProfileHS37();
			profileManager.saveProfile();
			profileManager.tmpProfile = buildProfileGiraLabor();
			profileManager.saveProfile();
			// further local profiles
			de.ralbetra.homeserver.model.Profile tester1 = new de.ralbetra.homeserver.model.Profile();
			tester1.setName("Tester 1");
			tester1.setAddress1("192.168.1.240");
			tester1.setUsername("admin");
			tester1.setPassword("admin");
			profileManager.tmpProfile = tester1;
			profileManager.saveProfile();
			de.ralbetra.homeserver.model.Profile tester2 = new de.ralbetra.homeserver.model.Profile();
			tester2.setName("Tester 2");
			tester2.setAddress1("192.168.1.250");
			tester2.setUsername("admin");
			tester2.setPassword("admin");
			profileManager.tmpProfile = tester2;
			profileManager.saveProfile();
			// profile with wrong USERNAME
			de.ralbetra.homeserver.model.Profile wrongUsername = new de.ralbetra.homeserver.model.Profile();
			wrongUsername.setName("Acme DMZ - invalid user");
			wrongUsername.setAddress1("203.0.113.114:5555");
			wrongUsername.setUsername("invalid");
			wrongUsername.setPassword("user");
			profileManager.tmpProfile = wrongUsername;
			profileManager.saveProfile();
			// profile with wrong PASSWORD
			de.ralbetra.homeserver.model.Profile wrongPassword = new de.ralbetra.homeserver.model.Profile();
			wrongPassword.setName("Acme DMZ - invalid password");
			wrongPassword.setAddress1("203.0.113.114:5555");
			wrongPassword.setUsername("admin");
			wrongPassword.setPassword("invalidpassword");
			profileManager.tmpProfile = wrongPassword;
			profileManager.saveProfile();

			// profile with a private host
			de.ralbetra.homeserver.model.Profile privateHost = new de.ralbetra.homeserver.model.Profile();
			privateHost.setName("Private Spot");
			privateHost.setAddress1("private.example:8084");
			privateHost.setUsername("tester");
			privateHost.setPassword("password");
			profileManager.tmpProfile = privateHost;
			profileManager.saveProfile();

			de.ralbetra.homeserver.model.Profile google = new de.ralbetra.homeserver.model.Profile();
			google.setName("invalid server: google");
			google.setAddress1("www.google.de:80");
			google.setUsername("admin");
			google.setPassword("admin");
			profileManager.tmpProfile = google;
			profileManager.saveProfile();

			// profiles with more than one address
			de.ralbetra.homeserver.model.Profile twoAddresses = new de.ralbetra.homeserver.model.Profile();
			twoAddresses.setName("Acme DMZ: address 1 invalid");
			// not reachable address
			twoAddresses.setAddress1("203.0.113.148:123");
			twoAddresses.setAddress2("203.0.113.114:5555");
			twoAddresses.setUsername("admin");
			twoAddresses.setPassword("admin");
			profileManager.tmpProfile = twoAddresses;
			profileManager.saveProfile();

			de.ralbetra.homeserver.model.Profile threeAddressesWithTwoInvalid = new de.ralbetra.homeserver.model.Profile();
			threeAddressesWithTwoInvalid.setName("Acme DMZ: address 1 & 2 invalid");
			// not reachable addresses
			threeAddressesWithTwoInvalid.setAddress1("203.0.113.148:123");
			threeAddressesWithTwoInvalid.setAddress2("203.0.113.148:125");
			threeAddressesWithTwoInvalid.setAddress3("203.0.113.114:5555");
			threeAddressesWithTwoInvalid.setUsername("admin");
			threeAddressesWithTwoInvalid.setPassword("admin");
			profileManager.tmpProfile = threeAddressesWithTwoInvalid;
			profileManager.saveProfile();

			de.ralbetra.homeserver.model.Profile threeInvalidAddresses = new de.ralbetra.homeserver.model.Profile();
			threeInvalidAddresses.setName("Acme DMZ: address 1, 2 & 3 invalid");
			// not reachable addresses
			threeInvalidAddresses.setAddress1("203.0.113.148:123");
			threeInvalidAddresses.setAddress2("203.0.113.148:125");
			threeInvalidAddresses.setAddress3("203.0.113.148:127");
			threeInvalidAddresses.setUsername("admin");
			threeInvalidAddresses.setPassword("admin");
			profileManager.tmpProfile = threeInvalidAddresses;
			profileManager.saveProfile();

			// Set only after every save above has returned, so later non-forced calls skip
			// seeding.
			settingsManager.hasTestProfiles(true);

		}
	}

	/**
	 * Used both as the lock object and as the run-once flag.
	 */
	private static final AtomicBoolean initialized = new AtomicBoolean();

	/**
	 * The flag is set before any work is done, so if a step throws, later calls still return
	 * immediately and do not retry. readConstants must come first, because Constants.getInstance()
	 * is read below to decide on test profiles.
	 */
	public static void initialize(Context context) {
		synchronized (initialized) {
			// initialize application only if it hasn't been already
			if (!initialized.getAndSet(true)) {
				readConstants(context);
				createContext(context);
				ManagerFactory.initialize();
				// The returned manager is discarded; the call runs before any test profile is
				// saved.
				ManagerFactory.getDatabaseManager();
				if (Constants.getInstance().CREATE_TEST_PROFILES) {
					createTestProfiles(false);
				}
			}
		}
	}

	/**
	 * Lists assets/config-current, keeps names ending in ".config" and loads only the first in
	 * list order. Example: a.config, b.txt, c.config gives a.config. An empty match throws
	 * IllegalStateException, and an IOException is wrapped in one too, so callers see a single
	 * unchecked type.
	 */
	private static void readConstants(Context context) {
		Log.d(TAG, "+ readConstants\n> context = %1$s", context);
		AssetManager am = context.getAssets();
		try {
			List<String> files = new ArrayList<String>();
			String[] list = am.list("config-current");
			Log.v(TAG, "> file count = %1$d", list.length);
			for (String name : list) {
				Log.v(TAG, "> found file = %1$s", name);
				if (name.endsWith(".config")) {
					files.add(name);
				}
			}
			if (files.size() == 0) {
				IllegalStateException e = new IllegalStateException("No config found in /assets/config-current.");
				Log.e(TAG, "LOG00000:", e);
				throw e;
			}
			String name = files.get(0);
			InputStream inputStream = am.open("config-current/" + name);
			Constants.setInstance(new Constants(inputStream));
		} catch (IOException e) {
			Log.e(TAG, "LOG00010:", e);
			throw new IllegalStateException("Could not load config file", e);
		}
		Log.d(TAG, "- readConstants");
	}

	/**
	 * When resources are unavailable, getString throws NullPointerException; this is caught and
	 * the method returns the literal "unit test".
	 */
	public String getAppVersion() {
		String version;
		try {
			version = getString(R.string.autoGeneratedVersion);
		} catch (NullPointerException e) {
			Log.w(TAG, "LOG01902: could not determine application version (which might happen in unit tests)", e);
			version = "unit test";
		}
		return version;
	}

	/**
	 * Returns exactly the value of getAppVersion.
	 */
	public String getFullVersion() {
		String fullVersion = getAppVersion();
		return fullVersion;
	}

	/**
	 * Resolves the enum's systemName resource id, so it needs a created Application with
	 * resources.
	 */
	public String getSystemName() {
		return getString(profile.systemName);
	}

	/**
	 * Assigned in onCreate; getInstance returns null before then.
	 */
	private static Application instance;

	public static Application getInstance() {
		return instance;
	}

	public Context getAppContext() {
		return this;
	}

	public Tracker getTracker() {
		return ManagerFactory.getAnalyticsManager();
	}

	/**
	 * Night when the device's UI is in night mode, else day.
	 */
	public NightModeType getNightModeType() {
		// Masks uiMode down to its night bits; UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED both
		// map to DAY.
		final int uiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
		return uiMode == Configuration.UI_MODE_NIGHT_YES ? NightModeType.NIGHT : NightModeType.DAY;
	}

	/**
	 * Sends the intent to this app's own receivers only.
	 */
	public void sendIntent(Intent intent) {
		// This mutates the caller's Intent, so its package remains set after the call.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	@Override
	public synchronized void onCreate() {
		super.onCreate();
		instance = this;
		registerActivityLifecycleCallbacks(new ForegroundState());
		Log.d(TAG, "+ onCreate");
		initialize(this);

		Tracker analyticsManager = ManagerFactory.getAnalyticsManager();
		if (analyticsManager != null) {
			analyticsManager.applicationCreate(this);
		}

		Log.d(TAG, "- onCreate");
	}

	@Override
	public void onLowMemory() {
		// Asks the icon and bitmap cache managers to release memory, requests garbage collection,
		// then logs memory usage.
		Log.d(TAG, "+ onLowMemory");

		super.onLowMemory();

		Log.wtf(TAG, "LOG02010: We are out of memory! Try out best to free some");

		ManagerFactory.getIconManager().onLowMemory();
		ManagerFactory.getBitmapCacheManager().onLowMemory();
		System.gc();

		MemoryUtils.printMyMemory();

		Log.d(TAG, "- onLowMemory");
	}

	/**
	 * Blocks the calling thread for about one second in total. It stops the service and
	 * disconnects, waits 500 ms, finishes the current activity if there is one, waits again, then
	 * ends the process with System.exit(0). An interrupted sleep is only logged, and shutdown
	 * continues.
	 */
	public void exit() {
		Log.d(TAG, "+ exit");

		HomeServerManager managerFactory = ManagerFactory.getHomeServerManager();
		// Read before the service is stopped; it may be null when no activity exists.
		HomeServerActivity activity = HomeServerActivity.getInstance();

		// stop the service
		managerFactory.stopService(this);
		// and make the service manager return null instances
		managerFactory.disconnect();

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			Log.e(TAG, "LOG00000:", e);
		}

		if (activity != null) {
			activity.finish();
		}
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			Log.e(TAG, "LOG00001:", e);
		}

		Log.d(TAG, "- exit");
		System.exit(0);
	}
}
