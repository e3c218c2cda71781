package de.ralbetra.homeserver.gridgui.engine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.android.IActivity;
import de.ralbetra.homeserver.enums.LedColor;
import de.ralbetra.homeserver.enums.Orientation;
import de.ralbetra.homeserver.gridgui.adapter.FloorPresenter;
import de.ralbetra.homeserver.gridgui.adapter.FloorPresenter.FloorAdapterEntry;
import de.ralbetra.homeserver.gridgui.adapter.FloorPresenter.FloorAdapterEntryType;
import de.ralbetra.homeserver.gridgui.adapter.GridCustomListArrayAdapter;
import de.ralbetra.homeserver.gridgui.adapter.ListAdapterFactory;
import de.ralbetra.homeserver.gridgui.adapter.ProfileEntryPresenter;
import de.ralbetra.homeserver.gridgui.adapter.ProfileEntryPresenter.ProfileMaskEntry;
import de.ralbetra.homeserver.gridgui.adapter.ProfileEntryPresenter.ProfileSettingsEntry;
import de.ralbetra.homeserver.gridgui.adapter.ProfileMaskListArrayAdapter;
import de.ralbetra.homeserver.gridgui.adapter.SystemPagePresenter;
import de.ralbetra.homeserver.gridgui.adapter.SystemPagePresenter.Entry;
import de.ralbetra.homeserver.gridgui.model.Area;
import de.ralbetra.homeserver.gridgui.model.DbModel;
import de.ralbetra.homeserver.gridgui.model.ListLine;
import de.ralbetra.homeserver.gridgui.model.TemplateLayout;
import de.ralbetra.homeserver.gridgui.views.ConnectionEventProgressDialog;
import de.ralbetra.homeserver.gridgui.views.CustomGridLayout;
import de.ralbetra.homeserver.manager.ClientProjectManager;
import de.ralbetra.homeserver.manager.HistoryManager;
import de.ralbetra.homeserver.manager.HomeServerManager;
import de.ralbetra.homeserver.manager.IconManager;
import de.ralbetra.homeserver.manager.LanguageManager;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.model.HistoryCommand;
import de.ralbetra.homeserver.model.PageType;
import de.ralbetra.homeserver.model.Profile;
import de.ralbetra.homeserver.model.project.Device;
import de.ralbetra.homeserver.model.project.DeviceGroup;
import de.ralbetra.homeserver.model.project.FavouriteDevice;
import de.ralbetra.homeserver.model.project.Floor;
import de.ralbetra.homeserver.model.project.IDevice;
import de.ralbetra.homeserver.model.project.MenuItem;
import de.ralbetra.homeserver.receiver.ConnectionEvent;
import de.ralbetra.homeserver.receiver.ProfileConnectionReceiver;
import de.ralbetra.homeserver.template.model.TemplateInstance;
import de.ralbetra.homeserver.util.Constants;
import de.ralbetra.homeserver.util.HomeServerContext;
import de.ralbetra.homeserver.util.HomeServerProperties;
import de.ralbetra.homeserver.util.ImeUtils;
import de.ralbetra.homeserver.util.Log;
import de.ralbetra.homeserver.util.NetworkUtils;
import de.ralbetra.homeserver.util.ViewUtils;

import java.util.HashMap;
import java.util.List;

/**
 * A UI controller for the Grid GUI.
 */
public final class GridUiController {

	private static final String TAG = Log.getLogTag(GridUiController.class);

	public static volatile GridUiController instance;

	/**
	 * Returns the singleton instance.
	 * 
	 * @return the instance
	 */
	public static synchronized GridUiController getInstance() {
		if (instance == null) {
			instance = new GridUiController();
		}
		return instance;
	}

	public HashMap<String, HashMap<String, DbModel>> dbCache;

	private ProfileMaskListArrayAdapter lastProfileMaskListArrayAdapter;
	public HashMap<String, TemplateLayout> templateLayoutCache;
	public static String NAV_BTN_BACK = "nav_back";
	public static String NAV_BTN_BACK_CLICK = "nav_back_OV";
	public static String NAV_BTN_FAV = "nav_fav";
	public static String NAV_BTN_FAV_CLICK = "nav_fav_OV";
	public static String NAV_BTN_MENU = "nav_menu";
	public static String NAV_BTN_MENU_CLICK = "nav_menu_OV";

	public static String NAV_BTN_PLUGIN = "nav_plugin";
	/** all buttons in the nav menu */
	public HashMap<String, CustomGridLayout> navMenuButtons = new HashMap<String, CustomGridLayout>();

	private Handler handler;

	/** The main display frame. */
	private ViewGroup displayFrame;
	/** The last full build. */
	private GridUiBuilder uiBuilder;
	/** The last adapter that was set. */
	private GridCustomListArrayAdapter<?> currentAdapter;

	/**
	 * Disable connection event handling completely
	 */
	private boolean isMasterConnectionEventHandlerDisabled = true;

	/**
	 * Remembers whether a connection has been established or a connect
	 * attempt has been started.
	 */
	private boolean hasConnected;

	/** Last command that should be moved into the history */
	private HistoryCommand historyCommand;

	public boolean isDiagramOnPhone;
	/** true if we are in the menu. */
	private boolean isInMenu;

	private TextView titleView;

	public PageType displayedContent;

	/**
	 * Build the grid UI.
	 */
	@SuppressWarnings("deprecation")
	public void buildUI() {
		Log.d(TAG, "+ buildUI");

		buildUI(false, PageType.Menu);

		Log.d(TAG, "+ buildUI");
	}

	/**
	 * Build the grid UI.
	 * 
	 * @param switchDesign
	 *            whether to keep the current builder and switch its design
	 * @param contentId
	 *            the content to display after the build
	 */
	@SuppressWarnings("deprecation")
	public void buildUI(boolean switchDesign, PageType contentId) {
		Log.d(TAG, "+ buildUI\n" + "> switchDesign         = %1$b\n" + "> content              = %2$s", switchDesign,
				contentId);

		buildUI(contentId, new HomeServerProperties(), switchDesign);

		Log.d(TAG, "+ buildUI");
	}

	/**
	 * Build the grid UI with help of a grid UI builder.
	 * 
	 * @param contentId
	 *            the id of the content that should be displayed after the build
	 * @param homeServerProperties
	 *            the parameters for the content
	 * @param switchDesign
	 *            whether to keep the current builder and switch its design
	 */
	@SuppressWarnings("deprecation")
	public void buildUI(PageType contentId, HomeServerProperties homeServerProperties, boolean switchDesign) {
		Log.d(TAG, "+ buildUI\n" + "> contentId            = %1$s\n" + "> homeServerProperties = %2$s\n"
				+ "> switchDesign         = %3$b", contentId, homeServerProperties, switchDesign);

		// hide the keyboard
		if (displayFrame != null) {
			ImeUtils.hideIme(displayFrame);
		}

		Resources resources = HomeServerContext.getInstance().getBaseContext().getResources();
		DisplayMetrics displaymetrics = resources.getDisplayMetrics();

		// The old view tree is unbound before its children are removed, so that listeners are
		// released before the views are dropped.
		ViewUtils.unbindView(displayFrame);
		if (displayFrame != null) {
			displayFrame.removeAllViews();

			IconManager iconManager = ManagerFactory.getIconManager();
			HomeServerManager homeServerManager = ManagerFactory.getHomeServerManager();

			// flush all icons
			iconManager.flush();
			// remove all listeners/receiver
			homeServerManager.flushAllReceivers();
			// create a new builder with a new view

			if (!switchDesign) {
				uiBuilder = new GridUiBuilder();
				// the template layouts the integrator draws device panels with
				templateLayoutCache = new HashMap<String, TemplateLayout>();
				for (TemplateLayout layout : ManagerFactory.getDatabaseManager().getProfileDao()
						.<TemplateLayout>getAllObjects(TemplateLayout.class)) {
					templateLayoutCache.put(layout.id, layout);
				}
			}
			if (uiBuilder != null) {
				displayFrame.addView(uiBuilder.buildUi(displaymetrics.widthPixels, displaymetrics.heightPixels,
						switchDesign));
			}

			// showNewContent
			showNewContent(contentId, homeServerProperties);

			HomeServerActivity homeServerActivity = HomeServerActivity.getInstance();
			if (homeServerActivity != null) {
				homeServerActivity.setContentView(displayFrame, IActivity.DisplayType.Grid);
				// Rotation is locked in connectWithProfile during a connect attempt; a full
				// rebuild releases that lock again.
				homeServerActivity.unlockScreenRotation();
			}

		}

		Log.d(TAG, "- buildUI");
	}

	/**
	 * Start the application with the given package. If the application is not
	 * installed, a dialog offers to open the download url instead.
	 * 
	 * @param androidPackage
	 *            The package of the application
	 * @param urlDownload
	 *            The url which is used if the application is not installed
	 */
	public void callURL(String androidPackage, final String urlDownload) {
		PackageManager manager = HomeServerContext.getInstance().getPackageManager();
		Intent intent = manager.getLaunchIntentForPackage(androidPackage);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			HomeServerContext.getInstance().startActivity(intent);
		} else {
			showAppNotInstalledConfirmationDialog(urlDownload);
		}
	}

	/**
	 * Try to connect with the given profile.
	 * 
	 * @param profile
	 *            The profile that should be used
	 * @param isCancelable
	 *            Indicates whether the connection attempt is cancelable
	 */
	public void connectWithProfile(final Profile profile, final boolean isCancelable) {
		HomeServerActivity homeServerActivity = HomeServerActivity.getInstance();
		if (homeServerActivity != null) {
			homeServerActivity.lockScreenRotation();
		}

		HomeServerManager homeServerManager = ManagerFactory.getHomeServerManager();
		// Any running connection is closed first, so events from the old session do not reach the
		// new receivers.
		homeServerManager.disconnect(false);
		// The profile is parked as tmpProfile before connecting so the receivers and the profile
		// mask can read which profile is in use.
		ManagerFactory.getProfileManager().tmpProfile = profile;

		final ProfileConnectionReceiver profileConnectionReceiver = new ProfileConnectionReceiver();
		homeServerManager.registerReceiver(profileConnectionReceiver);

		if (handler == null) {
			handler = new Handler();
		}
		// The connect is posted 100 ms after the disconnect and the receiver registration. The
		// progress dialog receiver is registered inside the posted task, right before connect, so
		// it only sees events from this attempt.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				HomeServerManager homeServerManager = ManagerFactory.getHomeServerManager();
				homeServerManager.registerReceiver(new ConnectionEventProgressDialog(profile, getInstance(),
						isCancelable, profileConnectionReceiver));
				homeServerManager.connect(profile);
			}
		}, 100);
	}

	/**
	 * Create a new content.
	 * 
	 * @param content
	 *            The new content
	 * @param listPosition
	 *            The new list position
	 * @param homeServerProperties
	 *            The parameters for the new content
	 */
	private void createContent(PageType content, int listPosition, HomeServerProperties homeServerProperties) {
		GridCustomListArrayAdapter adapter = null;
		HomeServerManager homeServerManager = ManagerFactory.getHomeServerManager();
		boolean connected = homeServerManager.isConnected();

		// uiBuilder must be set here; every caller reaches this method only after showNewContent
		// or buildUI has created a builder.
		UiIntegrator integrator = uiBuilder.getIntegrator();
		ListLine listLine = null;
		if (integrator != null) {
			listLine = integrator.getListLine(content.image);
		}

		// make sure any running plugins are stopped
		GridContentPresenter gridContentPresenter = GridContentPresenter.getInstance();
		PluginUiPresenter iPluginUiPresenter = gridContentPresenter.getPluginUiPresenter(0);
		if (iPluginUiPresenter != null) {
			iPluginUiPresenter.stopCurrentPlugin();
		}

		HomeServerActivity homeServerActivity = HomeServerActivity.getInstance();

		if (listLine != null && homeServerActivity != null) {

			ClientProjectManager clientProjectManager = ManagerFactory.getClientProjectManager();

			// Menu, Devices, Favourites and Floors need a live connection; otherwise no adapter is
			// built and the previous adapter stays on screen. Profiles, System and the profile
			// pages work offline.
			if (PageType.Menu == content && connected) {

				setTitle("#Menu");

				isInMenu = true;
				List<MenuItem> menuItems = clientProjectManager.getAllMenuItems();

				adapter = ListAdapterFactory.getListAdapter(homeServerActivity, MenuItem.class, menuItems, listLine);

			} else if (PageType.Profiles == content) {

				// Profiles and System both flag the system page and hide the connection-lost
				// overlay, so the user can switch profiles while disconnected.
				uiBuilder.systemIsShown = true;
				setTitle("#System.Profiles");

				List<Profile> allProfiles = ManagerFactory.getProfileManager().getAllProfiles();
				ListLine listEditLine = integrator.getListLine("profiles_edit");

				uiBuilder.hideConnectionLostOverlay();
				adapter = ListAdapterFactory.getListAdapter(homeServerActivity, Profile.class, allProfiles, listLine,
						listEditLine);

			} else if (PageType.System == content) {
				uiBuilder.systemIsShown = true;

				setTitle("#System");

				List<Entry> systemPageEntries = SystemPagePresenter.getSystemPageEntries();
				ListLine listSubLine = integrator.getListLine("system_sub");

				// make sure the overlay is gone
				uiBuilder.hideConnectionLostOverlay();
				adapter = ListAdapterFactory.getListAdapter(homeServerActivity, Entry.class, systemPageEntries,
						listLine, listSubLine);
			} else if (PageType.Devices == content && connected) {
				// The id defaults to 0 when no id is given.
				int groupId = homeServerProperties.getInt("id", 0);
				DeviceGroup deviceGroup = clientProjectManager.getDeviceGroup(groupId);
				setTitle(deviceGroup.getName());
				adapter = ListAdapterFactory.getListAdapter(homeServerActivity, Device.class,
						deviceGroup.getDevices(), listLine);

			} else if (PageType.Favourites == content && connected) {
				setTitle("#favorites");
				List<IDevice> favouriteList = ManagerFactory.getFavouriteManager().getFavorites();

				adapter = ListAdapterFactory.getListAdapter(homeServerActivity, FavouriteDevice.class, favouriteList,
						listLine);

			} else if (PageType.Floors == content && connected) {
				int id = homeServerProperties.getInt("id", 0);
				boolean hierarchic = homeServerProperties.getBoolean("hierarchic", false);
				Floor floor = clientProjectManager.getFloor(id);

				List<FloorAdapterEntry> entries = FloorPresenter.getFloorAdapterEntries(floor.children, hierarchic);

				/*
				 * If the floor is the whole building
				 */
				if (hierarchic && id == 0) {
					setTitle("#Building");
				} else if (!hierarchic && id == 0) {
					setTitle("#Rooms");
				} else {
					setTitle(floor.getName() != null ? floor.getName() : "");
				}

				ListLine roomLine = integrator.getListLine("rooms");
				ListLine sectionsLine = integrator.getListLine("sections");
				adapter = ListAdapterFactory.getListAdapter(homeServerActivity, FloorAdapterEntryType.class, entries,
						listLine, roomLine, sectionsLine);

			} else if (PageType.Profile_Mask_Text == content) {

				// A null tmpProfile means a new profile is being added; otherwise that profile is
				// being edited. showProfileMask sets this value before opening the page.
				if (ManagerFactory.getProfileManager().tmpProfile == null) {
					setTitle("#Profile.AddProfile");
				} else {
					setTitle("#Profile.EditProfile");
				}

				List<?> profileMaskEntries = ProfileEntryPresenter.getProfileMaskEntries();
				ListLine profileEditLine = integrator.getListLine("profile_mask_edit");
				ListLine profileSubLine = integrator.getListLine("profile_mask_sub");

				adapter = ListAdapterFactory.getListAdapter(homeServerActivity,
						ProfileEntryPresenter.ProfileMaskEntry.class, profileMaskEntries, listLine, profileEditLine,
						profileSubLine);

				// This cast assumes the factory returns a ProfileMaskListArrayAdapter for
				// ProfileMaskEntry.
				setCurrentAdapter((ProfileMaskListArrayAdapter) adapter);

			} else if (PageType.Profile_Settings == content) {

				setTitle("#System.ProfileSettings");

				List<?> profileSettginsEntries = ProfileEntryPresenter
						.getProfileSettginsEntries();
				ListLine floorsLine = integrator.getListLine(PageType.Floors.image);

				adapter = ListAdapterFactory.getListAdapter(homeServerActivity, ProfileSettingsEntry.class,
						profileSettginsEntries, listLine, floorsLine);
			}
		}

		if (adapter != null) {
			gridContentPresenter.setNewListAdapter(adapter);
			gridContentPresenter.setListPosition(listPosition);
			setCurrentAdapter(adapter);
		}
	}

	/**
	 * Create a new plugin content
	 * 
	 * @param contentId
	 *            The new content
	 * @param listPosition
	 *            The new list position
	 * @param homeServerProperties
	 *            The parameters for the new content
	 */
	private void createPluginContent(PageType contentId, int listPosition,
			HomeServerProperties homeServerProperties) {

		// make sure any running plugins are stopped
		GridContentPresenter gridContentPresenter1 = GridContentPresenter.getInstance();

		// Unlike createContent, this has no null check, so a plugin presenter must exist at index
		// 0.
		PluginUiPresenter iPluginUiPresenter = gridContentPresenter1.getPluginUiPresenter(0);

		iPluginUiPresenter.stopCurrentPlugin();

		// The missing id and position both default to 0, which is the first plugin at the top of
		// the list.
		int pluginId = homeServerProperties.getInt("pluginId", 0);
		int pluginPosition = homeServerProperties.getInt("pluginPosition", 0);

		gridContentPresenter1.getPluginUiPresenter(0).showPlugIn(pluginId, pluginPosition);
		gridContentPresenter1.switchToPlugin(0);
	}

	/**
	 * Returns the current adapter.
	 * 
	 * @return The current adapter
	 */
	public GridCustomListArrayAdapter getCurrentAdapter() {
		return currentAdapter;
	}

	/**
	 * Set the current adapter.
	 * 
	 * @param currentAdapter
	 *            The current adapter
	 */
	private void setCurrentAdapter(GridCustomListArrayAdapter<?> currentAdapter) {
		this.currentAdapter = currentAdapter;
	}

	/**
	 * Get the device orientation
	 * 
	 * @return The device orientation
	 */
	public Orientation getDeviceOrientation() {
		Resources resources = HomeServerContext.getInstance().getResources();
		Orientation orientation = Orientation.BOTH;
		if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientation = Orientation.LANDSCAPE;
		} else if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			orientation = Orientation.PORTRAIT;
		}
		return orientation;
	}

	/**
	 * Get the current UiIntegrator.
	 * 
	 * @return The current UiIntegrator, maybe null
	 */
	public UiIntegrator getIntegrator() {
		return uiBuilder != null ? uiBuilder.getIntegrator() : null;
	}

	/**
	 * Get the status LED map of the current design.
	 * 
	 * @return the status LED map
	 */
	public HashMap<LedColor, String> getLedMap() {
		return uiBuilder.getIntegrator().getLeds();
	}

	/**
	 * Returns the devices screen size in inch.
	 * 
	 * @return The size in inch
	 */
	public float getScreenSizeInInch() {
		// If no activity exists, 4 inches is returned.
		float inch = 4;
		HomeServerActivity homeServerActivity = HomeServerActivity.getInstance();

		if (homeServerActivity != null) {
			DisplayMetrics dm = new DisplayMetrics();
			Display display = homeServerActivity.getWindowManager().getDefaultDisplay();
			display.getMetrics(dm);
			// The diagonal is Pythagoras over the physical width and height. For example,
			// 1080x1920 pixels at 480 dpi on both axes gives 2.25 and 4 inches, so the result is
			// sqrt(5.0625 + 16) ≈ 4.59.
			double x = Math.pow(dm.heightPixels / dm.ydpi, 2);
			double y = Math.pow(dm.widthPixels / dm.xdpi, 2);
			inch = (float) Math.sqrt(y + x);
		}

		return inch;
	}

	/**
	 * Handle the press of a back button.
	 */
	public void handleBackButton() {

		// Back first closes an open popup. Only if no popup was closed does it go back through the
		// history, or leave the app.
		boolean popupClosed = ManagerFactory.getTemplateManager().closePopup();

		if (!popupClosed) {

			// unset last profile mask adapter if it was set

			if (lastProfileMaskListArrayAdapter != null) {
				lastProfileMaskListArrayAdapter = null;
			}

			HistoryManager historyManager = ManagerFactory.getHistoryManager();
			if (historyManager.isHistoryAvailable()) {
				historyManager.executePreviousHistoryCommand(this);
			} else {
				HomeServerActivity homeServerActivity = HomeServerActivity.getInstance();
				Constants constants = Constants.getInstance();
				// With no history left, demo mode exits the application. Otherwise the task is
				// only moved to the background, so the app keeps its state.
				if (homeServerActivity != null && constants.DEMO_MODE) {
					/*
					 * In demo mode the application exits if the user presses
					 * back
					 */
					HomeServerContext.getInstanceAsApplication().exit();
				} else if (homeServerActivity != null) {
					homeServerActivity.moveTaskToBack(true);
				}
			}
		}
	}

	/**
	 * Handle the press of the menu button.
	 */
	public void handleMenuButton() {
		// The menu button toggles. Outside the menu it opens the menu. Inside the menu it either
		// leaves 2Q, enters the plugin, or does nothing when the design offers neither.
		if (!isInMenu) {
			/*
			 * We are currently not in the menu, so go there.
			 */
			showNewContent(PageType.Menu);
		} else {
			/*
			 * We are in the menu, so switch to the plug in.
			 */
			if (uiBuilder.has2QDesign()) {
				if (uiBuilder.isIn2QDesign()) {
					/*
					 * Switch back to no2q design
					 */
					getInstance().buildUI(true, PageType.Menu);
				} else {
					/*
					 * Switch to plugin if a 2q design exists
					 */
					showPlugIn(0, 0);
				}
			} else if ("PLUGIN".equals(uiBuilder.design.pluginButtonDesign)) {
				/*
				 * Menu button switches to the plug in
				 */
				showPlugIn(0, 0);
			}
		}
	}

	/**
	 * Initialize the UI controller. Build the UI and open an initial page. The
	 * state of the application is reinstated.
	 * 
	 * @param appHasBeenRestarted
	 *            Indicates whether the state should be restored from the history.
	 */
	public void initUiController(boolean appHasBeenRestarted) {
		Log.d(TAG, "+ initUiController\n" + "> fromHistory = %1$b", appHasBeenRestarted);

		HomeServerManager homeServerManager = ManagerFactory.getHomeServerManager();

		HomeServerActivity homeServerActivity = HomeServerActivity.getInstance();

		if (homeServerActivity != null) {
			displayFrame = new CustomGridLayout(homeServerActivity);
		}

		// After a restart, the last history command is removed and rebuilt, because showNewContent
		// adds it again. With no history, the menu is built.
		if (appHasBeenRestarted) {
			// build first ui

			HistoryCommand historyCommand = ManagerFactory.getHistoryManager().removeCurrentCommand();
			if (historyCommand != null) {
				buildUI(historyCommand.getPageType(), historyCommand.getHomeServerProperties(), false);
			} else {
				buildUI();
			}

			hasConnected = true;

		} else {

			ConnectionEvent.Type lastConnectionEvent = homeServerManager.getLastConnectionEvent();
			// If a connection already exists from before, the menu is built straight away and no
			// connect is started.
			if (lastConnectionEvent != null && lastConnectionEvent == ConnectionEvent.Type.CONNECTED) {
				Log.v(TAG, "> connected");
				buildUI();
				hasConnected = true;
			}

			/*
			 * Watch out for failed connect attempts and if there are any
			 * attempts to redirect the user to system -> profiles
			 */
			homeServerManager.registerReceiver(new MasterConnectionEventHandler());

			/*
			 * If we are not already connected
			 */
			if (!hasConnected) {
				Log.v(TAG, "> not connected");
				Profile defaultProfile = ManagerFactory.getProfileManager().getDefaultProfile();
				// Auto-connect needs the setting, a default profile and a network. Otherwise the
				// user lands on System and then Profiles to pick a profile by hand.
				if (ManagerFactory.getSettingsManager().useDefaultProfile()
						&& defaultProfile != null
						&& NetworkUtils.isNetworkConnectionAvailable()) {
					connectWithProfile(defaultProfile, false);
					hasConnected = true;
				} else {
					buildUI(PageType.System, new HomeServerProperties(), false);
					showNewContent(PageType.Profiles);
				}
			}
		}

		Log.d(TAG, "- initUiController");
	}

	/**
	 * Check if nav buttons should be enabled
	 */
	public void manageNaviButtonsEnabled() {

		HomeServerManager homeServerManager = ManagerFactory.getHomeServerManager();

		boolean connected = homeServerManager.isConnected();
		boolean naviEnabled;

		for (CustomGridLayout btn : navMenuButtons.values()) {

			// Back buttons are enabled only outside the menu; all other nav buttons follow the
			// connection state.
			if (navMenuButtons.get(NAV_BTN_BACK) == btn || navMenuButtons.get(NAV_BTN_BACK_CLICK) == btn) {
				naviEnabled = !isInMenu;
			} else {
				naviEnabled = connected;
			}
			btn.setEnabled(naviEnabled);
		}
	}

	public void onCreate() {
		Log.d(TAG, "+ onCreate");
		Log.d(TAG, "- onCreate");
	}

	public void onDestroy() {
		Log.d(TAG, "+ onDestroy");

		displayFrame = null;

		Log.d(TAG, "- onDestroy");
	}

	/**
	 * Move to the favorite page.
	 */
	public void onShake() {
		if (ManagerFactory.getSettingsManager().shakingEnabled()) {
			showNewContent(PageType.Favourites);
		}
	}

	/**
	 * Enable/Disable the master connection event handler
	 * 
	 * @param b
	 *            Whether to disable or enable it
	 */
	public void setMasterConnectionEventHandlerDisabled(boolean b) {
		isMasterConnectionEventHandlerDisabled = b;
	}

	/**
	 * Set the title of the header bar.
	 * 
	 * @param title
	 *            The title
	 */
	public void setTitle(String title) {
		if (titleView != null) {
			// A leading "#" marks a localization key; any other text is shown as given. A null
			// title throws here.
			if (title.startsWith("#")) {
				// resolve localization placeholder
				LanguageManager languageManager = ManagerFactory.getLanguageManager();
				titleView.setText(languageManager.getLocalization(title));
			} else {
				titleView.setText(title);
			}
		}
	}

	/**
	 * Set the title of the header bar for a plugin.
	 * 
	 * @param title
	 *            The title
	 */
	public void setTitleFromPlugin(String title) {
		GridContentPresenter gridContentPresenter = GridContentPresenter.getInstance();
		// Plugins may set the title only in one-quadrant mode, so they do not overwrite the menu
		// title in 2Q.
		if (gridContentPresenter.isOneQuadrant) {
			setTitle(title);
		}
	}

	/**
	 * Set the title view.
	 * 
	 * @param titleView
	 *            the text view that will receive the titles
	 */
	public void setTitleView(TextView titleView) {
		this.titleView = titleView;
	}

	/**
	 * Shows the app-not-installed confirmation dialog.
	 */
	private void showAppNotInstalledConfirmationDialog(final String urlDownload) {

		LanguageManager languageManager = ManagerFactory.getLanguageManager();

		AlertDialog.Builder builder = new AlertDialog.Builder(HomeServerActivity.getInstance());

		builder.setTitle(languageManager.getLocalization("#popup_url_title"))
				.setMessage(languageManager.getLocalization("#popup_url_description"))
				.setNegativeButton(languageManager.getLocalization("#Profile.Cancel"), null)
				.setPositiveButton(languageManager.getLocalization("#OK"), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(urlDownload));
						Intent chooser = Intent.createChooser(intent, "");
						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// The chooser is started only if some activity can handle the URL;
						// otherwise the OK button does nothing.
						if (intent.resolveActivity(HomeServerContext.getInstance().getPackageManager()) != null) {
							HomeServerContext.getInstance().startActivity(chooser);
						}
					}
				}).show();
	}

	/**
	 * Show a new content.
	 * 
	 * @param content
	 *            The new content
	 */
	@SuppressWarnings("deprecation")
	public void showNewContent(PageType content) {
		Log.d(TAG, "+ showNewContent\n" + " > content              = %1$s", content);

		if (uiBuilder == null) {
			uiBuilder = new GridUiBuilder();
		}

		// Without an integrator no design is loaded yet, so the request is dropped silently.
		if (uiBuilder.getIntegrator() != null) {
			showNewContent(content, new HomeServerProperties());
		}

		Log.d(TAG, "- showNewContent");
	}

	/**
	 * Show a new content.
	 * 
	 * @param content
	 *            The new content
	 * @param homeServerProperties
	 *            The parameters for the new content
	 */
	public void showNewContent(PageType content, HomeServerProperties homeServerProperties) {
		Log.d(TAG, "+ showNewContent\n" + " > content              = %1$s\n"
				+ " > homeServerProperties = %2$s", content, homeServerProperties);

		showNewContent(content, 0, homeServerProperties);

		Log.d(TAG, "- showNewContent");
	}

	/**
	 * Show a new content.
	 * 
	 * @param content
	 *            The new content
	 * @param listPosition
	 *            The new list position
	 * @param homeServerProperties
	 *            The parameters for the new content
	 */
	public void showNewContent(PageType content, int listPosition, HomeServerProperties homeServerProperties) {
		Log.d(TAG, "+ showNewContent\n" + " > content              = %1$s\n" + " > listPosition         = %2$s\n"
				+ " > homeServerProperties = %3$s", content, listPosition, homeServerProperties);

		HomeServerManager homeServerManager = ManagerFactory.getHomeServerManager();

		boolean connected = homeServerManager.isConnected();
		List<IDevice> favorites = ManagerFactory.getFavouriteManager().getFavorites();
		// An empty favourites list while connected shows a dialog instead of switching pages. The
		// displayed content, the history and the menu state stay unchanged in that case.
		if (connected && PageType.Favourites == content && favorites.size() <= 0) {
			/*
			 * Favorite dialog should be displayed
			 */
			uiBuilder.showNoFavouritesDialog();
		} else {

			/*
			 * While in the 2q design the temp and timer receivers are kept.
			 */
			if (!uiBuilder.isIn2QDesign()) {
				homeServerManager.flushTempReceivers();
				homeServerManager.flushTimerEventReceivers();
				homeServerManager.flushTimerHeaderReceivers();
			}

			displayedContent = content;

			uiBuilder.systemIsShown = false;

			GridContentPresenter gridContentPresenter = GridContentPresenter.getInstance();
			// Being in the menu is derived from the quadrant mode: whenever the content presenter
			// is not in one-quadrant mode, the menu is on screen.
			isInMenu = !gridContentPresenter.isOneQuadrant;

			manageNaviButtonsEnabled();

			HistoryManager historyManager = ManagerFactory.getHistoryManager();

			// Before the current command is replaced, the list position of the page being left is
			// stored into it. When that page is restored from history, it scrolls back to the same
			// place.
			if (historyCommand != null) {
				/*
				 * We changed content so we have to save the old list position
				 */
				historyCommand.setListPos(gridContentPresenter.getListPosition());
			}
			historyCommand = new HistoryCommand(content.image);
			historyCommand.addHomeServerProperties(homeServerProperties);

			// A plugin page in a design that has a 2Q variant but is not in it yet rebuilds the UI
			// into 2Q first, then fills the menu side, and then starts the plugin.
			if (PageType.Plugin == content) {
				if (uiBuilder.has2QDesign() && !uiBuilder.isIn2QDesign()) {
					buildUI(content, homeServerProperties, true);
					createContent(PageType.Menu, listPosition, homeServerProperties);
				}

				createPluginContent(content, listPosition, homeServerProperties);

				historyManager.add(historyCommand);

			} else if (uiBuilder.has2QDesign()) {

				// When already in 2Q, only the layout is rebuilt. The nested buildUI call shows
				// the content itself, so no history entry is added here and the call does not
				// loop.
				if (uiBuilder.isIn2QDesign()) {
					/*
					 * Rebuild the GUI with the new content
					 */
					buildUI(content, homeServerProperties, true);
				} else {
					createContent(content, listPosition, homeServerProperties);
					historyManager.add(historyCommand);
				}
			} else {
				createContent(content, listPosition, homeServerProperties);
				historyManager.add(historyCommand);
			}
		}

		if (uiBuilder.design != null) {
			// The plugin button replaces the menu button while in the menu, if the design can
			// switch to 2Q or marks its plugin button as "PLUGIN".
			showPluginBtn((isInMenu && uiBuilder.has2QDesign() && !uiBuilder.isIn2QDesign())
					|| (isInMenu && "PLUGIN".equals(uiBuilder.design.pluginButtonDesign)));
		}

		// enable/disable back button
		if (navMenuButtons.containsKey(NAV_BTN_BACK)) {
			navMenuButtons.get(NAV_BTN_BACK).setEnabled(connected && !isInMenu);
		}

		if (navMenuButtons.containsKey(NAV_BTN_BACK_CLICK)) {
			navMenuButtons.get(NAV_BTN_BACK_CLICK).setEnabled(connected && !isInMenu);
		}

		Log.d(TAG, "- showNewContent");
	}

	/**
	 * Opens a plugin.
	 * 
	 * @param idx
	 *            The index of the plugin
	 * @param position
	 *            The list position
	 */
	public void showPlugIn(int idx, int position) {
		HomeServerProperties homeServerProperties = new HomeServerProperties();
		homeServerProperties.put("pluginId", idx);
		homeServerProperties.put("pluginPosition", position);
		showNewContent(PageType.Plugin, homeServerProperties);
	}

	/**
	 * show/hide plugin button in navi menu
	 * 
	 * @param show
	 *            whether to show or hide the button
	 */
	private void showPluginBtn(boolean show) {

		if (show) {
			/*
			 * set value
			 */
			if (navMenuButtons.containsKey(NAV_BTN_PLUGIN)) {
				navMenuButtons.get(NAV_BTN_PLUGIN).setVisibility(View.VISIBLE);
			}

			/*
			 * unset other
			 */
			if (navMenuButtons.containsKey(NAV_BTN_MENU)) {
				navMenuButtons.get(NAV_BTN_MENU).setVisibility(View.GONE);
			}

		} else {
			/*
			 * set value
			 */
			if (navMenuButtons.containsKey(NAV_BTN_PLUGIN)) {
				navMenuButtons.get(NAV_BTN_PLUGIN).setVisibility(View.GONE);
			}

			/*
			 * unset other
			 */
			if (navMenuButtons.containsKey(NAV_BTN_MENU)) {
				navMenuButtons.get(NAV_BTN_MENU).setVisibility(View.VISIBLE);
			}
		}
	}

	public void showPopup(TemplateInstance templateInstance, String templateName) {
		uiBuilder.showPopup(templateInstance, templateName, templateInstance.getPanelView());
	}

	public void showPopup(TemplateInstance templateInstance, String templateName, ViewGroup container, Area area) {
		uiBuilder.showPopup(templateInstance, templateName, container, area);
	}

	/**
	 * Opens the profile mask.
	 * 
	 * @param profileToMod
	 *            The profile that shall be edited
	 */
	public void showProfileMask(final Profile profileToMod) {
		ManagerFactory.getProfileManager().tmpProfile = profileToMod;
		showNewContent(PageType.Profile_Mask_Text);
	}

	/**
	 * Opens the profile settings page.
	 */
	public void showProfileSettings() {
		showNewContent(PageType.Profile_Settings);
	}

	/**
	 * Signal the user that the connection to the homeserver was lost or
	 * reestablished.
	 * 
	 * @param signal
	 *            Signal
	 */
	public void signalConnectionLost(boolean signal) {
		if (uiBuilder != null) {
			uiBuilder.signalLost(signal);
		}
	}

	/**
	 * Connection event handler. Responsible for failed connect attempts.
	 */
	private class MasterConnectionEventHandler implements ConnectionEvent {
		@Override
		public void onReceive(Type type, Detail detail) {

			/*
			 * On failed connection attempts while a network is available,
			 * open the profiles page.
			 */
			if (!isMasterConnectionEventHandlerDisabled && ConnectionEvent.Type.DISCONNECTED == type
					&& (Detail.ATTEMPTS_EXHAUSTED == detail || Detail.INVALID_SERVER == detail)) {

				boolean networkIsAvailable = false;

				HomeServerActivity homeServerActivity = HomeServerActivity.getInstance();
				ConnectivityManager connectionManager = (ConnectivityManager) homeServerActivity
						.getSystemService(Context.CONNECTIVITY_SERVICE);

				NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();

				// Profiles are opened only when a network is present. Without one, a failed
				// connect is a network problem, not a wrong profile.
				if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
					networkIsAvailable = true;
				}

				if (networkIsAvailable) {
					// Open profiles
					showNewContent(PageType.Profiles);
				}
			}
		}
	}

	@Override
	public String toString() {
		return "GridUiController{\n" +
				"super=" + super.toString() + ",\n" +
				"dbCache (size)=" + dbCache.size() + ",\n" +
				"displayFrame=" + displayFrame + ",\n" +
				"hasConnected=" + hasConnected + ",\n" +
				"historyCommand=" + historyCommand + ",\n" +
				"isDiagramOnPhone=" + isDiagramOnPhone + ",\n" +
				"isInMenu=" + isInMenu + ",\n" +
				"isMasterConnectionEventHandlerDisabled=" + isMasterConnectionEventHandlerDisabled + ",\n" +
				"lastProfileMaskListArrayAdapter=" + lastProfileMaskListArrayAdapter + ",\n" +
				"navMenuButtons=" + navMenuButtons + ",\n" +
				"profileToModify=" + ManagerFactory.getProfileManager().tmpProfile + ",\n" +
				"templateLayoutCache=" + templateLayoutCache + ",\n" +
				"titleView=" + titleView + ",\n" +
				"uiBuilder=" + uiBuilder + "}";
	}
}
