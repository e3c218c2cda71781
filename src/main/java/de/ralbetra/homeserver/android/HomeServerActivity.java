/*
 * Main activity that ties the Android lifecycle to the home server connection and the grid UI
 * controller. onCreate sets global app modes, fixes the screen orientation, starts the service and
 * binds it with a BindService callback, resets profile IDs after an app upgrade, and prepares the
 * shake and telephony listeners. BindService.run either replays the RestoreState built from saved
 * instance state or initializes the UI fresh, so a restore only happens if onRestoreInstanceState
 * has stored one by the time that callback runs. onPause records the connection state and
 * schedules a delayed disconnect; onResume cancels it and reconnects silently when a connection
 * existed before.
 */
package de.ralbetra.homeserver.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewManager;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import de.ralbetra.homeserver.gridgui.engine.GridUiController;
import de.ralbetra.homeserver.manager.FileManager;
import de.ralbetra.homeserver.manager.HomeServerManager;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.manager.ProfileManager;
import de.ralbetra.homeserver.manager.SettingsManager;
import de.ralbetra.homeserver.manager.Tracker;
import de.ralbetra.homeserver.model.HistoryCommand;
import de.ralbetra.homeserver.model.Profile;
import de.ralbetra.homeserver.receiver.ConnectionEvent;
import de.ralbetra.homeserver.util.ApiHelper;
import de.ralbetra.homeserver.util.Constants;
import de.ralbetra.homeserver.util.HomeServerContext;
import de.ralbetra.homeserver.util.Log;
import de.ralbetra.homeserver.util.ShakeEventListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class HomeServerActivity
        extends Activity
        implements IActivity {

    /**
     * The log TAG.
     */
    private static final String   TAG      = Log.getLogTag(HomeServerActivity.class);
    /**
     * Last created activity, set in onCreate and cleared in onDestroy only while it still points
     * to this object, so destroying an older activity after a newer one was created leaves the
     * newer reference in place.
     */
    private static HomeServerActivity instance = null;
    /**
     * Set by setContentView(View, DisplayType) and null until that has been called once.
     */
    private     IActivity.DisplayType displayType;
    /**
     * Created in onCreate only when absent and dropped in onDestroy.
     */
    private     Handler               handler;
    private HomeServerManager  homeServerManager;
    /**
     * True from onCreate or onResume until onPause or onDestroy.
     */
    private boolean            isVisible;
    /**
     * Connection state taken in onPause or from saved instance state; onResume reconnects silently
     * when it is true, and onSaveInstanceState ORs it with the live state.
     */
    private boolean            wasConnected;
    /**
     * Built in onRestoreInstanceState, then run once and cleared by BindService.run.
     */
    private Runnable           restoreRunnable;
    private SensorManager      sensorManager;
    /**
     * Registered for the accelerometer in onResume and unregistered in onPause, so shakes are only
     * detected while the activity is in the foreground.
     */
    private ShakeEventListener sensorListener;
    private TelephonyManager              telephonyManager;
    /**
     * Receives call and data connection changes from onCreate until onDestroy.
     */
    private PhoneCallAndDataStateListener phoneCallAndDataStateListener;

    /**
     * Returns null before the first onCreate and after the current activity has been destroyed.
     */
    public static HomeServerActivity getInstance() {
        return instance;
    }

    /**
     * Creates the profile only once, since the settings flag set at the end makes any later call
     * skip it; the new profile also becomes the default.
     */
    private void createDemoProfile() {
        ProfileManager profileManager = ManagerFactory.getProfileManager();
        SettingsManager settingsManager = ManagerFactory.getSettingsManager();
        if (!settingsManager.hasDemoProfile()) {
            Profile profile = new Profile();
            profile.setName("Demo Server");
            profile.setAddress1("127.0.0.1:" + Constants.getInstance().DEMO_PORT);
            profile.setUsername("demo");
            profile.setPassword("none");
            // saveProfile takes no argument, so the profile to save is handed over through
            // tmpProfile first.
            ManagerFactory.getProfileManager().tmpProfile = profile;
            profileManager.saveProfile();
            profileManager.setDefaultProfile(profile);
            settingsManager.hasDemoProfile(true);
        }
    }

    /**
     * Builds the application label followed by ": " and the package versionName; if the package
     * lookup fails, the label is returned alone.
     */
    private String getCurrentVersion() {
        ApplicationInfo appInfo = getApplicationInfo();
        PackageManager pm = getPackageManager();
        String version = appInfo.loadLabel(pm).toString();

        try {
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            version += ": " + packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "LOG00010:", e);
        }

        return version;
    }

    @Override
    public IActivity.DisplayType getDisplayType() {
        return displayType;
    }

    /**
     * Sets process-wide flags in Constants: the Test build profile enables the MAC filter, the
     * Demo profile enables DEMO_MODE, and a monkeyMode intent extra enables MONKEY_MODE whatever
     * the profile is. With a null PackageManager only a toast is shown and no flag changes.
     */
    private void initAppModes() {
        PackageManager pm = getPackageManager();

        if (pm == null) {
            Toast.makeText(this, "PackageManager is null", Toast.LENGTH_LONG).show();
        } else {
            try {
                // The result is discarded; a NameNotFoundException here skips both profile checks.
                pm.getPackageInfo(getPackageName(), 0);

                if (de.ralbetra.homeserver.android.Application.profile == Application.Profile.Test) {
                    Constants.MAC_FILTER_ENABLED = true;
                }
                else if (de.ralbetra.homeserver.android.Application.profile == Application.Profile.Demo) {
                    Constants.getInstance().DEMO_MODE = true;
                }
            }
            catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "LOG00020:", e);
            }

            if (getIntent().hasExtra("monkeyMode")) {
                Constants.getInstance().MONKEY_MODE = true;
                Log.i(TAG, "monkeyMode enabled");
            }
        }
    }

    /**
     * Locks the screen rotation by setting the actual screen orientation permanently.
     */
    public void lockScreenRotation() {
        // Rotation of the default display relative to its natural orientation.
        final int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getRotation();

        final int orientation = getResources().getConfiguration().orientation;

        // Stays UNSPECIFIED when the configuration orientation is neither landscape nor portrait,
        // or when the rotation matches no case.
        int c = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

        // Maps orientation plus rotation to a fixed orientation, e.g. portrait with ROTATION_90
        // gives REVERSE_PORTRAIT and landscape with ROTATION_180 gives REVERSE_LANDSCAPE.
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                if (rotation == Surface.ROTATION_0) {
                    c = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else if ((rotation == Surface.ROTATION_90)) {

                    c = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else if ((rotation == Surface.ROTATION_180)) {

                    c = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                } else if ((rotation == Surface.ROTATION_270)) {

                    c = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                if (rotation == Surface.ROTATION_0) {
                    c = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else if (rotation == Surface.ROTATION_90) {

                    c = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                } else if (rotation == Surface.ROTATION_180) {

                    c = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                } else if (rotation == Surface.ROTATION_270) {

                    c = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
                break;
        }

        // An unresolved case falls back to portrait, so the orientation is always locked after
        // this call.
        setRequestedOrientation((c == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : c));
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "+ onConfigurationChanged\n> newConfig = %1$s", newConfig);
        // On the UI thread runOnUiThread runs BuildUI at once, so the grid is rebuilt for the new
        // configuration before the superclass handles the change.
        runOnUiThread(new BuildUI());
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "+ onConfigurationChanged");
    }

    /*
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "+ onCreate\n> savedInstanceState = %1$s", savedInstanceState);
        super.onCreate(savedInstanceState);
        Log.i(TAG, "starting " + getCurrentVersion());
        // The grid controller is told about the creation before instance is assigned, so
        // getInstance() during that call still returns the previous activity or null.
        GridUiController.getInstance().onCreate();

        instance = this;

        if (handler == null) {
            handler = new Handler();
        }

        this.isVisible = true;

        // ** Do Some Configuration
        initAppModes();
        // Fixes the orientation current at startup; unlockScreenRotation releases it.
        lockScreenRotation();
        ApiHelper.setStrictModePermitNetwork();

        // ** Perform Initial Setup
        Window w = getWindow();
        ApiHelper.setFlagHardwareAccelerated(w);
        // With FLAG_NOT_TOUCH_MODAL, touches outside this window are passed on to the windows
        // behind it.
        w.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        homeServerManager = ManagerFactory.getHomeServerManager();
        // The service is started before binding; BindService holds this activity only weakly, so a
        // late callback cannot keep it alive.
        homeServerManager.startService(HomeServerActivity.this);
        homeServerManager.doBindService(this, new BindService(this));

        // A missing lastRunVersionCode reads as 0, so the first run counts as an upgrade as well.
        SharedPreferences prefs = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            long currentVersionCode = pinfo.versionCode;
            // The new version code is committed before the profiles are reset, so the reset runs
            // once per upgrade; each saved profile then gets project and system ID "0".
            if (prefs.getLong("lastRunVersionCode", 0) < currentVersionCode) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("lastRunVersionCode", currentVersionCode);
                editor.commit();

                ProfileManager profileManager = ManagerFactory.getProfileManager();
                List<Profile> profiles = profileManager.getAllProfiles();
                for (Profile p : profiles) {
                    p.setProjectId("0");
                    p.setSystemId("0");
                    // Same handover through tmpProfile as in createDemoProfile.
                    ManagerFactory.getProfileManager().tmpProfile = p;

                    profileManager.saveProfile();
                }
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "LOG00030:Error reading versionCode", e);
        }


        //Create shake sensor listener.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Created here but registered only in onResume.
        sensorListener = new ShakeEventListener();

        sensorListener.setOnShakeListener(new DoShake());

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneCallAndDataStateListener = new PhoneCallAndDataStateListener();
        // The bitmask subscribes to both call state and data connection state callbacks.
        telephonyManager.listen(phoneCallAndDataStateListener, PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);

        // The analytics popup appears on every create for as long as the settings report it has
        // not been shown.
        if (!ManagerFactory.getSettingsManager().analyticsNotificationShown()) {
            new Analytics().showPopup();
        }

        Log.d(TAG, "- onCreate");
    }

    @Override
    protected synchronized void onDestroy() {
        Log.d(TAG, "+ onDestroy");
        super.onDestroy();
        GridUiController.getInstance().onDestroy();
        homeServerManager.doUnbindService(this);
        // LISTEN_NONE stops the callbacks registered in onCreate.
        telephonyManager.listen(phoneCallAndDataStateListener, PhoneStateListener.LISTEN_NONE);

        isVisible = false;
        handler = null;

        if (instance != null && this == instance) {
            instance = null;
        }

        Log.d(TAG, "- onDestroy");
    }

    /*
     * Handles the BACK button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK is always consumed and handed to the grid controller; any other key returns false
        // without reaching the superclass.
        boolean handled = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            HomeServerManager manager = ManagerFactory.getHomeServerManager();
            ConnectionEvent.Type lastEvent = manager.getLastConnectionEvent();

            // A pending connection attempt, meaning any last event other than CONNECTED, is
            // cancelled first; with no event yet, nothing is cancelled.
            if (lastEvent != null && ConnectionEvent.Type.CONNECTED != lastEvent) {
                manager.cancelConnect();
            }

            GridUiController.getInstance().handleBackButton();
            handled = true;
        }

        return handled;
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "+ onPause");
        super.onPause();
        HomeServerManager manager = ManagerFactory.getHomeServerManager();


        isVisible = false;
        // Must be read before delayDisconnect so that onResume and onSaveInstanceState see the
        // state from before the pause.
        wasConnected = manager.isConnected();
        // Keeps the grid controller's master connection event handler off until onResume turns it
        // back on.
        GridUiController.getInstance().setMasterConnectionEventHandlerDisabled(true);
        // The disconnect is deferred by BACKGROUND_IDLE_TIMEOUT, so a quick return through
        // onResume can cancel it.
        manager.delayDisconnect(Constants.getInstance().BACKGROUND_IDLE_TIMEOUT);

        sensorManager.unregisterListener(sensorListener);

        Log.d(TAG, "- onPause");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d(TAG, "+ onRestoreInstanceState\n> savedInstanceState = ", savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
        // Missing keys give false and -1; the profile ID is stored as a long and narrowed to int
        // here, and -1 makes RestoreState skip the reconnect.
        boolean wasConnected = savedInstanceState.getBoolean(RestoreParameter.CONNECTION.name(), false);
        int profileId = (int) savedInstanceState.getLong(RestoreParameter.PROFILE.name(), -1);
        // Not run here: onCreate has already requested the bind, and BindService.run picks this up
        // if it runs afterwards.
        this.restoreRunnable = new RestoreState(wasConnected, profileId);
        // Also set so that onResume reconnects silently.
        this.wasConnected = wasConnected;
        Log.d(TAG, "- onRestoreInstanceState");
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "+ onResume");
        super.onResume();

        isVisible = true;

        HomeServerManager manager = ManagerFactory.getHomeServerManager();
        // Cancels the disconnect scheduled in onPause.
        manager.stopDelayedDisconnect();
        GridUiController.getInstance().setMasterConnectionEventHandlerDisabled(false);

        if (wasConnected) {
            manager.reconnectSilent();
        }

        //Register shake sensor.
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);

        Log.d(TAG, "- onResume");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "+ onSaveInstanceState\n> outState = %1$s", outState);
        super.onSaveInstanceState(outState);

        // save the connection state and the current profile
        HomeServerManager manager = ManagerFactory.getHomeServerManager();
        HomeServerContext context = HomeServerContext.getInstance();

        // The stored flag is true if either the state saved in onPause or the live connection says
        // connected, so a connection that already dropped in the background is still restored.
        boolean connection = (wasConnected || manager.isConnected());
        outState.putBoolean(RestoreParameter.CONNECTION.name(), connection);
        // Written as a long; onRestoreInstanceState reads it back and casts it to int.
        outState.putLong(RestoreParameter.PROFILE.name(), context.getProfileId());

        Log.d(TAG, "- onSaveInstanceState");
    }

    @Override
    public void onStart() {
        // Starting the analytics tracker
        Log.d(TAG, "+ onStart");
        super.onStart();
        // The tracker may be null, in which case nothing is reported.
        Tracker mgr = ManagerFactory.getAnalyticsManager();
        if (mgr != null) {
            mgr.activityStart(this);
        }
        Log.d(TAG, "- onStart");
    }

    @Override
    public void onStop() {
        // now take care of the analytics tracker
        Log.d(TAG, "+ onStop");
        Tracker mgr = ManagerFactory.getAnalyticsManager();
        if (mgr != null) {
            // The tracker is stopped before super.onStop, the reverse of the order in onStart.
            mgr.activityStop(this);
        }
        super.onStop();
        Log.d(TAG, "+ onStop");
    }

    /**
     * A view that still has a parent cannot be set as content, so it is first removed from that
     * parent; the display type is recorded only after the view is set.
     */
    public void setContentView(View view, IActivity.DisplayType displayType) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewManager) {
            ((ViewManager) parent).removeView(view);
        }
        // This calls Activity's method directly, so subclass overrides of setContentView(View) are
        // not invoked by this path.
        super.setContentView(view);
        this.displayType = displayType;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(255);
        builder.append(TAG).append("{super=").append(super.toString());
        builder.append(",\ndisplayType=").append(displayType);
        builder.append(",\nhomeServerManager=").append(homeServerManager);
        builder.append(",\nisVisible=").append(isVisible);
        builder.append(",\nwasConnected=").append(wasConnected);
        builder.append(",\nrestoreRunnable=").append(restoreRunnable);
        builder.append(",\nsensorManager=").append(sensorManager);
        builder.append(",\nsensorListener=").append(sensorListener);
        builder.append(",\ntelephonyManager=").append(telephonyManager);
        builder.append(",\nphoneCallAndDataStateListener=").append(phoneCallAndDataStateListener);
        builder.append('}');

        return builder.toString();
    }

    public void unlockScreenRotation() {
        // Hands the orientation choice back to the system.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * The names of these constants serve as Bundle keys for the saved instance state.
     */
    private enum RestoreParameter {
        CONNECTION,
        HISTORY,
        PROFILE
    }

    private static final class BindService
            implements Runnable {

        /**
         * Weak so that a pending bind callback does not keep a finished activity in memory; get()
         * returns null once it has been collected.
         */
        private final WeakReference<HomeServerActivity> owner;

        private BindService(HomeServerActivity owner) {
            this.owner = new WeakReference<HomeServerActivity>(owner);
        }

        @Override
        public void run() {
            Log.d(TAG, "+ BindService.run");
            Constants constants = Constants.getInstance();
            HomeServerActivity ownerRef = owner.get();

            // The demo profile needs the activity, so it is skipped when the activity has been
            // collected.
            if (constants.DEMO_MODE && ownerRef != null) {
                ownerRef.createDemoProfile();
            }

            FileManager fm = ManagerFactory.getFileManager();
            fm.addFileOverride(fm.externalStorageDirectory + "/design.debug", fm.externalStorageDirectory + "/design.debug");
            // Whether a design.debug file exists in external storage decides the test_Bunt
            // setting.
            boolean testDesign = fm.fileExists(fm.externalStorageDirectory + "/design.debug");
            ManagerFactory.getSettingsManager().test_Bunt(testDesign);

            // A stored RestoreState is run once and cleared, so a later callback initializes the
            // UI fresh; without one, or once the activity is gone, initUiController(false) runs.
            if (ownerRef != null && ownerRef.restoreRunnable != null) {
                Log.v(TAG, "> start restore runnable");
                ownerRef.restoreRunnable.run();
                ownerRef.restoreRunnable = null;
            } else {
                GridUiController.getInstance().initUiController(false);
            }

            Log.d(TAG, "- BindService.run");
        }

        @Override
        public String toString() {
            return "BindService{\n" + "super=" + super.toString() + ",\n" + "owner=" + owner + "}";
        }
    }

    /**
     * Immutable snapshot of the saved connection flag and profile ID, run later by BindService.
     */
    private static final class RestoreState
            implements Runnable {

        private final int     profileId;
        private final boolean wasConnected;

        private RestoreState(boolean wasConnected, int profileId) {
            Log.d(TAG, "+ RestoreState\n> wasConnected = %1$b\n> profileId    = %2$d", wasConnected, profileId);
            this.wasConnected = wasConnected;
            this.profileId = profileId;
            Log.d(TAG, "- RestoreState");
        }

        @Override
        public void run() {
            Log.d(TAG, "+ RestoreState.run\n> wasConnected = %1$b\n> profileId    = %2$d", wasConnected, profileId);

            try {
                GridUiController ctrl = GridUiController.getInstance();

                // Only a saved connection with a positive profile ID is restored; e.g. true and 3
                // set profile 3 in the context, connect if profile 3 exists, and init the UI with
                // true, while -1 or 0 gives a fresh UI.
                if (wasConnected && profileId > 0) {
                    // restore the profile and connect again
                    Log.v(TAG, "> restore profile and connection");
                    ProfileManager profileManager = ManagerFactory.getProfileManager();
                    Profile profile = profileManager.findProfileById(profileId);
                    HomeServerContext.getInstance().setProfileId(profileId);

                    HomeServerManager manager = ManagerFactory.getHomeServerManager();

                    // A profile that no longer exists leaves its ID set in the context but skips
                    // the connect.
                    if (profile != null) {
                        manager.connect(profile);
                    }

                    ctrl.initUiController(true);
                }
                else {
                    ctrl.initUiController(false);
                }
            }
            catch (Exception e) {
                // Any exception is logged as a warning and not rethrown, so BindService.run still
                // finishes.
                android.util.Log.w(TAG, "LOG02160: Restore state was not successfull", e);
            }

            Log.d(TAG, "- RestoreState.run");
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder(120);
            builder.append("RestoreState{\n");
            builder.append("super=").append(super.toString()).append(",\n");
            builder.append("wasConnected=").append(wasConnected).append(",\n");
            builder.append("profileId=").append(profileId).append('}');

            return builder.toString();
        }
    }

    /**
     * Disconnects when mobile data is suspended while a call is ringing, and reconnects silently
     * once data is connected again, remembering across callbacks whether a connection existed.
     */
    private static final class PhoneCallAndDataStateListener
            extends PhoneStateListener {

        private int     lastCallState;
        private int     lastDataConnectionState;
        private int     lastNetworkType;
        private boolean wasConnected;
        private boolean suspendedByCall;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Only the recorded state matters: the switch cases do nothing, and
            // onDataConnectionStateChanged reads lastCallState.
            lastCallState = state;

            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;
            }
        }

        @Override
        public void onDataConnectionStateChanged(int state, int networkType) {
            super.onDataConnectionStateChanged(state, networkType);
            Log.d(TAG, "+ onDataConnectionStateChanged\n> state       = %1$d\n> networkType = %2$d", state, networkType);
            lastDataConnectionState = state;
            lastNetworkType = networkType;

            // Only network types 1 and 2 act on the connection; other types are just recorded.
            if (networkType == 2 || networkType == 1) {
                HomeServerManager manager = ManagerFactory.getHomeServerManager();
                GridUiController ctrl = GridUiController.getInstance();

                if (state == TelephonyManager.DATA_SUSPENDED && lastCallState == TelephonyManager.CALL_STATE_RINGING) {
                    // Captured before disconnect() can change the last connection event.
                    wasConnected = (ConnectionEvent.Type.CONNECTED == manager.getLastConnectionEvent());
                    suspendedByCall = true;
                    ctrl.setMasterConnectionEventHandlerDisabled(true);
                    manager.disconnect();
                }
                else if (state == TelephonyManager.DATA_CONNECTED && suspendedByCall) {
                    suspendedByCall = false;
                    ctrl.setMasterConnectionEventHandlerDisabled(false);

                    if (wasConnected) {
                        wasConnected = false;
                        manager.reconnectSilent();
                    }
                }
            }

            Log.d(TAG, "- onDataConnectionStateChanged");
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder(128);
            builder.append("PhoneCallAndDataStateListener{\n");
            builder.append("super=").append(super.toString()).append(",\n");
            builder.append("lastCallState=").append(lastCallState).append(",\n");
            builder.append("lastDataConnectionState=").append(lastDataConnectionState).append(",\n");
            builder.append("lastNetworkType=").append(lastNetworkType).append(",\n");
            builder.append("wasConnected=").append(wasConnected).append('}');

            return builder.toString();
        }
    }

    /**
     * Forwards each shake to the grid controller.
     */
    private static final class DoShake
            implements ShakeEventListener.OnShakeListener {

        @Override
        public void onShake() {
            GridUiController.getInstance().onShake();
        }
    }

    private static final class BuildUI
            implements Runnable {

        @Override
        public void run() {
            Log.d(TAG, "+ BuildUI.run");
            // Takes the current history command; if there is one, the page is rebuilt from its
            // type and properties, otherwise the default build runs.
            HistoryCommand command = ManagerFactory.getHistoryManager().removeCurrentCommand();
            GridUiController manager = GridUiController.getInstance();

            if (command != null) {
                manager.buildUI(command.getPageType(), command.getHomeServerProperties(), false);
            }
            else {
                manager.buildUI();
            }

            Log.d(TAG, "- BuildUI.run");
        }
    }
}
