package de.ralbetra.homeserver.util;

import android.app.NotificationManager;

public final class NotificationHelper {

    /** The instance of the NotificationManager for the application */
    private static NotificationManager notificationManager;

    /**
     * Cancels the application notification with id 0 shown in the status bar.
     */
    public static void cancelNotification() {
        // Nothing in this class assigns the manager, so the call is skipped until it has a value.
        if (notificationManager != null) {
            // Only the notification with id 0 is cancelled; any other id stays shown.
            notificationManager.cancel(0);
        }
    }

}
