/*
 * Supplies the data and the click behaviour for the system page list. getSystemPageEntries builds
 * a fixed list of eight entries, each pairing a name or localization key with a type and a click
 * listener. For the toggle types, Entry.getName ignores the stored name and builds the label from
 * the current setting or favourite mode on every call. The toggle listeners flip their value and
 * then call invalidateParentArrayAdapter, which makes the list redraw so that getName is read
 * again and the label matches the new state. The class offers only static members and cannot be
 * instantiated.
 */
package de.ralbetra.homeserver.gridgui.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import de.ralbetra.homeserver.android.Application;
import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.android.License_;
import de.ralbetra.homeserver.gridgui.engine.GridUiController;
import de.ralbetra.homeserver.gridgui.views.CustomOnClickListener;
import de.ralbetra.homeserver.manager.FavouriteManager;
import de.ralbetra.homeserver.manager.LanguageManager;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.manager.SettingsManager;
import de.ralbetra.homeserver.model.PageType;
import de.ralbetra.homeserver.util.Constants;
import de.ralbetra.homeserver.util.HomeServerContext;
import de.ralbetra.homeserver.util.Log;
import de.ralbetra.homeserver.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public final class SystemPagePresenter {

    // /////////////////////////////////////////////////////////////////////////
    // Constants
    // /////////////////////////////////////////////////////////////////////////
    private static final String TAG = Log.getLogTag(SystemPagePresenter.class);

    // /////////////////////////////////////////////////////////////////////////
    // Entry class
    // /////////////////////////////////////////////////////////////////////////
    /**
     * Class which represents the model for the entries in the list.
     */
    public static final class Entry {

        // /////////////////////////////////////////////////////////////////////
        // Constants
        // /////////////////////////////////////////////////////////////////////
        public static enum Type {
            /**
             * Label shown as stored; the system page adapter always draws it disabled, so it never
             * gets a click overlay.
             */
            @SuppressWarnings("nls") //
            DEACTIVATED,
            /**
             * Label shown as stored; drawn with the second list line's tiles and disabled while
             * favourite mode is on.
             */
            @SuppressWarnings("nls") //
            DEACTIVATES_ON_FAVOURITES,
            /**
             * Label tells whether favourite mode is on, read from the FavouriteManager at each
             * getName call.
             */
            @SuppressWarnings("nls") //
            FAVOURITES,
            /**
             * Label shown as stored, and the row is always enabled.
             */
            @SuppressWarnings("nls") //
            NORMAL,
            /**
             * Label reflects the shaking setting at each getName call.
             */
            @SuppressWarnings("nls") //
            SHAKE,
            /**
             * Label reflects the click sound setting at each getName call.
             */
            @SuppressWarnings("nls") //
            SOUND,
            /**
             * Label reflects the analytics setting; getSystemPageEntries adds no entry of this
             * type.
             */
            @SuppressWarnings("nls") //
            Analytics,
        }

        // /////////////////////////////////////////////////////////////////////
        // Members
        // /////////////////////////////////////////////////////////////////////
        private final String name;
        /**
         * May be null, as it is for the version entry; public and mutable, so callers can replace
         * it after construction.
         */
        public View.OnClickListener onClickListener;
        /**
         * Public and mutable; the type decides both the label getName returns and how the adapter
         * draws and enables the row.
         */
        public Type type;

        // /////////////////////////////////////////////////////////////////////
        // Constructors
        // /////////////////////////////////////////////////////////////////////
        public Entry(String newName, Type newType, View.OnClickListener newListener) {
            // No argument is checked; a null type makes the switch in getName throw a
            // NullPointerException.
            type = newType;
            name = newName;
            onClickListener = newListener;
        }

        // /////////////////////////////////////////////////////////////////////
        // Public methods
        // /////////////////////////////////////////////////////////////////////
        public String getName() {
            String retval;
            
            // The stored name is used only for DEACTIVATED, DEACTIVATES_ON_FAVOURITES and NORMAL,
            // and the other types build their label from live state, which is why
            // getSystemPageEntries gives them empty names. Stored names may still be "#" keys that
            // the adapter localizes, while the built labels are already localized here.
            switch (type) {
            case DEACTIVATED :
            case DEACTIVATES_ON_FAVOURITES : {
                retval = name;
                break;
            }
            case FAVOURITES: {
                retval = getCurrentFavouritesString();
                break;
            }
            case NORMAL : {
                retval = name;
                break;
            }
            case SHAKE : {
                retval = getCurrentShakeString();
                break;
            }
            case SOUND : {
                retval = getCurrentClickSoundString();
                break;
            }
            case Analytics: {
                retval = getAnalyticsString();
                break;
            }
            // Every constant is listed above, so this branch runs only for a constant not named in
            // the switch.
            default : {
                retval = name;
                break;
            }
            }

            return retval;
        }

        // /////////////////////////////////////////////////////////////////////
        // Methods of super-class
        // /////////////////////////////////////////////////////////////////////
        @Override
        public String toString() {
            StringBuilder str = new StringBuilder(100);
            str.append("SystemPageEntry").append("{\n").append("super=").append(super.toString()).append(",\n").append("name=").append('\'').append(this.name)
            .append('\'').append(",\n").append("onClickListener=").append(this.onClickListener).append(",\n").append("type=").append(this.type).append('}');

            return str.toString();
        }

        // /////////////////////////////////////////////////////////////////////
        // Private methods
        // /////////////////////////////////////////////////////////////////////
        private static String getAnalyticsString() {
            SettingsManager settingsManager = ManagerFactory.getSettingsManager();

            boolean isAnalyticsEnabled = settingsManager.analyticsEnabled();
            LanguageManager languageManager = ManagerFactory.getLanguageManager();
            if (isAnalyticsEnabled) {
                return languageManager.getLocalization("#system_page_analytics_on"); //$NON-NLS-1$
            } else {
                return languageManager.getLocalization("#system_page_analytics_off"); //$NON-NLS-1$
            }
        }

        private static String getCurrentClickSoundString() {
            SettingsManager settingsManager = ManagerFactory.getSettingsManager();

            boolean isClickSoundEnabled = settingsManager.clickSoundsEnabled();
            LanguageManager languageManager = ManagerFactory.getLanguageManager();
            if (isClickSoundEnabled) {
                return languageManager.getLocalization("#System.ClickSoundOn"); //$NON-NLS-1$
            } else {
                return languageManager.getLocalization("#System.ClickSoundOff"); //$NON-NLS-1$
            }
        }

        private static String getCurrentFavouritesString() {
            FavouriteManager favouriteManager = ManagerFactory.getFavouriteManager();

            boolean isFavouritesActive = favouriteManager.isFavouriteMode();
            LanguageManager languageManager = ManagerFactory.getLanguageManager();
            if (!isFavouritesActive) {
                return languageManager.getLocalization("#SystemFavoritesStartEdit"); //$NON-NLS-1$
            } else {
                return languageManager.getLocalization("#SystemFavoritesEndEdit"); //$NON-NLS-1$
            }
        }

        private static String getCurrentShakeString() {
            SettingsManager settingsManager = ManagerFactory.getSettingsManager();

            boolean isShakingEnabled = settingsManager.shakingEnabled();
            LanguageManager languageManager = ManagerFactory.getLanguageManager();
            if (isShakingEnabled) {
                return languageManager.getLocalization("#System.ShakeOn"); //$NON-NLS-1$
            } else {
                return languageManager.getLocalization("#System.ShakeOff"); //$NON-NLS-1$
            }
        }

    } // of class entry

    // /////////////////////////////////////////////////////////////////////////
    // Static methods
    // /////////////////////////////////////////////////////////////////////////

    /**
     * Returns a string with format "Name: Version"
     * 
     * @return Returns the application name and version as string.
     */
    @SuppressWarnings("nls")
    private static String getCurrentVersion() {
        Log.d(TAG, "+ getCurrentVersion");

        Application application = HomeServerContext.getInstanceAsApplication();

        StringBuilder str = new StringBuilder(100);
        // For a system name "Client" and a full version "2.1" the result is "Client: 2.1".
        str.append(application.getSystemName()).append(": ").append(application.getFullVersion());

        Log.d(TAG, "- getCurrentVersion\n> retval = %1$s", str.toString());

        return str.toString();
    }

    /**
     * Creates new Entry objects and new listener instances on each call; the list order is the row
     * order on the page.
     */
    public static List<Entry> getSystemPageEntries() {
        List<Entry> entries = new ArrayList<SystemPagePresenter.Entry>();

        entries.add(new Entry("#System.Profiles", Entry.Type.DEACTIVATES_ON_FAVOURITES, new OnProfilesClicked())); //$NON-NLS-1$
        entries.add(new Entry("#System.ProfileSettings", Entry.Type.DEACTIVATES_ON_FAVOURITES, new OnProfileSettingsClicked())); //$NON-NLS-1$
        // These toggle entries get empty names because getName replaces them with the current on
        // or off label.
        entries.add(new Entry("", Entry.Type.FAVOURITES, new OnFavouriteClicked())); //$NON-NLS-1$
        entries.add(new Entry("", Entry.Type.SOUND, new OnSoundClicked())); //$NON-NLS-1$
        entries.add(new Entry("", Entry.Type.SHAKE, new OnShakeClicked())); //$NON-NLS-1$
        entries.add(new Entry("#SystemCloseClient", Entry.Type.NORMAL, new OnExitClicked())); //$NON-NLS-1$
        entries.add(new Entry("#System.License", Entry.Type.NORMAL, new OnLicenseClicked())); //$NON-NLS-1$
        // The version text is computed once here and stored as the name, so it stays fixed for the
        // life of this list; DEACTIVATED with a null listener makes it a display-only row.
        entries.add(new Entry(getCurrentVersion(), Entry.Type.DEACTIVATED, null));

        return entries;
    }

    /**
     * After a toggle element is pressed in the current view the array adapter
     * is notified, so that the label will be refreshed
     * 
     * @param view
     */
    public static void invalidateParentArrayAdapter(View view) {
        // Walks up from the clicked view to the enclosing AdapterView; if none is found or its
        // adapter is not an ArrayAdapter, nothing is refreshed and the label stays as drawn.
        AdapterView<?> adapterView = ViewUtils.findParentAdapterView(view);
        if (adapterView != null && adapterView.getAdapter() instanceof ArrayAdapter) {
            // The cast is unchecked, but only notifyDataSetChanged is called, so the element type
            // is never used.
            @SuppressWarnings("unchecked")
            ArrayAdapter<Entry> adapter = (ArrayAdapter<Entry>)adapterView.getAdapter();
            // Notifying the adapter makes the list rebuild its rows, which calls getName again and
            // picks up the toggled value.
            adapter.notifyDataSetChanged();
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // Constructor
    // /////////////////////////////////////////////////////////////////////////
    private SystemPagePresenter() {
        // no instances
    }

    // /////////////////////////////////////////////////////////////////////////
    // Subclasses for OnClick-Listeners
    // /////////////////////////////////////////////////////////////////////////
    private static final class OnSoundClicked extends CustomOnClickListener {
        @SuppressWarnings("boxing")
        @Override
        public void afterClick(View view) {
            SettingsManager settingsManager = ManagerFactory.getSettingsManager();
            // Reads the current value and writes back its negation.
            settingsManager.clickSoundsEnabled(!settingsManager.clickSoundsEnabled());

            // Runs after the toggle, so the redrawn label reads the new value.
            invalidateParentArrayAdapter(view);
        }
    } // of class OnSoundClicked

    private static final class OnShakeClicked extends CustomOnClickListener {
        @SuppressWarnings("boxing")
        @Override
        public void afterClick(View view) {
            SettingsManager settingsManager = ManagerFactory.getSettingsManager();
            settingsManager.shakingEnabled(!settingsManager.shakingEnabled());

            invalidateParentArrayAdapter(view);
        }
    } // of class OnShakeClicked

    private static final class OnProfileSettingsClicked extends CustomOnClickListener {
        @Override
        public void afterClick(View view) {
            // Hands navigation to the GridUiController singleton; the list itself is not
            // refreshed.
            GridUiController controller = GridUiController.getInstance();
            controller.showProfileSettings();
        }
    } // of class OnProfileSettingsClicked

    private static final class OnProfilesClicked extends CustomOnClickListener {
        @Override
        public void afterClick(View view) {
            GridUiController controller = GridUiController.getInstance();
            // Switches the displayed content to the profiles page through the same controller.
            controller.showNewContent(PageType.Profiles);
        }
    } // of class OnProfilesClicked

    static final class OnLicenseClicked extends CustomOnClickListener {
        @Override
        public void afterClick(View view) {
            HomeServerActivity activity = HomeServerActivity.getInstance();
            Intent intent = new Intent(activity, License_.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // When MONKEY_MODE is set nothing is started; otherwise the license screen opens only
            // if an activity instance exists at that moment.
            if (!Constants.getInstance().MONKEY_MODE) {
                HomeServerActivity sactivity = HomeServerActivity.getInstance();
                if (sactivity != null) {
                    sactivity.startActivity(intent);
                }
            }
        }
    } // of class OnLicenseClicked

    private static final class OnFavouriteClicked extends CustomOnClickListener {
        @SuppressWarnings("boxing")
        @Override
        public void afterClick(View view) {
            FavouriteManager favouriteManager = ManagerFactory.getFavouriteManager();

            // Flipping favourite mode changes both the FAVOURITES label and whether
            // DEACTIVATES_ON_FAVOURITES rows are enabled, and the redraw below updates both.
            favouriteManager.toogleFavouriteMode();

            invalidateParentArrayAdapter(view);
        }
    } // of class OnFavouriteClicked

    private static final class OnExitClicked extends CustomOnClickListener {
        @Override
        public void afterClick(View view) {
            // As with the license screen, MONKEY_MODE suppresses the exit.
            if (!Constants.getInstance().MONKEY_MODE) {
                HomeServerContext.getInstanceAsApplication().exit();
            }
        }
    } // of class OnExitClicked

} // of class
