package de.ralbetra.homeserver.android;

/**
 * This interface is for any activity.
 */
public interface IActivity {

    /**
     * The view that should be shown.
     *
     * @return type of the current view.
     */
    public DisplayType getDisplayType();

    /**
     * The type of view displayed currently.
     */
    public enum DisplayType {
        /**
         * The type to show the normal grid view
         */
        Grid,
        /**
         * The type to show the Splash screen
         */
        SplashScreen,
        /**
         * The type to show the licence
         */
        Licence,
        /**
         * Type for the analytics notice.
         */
        Analytics
    }
}
