/*
 * Carries a changed token string under its own action; getToken returns it only for intents with
 * that action and throws otherwise.
 */
package de.ralbetra.homeserver.intents;

import android.content.Intent;

// wird gesendet, wenn sich das FCM Token geändert hat
public class FcmTokenModifiedIntent extends Intent {
    public static final String actionName = FcmTokenModifiedIntent.class.getName() + "ACTION";

    private static final String tokenExtra = FcmTokenModifiedIntent.class.getName()
            + "DATA_TOKEN";

    public FcmTokenModifiedIntent(String token) {
        super(actionName);
        putExtra(tokenExtra, token);
    }

    public static String getToken(Intent intent) {
        if (!intent.getAction().equals(actionName)) {
            throw new IllegalArgumentException("Intent should be "
                    + FcmTokenModifiedIntent.class.getName() + " and not "
                    + intent.getClass().getName());
        }
        // Returns null when the extra is absent, and also when a null token was passed to the
        // constructor.
        return intent.getStringExtra(tokenExtra);
    }
}
