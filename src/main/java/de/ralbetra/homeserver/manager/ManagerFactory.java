package de.ralbetra.homeserver.manager;

import android.util.DisplayMetrics;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.gridgui.adapter.ListAdapterFactory;
import de.ralbetra.homeserver.parser.ClientLanguageParser;
import de.ralbetra.homeserver.plugin.bitmap_cache.BitmapCacheManager;
import de.ralbetra.homeserver.util.HomeServerContext;
import de.ralbetra.homeserver.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * ManagerFactory
 * <p/>
 * Class that returns all different specific managers
 */
public final class ManagerFactory {

	/**
	 * Guards the database initialization in getDatabaseManager; true while an initialization is
	 * running, so a concurrent caller skips it.
	 */
	private static AtomicBoolean isParsing = new AtomicBoolean(false);

	/**
	 * Built by initialize() but never returned by any getter here.
	 */
	private static ListAdapterFactory listAdapterFactory;

	private static FileManager fileManager;


	private static DatabaseManager databaseManager;

	private static ProfileManager profileManager;

	private static HomeServerManager homeServerManager;

	private static IconManager iconManager;

	private static LanguageManager languageManager;

	private static FavouriteManager favoriteManager;

	private static HistoryManager historyManager;

	private static BitmapCacheManager bitmapCacheManager;

	private static TemplateManager templateManager;

	private static ClientProjectManager clientProjectManager;

	private static ClientPluginManager clientPluginManager;

	private static SettingsManager settingsManager;

	private static Tracker analyticsManager;

	private static final String TAG = Log.getLogTag(ManagerFactory.class);


	/**
	 * Static holder only; never instantiated.
	 */
	private ManagerFactory() {

		// empty
	}

	/**
	 * Null until initialize() has run, like every getter here.
	 */
	public static Tracker getAnalyticsManager() {
		return analyticsManager;
	}

	public static BitmapCacheManager getBitmapCacheManager() {
		return bitmapCacheManager;
	}

	/**
	 * returns the clientPluginManager
	 * 
	 * @return the clientPluginManager
	 */
	public static ClientPluginManager getClientPluginManager() {
		return clientPluginManager;
	}

	/**
	 * returns the clientProjectManager
	 * 
	 * @return the clientProjectManager
	 */
	public static ClientProjectManager getClientProjectManager() {
		return clientProjectManager;
	}

	/**
	 * returns the databaseManager without initializing it
	 * 
	 * @return the databaseManager
	 */
	public static DatabaseManager getCurrentDatabaseManager() {
		return databaseManager;
	}

	/**
	 * initializes the databaseManager (unless an initialization is already
	 * running) and returns it
	 * 
	 * 
	 * @return database manager instance
	 */
	public static DatabaseManager getDatabaseManager() {

		// getAndSet makes the check-and-claim atomic: only the caller that flips false to true
		// initializes, and any caller arriving meanwhile gets the manager back without waiting for
		// that run to finish.
		if (isParsing.getAndSet(true) == false) {
			// If initialize() throws, the flag is never reset and later calls skip initialization
			// for good.
			databaseManager.initialize();
			isParsing.set(false);
		}
		// Throws NullPointerException if initialize() has not run yet, because databaseManager is
		// still null.
		return databaseManager;
	}

	/**
	 * returns the favoriteManager
	 * 
	 * @return the favoriteManager
	 */
	public static FavouriteManager getFavouriteManager() {
		return favoriteManager;
	}

	/**
	 * returns the fileManager
	 * 
	 * @return the fileManager
	 */
	public static FileManager getFileManager() {
		return fileManager;
	}

	/**
	 * returns the historyManager
	 * 
	 * @return the historyManager
	 */
	public static HistoryManager getHistoryManager() {
		return historyManager;
	}

	/**
	 * returns the homeServerManager
	 * 
	 * @return the homeServerManager
	 */
	public static HomeServerManager getHomeServerManager() {
		return homeServerManager;
	}

	/**
	 * returns the iconManager
	 * 
	 * @return the iconManager
	 */
	public static IconManager getIconManager() {
		return iconManager;
	}

	/**
	 * 
	 * Returns the languageManager singleton.
	 *
	 * @return the languageManager singleton.
	 */
	public static LanguageManager getLanguageManager() {
		return languageManager;
	}

	/**
	 * returns the profileManager
	 * 
	 * @return the profileManager
	 */
	public static ProfileManager getProfileManager() {
		return profileManager;
	}

	public static SettingsManager getSettingsManager() {

		return settingsManager;
	}

	public static TemplateManager getTemplateManager() {
		return templateManager;
	}

	/**
	 * Initialize
	 */
	public static void initialize() {
		/* FileManager */
		fileManager = new FileManager();

		/* HomeServerContext */
		final HomeServerContext ctx = HomeServerContext.getInstance();

		// Settings Manager
		settingsManager = new SettingsManager(ctx);

		// Analytics Manager - requires Settings (for opt-in/opt-out)
		analyticsManager = new Tracker(ctx);

		/* DatabaseManager */
		databaseManager = new DatabaseManager((int) ctx.getProfileId());

		/* Profile Manager */
		profileManager = new ProfileManager(settingsManager, databaseManager.getSystemDao());

		/* HomeServerManager */
		homeServerManager = new HomeServerManager();

		/* LanguageManager */
		languageManager = new LanguageManager();

		// parse the "default" (builtin) language right away
		try {
			// A missing or unreadable asset is only logged, and startup goes on without the
			// builtin language; the stream is not closed here.
			InputStream defaultClientLanguageInputStream = ctx.getAssets().open("defaults/quad/client/client_language.xml");
			ClientLanguageParser defaultClientLanguageParser = new ClientLanguageParser();
			defaultClientLanguageParser.parse(defaultClientLanguageInputStream);
		} catch (IOException e) {
			Log.e(TAG, "LOG00620:", e);
		}

		/* DisplayMetrics */
		final DisplayMetrics metrics = new DisplayMetrics();
		// With no activity yet, metrics keep their default values, so IconManager may see no real
		// display size.
		final HomeServerActivity act = HomeServerActivity.getInstance();

		/* get Display Info */
		if (act != null) {
			// Must run before IconManager is built, which receives these metrics.
			act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		}

		/* IconManager */
		iconManager = new IconManager(metrics, fileManager);

		/* ClientPluginManager */
		clientPluginManager = new ClientPluginManager();

		/* ClientProjectManager */
		clientProjectManager = new ClientProjectManager();

		/* TemplateManager */
		templateManager = new TemplateManager();

		/* ListAdapterFactory */
		listAdapterFactory = new ListAdapterFactory();

		/* FavoriteManager */
		favoriteManager = new FavouriteManager();

		/* HistoryManager */
		historyManager = new HistoryManager();

		/* BitmapCacheManager */
		bitmapCacheManager = new BitmapCacheManager();
	}

	/**
	 * 
	 * Replaces the {@link HomeServerManager} created by {@link ManagerFactory#initialize()}.
	 *
	 * @param manager The home server manager instance
	 */
	static void setHomeServerManager(HomeServerManager manager) {
		// Package-private so only this package can swap the instance; callers holding the old one
		// keep it.
		ManagerFactory.homeServerManager = manager;
	}

	/**
	 * 
	 * Replaces the {@link LanguageManager} created by {@link ManagerFactory#initialize()}.
	 *
	 * @param manager The language manager instance
	 */
	static void setLanguageManager(LanguageManager manager) {
		ManagerFactory.languageManager = manager;
	}
}
