/*
 * Wraps a received push message in an Intent. The static getMessage reads it back from any Intent,
 * but only after checking that the action matches this class's action, and it throws
 * IllegalArgumentException otherwise.
 */
package de.ralbetra.homeserver.intents;

import android.content.Intent;

/**
 * GETTER METHODS FOR this Intent, sent when a push notification was received.
 */
public class PushReceivedIntent extends Intent {

    public final static String action = PushReceivedIntent.class.getName() + "ACTION";

    private static final String messageExtra = PushReceivedIntent.class.getName() + "DATA_MESSAGE";
    private static final String errorCodeExtra = PushReceivedIntent.class.getName() + "DATA_ERRORCODE";

    public PushReceivedIntent(String message) {
        super(action);
        putExtra(messageExtra, message);
        // The error code is stored as an int literal 0 under a key prefixed with this class's
        // name.
        putExtra(errorCodeExtra, 0);
    }

    public static String getMessage(Intent intent) {
        if (!intent.getAction().equals(action)) {
            throw new IllegalArgumentException("Intent should be " + PushReceivedIntent.class.getName() + " and not " + intent.getClass().getName());
        }
        // Returns null when the Intent holds no message extra.
        return intent.getStringExtra(messageExtra);
    }

}
