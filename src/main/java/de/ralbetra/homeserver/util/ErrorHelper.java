package de.ralbetra.homeserver.util;

import android.app.AlertDialog;
import android.content.DialogInterface;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.manager.LanguageManager;
import de.ralbetra.homeserver.manager.ManagerFactory;

/**
 * Helper class for defensive programming to decide whether to kill the app on unexpected state.
 * 
 */
public final class ErrorHelper
{
    private static final String TAG = Log.getLogTag(ErrorHelper.class);

    /** Shows an error message to the user and kills the app on demand. Runs on the UI thread. */
    private static class ShowAlert implements Runnable
    {
        private final HomeServerActivity activity;
        private final String title;
        private final String message;
        private final boolean killApp;

        /**
         * The activity is held so that the dialog and finish() both use the same instance captured
         * in showError.
         */
        private ShowAlert(HomeServerActivity activity, String title, String message, boolean killApp)
        {
            this.activity = activity;
            this.title = title;
            this.message = message;
            this.killApp = killApp;
        }

        @Override
        public void run()
        {
            // Title and message are passed as localization keys and resolved here on the UI
            // thread.
            LanguageManager languageManager = ManagerFactory.getLanguageManager();

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(languageManager.getLocalization(title));
            builder.setMessage(languageManager.getLocalization(message));
            // Only the OK button ends the app. Dismissing the dialog another way leaves the app
            // running.
            builder.setPositiveButton("OK", new PositiveButtonClicked(killApp, activity));
            builder.show();
        }

        @Override
        public String toString()
        {
            StringBuilder builder = new StringBuilder(100);
            return builder.append("ShowAlert")
                    .append("{\nsuper=").append(super.toString())
                    .append(",\nactivity=").append(activity)
                    .append(",\ntitle='").append(title).append('\'')
                    .append(",\nmessage='").append(message).append('\'')
                    .append(",\nkillApp=").append(killApp)
                    .append('}').toString();
        }
    }

    /** Kills the app if {@link #killApp} is true. */
    private static class PositiveButtonClicked implements DialogInterface.OnClickListener
    {
        private final boolean killApp;
        private final HomeServerActivity activity;

        private PositiveButtonClicked(boolean killApp, HomeServerActivity activity)
        {
            this.killApp = killApp;
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            if (killApp)
            {
                activity.finish();
            }
        }

        @Override
        public String toString()
        {
            StringBuilder builder = new StringBuilder(100);
            return builder.append("PositiveButtonClicked")
                    .append("{\nsuper=").append(super.toString())
                    .append(",\nactivity=").append(activity)
                    .append(",\nkillApp=").append(killApp)
                    .append('}').toString();
        }
    }

    /**
     * Shows an alert error message and kills the app on demand. Title and message are localized before being shown.
     * Without an activity, the error is logged and, if the app should be killed, an {@link AssertionError} is thrown.
     * 
     * @param title
     *            the title of the Alert Window
     * @param message
     *            the message to be displayed in the Alert Window
     * @param killApp
     *            the killWholeApp
     */
    public static void showError(final String title, final String message, final boolean killApp)
    {
        // Without an activity there is nowhere to show a dialog, so the error goes to the log and,
        // if fatal, is thrown as an AssertionError to the caller's thread.
        final HomeServerActivity activity = HomeServerActivity.getInstance();
        if (activity != null)
        {
            // The alert may be requested from any thread; building it is posted to the UI thread.
            activity.runOnUiThread(new ShowAlert(activity, title, message, killApp));
        }
        else
        {
            Log.e(TAG, "Fehler “%s” : “%s”", title, message);
            if (killApp)
            {
                throw new AssertionError(title + ": " + message);
            }
        }
    }

    /**
     * Utility class: private Constructor.
     */
    private ErrorHelper()
    {
        // empty
    }

}
