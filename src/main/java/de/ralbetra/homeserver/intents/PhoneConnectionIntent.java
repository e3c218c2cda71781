/*
 * Broadcasts whether the phone currently has a network connection, as one boolean extra that
 * isConnected reads back.
 */
package de.ralbetra.homeserver.intents;

import android.content.Intent;

// wird gesendet, wenn sich die Netzwerkverbindung auf dem Smartphone geändert hat
public class PhoneConnectionIntent extends Intent {
    public static final String actionName = PhoneConnectionIntent.class.getName() + "ACTION";

    private static final String isConnectedExtra = PhoneConnectionIntent.class.getName()
            + "DATA_ISCONNECTED";

    public PhoneConnectionIntent(boolean isConnected) {
        super(actionName);
        putExtra(isConnectedExtra, isConnected);
    }

    /**
     * Static, so any Intent can be passed; only the action decides whether it is accepted.
     */
    public static boolean isConnected(Intent intent) {
        if (!intent.getAction().equals(actionName)) {
            throw new IllegalArgumentException("Intent should be "
                    + PhoneConnectionIntent.class.getName() + " and not "
                    + intent.getClass().getName());
        }
        // A missing extra reads as false, so an intent without it reports no connection.
        return intent.getBooleanExtra(isConnectedExtra, false);
    }
}
