/*
 * Packs a profile id and a key returned by the server into an Intent and reads them back through
 * static getters. The getters require the Intent's action to equal this class's action and throw
 * IllegalArgumentException otherwise.
 */
package de.ralbetra.homeserver.intents;

import android.content.Intent;

/**
 * GETTER METHODS FOR this Intent, which carries a key returned by the SDA server.
 */
public class SdaServerResponseKeyIntent extends Intent {

    /**
     * Class name with "ACTION" appended; it is used both as the Intent action and in the getters'
     * check.
     */
    public final static String action = SdaServerResponseKeyIntent.class.getName() + "ACTION";

    private static final String profileIdExtra = SdaServerResponseKeyIntent.class.getName() + "DATA_PROFILEID";
    private static final String keyExtra = SdaServerResponseKeyIntent.class.getName() + "DATA_KEY";

    public SdaServerResponseKeyIntent(long profileId, String key) {
        super(action);
        putExtra(profileIdExtra, profileId);
        putExtra(keyExtra, key);
    }

    public static long getProfileId(Intent intent) {
        if (!intent.getAction().equals(action)) {
            throw new IllegalArgumentException("Intent should be " + SdaServerResponseKeyIntent.class.getName() + " and not " + intent.getClass().getName());
        }
        // Returns -1 when no profile id was stored.
        return intent.getLongExtra(profileIdExtra, -1);
    }

    public static String getKey(Intent intent) {
        if (!intent.getAction().equals(action)) {
            throw new IllegalArgumentException("Intent should be " + SdaServerResponseKeyIntent.class.getName() + " and not " + intent.getClass().getName());
        }
        // Returns null when no key was stored.
        return intent.getStringExtra(keyExtra);
    }

}
